package com.quamelia.infynimake

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchesWithTopBarAndShop() {
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Shop")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("InfyniMake").assertExists()
        rule.onNodeWithText("Cart").assertExists()
    }
}
