/*
 * Fetches products through the view model's API and returns the response unchanged.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

class LoadProductsRequest(
    private val viewModel: AppViewModel
) {
    suspend operator fun invoke(): ApiResponse {
        return viewModel.api.products()
    }
}
