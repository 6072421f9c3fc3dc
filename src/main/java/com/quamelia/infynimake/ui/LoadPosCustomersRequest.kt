/*
 * Fetches admin customers through the view model's API and returns the raw response.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

class LoadPosCustomersRequest(
    private val viewModel: AppViewModel
) {
    suspend operator fun invoke(): ApiResponse =
        viewModel.api.adminCustomers()
}
