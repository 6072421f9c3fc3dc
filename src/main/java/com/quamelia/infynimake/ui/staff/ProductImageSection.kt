/*
 * Lets staff attach photos to a product through the camera or the gallery picker and shows the
 * current photos as a horizontal row of thumbnails. The image list and the uploading flag belong
 * to the caller and arrive as parameters with change callbacks, and the upload helpers receive
 * those callbacks. A camera tap goes through launchCamera, which either opens the camera at once
 * or asks for the camera permission; a granted permission then opens the camera itself. Before the
 * camera opens, the target URI is stored in pendingCameraUri, and the camera result reads and
 * clears it before starting an upload coroutine. A gallery pick starts its upload directly from
 * the picker result.
 */
package com.quamelia.infynimake.ui.staff

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import com.quamelia.infynimake.data.ProductImage
import com.quamelia.infynimake.ui.AppViewModel
import java.io.File
import kotlinx.coroutines.launch

@Composable
fun ProductImageSection(
    productId: Int?,
    canWrite: Boolean,
    images: List<ProductImage>,
    onImagesChange: (List<ProductImage>) -> Unit,
    vm: AppViewModel,
    snackbarHostState: SnackbarHostState,
    uploading: Boolean,
    onUploadingChange: (Boolean) -> Unit,
) {
    // The context supplies the cache directory and the FileProvider authority, and the upload
    // helpers also receive it.
    val ctx = LocalContext.current
    // Upload coroutines run in this composition-bound scope, so they are cancelled if the section
    // leaves composition.
    val scope = rememberCoroutineScope()
    // URI handed to the camera app; read back once the capture result arrives.
    val pendingCameraUri = remember { mutableStateOf<Uri?>(null) }
    // The pending URI is cleared before success is checked, so a cancelled or failed capture
    // leaves no stale URI behind. An upload starts only when the capture succeeded, a URI was
    // pending and the product has an id.
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture(),
        onResult = { success ->
            val uri = pendingCameraUri.value
            pendingCameraUri.value = null
            if (success && uri != null && productId != null) {
                scope.launch {
                    CameraUploadAction(onUploadingChange, vm, uri, productId, onImagesChange, snackbarHostState, ctx).run()
                }
            }
        },
    )
    // The picker returns null when the user backs out, and nothing happens in that case.
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri -> if (uri != null && productId != null) scope.launch { uploadGalleryImage(vm, uri, ctx, productId, onImagesChange, onUploadingChange, snackbarHostState) } },
    )
    // On denial, CameraPermissionAction shows a message. On grant, the file and URI steps of
    // launchCamera are repeated so the camera opens without a second tap, so those two code paths
    // must be kept identical.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            if (!granted) {
                scope.launch { CameraPermissionAction(snackbarHostState).run() }
            } else if (productId != null) {
                // The current time in the name gives each capture its own file in the app cache.
                val file = File(ctx.cacheDir, "capture_${System.currentTimeMillis()}.jpg")
                // The authority is the package name plus ".fileprovider"; FileProvider throws if
                // no provider with that authority covers the cache directory.
                val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
                // The URI must be stored before launching, because the TakePicture result reports
                // only a success boolean and not the URI.
                pendingCameraUri.value = uri
                cameraLauncher.launch(uri)
            }
        },
    )

    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text("Product photos", fontWeight = FontWeight.SemiBold)
        // The first matching branch wins. With no id, only the hint is shown; with an id and write
        // access, the buttons are shown; with an id but no write access, no controls are shown.
        when {
            productId == null -> Text(
                "Save the product first, then you can add photos.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            canWrite -> {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Both buttons are disabled while uploading is true, so a new upload cannot
                    // start here until the caller resets the flag.
                    OutlinedButton(
                        onClick = {
                            launchCamera(productId, ctx, cameraLauncher, cameraPermissionLauncher, pendingCameraUri)
                        },
                        enabled = !uploading,
                    ) { CameraButtonContent() }
                    OutlinedButton(
                        onClick = { galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                        enabled = !uploading,
                    ) { GalleryButtonContent() }
                }
                if (uploading) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
            }
        }
        // The empty-state text appears only once the product has an id. If productId is null but
        // images is not empty, the thumbnails below are still shown.
        if (images.isEmpty() && productId != null) {
            Text(
                if (canWrite) "No photos yet." else "No photos.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else if (images.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each item is keyed by the image id, so ids must be unique within the list,
                // because LazyRow rejects duplicate keys.
                items(images.size, key = { index -> images[index].id }) { idx ->
                    ProductImageItem(images, canWrite, scope, onUploadingChange, vm, onImagesChange, snackbarHostState)(this, idx)
                }
            }
        }
    }
}

/**
 * The current permission state decides the route. If CAMERA is already granted, the capture URI is
 * created and the camera opens here; otherwise only the permission request is launched, and its
 * callback continues the flow.
 */
private fun launchCamera(
    productId: Int?,
    ctx: Context,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    pendingCameraUri: MutableState<Uri?>,
) {
    // With no id there is nothing to attach a photo to, so neither launcher is started.
    if (productId == null) return
    val hasCamera = androidx.core.content.ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.CAMERA) ==
        android.content.pm.PackageManager.PERMISSION_GRANTED
    if (hasCamera) {
        val file = File(ctx.cacheDir, "capture_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        pendingCameraUri.value = uri
        cameraLauncher.launch(uri)
    } else {
        cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA)
    }
}

/**
 * Draws a 96 dp cropped thumbnail with a rounded clip. isPrimary is compared with 1, so any other
 * value counts as not primary.
 */
@Composable
internal fun ProductImageThumb(
    image: ProductImage,
    canWrite: Boolean,
    onSetPrimary: () -> Unit,
    onDelete: () -> Unit,
) {
    Box(contentAlignment = Alignment.TopStart) {
        AsyncImage(
            model = image.url,
            contentDescription = "Product photo",
            modifier = Modifier
                .size(96.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )
        // For example, isPrimary = 1 shows this badge and hides "Set primary", while isPrimary = 0
        // shows no badge and, when writable, shows the button.
        if (image.isPrimary == 1) {
            Surface(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(4.dp),
                shape = RoundedCornerShape(4.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
            ) { PrimaryBadgeContent() }
        }
        if (canWrite) {
            // The controls overlay the bottom edge of the image and appear only for users with
            // write access.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                if (image.isPrimary != 1) {
                    TextButton(onClick = onSetPrimary, contentPadding = PaddingValues(0.dp)) {
                        SetPrimaryButtonContent()
                    }
                }
                // Delete is offered for every image, including the primary one.
                IconButton(onClick = onDelete, modifier = Modifier.size(28.dp)) { DeleteIconContent() }
            }
        }
    }
}

/**
 * Small text-only content composables keep the button and badge labels in one place.
 */
@Composable
private fun CameraButtonContent() = Text("Camera")

@Composable
private fun GalleryButtonContent() = Text("Gallery")

@Composable
private fun PrimaryBadgeContent() =
    Text("Primary", modifier = Modifier.padding(horizontal = 4.dp), style = MaterialTheme.typography.labelSmall)

@Composable
private fun SetPrimaryButtonContent() = Text("Set primary", style = MaterialTheme.typography.labelSmall)

@Composable
private fun DeleteIconContent() = Icon(Icons.Default.Delete, contentDescription = "Delete photo")
