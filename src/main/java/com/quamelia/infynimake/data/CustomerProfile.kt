/*
 * Holds a customer record as Gson maps it, where the SerializedName annotation binds
 * newsletterOptIn to the JSON key newsletter_opt_in.
 */
package com.quamelia.infynimake.data

import com.google.gson.annotations.SerializedName

/**
 * Only id and name are non-null, and email is nullable with no default, so Kotlin callers must
 * pass all three while every other field defaults to null.
 */
data class CustomerProfile(
    val id: Int, val name: String, val email: String?, val phone: String? = null,
    val accountType: String? = null, val wholesaleApproved: Boolean? = null,
    val wholesalePending: Boolean? = null, val companyName: String? = null,
    val hstNumber: String? = null, val taxExempt: Boolean? = null,
    val addressLine1: String? = null, val city: String? = null,
    val province: String? = null, val postalCode: String? = null,
    val notes: String? = null,
    @SerializedName("newsletter_opt_in") val newsletterOptIn: Boolean? = null
)
