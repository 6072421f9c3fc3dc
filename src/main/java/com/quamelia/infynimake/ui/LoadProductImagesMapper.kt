/*
 * Pulls images from a response, or an empty list when none are present, without checking the ok
 * flag.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.ProductImage

class LoadProductImagesMapper {
    suspend operator fun invoke(
        response: ApiResponse
    ): List<ProductImage> =
        response.images ?: emptyList()
}
