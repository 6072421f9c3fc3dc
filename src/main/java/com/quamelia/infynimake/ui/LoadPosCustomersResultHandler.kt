/*
 * Copies customers from a successful response into _posCustomers.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

class LoadPosCustomersResultHandler(
    private val viewModel: AppViewModel
) {
    suspend operator fun invoke(
        response: ApiResponse
    ) {
        // On failure the previous list is kept.
        if (!response.ok) return

        // A missing list becomes empty.
        viewModel._posCustomers.value =
            response.customers
                ?: emptyList()
    }
}
