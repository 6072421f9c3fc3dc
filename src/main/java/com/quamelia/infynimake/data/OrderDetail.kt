/*
 * Immutable snapshot of one order: customer, amounts, payment, shipping, production, allowed
 * status transitions, with nested lines, status history, production job and pick-list preview.
 */
package com.quamelia.infynimake.data

/**
 * Only id is non-null; orderNumber, customerName, status and total have no default, so each
 * constructor call must pass them, even as null, while every other field defaults to null.
 */
data class OrderDetail(
    val id: Int,
    val orderNumber: String?,
    val customerName: String?,
    val customerEmail: String? = null,
    val status: String?,
    val total: Double?,
    val subtotal: Double? = null,
    val hstRate: Double? = null,
    val hstAmount: Double? = null,
    val depositAmount: Double? = null,
    val balanceDue: Double? = null,
    val amountDue: Double? = null,
    val needsPayment: Boolean? = null,
    val paymentMethod: String? = null,
    val notes: String? = null,
    val channel: String? = null,
    val createdAt: String? = null,
    val carrier: String? = null,
    val trackingNumber: String? = null,
    val shippedAt: String? = null,
    val internalEta: String? = null,
    val productionNotes: String? = null,
    val allowedTransitions: List<String>? = null,
    val lines: List<OrderLine>? = null,
    val statusHistory: List<OrderStatusHistoryEntry>? = null,
    val productionJob: ProductionJobDetail? = null,
    val pickListPreview: List<PickListItem>? = null,
)
