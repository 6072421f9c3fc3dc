/*
 * Renders one product image row in a lazy list as a thumbnail with set-primary and delete actions.
 * The row looks up its image by index. It builds both action handlers from the shared coroutine
 * scope, view model, upload flag callback, image-list callback and snackbar host. Each handler is
 * remembered against those inputs and the image, so it is rebuilt only when one of them changes.
 */
package com.quamelia.infynimake.ui.staff

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.quamelia.infynimake.data.ProductImage
import com.quamelia.infynimake.ui.AppViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * One instance serves every index of the list.
 */
internal class ProductImageItem(
    private val items: List<Any?>,
    private val canWrite: Boolean,
    private val scope: CoroutineScope,
    private val onUploadingChange: (Boolean) -> Unit,
    private val vm: AppViewModel,
    private val onImagesChange: (List<ProductImage>) -> Unit,
    private val snackbarHostState: SnackbarHostState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every item must be a ProductImage, or this cast throws ClassCastException.
        val img = items[index] as ProductImage
        ProductImageThumb(
            img,
            canWrite = canWrite,
            onSetPrimary = remember(scope, onUploadingChange, vm, img, onImagesChange, snackbarHostState) { SetPrimaryImageLaunch(scope, onUploadingChange, vm, img, onImagesChange, snackbarHostState) },
            onDelete = remember(scope, onUploadingChange, vm, img, onImagesChange, snackbarHostState) { DeleteImageLaunch(scope, onUploadingChange, vm, img, onImagesChange, snackbarHostState) },
        )
    }
}
