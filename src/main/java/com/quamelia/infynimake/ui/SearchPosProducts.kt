/*
 * Searches point-of-sale products and stores them in the model's POS results state. A failed or
 * not-ok search stores an empty list.
 */
package com.quamelia.infynimake.ui

internal suspend fun searchPosProducts(model: AppViewModel, query: String, customerId: Int?) {
        // A blank query clears the results without calling the API.
        if (query.isBlank()) {
            model._posSearchResults.value = emptyList()
            return
        }
        try {
            // Non-positive customer ids are sent as no customer.
            val cid = if (customerId != null && customerId > 0) customerId else null
            val res = model.api.posProductSearch(query, cid)
            model._posSearchResults.value = if (res.ok) res.products.orEmpty() else emptyList()
        } catch (_: Exception) {
            model._posSearchResults.value = emptyList()
        }
    }
