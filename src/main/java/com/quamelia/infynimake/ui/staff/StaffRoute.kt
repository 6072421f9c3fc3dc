/*
 * Staff screens with their display labels; Reports, Users, Settings and Audit are admin-only, and
 * the rest default to false.
 */
package com.quamelia.infynimake.ui.staff

enum class StaffRoute(val label: String, val adminOnly: Boolean = false) {
    Dashboard("Dashboard"),
    Pos("POS"),
    Products("Products"),
    Wms("WMS"),
    Crm("CRM"),
    Components("Components"),
    Orders("Orders"),
    Production("Production"),
    Reports("Reports", adminOnly = true),
    Users("Users", adminOnly = true),
    Settings("Settings", adminOnly = true),
    Audit("Audit log", adminOnly = true),
}
