/*
 * Holds one production job's detail: its order, pick list and allowed order transitions.
 */
package com.quamelia.infynimake.data

/**
 * jobNumber and status are nullable but have no default, so every caller must pass them.
 */
data class ProductionJobDetail(
    val id: Int,
    val jobNumber: String?,
    val orderId: Int,
    val orderNumber: String? = null,
    val orderStatus: String? = null,
    val status: String?,
    val assignedName: String? = null,
    val pickCount: Int? = null,
    val pickedCount: Int? = null,
    val pickList: List<PickListItem>? = null,
    val allowedOrderTransitions: List<String>? = null,
    val notes: String? = null,
)
