/*
 * Stores the jobs from a successful production response in _productionJobs.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

class LoadProductionJobsResultHandler(
    private val viewModel: AppViewModel
) {
    suspend operator fun invoke(
        response: ApiResponse
    ) {
        // On failure the previous list is kept.
        if (!response.ok) return

        // A missing list becomes empty.
        viewModel._productionJobs.value =
            response.jobs
                ?: emptyList()
    }
}
