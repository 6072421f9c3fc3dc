/*
 * Snapshot of the stored session whose defaults describe a guest; role checks compare exact,
 * case-sensitive strings.
 */
package com.quamelia.infynimake.data

data class SessionState(
    val mode: SessionMode = SessionMode.NONE,
    val token: String = "",
    val name: String = "",
    val email: String = "",
    val role: String = "",
    val canWrite: Boolean = false,
) {
    val isAdmin get() = role == "admin"

    val isViewer get() = role == "viewer"

    /**
     * isAuthenticated and isGuest are always opposites.
     */
    val isAuthenticated get() = mode != SessionMode.NONE

    val isGuest get() = mode == SessionMode.NONE
}
