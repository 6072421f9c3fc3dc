/*
 * A no-argument callback that asks the view model to raise this item's quantity by one, keyed by
 * product id.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.CartItem

internal class CartIncreaseQty(
  private val vm: AppViewModel,
  private val item: CartItem,
) : () -> Unit {
  override fun invoke() {
    vm.changeCartQty(item.product.id, 1)
  }
}
