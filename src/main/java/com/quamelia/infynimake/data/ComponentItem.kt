/*
 * Describes a stock component with unit cost, on-hand quantity and reorder point; its category id
 * and name may be null.
 */
package com.quamelia.infynimake.data

data class ComponentItem(
    val id: Int,
    val sku: String?,
    val name: String,
    val categoryId: Int?,
    val categoryName: String?,
    val unit: String?,
    val unitCost: Double,
    val qtyOnHand: Double,
    val reorderPoint: Double,
    val isActive: Int
)
