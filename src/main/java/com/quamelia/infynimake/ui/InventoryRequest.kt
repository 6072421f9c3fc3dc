/*
 * Fetches the admin inventory through the view model's api and returns the raw response unchanged.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

internal class InventoryRequest(private val viewModel: AppViewModel) {
    suspend operator fun invoke(): ApiResponse {
        return viewModel.api.adminInventory()
    }
}
