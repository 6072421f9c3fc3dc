/*
 * Extracts the image list from a response and yields an empty list when images is null; ok is not
 * checked.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.ProductImage

private class DeleteProductImageResponseHandler : suspend (ApiResponse) -> List<ProductImage> {

    override suspend fun invoke(response: ApiResponse): List<ProductImage> {

        return response.images ?: emptyList()

    }

}
