package com.quamelia.infynimake.ui

/**
 * Receives the ApiResponse from a settings save; the body does nothing with it.
 */
internal fun acknowledgeSettingsSave(response: com.quamelia.infynimake.data.ApiResponse) {
}
