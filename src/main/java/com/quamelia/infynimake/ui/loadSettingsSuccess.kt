/*
 * Publishes an ok settings response; a failed one leaves earlier settings in place.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

suspend fun loadSettingsSuccess(r: ApiResponse, model: AppViewModel) {
            if (r.ok) model._settings.value = r
        }
