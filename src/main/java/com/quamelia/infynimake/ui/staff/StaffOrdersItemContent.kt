/*
 * Shows one staff order as a clickable card in a lazy list and opens its detail when tapped.
 * StaffOrdersItemContent holds the list and shared state. Its StaffOrderItem extension picks an
 * order by index, remembers a click handler and draws the card through OrderCardContent. A tap
 * runs onOrderClick, which sets openId before loading the detail.
 */
package com.quamelia.infynimake.ui.staff

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quamelia.infynimake.data.OrderSummary
import com.quamelia.infynimake.ui.AppViewModel
import com.quamelia.infynimake.ui.money

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StaffOrdersItemContent(
    private val items: List<OrderSummary>,
    private val openId: MutableState<Any?>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val snackbar: SnackbarHostState,
) {
    @Composable
    fun LazyItemScope.StaffOrderItem(index: Int) {
        // The index must be within items, or this throws.
        val order = items[index]
        // The handler is rebuilt only when one of these keys changes, so recomposing with the same
        // order keeps the same lambda.
        val onCardClick = remember(openId, order, scope, vm, snackbar) {
            { onOrderClick(order, openId, scope, vm, snackbar) }
        }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .clickable(onClick = onCardClick),
        ) {
            OrderCardContent(order)
        }
    }
}

/** Opens the order: marks it as the open one and loads its detail; a failed load shows a snackbar. */
internal fun onOrderClick(
    order: OrderSummary,
    openId: MutableState<Any?>,
    scope: CoroutineScope,
    vm: AppViewModel,
    snackbar: SnackbarHostState,
) {
    // This is set before the coroutine starts, so a failed load still leaves openId on this order.
    openId.value = order.id
    scope.launch {
        // A failure with a null message shows "Failed".
        vm.loadAdminOrder(order.id).onFailure { snackbar.showSnackbar(it.message ?: "Failed") }
    }
}

@Composable
internal fun OrderCardContent(order: OrderSummary) {
    Column(Modifier.padding(12.dp)) {
        // Without an order number, the id is shown instead, for example id 42 gives "#42".
        Text(order.orderNumber ?: "#${order.id}", fontWeight = FontWeight.SemiBold)
        Text(order.customerName.orEmpty())
        // A missing status leaves nothing before the separator.
        Text("${order.status.orEmpty()} · ${money(order.total)}")
    }
}
