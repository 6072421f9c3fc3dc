/*
 * Stores a successful inventory response in the view model as a pair of lowStock and movements
 * lists.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

class LoadInventoryResultHandler(
    private val viewModel: AppViewModel
) {
    suspend operator fun invoke(
        response: ApiResponse
    ) {
        // On failure the previous inventory pair is kept.
        if (!response.ok) return

        // A missing list becomes empty.
        viewModel._inventory.value =
            (response.lowStock ?: emptyList()) to
                    (response.movements ?: emptyList())
    }
}
