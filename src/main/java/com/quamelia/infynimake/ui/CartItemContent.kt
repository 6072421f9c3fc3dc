/*
 * Renders one cart row of a lazy list: the entry at the given index is cast to CartItem and passed
 * to CartLineCard with decrease, increase and remove callbacks bound to the view model.
 */
package com.quamelia.infynimake.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.quamelia.infynimake.data.CartItem

internal class CartItemContent(
    private val items: List<Any?>,
    private val vm: AppViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index] as CartItem
        // Keyed on vm and item, so the callbacks are rebuilt only when one of them changes.
        val onMinus = remember(vm, item) { CartDecreaseQty(vm, item) }
        val onPlus = remember(vm, item) { CartIncreaseQty(vm, item) }
        val onRemove = remember(vm, item) { CartRemoveItem(vm, item) }
        CartLineCard(
            item = item,
            onMinus = onMinus,
            onPlus = onPlus,
            onRemove = onRemove
        )
    }
}
