/*
 * Carries sign-up credentials, name and optional phone; Gson maps newsletterOptIn to a snake_case
 * key, and device defaults to android.
 */
package com.quamelia.infynimake.data

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    val email: String,
    val password: String,
    val name: String,
    val phone: String? = null,
    val isBusiness: Boolean = false,
    @SerializedName("newsletter_opt_in") val newsletterOptIn: Boolean = false,
    val device: String = "android"
)
