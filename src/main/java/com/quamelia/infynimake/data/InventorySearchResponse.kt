/*
 * Result of the inventory search, where error and items both default to null.
 */
package com.quamelia.infynimake.data

data class InventorySearchResponse(
    val ok: Boolean,
    val error: String? = null,
    val items: List<InventorySearchItem>? = null,
)
