/*
 * Stores the orders from a successful response in the view model's admin orders flow and ignores
 * failed responses.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.OrderSummary
import kotlinx.coroutines.flow.MutableStateFlow

internal class AdminOrdersResponseHandler(private val viewModel: AppViewModel) : suspend (ApiResponse) -> Unit {

    override suspend fun invoke(response: ApiResponse) {

        if (!response.ok) return

        // A missing orders field clears the list instead of keeping the previous orders.
        adminOrders().value = response.orders ?: emptyList()

    }

    private fun adminOrders(): MutableStateFlow<List<OrderSummary>> {

        return viewModel._adminOrders

    }

}
