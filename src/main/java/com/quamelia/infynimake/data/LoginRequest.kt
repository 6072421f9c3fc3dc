/*
 * Login body shared by customer and staff sign-in, with device defaulting to android.
 */
package com.quamelia.infynimake.data

data class LoginRequest(val email: String, val password: String, val device: String = "android")
