/*
 * Fetches the admin settings response, leaving the ok check to the caller.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

suspend fun loadSettingsRequest(model: AppViewModel): ApiResponse =
        model.api.adminSettings()
