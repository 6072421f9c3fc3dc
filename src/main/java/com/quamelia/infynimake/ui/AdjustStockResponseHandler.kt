/*
 * Accepts an API response and ignores it, returning Unit for any input.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

internal class AdjustStockResponseHandler : suspend (ApiResponse) -> Unit {

    override suspend fun invoke(response: ApiResponse) = Unit

}
