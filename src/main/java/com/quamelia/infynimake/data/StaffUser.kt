/*
 * Staff account record; isActive is an Int and lastLoginAt may be null.
 */
package com.quamelia.infynimake.data

data class StaffUser(val id: Int, val email: String, val displayName: String, val role: String, val isActive: Int, val lastLoginAt: String?)
