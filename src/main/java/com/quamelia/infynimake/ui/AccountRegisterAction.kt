/*
 * Registers a customer from the four form states and reports one message: Account created on
 * success, else the error text, or Failed when the error has none.
 */
package com.quamelia.infynimake.ui

import androidx.compose.runtime.MutableState

internal suspend fun accountRegisterAction(
  model: AppViewModel,
  name: MutableState<String>,
  email: MutableState<String>,
  password: MutableState<String>,
  newsletterOptIn: MutableState<Boolean>,
  onMessage: (String) -> Unit,
) {
  onMessage(
    model.customerRegister(
      accountName(name),
      accountEmail(email),
      accountPassword(password),
      accountNewsletterOptIn(newsletterOptIn),
    ).fold({ "Account created" }, { it.message ?: "Failed" }),
  )
}
