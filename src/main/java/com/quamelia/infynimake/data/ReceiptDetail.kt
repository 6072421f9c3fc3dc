/*
 * Holds one receipt with customer contact, subtotal, HST and total amounts, payment method and
 * creation time; lines defaults to null.
 */
package com.quamelia.infynimake.data

data class ReceiptDetail(
    val id: Int,
    val receiptNumber: String?,
    val customerName: String?,
    val customerEmail: String?,
    val subtotal: Double,
    val hstAmount: Double,
    val total: Double,
    val paymentMethod: String?,
    val createdAt: String?,
    val lines: List<OrderLine>? = null
)
