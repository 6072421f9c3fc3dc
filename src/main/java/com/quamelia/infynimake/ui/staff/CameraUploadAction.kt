/*
 * Uploads a captured camera photo to one product's images and reports the result through
 * callbacks. run copies the URI into an upload file, sends it as JPEG, then passes the returned
 * image list to onImagesChange or shows the error message in a snackbar.
 */
package com.quamelia.infynimake.ui.staff

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import com.quamelia.infynimake.data.ProductImage
import com.quamelia.infynimake.ui.AppViewModel

internal class CameraUploadAction(
    private val onUploadingChange: (Boolean) -> Unit,
    private val vm: AppViewModel,
    private val uri: Uri,
    private val productId: Int,
    private val onImagesChange: (List<ProductImage>) -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) {
    suspend fun run() {
        onUploadingChange(true)
        try {
            val file = vm.copyUriToUploadFile(uri, "camera.jpg")
            vm.uploadProductImage(productId, file, "image/jpeg")
                .onSuccess { onImagesChange(it) }
                .onFailure { snackbarHostState.showSnackbar(it.message ?: "Upload failed") }
        } finally {
            // This is in finally, so the uploading flag is cleared even when copying or uploading
            // throws.
            onUploadingChange(false)
            // Remove the captured photo once it has been handled, ignoring failures
            runCatching { context.contentResolver.delete(uri, null, null) }
        }
    }
}
