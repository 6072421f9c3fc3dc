/*
 * Logs out through the view model, then reports a fixed confirmation.
 */
package com.quamelia.infynimake.ui

internal suspend fun accountLogoutAction(model: AppViewModel, onMessage: (String) -> Unit) {
  model.logout()
  onMessage("Logged out")
}
