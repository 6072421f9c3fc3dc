package com.quamelia.infynimake

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.quamelia.infynimake.stub.StubServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchesWithTopBarAndShop() {
        rule.waitUntil(10_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Shop")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("InfyniMake").assertExists()
        rule.onNodeWithText("Cart").assertExists()
    }
}
