/*
 * Returns the saved customer from a response, throwing NullPointerException when it carries none.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.CustomerProfile

suspend fun saveCustomerResult(r: ApiResponse): CustomerProfile =
                r.customer!!
