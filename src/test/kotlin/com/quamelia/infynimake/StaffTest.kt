/*
 * Drives the staff side of the app through its Compose UI, one test per flow: the dashboard
 * figures, POS sales, product editing and photos, and what each role may see or do. Each test
 * signs in with a role through staff() and may open a tab. It then acts with tap and type, and
 * waits for text after each step so the next step follows the app's answer.
 */
package com.quamelia.infynimake

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StaffTest : AppTest() {
    @Test
    fun dashboardShowsTheStatsAndRecentOrders() {
        staff("manager")
        // These figures match StubServer's seed. It has 5 products and 2 customers, and 2 of its 4
        // orders are not completed. Custom Sign (0) and Keychain (2) are at or under the product
        // reorder point of 5. Controller board (3 against 5) is a low-stock component, and Gift
        // box (12, between 10 and 20) is the one to order soon.
        waitText("Products: 5")
        waitText("Customers: 2")
        waitText("Open orders: 2")
        waitText("Low-stock products: 2")
        waitText("Low-stock components: 1")
        waitText("Materials to order soon: 1")
        // IM-1003 is the third seeded order, placed one day ago, so it is the newest.
        waitText("IM-1003")
    }

    @Test
    fun posSellsFromCatalogueAndSearchAtTheCustomersPrices() {
        staff("pos", "POS")
        waitText("Catalogue")
        waitText("Desk Lamp")
        tap("Add")
        type("Search products", "KEY")
        waitText("Keychain")
        tap("Keychain", matcher = hasText("Keychain") and hasText("KEY-01"))
        // Both items are at retail prices: Desk Lamp 49.99 plus Keychain 9.99.
        waitText("Cart total $59.98 before tax")
        tap("Choose customer", matcher = hasContentDescription("Choose customer"))
        tap("Bob Builder — Acme Builders")
        // Bob is wholesale-approved in the seed, so the cart reprices to 35.00 + 6.00.
        waitText("Cart total $41.00 before tax")
        assertTrue(has("$35.00") && has("$6.00"))
        tap("Checkout")
        // This is the first POS sale, so the receipt is numbered R-0001.
        waitText("Receipt R-0001")
    }

    @Test
    fun productsAreCreatedDuplicatedAndDeleted() {
        staff("admin", "Products")
        waitText("Keychain")
        tap("New product")
        type("Name", "Test Widget")
        type("Base price", "12.5")
        tap("Save")
        waitText("Product saved")
        waitText("Edit Test Widget")
        tap("Duplicate")
        waitText("Edit Test Widget (copy)")
        tap("Delete")
        waitText("Product deleted")
        waitText("New product")
        // Deleting the copy leaves the original Test Widget in the list.
        waitText("Test Widget")
        assertFalse(has("Test Widget (copy)"))
    }

    @Test
    fun productPhotosUploadFromGalleryAndCameraSetPrimaryAndDelete() {
        staff("admin", "Products")
        waitText("Desk Lamp")
        tap("Desk Lamp")
        waitText("No photos yet.")
        val app = ApplicationProvider.getApplicationContext<Application>()
        val activity = shadowOf(rule.activity)

        tap("Gallery")
        val picked = Uri.parse("content://com.example.gallery/picked/1")
        // Robolectric serves these bytes when the app opens the picked content URI.
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // Hands the picker's result to the launch that the Gallery tap started.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitText("Primary")

        // The permission is granted before the tap so the app may start a capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        tap("Camera")
        val capture = activity.nextStartedActivityForResult.intent
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The capture writes to EXTRA_OUTPUT, so the test plays the camera by writing bytes to the
        // cache-directory file of that name. The result therefore carries no data.
        File(app.cacheDir, out.lastPathSegment!!).writeBytes(byteArrayOf(4, 5, 6))
        activity.receiveResult(capture, Activity.RESULT_OK, null)
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Product photo").fetchSemanticsNodes().size == 2 }

        // Only the non-primary photo shows Set primary, so its x position is kept to detect the
        // swap.
        val before = rule.onAllNodesWithText("Set primary").fetchSemanticsNodes().single().positionInRoot.x
        tap("Set primary")
        // After the swap, the former primary shows the button further left than before.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Set primary").fetchSemanticsNodes().singleOrNull()?.positionInRoot?.x?.let { it < before } == true }
        tap("Delete photo", matcher = hasContentDescription("Delete photo"))
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Product photo").fetchSemanticsNodes().size == 1 }
        // With one photo left, no Set primary button remains.
        assertEquals(0, rule.onAllNodesWithText("Set primary").fetchSemanticsNodes().size)
    }

    @Test
    fun adminOnlyTabsAreHiddenFromOtherRoles() {
        staff("manager")
        assertTrue(has("Orders"))
        // The tab name is passed as the failure message, so a failure names the tab that should
        // have been hidden.
        listOf("Reports", "Users", "Settings", "Audit log").forEach { assertFalse(it, has(it)) }
    }

    @Test
    fun aViewerGetsNoPhotoButtonsAndItsSaveIsRefused() {
        staff("viewer", "Products")
        waitText("Desk Lamp")
        tap("Desk Lamp")
        waitText("No photos.")
        assertFalse(has("Camera") || has("Gallery"))
        tap("Save")
        // The viewer can still tap Save, and the refusal comes back as this text, the message
        // StubServer gives for a write by the viewer role.
        waitText("Read-only access")
    }
}
