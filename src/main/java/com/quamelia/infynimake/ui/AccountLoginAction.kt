/*
 * Signs in through the view model and reports exactly one message, built from the login result or
 * from its error.
 */
package com.quamelia.infynimake.ui

import androidx.compose.runtime.MutableState

internal suspend fun accountLoginAction(
  model: AppViewModel,
  staffMode: MutableState<Boolean>,
  email: MutableState<String>,
  password: MutableState<String>,
  onMessage: (String) -> Unit,
) {
  // Staff success shows the role and customer success greets by name; an error without a message
  // shows Failed.
  if (accountStaffMode(staffMode)) {
    onMessage(model.staffLogin(accountEmail(email), accountPassword(password)).fold({ "Staff: ${it.role}" }, { it.message ?: "Failed" }))
  } else {
    onMessage(model.customerLogin(accountEmail(email), accountPassword(password)).fold({ "Welcome ${it.name}" }, { it.message ?: "Failed" }))
  }
}
