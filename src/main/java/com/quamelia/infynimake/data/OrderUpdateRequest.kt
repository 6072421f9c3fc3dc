/*
 * Pairs an order id with a required, non-null target status.
 */
package com.quamelia.infynimake.data

data class OrderUpdateRequest(
    val orderId: Int,
    val status: String
)
