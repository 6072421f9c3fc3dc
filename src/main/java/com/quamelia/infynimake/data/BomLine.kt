/*
 * Pairs a component id and optional name with a quantity and an optional per-unit cost override.
 */
package com.quamelia.infynimake.data

data class BomLine(
    val componentId: Int,
    val componentName: String?,
    val qty: Double,
    val unitCostOverride: Double? = null
)
