/*
 * Runs an inventory search and stores the found items in the model's results state. A blank query,
 * a response that is not ok, or a thrown exception each leave an empty list.
 */
package com.quamelia.infynimake.ui

internal suspend fun searchInventoryItems(model: AppViewModel, query: String) {
        if (query.isBlank()) {
            model._inventorySearchResults.value = emptyList()
            return
        }
        try {
            val res = model.api.inventoryItemSearch(query)
            model._inventorySearchResults.value = if (res.ok) res.items.orEmpty() else emptyList()
        } catch (_: Exception) {
            model._inventorySearchResults.value = emptyList()
        }
    }
