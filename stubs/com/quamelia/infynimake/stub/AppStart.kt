/*
 * The start, the host's part only: Robolectric stands in for the device. It starts the stub shop
 * server, launches MainActivity, waits until the shop has loaded and the UI is idle, prints the
 * screen's text (its semantics tree) and saves a screenshot to target/app-start.png.
 * Run with `mvn -q test -Dtest=AppStart` (see README).
 */
package com.quamelia.infynimake.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.quamelia.infynimake.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule(order = 0)
    val stub = StubServerRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Each check idles the main looper, so the app's request results get applied meanwhile.
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Add")).fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        println("== InfyniMake at ${stub.server.baseUrl}\n" + rule.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
        // captureToImage() hangs under Robolectric, so the window's root view is drawn instead.
        val root = rule.activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val out = File("target/app-start.png")
        out.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath}")
    }
}
