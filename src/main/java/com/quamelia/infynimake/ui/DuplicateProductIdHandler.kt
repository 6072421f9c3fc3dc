/*
 * Reads the product id from a response and falls back to 0 when it is absent; ok is not checked.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

internal class DuplicateProductIdHandler : suspend (ApiResponse) -> Int {

    override suspend fun invoke(response: ApiResponse): Int {

        return response.productId ?: 0

    }

}
