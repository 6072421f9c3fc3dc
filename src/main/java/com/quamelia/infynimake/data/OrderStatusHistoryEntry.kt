/*
 * Records one status change of an order; every field may be null.
 */
package com.quamelia.infynimake.data

data class OrderStatusHistoryEntry(
    val fromStatus: String? = null,
    val toStatus: String? = null,
    val notes: String? = null,
    val changedByName: String? = null,
    val createdAt: String? = null
)
