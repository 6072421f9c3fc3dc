/*
 * Drives the customer side through the screen against a fresh stub server per test. The tests
 * cover browsing, cart quotes, checkout and its refusal, registration, login and logout, account
 * preferences and orders, and an expired token. Each test starts from the seeded stock and orders,
 * so the first new order is numbered IM-1005 in every test that checks out.
 */
package com.quamelia.infynimake

import org.junit.Assert.assertFalse
import org.junit.Test

class ShopTest : AppTest() {
    /**
     * Taps the Add button at each given index, so repeating an index adds that product again, and
     * then opens the cart.
     */
    private fun addToCart(vararg indexes: Int) {
        waitText("Desk Lamp")
        indexes.forEach { tap("Add", it) }
        tap("Cart")
    }

    @Test
    fun browseListsPublishedProductsAndAddPutsOneInTheCart() {
        waitText("Desk Lamp")
        // Prototype Kit must not appear in the product list.
        assertFalse(has("Prototype Kit"))
        tap("Grid view", matcher = androidx.compose.ui.test.hasContentDescription("Grid view"))
        tap("Add to cart")
        waitText("Desk Lamp added to cart")
        tap("Cart")
        waitText("Total")
        assertFalse(has("Custom Sign"))
    }

    @Test
    fun cartLinesChangeAndTheQuoteFollows() {
        addToCart(0)
        waitText("Subtotal $49.99")
        // 13% of $49.99 is $6.4987, shown as $6.50, for a total of $56.49.
        waitText("HST (13.0%) $6.50")
        waitText("Total $56.49")
        tap("+")
        waitText("Subtotal $99.98")
        // Two lamps give $99.98, HST of $12.9974 rounds to $13.00, and the total is $112.98.
        waitText("Total $112.98")
        tap("−")
        waitText("Subtotal $49.99")
        tap("Remove Desk Lamp", matcher = androidx.compose.ui.test.hasContentDescription("Remove Desk Lamp"))
        waitText("Your cart is empty.")
    }

    @Test
    fun checkoutPlacesTheOrderAndEmptiesTheCart() {
        addToCart(0)
        tap("Checkout")
        waitText("Order IM-1005 placed!")
        waitText("Your cart is empty.")
    }

    @Test
    fun refusedCheckoutShowsTheServersMessageAndKeepsTheCart() {
        addToCart(2, 2, 2) // three keychains, two in stock
        tap("Checkout")
        // The server refuses the third keychain, and the cart keeps its lines.
        waitText("Not enough stock for Keychain (2 left)")
        waitText("Keychain")
    }

    @Test
    fun registerCreatesTheCustomerAndSignsIn() {
        tap("Account")
        type("Name", "Nina New")
        type("Email", "nina@example.com")
        type("Password", "secret1")
        tap("Email me news and offers")
        tap("Create account")
        waitText("Account created")
        waitText("My orders")
        waitText("Nina New")
        // Waits until the newsletter toggle reads On, carried over from the box ticked at
        // registration.
        waitOn("Newsletter")
    }

    @Test
    fun registerRefusesAnEmptyNameAndAShortPassword() {
        tap("Account")
        type("Email", "x@example.com")
        type("Password", "abc")
        tap("Create account")
        // An empty name is refused before the short password gets checked.
        waitText("Name and email are required")
        type("Name", "X")
        tap("Create account")
        waitText("Password must be at least 6 characters")
    }

    @Test
    fun loginLogoutAndTheGuestCarriesNoOldToken() {
        login("rita@example.com", "wrong")
        waitText("Invalid email or password")
        // Replaces the wrong password so the field does not hold both values.
        type("Password", "rita123", replace = true)
        tap("Log in")
        waitText("Welcome Rita Retail")
        tap("Shop")
        addToCart(0)
        tap("Account")
        tap("Logout")
        // After logout the cart is empty and a guest checkout still succeeds, so no stale token is
        // sent.
        waitText("Logged out")
        waitText("Create account")
        tap("Cart")
        waitText("Your cart is empty.")
        tap("Shop")
        addToCart(0)
        tap("Checkout")
        waitText("Order IM-1005 placed!")
    }

    @Test
    fun accountSavesTheNewsletterAndShowsOrdersWithDetail() {
        login("rita@example.com", "rita123")
        waitText("My orders")
        tap("Newsletter")
        tap("Save preference")
        waitText("Email preferences saved")
        tap("Shop")
        tap("Account")
        waitText("My orders")
        // The newsletter choice is still On after leaving and reopening the account.
        waitOn("Newsletter")
        tap("My orders")
        waitText("IM-1002 · pending · $22.58")
        tap("IM-1002 · pending · $22.58")
        waitText("Order IM-1002: pending")
        waitText("Keychain × 2  $19.98")
        waitText("Total $22.58")
    }

    @Test
    fun aRequestWithATokenTheServerNoLongerKnowsShowsItsMessage() {
        login("rita@example.com", "rita123")
        waitText("My orders")
        // Logging out as another client invalidates the app's token on the server.
        serverCall("auth/logout.php", "{}")
        tap("My orders")
        waitText("Session expired, please log in again")
    }

    @Test
    fun staffLoginOpensTheBackOfficeAndExitReturnsAGuestToTheShop() {
        login("admin@infynimake.test", "admin123", staff = true)
        waitText("Staff: admin")
        waitText("Exit")
        tap("Exit")
        waitText("Desk Lamp")
        tap("Account")
        // Create account showing again means exiting the back office left no signed-in session.
        waitText("Create account")
    }
}
