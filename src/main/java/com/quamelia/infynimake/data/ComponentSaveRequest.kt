/*
 * Holds the fields for saving a component: name is required, unit defaults to "each", isActive to
 * true, and all other fields to null.
 */
package com.quamelia.infynimake.data

data class ComponentSaveRequest(
    val id: Int? = null,
    val name: String,
    val sku: String? = null,
    val categoryId: Int? = null,
    val unit: String = "each",
    val unitCost: Double? = null,
    val reorderPoint: Double? = null,
    val isActive: Boolean = true,
    val stockAdjust: Double? = null,
    val stockNotes: String? = null
)
