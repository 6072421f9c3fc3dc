/*
 * One recorded stock change: qtyDelta is the quantity change for productId, while type, names,
 * notes and timestamp may be null and createdByName defaults to null.
 */
package com.quamelia.infynimake.data

data class StockMovement(
    val id: Int,
    val productId: Int,
    val productName: String?,
    val sku: String?,
    val movementType: String?,
    val qtyDelta: Double,
    val notes: String?,
    val createdAt: String?,
    val createdByName: String? = null
)
