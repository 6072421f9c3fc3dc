/*
 * Fetches the admin components, passing the optional query q through, and returns the raw
 * response.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

internal class ComponentsRequest(
    private val viewModel: AppViewModel,
    private val q: String?,
) {
    suspend operator fun invoke(): ApiResponse {
        return viewModel.api.adminComponents(q)
    }
}
