/*
 * Margin figures for one row, where every field defaults to null and may be absent.
 */
package com.quamelia.infynimake.data

data class MarginRow(
    val id: Int? = null,
    val name: String? = null,
    val marginPct: Double? = null,
    val basePrice: Double? = null,
    val cost: Double? = null,
)
