/*
 * Bundles checkout lines with shipping, default 0.0, and a nullable deposit percentage, default
 * 50.0.
 */
package com.quamelia.infynimake.data

data class QuoteRequest(
    val lines: List<CheckoutLine>,
    val shippingCost: Double = 0.0,
    val depositPct: Double? = 50.0
)
