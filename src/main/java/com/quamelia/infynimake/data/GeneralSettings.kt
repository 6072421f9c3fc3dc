/*
 * Holds general settings; all three fields are nullable and default to null.
 */
package com.quamelia.infynimake.data

data class GeneralSettings(
    val shopLaborRate: Double? = null,
    val appDiscountsEnabled: Boolean? = null,
    val apiTokenDays: Int? = null
)
