/*
 * Fetches admin products through the view model's API and returns the raw response.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

class LoadPosCatalogRequest(
    private val viewModel: AppViewModel
) {
    suspend operator fun invoke(): ApiResponse =
        viewModel.api.adminProducts()
}
