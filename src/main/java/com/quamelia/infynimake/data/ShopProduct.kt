/*
 * Holds one shop product as a Kotlin data class, so equality, hashCode, copy and toString are
 * built from its constructor fields.
 */
package com.quamelia.infynimake.data

/**
 * The first thirteen fields have no default and must be passed, though some may be null; the rest
 * default to null. isPublished and isPreorder are Int?, unlike the Boolean saleActive.
 */
data class ShopProduct(
    val id: Int,
    val sku: String?,
    val name: String,
    val shortDescription: String?,
    val description: String?,
    val basePrice: Double,
    val price: Double,
    val compareAtPrice: Double?,
    val saleActive: Boolean,
    val appExclusive: Boolean,
    val badges: List<String>?,
    val thumbnailUrl: String?,
    val imageUrls: List<String>?,
    val isPublished: Int? = null,
    val trackInventory: Int? = null,
    val hstApplicable: Int? = null,
    val costMode: String? = null,
    val manualCost: Double? = null,
    val wholesaleAvailable: Int? = null,
    val wholesalePrice: Double? = null,
    val salePrice: Double? = null,
    val saleStarts: String? = null,
    val saleEnds: String? = null,
    val appExclusivePrice: Double? = null,
    val appExclusiveLabel: String? = null,
    val preorderDepositPct: Double? = null,
    val isPreorder: Int? = null,
    val qtyOnHand: Double? = null,
    val productType: String? = null
)
