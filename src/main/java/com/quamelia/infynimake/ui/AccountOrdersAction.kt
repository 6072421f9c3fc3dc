/*
 * Loads the customer's orders into the given state on success; on failure only a message is shown
 * and the state keeps its previous list.
 */
package com.quamelia.infynimake.ui

import androidx.compose.runtime.MutableState
import com.quamelia.infynimake.data.OrderSummary

internal suspend fun accountOrdersAction(
  model: AppViewModel,
  myOrders: MutableState<List<OrderSummary>>,
  onMessage: (String) -> Unit,
) {
  model.loadCustomerOrders().fold(
    onSuccess = { setAccountOrders(myOrders, it) },
    onFailure = { onMessage(it.message ?: "Error") },
  )
}
