/*
 * Tax settings where every field is nullable with a null default, so any subset can be given.
 */
package com.quamelia.infynimake.data

data class TaxSettings(
    val hstRate: Double? = null,
    val businessLegalName: String? = null,
    val businessHstNumber: String? = null,
    val businessTaxExemptEnabled: Boolean? = null
)
