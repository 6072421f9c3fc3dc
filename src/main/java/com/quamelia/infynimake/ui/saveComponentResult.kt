/*
 * Picks the saved component's id: the response's, else the request's, else 0 when both are null.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.ComponentSaveRequest

suspend fun saveComponentResult(response: ApiResponse, body: ComponentSaveRequest): Int =
            response.componentId ?: body.id ?: 0
