/*
 * Data class for one staff member; only email and role are nullable.
 */
package com.quamelia.infynimake.data

data class StaffProfile(
    val id: Int,
    val name: String,
    val email: String?,
    val role: String?
)
