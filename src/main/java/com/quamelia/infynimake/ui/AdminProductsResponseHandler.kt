/*
 * Stores the products from a successful response in the view model's admin products flow; failed
 * responses change nothing.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.ShopProduct
import kotlinx.coroutines.flow.MutableStateFlow

internal class AdminProductsResponseHandler(private val viewModel: AppViewModel) : suspend (ApiResponse) -> Unit {

    override suspend fun invoke(response: ApiResponse) {

        if (!response.ok) return

        // A null products field empties the list rather than keeping the previous one.
        adminProducts().value = response.products ?: emptyList()

    }

    private fun adminProducts(): MutableStateFlow<List<ShopProduct>> {

        return viewModel._adminProducts

    }

}
