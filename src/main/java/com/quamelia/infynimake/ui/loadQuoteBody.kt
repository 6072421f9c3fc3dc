package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.CartItem
import com.quamelia.infynimake.data.CheckoutLine

suspend fun loadQuoteBody(target: List<CartItem>, model: AppViewModel) {
        val lines = target.map { CheckoutLine(productId = it.product.id, qty = it.qty) }
        val r = model.apiOrNull { loadQuoteRequest(lines, model) }
        // A failed or non-ok response clears any previous quote instead of leaving it stale.
        model._quote.value = if (r != null && r.ok) r else null
    }
