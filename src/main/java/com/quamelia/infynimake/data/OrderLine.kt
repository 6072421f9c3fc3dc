/*
 * Describes one order line; qty and unitPrice are required, and every other field, including
 * lineTotal, defaults to null.
 */
package com.quamelia.infynimake.data

data class OrderLine(
    val id: Int? = null,
    val productId: Int? = null,
    val sku: String? = null,
    val description: String? = null,
    val qty: Double,
    val unitPrice: Double,
    val lineTotal: Double? = null,
    val isPreorder: Int? = null
)
