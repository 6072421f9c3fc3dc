/*
 * Drives the staff back office through the screen as seeded staff users, against a fresh stub
 * server per test. The tests cover order filtering and fulfilment, production, reports, users,
 * settings and the audit log. Several tests change server state through serverCall behind the
 * app's back. They then check that the app's next request shows the server's refusal message.
 */
package com.quamelia.infynimake

import androidx.compose.ui.test.hasText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OrdersTest : AppTest() {
    private fun openOrder(number: String, status: String) {
        staff("admin", "Orders")
        tap(status)
        // Both callers pick a status that IM-1001 lacks, so its disappearance proves the filtered
        // list has replaced the full one before the tap.
        waitGone("IM-1001")
        tap(number)
        waitText("Order $number: $status")
    }

    @Test
    fun ordersFilterOpenMoveThroughFulfilmentWithProductionAndPicking() {
        openOrder("IM-1003", "processing")
        waitText("Desk Lamp × 2  $70.00")
        waitText("Controller board: 2.0 each")
        tap("Start production")
        waitText("Order IM-1003: in_production")
        waitText("Pick list · JOB-1 in_progress")
        tap("LED strip: 3.0 m")
        // "Picked" is the snackbar text from toggling the pick row.
        waitText("Picked")
        tap("Set ready")
        waitText("Order IM-1003: ready")
        type("Carrier", "UPS")
        type("Tracking number", "1Z999")
        tap("Set shipped")
        waitText("Shipped with UPS 1Z999")
        // A history line shows from, to and who made the change.
        waitText("ready → shipped Ada Admin")
        // Once the order is shipped, the server no longer offers ready as a transition.
        assertFalse(has("Set ready"))
    }

    @Test
    fun productionListsTheJobAndCompleteClosesIt() {
        openOrder("IM-1003", "processing")
        tap("Start production")
        waitText("Pick list · JOB-1")
        tap("Back to orders")
        tap("Production")
        // Nothing was picked, so the job shows 0 of its 3 pick items.
        waitText("JOB-1 · IM-1003 · in_progress · 0/3 picked")
        tap("Complete")
        waitText("JOB-1 · IM-1003 · completed")
    }

    @Test
    fun aTransitionNoLongerAllowedIsRefusedWithTheServersMessage() {
        openOrder("IM-1002", "pending")
        // Takes the order id from the admin list JSON, then cancels the order as another client.
        val id = Regex("\"id\":(\\d+),\"orderNumber\":\"IM-1002\"").find(serverCall("admin/orders.php"))!!.groupValues[1]
        serverCall("admin/order_update.php", """{"orderId":$id,"status":"cancelled"}""")
        // The button still shows the stale transition, and the server refuses it.
        tap("Set processing")
        waitText("Cannot change status from cancelled to processing")
    }

    @Test
    fun reportsSumRevenueOverTheChosenDays() {
        staff("admin", "Reports")
        waitText("Shop revenue $149.07 (3 orders)")
        waitText("Desk Lamp: 76.1% margin, cost $11.95")
        waitText("Controller board: reorder")
        tap("7 days")
        waitText("Shop revenue $92.58 (2 orders)")
    }

    @Test
    fun aStaffMemberNoLongerAdminIsRefusedTheAdminCalls() {
        staff("admin", "Reports")
        waitText("Shop revenue")
        // Demotes the signed-in admin to manager, so the reload triggered by the 90-day chip is
        // refused.
        serverCall("admin/user_save.php", """{"id":1,"email":"admin@infynimake.test","displayName":"Ada Admin","role":"manager","password":"","isActive":true}""")
        tap("90 days")
        waitText("Admins only")
    }

    @Test
    fun usersAreCreatedAndListed() {
        staff("admin", "Users")
        waitText("Vic Viewer · viewer@infynimake.test · viewer")
        type("Email", "sam@infynimake.test")
        type("Display name", "Sam Seller")
        tap("Save user")
        // The first save has no password and is refused. The retry shows the default "pos" role in
        // the list.
        waitText("Password must be at least 6 characters")
        type("Password", "sam123")
        tap("Save user")
        waitText("Sam Seller · sam@infynimake.test · pos")
    }

    @Test
    fun settingsAreSavedPerTabAndComeBackOnReload() {
        staff("admin", "Settings")
        // 13.0 is the seeded HST rate; after saving 15, leaving and returning must show only the
        // new value.
        waitText("13.0")
        type("HST rate (%)", "15", replace = true)
        tap("Save tax")
        waitText("15.0")
        tap("Dashboard")
        tap("Settings")
        waitText("15.0")
        assertFalse(has("13.0"))
    }

    @Test
    fun auditLogListsTheWritesNewestFirst() {
        staff("admin", "CRM")
        type("Name", "Cara Client")
        tap("Save customer")
        waitText("Customer saved")
        tap("Settings")
        tap("Save general")
        waitText("Settings saved")
        tap("Audit log")
        waitText("Customer Cara Client created")
        // The first matching entry must be the later settings save, which shows the newest-first
        // order.
        val entries = rule.onAllNodes(hasText("Ada Admin · admin/", substring = true)).fetchSemanticsNodes()
        assertTrue(entries.first().config.toString().contains("Settings saved: general"))
    }
}
