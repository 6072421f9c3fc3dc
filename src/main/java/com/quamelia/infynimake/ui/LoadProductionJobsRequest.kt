/*
 * Requests production jobs for the status given at construction through the view model's API.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

class LoadProductionJobsRequest(
    private val viewModel: AppViewModel,
    private val status: String
) {
    suspend operator fun invoke(): ApiResponse =
        viewModel.api.adminProduction(status)
}
