/*
 * Summarizes one order: only id is non-null, and orderNumber, customerName, status, total and
 * createdAt have no defaults, so callers must pass them, even as null.
 */
package com.quamelia.infynimake.data

data class OrderSummary(
    val id: Int,
    val orderNumber: String?,
    val customerName: String?,
    val customerEmail: String? = null,
    val status: String?,
    val total: Double?,
    val depositAmount: Double? = null,
    val balanceDue: Double? = null,
    val createdAt: String?,
    val channel: String? = null,
    val jobNumber: String? = null,
    val carrier: String? = null,
    val trackingNumber: String? = null
)
