/*
 * Asks the view model's API for a quote on the checkout lines captured at construction, wrapped in
 * a QuoteRequest.
 */
package com.quamelia.infynimake.ui

import com.quamelia.infynimake.data.ApiResponse
import com.quamelia.infynimake.data.CheckoutLine
import com.quamelia.infynimake.data.QuoteRequest

class LoadQuoteRequest(
    private val viewModel: AppViewModel,
    private val lines: List<CheckoutLine>
) {
    suspend operator fun invoke(): ApiResponse =
        viewModel.api.quote(QuoteRequest(lines))
}
