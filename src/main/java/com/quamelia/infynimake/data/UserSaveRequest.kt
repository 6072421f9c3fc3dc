/*
 * Fields for saving a user: id defaults to null, role to "staff", and isActive is a Boolean
 * defaulting to true, unlike StaffUser's Int.
 */
package com.quamelia.infynimake.data

data class UserSaveRequest(
    val id: Int? = null,
    val email: String,
    val displayName: String,
    val role: String = "staff",
    val password: String = "",
    val isActive: Boolean = true
)
