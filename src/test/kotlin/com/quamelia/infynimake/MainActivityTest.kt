/*
 * Checks that the app opens on the shop with its top-bar logo and that a fresh cart reports being
 * empty.
 */
package com.quamelia.infynimake

import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun launchesWithTopBarAndShop() {
        waitText("Desk Lamp")
        rule.onNodeWithContentDescription("InfyniMake").assertExists()
        tap("Shop")
        tap("Cart")
        waitText("Your cart is empty.")
    }
}
