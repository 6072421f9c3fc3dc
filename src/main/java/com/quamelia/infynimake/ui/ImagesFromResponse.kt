/*
 * Returns the response's product images, or an empty list when null.
 */
package com.quamelia.infynimake.ui

internal fun imagesFromResponse(
    response: com.quamelia.infynimake.data.ApiResponse,
): List<com.quamelia.infynimake.data.ProductImage> = response.images.orEmpty()
