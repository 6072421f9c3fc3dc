package com.quamelia.infynimake.ui.staff

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.quamelia.infynimake.data.CheckoutLine
import com.quamelia.infynimake.data.PosCheckoutRequest
import com.quamelia.infynimake.ui.AppViewModel

suspend fun checkoutPosCart(
    vm: AppViewModel,
    selectedCustomerId: MutableState<Int?>,
    customerName: MutableState<String>,
    customerEmail: MutableState<String>,
    paymentMethod: MutableState<String>,
    snackbar: SnackbarHostState,
) {
    // emailReceipt is true only when a non-blank customer email was entered.
    val r = vm.posCheckout(
        PosCheckoutRequest(
            lines = vm.posCart.map { CheckoutLine(productId = it.product.id, qty = it.qty.toDouble()) },
            customerId = selectedCustomerId.value,
            customerName = customerName.value,
            customerEmail = customerEmail.value,
            paymentMethod = paymentMethod.value,
            emailReceipt = customerEmail.value.isNotBlank(),
        ),
    )
    // On failure the form fields stay as entered, so the same sale can be retried.
    r.exceptionOrNull()?.let { snackbar.showSnackbar(it.message ?: "Failed"); return }
    val detail = r.getOrThrow()
    // paymentMethod is deliberately not reset, so it carries into the next sale. The customer is
    // cleared before the receipt shows, because showSnackbar suspends until it is dismissed.
    selectedCustomerId.value = null
    customerName.value = ""
    customerEmail.value = ""
    snackbar.showSnackbar("Receipt ${detail.receiptNumber}")
}
