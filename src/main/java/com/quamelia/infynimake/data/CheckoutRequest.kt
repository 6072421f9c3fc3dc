/*
 * Gathers checkout lines with payment, notes and contact text; deposit percentage and preorder
 * flag stay null unless set.
 */
package com.quamelia.infynimake.data

data class CheckoutRequest(
    val lines: List<CheckoutLine>,
    val paymentMethod: String = "none",
    val notes: String = "",
    val customerName: String = "",
    val customerEmail: String = "",
    val customerPhone: String = "",
    val depositPct: Double? = null,
    val isPreorder: Boolean? = null
)
