/*
 * Uploads a picked gallery image for a product. It copies the URI to an upload file and sends it
 * with its MIME type. On success it passes the returned image list on, and on failure it shows an
 * error snackbar.
 */
package com.quamelia.infynimake.ui.staff

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import com.quamelia.infynimake.data.ProductImage
import com.quamelia.infynimake.ui.AppViewModel

internal suspend fun uploadGalleryImage(
    vm: AppViewModel,
    uri: Uri,
    context: Context,
    productId: Int,
    onImagesChange: (List<ProductImage>) -> Unit,
    onUploadingChange: (Boolean) -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    onUploadingChange(true)
    try {
        val file = vm.copyUriToUploadFile(uri, "gallery.jpg")
        // Falls back to image/jpeg when the resolver reports no type.
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        vm.uploadProductImage(productId, file, mime)
            .onSuccess(onImagesChange)
            .onFailure { e -> snackbarHostState.showSnackbar(e.message ?: "Upload failed") }
    } finally {
        // Runs even if copying or uploading throws, so the uploading flag is always reset.
        onUploadingChange(false)
    }
}
