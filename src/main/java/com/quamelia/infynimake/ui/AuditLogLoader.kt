/*
 * Fetches the admin audit log through the view model's api on each invocation and returns the raw
 * ApiResponse unhandled.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.InfyniMakeApi

internal class AuditLogLoader(private val viewModel: AppViewModel) : suspend () -> ApiResponse {

    override suspend fun invoke(): ApiResponse {

        return adminApi().adminAuditLog()

    }

    private fun adminApi(): InfyniMakeApi {

        return viewModel.api

    }

}
