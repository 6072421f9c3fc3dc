/*
 * Plain reads of the account form's state holders, plus one write of the orders list. Each getter
 * returns the holder's value at the moment of the call, so an action launched earlier still sees
 * later edits.
 */
package com.quamelia.infynimake.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.quamelia.infynimake.data.OrderSummary
import com.quamelia.infynimake.data.SessionState

// Reads and writes of the account screen's form state, used by the Account*Action functions.
internal fun accountEmail(s: MutableState<String>) = s.value
internal fun accountPassword(s: MutableState<String>) = s.value
internal fun accountName(s: MutableState<String>) = s.value
internal fun accountStaffMode(s: MutableState<Boolean>) = s.value
internal fun accountNewsletterPref(s: MutableState<Boolean>) = s.value
internal fun accountNewsletterOptIn(s: MutableState<Boolean>) = s.value
internal fun accountSession(s: State<SessionState>) = s.value
internal fun setAccountOrders(s: MutableState<List<OrderSummary>>, v: List<OrderSummary>) {
    s.value = v
}
