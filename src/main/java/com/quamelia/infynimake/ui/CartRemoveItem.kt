/*
 * A no-argument callback that asks the view model to drop this item from the cart by its product
 * id.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.CartItem

internal class CartRemoveItem(
  private val vm: AppViewModel,
  private val item: CartItem,
) : () -> Unit {
  override fun invoke() {
    vm.removeFromCart(item.product.id)
  }
}
