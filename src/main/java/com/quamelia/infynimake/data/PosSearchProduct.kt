/*
 * One point-of-sale search match; SKU and display price may be absent.
 */
package com.quamelia.infynimake.data

data class PosSearchProduct(
    val id: Int,
    val sku: String?,
    val name: String,
    val price: Double,
    val priceDisplay: String? = null
)
