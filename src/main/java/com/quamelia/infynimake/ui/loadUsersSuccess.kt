/*
 * On an ok response, publishes its users, or an empty list when it has none.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse

suspend fun loadUsersSuccess(r: ApiResponse, model: AppViewModel) {
            if (r.ok) model._users.value = r.users.orEmpty()
        }
