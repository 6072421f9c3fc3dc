/*
 * Filters a successful product response down to published items and stores them in _posProducts.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

class LoadPosCatalogResultHandler(
    private val viewModel: AppViewModel
) {
    suspend operator fun invoke(response: ApiResponse) {
        // On failure the old list is kept.
        if (!response.ok) return

        viewModel._posProducts.value =
            (response.products ?: emptyList())
                .filter { it.isPublished == 1 }
    }
}
