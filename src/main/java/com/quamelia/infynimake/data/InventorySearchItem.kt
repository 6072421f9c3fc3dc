/*
 * One hit from the admin inventory search, with optional display text for quantity and meta.
 */
package com.quamelia.infynimake.data

data class InventorySearchItem(
    val type: String,
    val id: Int,
    val sku: String?,
    val name: String,
    val qtyDisplay: String? = null,
    val meta: String? = null,
)
