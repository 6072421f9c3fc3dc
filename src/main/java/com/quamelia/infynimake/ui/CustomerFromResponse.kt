/*
 * Returns the response's customer profile, throwing NullPointerException when it is null.
 */
package com.quamelia.infynimake.ui

internal fun customerFromResponse(
    response: com.quamelia.infynimake.data.ApiResponse,
): com.quamelia.infynimake.data.CustomerProfile = response.customer!!
