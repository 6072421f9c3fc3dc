/*
 * Publishes a successful response's categories to the view model's state; null becomes an empty
 * list, and failed responses change nothing.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

internal class ComponentCategoriesResultHandler(private val viewModel: AppViewModel) {
    suspend operator fun invoke(response: ApiResponse) {
        if (response.ok) viewModel._componentCategories.value = response.categories ?: emptyList()
    }
}
