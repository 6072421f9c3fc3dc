/*
 * Stores a successful response's audit logs in the view model, or an empty list when it has none.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

internal class AuditLogResultHandler(private val viewModel: AppViewModel) {
    suspend operator fun invoke(response: ApiResponse) {
        if (response.ok) viewModel._auditLogs.value = response.logs ?: emptyList()
    }
}
