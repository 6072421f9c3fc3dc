/*
 * Publishes an ok reports response; a failed one leaves earlier reports in place.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

suspend fun loadReportsSuccess(r: ApiResponse, model: AppViewModel) {
            if (r.ok) model._reports.value = r
        }
