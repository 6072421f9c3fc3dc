package com.quamelia.infynimake.data

/**
 * One audit-log row: who did what, and when; details may be absent.
 */
data class AuditLogEntry(
    val id: Int,
    val createdAt: String?,
    val userName: String?,
    val action: String,
    val details: String? = null
)
