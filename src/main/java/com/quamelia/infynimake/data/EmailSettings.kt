/*
 * Holds email notification and SMTP settings; every field is nullable and defaults to null, so any
 * subset can be built.
 */
package com.quamelia.infynimake.data

/**
 * No password string is stored here, only the smtpPasswordSet Boolean.
 */
data class EmailSettings(
    val adminNotifyEmail: String? = null,
    val mailFrom: String? = null,
    val mailFromName: String? = null,
    val notifyNewOrders: Boolean? = null,
    val notifyLowStock: Boolean? = null,
    val smtpEnabled: Boolean? = null,
    val smtpHost: String? = null,
    val smtpPort: Int? = null,
    val smtpEncryption: String? = null,
    val smtpUser: String? = null,
    val smtpPasswordSet: Boolean? = null
)
