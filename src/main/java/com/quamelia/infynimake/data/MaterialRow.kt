/*
 * Immutable record of one component's forecast status and days until reorder.
 */
package com.quamelia.infynimake.data

data class MaterialRow(
    val componentName: String? = null,
    val forecastStatus: String? = null,
    val daysUntilReorder: Double? = null,
)
