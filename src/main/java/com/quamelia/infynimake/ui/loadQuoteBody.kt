/*
 * Builds checkout lines from cart items and requests a quote; a null or not-ok reply clears the
 * stored quote.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.CartItem
import com.quamelia.infynimake.data.CheckoutLine

suspend fun loadQuoteBody(target: List<CartItem>, model: AppViewModel) {
        val lines = target.map { CheckoutLine(productId = it.product.id, qty = it.qty.toDouble()) }
        val r = model.apiOrNull { LoadQuoteRequest(model, lines)() }
        model._quote.value = if (r != null && r.ok) r else null
    }
