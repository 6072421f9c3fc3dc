package com.quamelia.infynimake

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.quamelia.infynimake.data.SessionManager
import com.quamelia.infynimake.stub.StubServerRule
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity against a fresh stub server, driven through what the screen shows. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    fun has(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    fun waitText(text: String) = rule.waitUntil(15_000) { has(text) }

    fun waitGone(text: String) = rule.waitUntil(15_000) { !has(text) }

    fun waitOn(label: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, ToggleableState.On))
            .fetchSemanticsNodes().isNotEmpty()
    }

    /** Clicks the [index]th clickable node that [matcher] finds, once it is there. */
    fun tap(text: String, index: Int = 0, matcher: SemanticsMatcher = hasText(text)) {
        rule.waitUntil(15_000) { rule.onAllNodes(matcher and hasClickAction()).fetchSemanticsNodes().size > index }
        rule.onAllNodes(matcher and hasClickAction())[index].performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Types into the field labelled [label]; the clock then passes a search field's debounce. */
    fun type(label: String, value: String, replace: Boolean = false) {
        rule.onNode(hasSetTextAction() and hasText(label)).run { if (replace) performTextReplacement(value) else performTextInput(value) }
        rule.mainClock.advanceTimeBy(300)
    }

    fun login(email: String, password: String, staff: Boolean = false) {
        tap("Account")
        type("Email", email)
        type("Password", password)
        if (staff) tap("Staff login")
        tap("Log in")
    }

    /** A request of another client with this app's token, straight to the stub server; returns its body. */
    fun serverCall(path: String, json: String? = null): String {
        val token = runBlocking { SessionManager(rule.activity).session.first().token }
        val http = URL(stub.server.baseUrl + path).openConnection() as HttpURLConnection
        http.setRequestProperty("Authorization", "Bearer $token")
        json?.let { body -> http.doOutput = true; http.outputStream.use { it.write(body.toByteArray()) } }
        return (if (http.responseCode < 400) http.inputStream else http.errorStream).use { String(it.readBytes()) }
    }

    /** Signs in the seeded staff user of [role] and opens [tab]. */
    fun staff(role: String, tab: String? = null) {
        login("$role@infynimake.test", "${role}123", staff = true)
        waitText("Dashboard")
        tab?.let { tap(it) }
    }
}
