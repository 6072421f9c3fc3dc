/*
 * Fetches the admin component categories through the view model's api and returns the raw response
 * unchanged.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

internal class ComponentCategoriesRequest(private val viewModel: AppViewModel) {
    suspend operator fun invoke(): ApiResponse {
        return viewModel.api.adminComponentCategories()
    }
}
