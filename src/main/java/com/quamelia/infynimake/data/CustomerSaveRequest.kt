/*
 * Holds the customer fields to save: name is required, accountType defaults to "retail",
 * wholesaleApproved to false, and the rest to null, with newsletterOptIn serialized as
 * newsletter_opt_in.
 */
package com.quamelia.infynimake.data

import com.google.gson.annotations.SerializedName

data class CustomerSaveRequest(
    val id: Int? = null,
    val name: String,
    val email: String? = null,
    val phone: String? = null,
    val accountType: String = "retail",
    val companyName: String? = null,
    val hstNumber: String? = null,
    val wholesaleApproved: Boolean = false,
    val notes: String? = null,
    @SerializedName("newsletter_opt_in") val newsletterOptIn: Boolean? = null
)
