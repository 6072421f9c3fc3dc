/*
 * Fetches the admin reports for a span of days without checking the ok flag.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

suspend fun loadReportsRequest(days: Int, model: AppViewModel): ApiResponse =
        model.api.adminReports(days)
