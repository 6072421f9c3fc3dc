/*
 * Holds one production job; only id and orderId are non-null, so every other field, including the
 * pick counts, may be absent.
 */
package com.quamelia.infynimake.data

data class ProductionJobSummary(
    val id: Int,
    val jobNumber: String?,
    val orderId: Int,
    val orderNumber: String? = null,
    val orderStatus: String? = null,
    val customerName: String? = null,
    val status: String?,
    val assignedName: String? = null,
    val pickCount: Int? = null,
    val pickedCount: Int? = null,
    val internalEta: String? = null
)
