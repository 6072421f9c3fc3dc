/*
 * Holds one settings save as a single immutable value: a tab name plus optional labor rate,
 * discount, tax, business identity, notification email and SMTP fields.
 */
package com.quamelia.infynimake.data

/**
 * Only tab is required; every other property is nullable and defaults to null, so a request can
 * carry just the fields of one tab and leave the rest null.
 */
data class SettingsSaveRequest(
    val tab: String,
    val shopLaborRate: Double? = null,
    val appDiscountsEnabled: Boolean? = null,
    val hstRate: Double? = null,
    val businessLegalName: String? = null,
    val businessHstNumber: String? = null,
    val businessTaxExemptEnabled: Boolean? = null,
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
    val smtpPassword: String? = null
)
