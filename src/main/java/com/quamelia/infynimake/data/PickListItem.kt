/*
 * Holds one component line of a pick list, pairing the required quantity with optional picked and
 * on-hand amounts.
 */
package com.quamelia.infynimake.data

data class PickListItem(
    val id:          Int?    = null,
    val componentId: Int,
    val componentName: String? = null,
    val componentSku:  String? = null,
    val qtyRequired: Double,
    val qtyPicked:   Double? = null,
    val qtyOnHand:   Double? = null,
    val isPicked:    Int?    = null,
    val unit:        String? = null
)
