/*
 * Loads admin orders for the given status string, passing it unchanged to adminOrders on the view
 * model's api at each invocation.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.InfyniMakeApi

private class AdminOrdersLoader(

    private val viewModel: AppViewModel,

    private val status: String

) : suspend () -> ApiResponse {

    override suspend fun invoke(): ApiResponse {

        return adminApi().adminOrders(status)

    }

    private fun adminApi(): InfyniMakeApi {

        return viewModel.api

    }

}
