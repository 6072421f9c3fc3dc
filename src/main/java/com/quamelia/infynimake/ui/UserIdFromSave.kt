/*
 * Returns the saved user's id from the response, or 0 when it is null.
 */
package com.quamelia.infynimake.ui

internal fun userIdFromSave(
    response: com.quamelia.infynimake.data.ApiResponse,
): Int = response.userId ?: 0
