/*
 * Names an order, an optional assignee and a startOrder flag that defaults to true.
 */
package com.quamelia.infynimake.data

data class ProductionStartRequest(
    val orderId: Int,
    val assignedTo: Int? = null,
    val startOrder: Boolean = true
)
