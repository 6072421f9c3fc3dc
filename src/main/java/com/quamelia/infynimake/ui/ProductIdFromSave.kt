/*
 * Picks the saved product id from the response, then the request id, then 0.
 */
package com.quamelia.infynimake.ui

internal fun productIdFromSave(
    response: com.quamelia.infynimake.data.ApiResponse,
    body: com.quamelia.infynimake.data.ProductSaveRequest,
): Int = response.productId ?: body.id ?: 0
