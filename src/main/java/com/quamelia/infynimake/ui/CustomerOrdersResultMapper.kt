/*
 * Extracts the order summaries from a response, returning an empty list when the response carries
 * none.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.OrderSummary

internal class CustomerOrdersResultMapper {
    suspend operator fun invoke(response: ApiResponse): List<OrderSummary> {
        return response.orders ?: emptyList()
    }
}
