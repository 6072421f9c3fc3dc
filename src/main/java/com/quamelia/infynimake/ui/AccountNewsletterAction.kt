/*
 * Saves the newsletter preference as a customer profile update and reports the outcome as one
 * message.
 */
package com.quamelia.infynimake.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.quamelia.infynimake.data.CustomerSaveRequest
import com.quamelia.infynimake.data.SessionState

internal suspend fun accountNewsletterAction(
  model: AppViewModel,
  session: State<SessionState>,
  newsletterPref: MutableState<Boolean>,
  onMessage: (String) -> Unit,
) {
  // The request sends the current session name along with the preference; an error without a
  // message reports Error.
  onMessage(
    model.updateCustomerProfile(
      CustomerSaveRequest(
        name = accountSession(session).name,
        newsletterOptIn = accountNewsletterPref(newsletterPref),
      ),
    ).fold({ "Email preferences saved" }, { it.message ?: "Error" }),
  )
}
