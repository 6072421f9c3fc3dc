/*
 * Applies a dashboard response to the view model's state flows: stats go to the dashboard flow,
 * and recent orders, when present, replace the admin orders list.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.OrderSummary
import kotlinx.coroutines.flow.MutableStateFlow

internal class AdminDashboardResponseHandler(private val viewModel: AppViewModel) : suspend (ApiResponse) -> Unit {

    override suspend fun invoke(response: ApiResponse) {

        // A failed response leaves both flows untouched.
        if (!response.ok) return

        adminDashboard().value = response.stats

        // Recent orders only replace the list when the response carries them
        val recentOrders = response.recentOrders ?: return

        adminOrders().value = recentOrders

    }

    private fun adminDashboard() = viewModel._dashboard

    private fun adminOrders(): MutableStateFlow<List<OrderSummary>> {

        return viewModel._adminOrders

    }

}
