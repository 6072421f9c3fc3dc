/*
 * Sends a customer save as an update to that id when the body carries one, otherwise as a create.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.CustomerSaveRequest

suspend fun saveCustomerRequest(body: CustomerSaveRequest, model: AppViewModel): ApiResponse
                = if (body.id != null)
                model.api.adminCustomerUpdate(body.id, body)
            else
                model.api.adminCustomerCreate(body)
