/*
 * Carries a point-of-sale checkout; only lines is required, and payment defaults to cash with no
 * emailed receipt.
 */
package com.quamelia.infynimake.data

data class PosCheckoutRequest(
    val lines: List<CheckoutLine>,
    val customerId: Int? = null,
    val customerName: String = "",
    val customerEmail: String = "",
    val paymentMethod: String = "cash",
    val paymentReference: String = "",
    val emailReceipt: Boolean = false
)
