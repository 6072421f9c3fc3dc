/*
 * Asks for a stock change of qty on a product or component; both ids are optional and action
 * defaults to "adjust".
 */
package com.quamelia.infynimake.data

data class StockAdjustRequest(
    val productId: Int? = null,
    val componentId: Int? = null,
    val qty: Double,
    val action: String = "adjust",
    val notes: String = ""
)
