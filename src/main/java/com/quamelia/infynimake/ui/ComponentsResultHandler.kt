/*
 * Stores a successful response's components in the view model; null becomes an empty list, and
 * failed responses change nothing.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

internal class ComponentsResultHandler(private val viewModel: AppViewModel) {
    suspend operator fun invoke(response: ApiResponse) {
        if (response.ok) viewModel._components.value = response.components ?: emptyList()
    }
}
