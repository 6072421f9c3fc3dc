/*
 * Carries a fulfillment request for one order: action defaults to "transition", and every field
 * except orderId and action defaults to null.
 */
package com.quamelia.infynimake.data

data class OrderFulfillmentRequest(
    val orderId: Int,
    val action: String = "transition",
    val status: String? = null,
    val notes: String? = null,
    val carrier: String? = null,
    val trackingNumber: String? = null,
    val pickId: Int? = null,
    val picked: Boolean? = null
)
