/*
 * Checks out the cart and reports the new order number, or the failure text.
 */
package com.quamelia.infynimake.ui

internal suspend fun cartCheckoutAction(model: AppViewModel, onMessage: (String) -> Unit) {
  model.checkout().fold(
    onSuccess = { onMessage("Order ${it.orderNumber} placed!") },
    onFailure = { onMessage(it.message ?: "Checkout failed") },
  )
}
