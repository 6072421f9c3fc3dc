/*
 * Exercises the WMS, CRM and component screens as an admin. It checks the seeded stock figures and
 * validation messages, and that saved changes appear in lists and searches. The adjust helper
 * makes one stock adjustment in the order the form needs: search, pick the item and wait until it
 * shows as chosen, then fill in quantity, action and notes and tap Apply.
 */
package com.quamelia.infynimake

import androidx.compose.ui.test.hasText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StockTest : AppTest() {
    private fun adjust(search: String, item: String, qty: String, action: String, notes: String) {
        type("Find product or component", search)
        tap(item)
        // Waits for the pick to register before the quantity is typed.
        waitText("Item: $item")
        type("Quantity", qty)
        tap(action)
        type("Notes", notes)
        tap("Apply")
        waitText("Stock updated")
    }

    @Test
    fun wmsShowsLowStockAndAnAdjustmentOfAFoundItemBecomesAMovement() {
        staff("admin", "WMS")
        // Keychain's 2 is at or under StubServer's product reorder point of 5, and Controller
        // board has 3 against its 5.
        waitText("Keychain (KEY-01): 2.0 on hand, reorder at 5.0")
        waitText("Controller board (CMP-CTRL): 3.0 on hand")
        adjust("lamp", "Desk Lamp", "5", "receive", "Delivery")
        waitText("Desk Lamp · receive 5.0 · Delivery")
    }

    @Test
    fun wmsRefusesAnAdjustmentWithoutAnItemAndFiltersMovements() {
        staff("admin", "WMS")
        waitText("Low stock")
        tap("Apply")
        waitText("Choose a product or component")
        // M3 screw starts at 500, so -20 keeps it above zero.
        adjust("screw", "M3 screw", "-20", "adjust", "Cycle count")
        adjust("key", "Keychain", "3", "receive", "Supplier")
        waitText("Keychain · receive 3.0 · Supplier")
        // The padding and upper case check that the filter trims and ignores case. Only the Cycle
        // count movement matches.
        type("Filter movements", " COUNT ")
        waitGone("Keychain · receive")
        assertTrue(has("M3 screw · adjust -20.0 · Cycle count"))
    }

    @Test
    fun crmCreatesAndUpdatesACustomerAndSearches() {
        staff("admin", "CRM")
        waitText("Bob Builder — Acme Builders")
        tap("Save customer")
        waitText("Name is required")
        type("Name", "Cara Client")
        type("Email", "cara@example.com")
        tap("Save customer")
        waitText("Cara Client · cara@example.com · retail")
        waitText("Edit Cara Client")
        type("Name", "Cara Clientele", replace = true)
        tap("Save customer")
        waitText("Cara Clientele · cara@example.com")
        assertFalse(has("Cara Client ·"))
        type("Search customers", "acme")
        waitGone("Rita Retail")
        // Only Bob's company matches "acme", so a single customer row remains.
        assertEquals(1, rule.onAllNodes(hasText(" · retail", substring = true) or hasText(" · business", substring = true)).fetchSemanticsNodes().size)
    }

    @Test
    fun componentsAreSavedWithCategoryAndOpeningStock() {
        staff("admin", "Components")
        waitText("LED strip · CMP-LED · Electronics")
        tap("Save component")
        waitText("Name is required")
        type("Name", "Rivet")
        type("SKU", "CMP-RIV")
        type("Unit cost", "0.1")
        type("Stock adjust", "50")
        type("Stock notes", "Opening stock")
        tap("Hardware")
        tap("Save component")
        waitText("Component saved")
        // The row shows the chosen category and the opening stock of 50, with unit cost 0.1 shown
        // to two decimals.
        waitText("Rivet · CMP-RIV · Hardware · 50.0 each · $0.10")
    }
}
