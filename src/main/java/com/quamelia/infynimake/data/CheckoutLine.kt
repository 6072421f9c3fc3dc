/*
 * Refers to a product by id, with a quantity that can be fractional.
 */
package com.quamelia.infynimake.data

data class CheckoutLine(
    val productId: Int,
    val qty: Double
)
