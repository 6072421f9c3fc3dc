/*
 * Stores a successful response's customers in the view model; null becomes an empty list, and
 * failed responses change nothing.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

internal class CustomersResultHandler(private val viewModel: AppViewModel) {
    suspend operator fun invoke(response: ApiResponse) {
        if (response.ok) viewModel._customers.value = response.customers ?: emptyList()
    }
}
