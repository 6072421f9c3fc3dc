/*
 * Makes one image the product's primary image when invoked as a no-argument callback. Each call
 * launches a coroutine in the given scope, sets the uploading flag while the view model works, and
 * then passes the returned image list on or shows the error.
 */
package com.quamelia.infynimake.ui.staff

import androidx.compose.material3.SnackbarHostState
import com.quamelia.infynimake.data.ProductImage
import com.quamelia.infynimake.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SetPrimaryImageLaunch(
    private val scope: CoroutineScope,
    private val onUploadingChange: (Boolean) -> Unit,
    private val vm: AppViewModel,
    private val img: ProductImage,
    private val onImagesChange: (List<ProductImage>) -> Unit,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            onUploadingChange(true)
            vm.setPrimaryProductImage(img.id)
                .onSuccess { onImagesChange(it) }
                .onFailure { snackbarHostState.showSnackbar(it.message ?: "Failed") }
            // Runs after either branch of the Result has been handled.
            onUploadingChange(false)
        }
    }
}
