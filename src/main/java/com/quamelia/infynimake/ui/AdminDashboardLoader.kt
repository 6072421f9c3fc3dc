/*
 * Fetches the admin dashboard through the view model's api, reading that api afresh on every
 * invocation and returning the raw ApiResponse.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.InfyniMakeApi

internal class AdminDashboardLoader(private val viewModel: AppViewModel) : suspend () -> ApiResponse {

    override suspend fun invoke(): ApiResponse {

        return adminApi().adminDashboard()

    }

    private fun adminApi(): InfyniMakeApi {

        return viewModel.api

    }

}
