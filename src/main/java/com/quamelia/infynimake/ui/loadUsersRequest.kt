/*
 * Fetches the admin user list response, leaving the ok check to the caller.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

suspend fun loadUsersRequest(model: AppViewModel): ApiResponse =
        model.api.adminUsers()
