/*
 * Carries the fields of one product to be saved as a single immutable value.
 */
package com.quamelia.infynimake.data

/**
 * Only name and basePrice have no default, so these two alone build a request; id, sku, the texts
 * and the optional prices default to null.
 */
data class ProductSaveRequest(
    val id: Int? = null,
    val sku: String? = null,
    val name: String,
    val basePrice: Double,
    val productType: String = "physical",
    val description: String? = null,
    val shortDescription: String? = null,
    val isPublished: Boolean = false,
    val trackInventory: Boolean = true,
    val hstApplicable: Boolean = true,
    val isPreorder: Boolean = false,
    val wholesaleAvailable: Boolean = false,
    val wholesalePrice: Double? = null,
    val salePrice: Double? = null,
    val appExclusivePrice: Double? = null,
    val stockAdjust: Double? = null,
)
