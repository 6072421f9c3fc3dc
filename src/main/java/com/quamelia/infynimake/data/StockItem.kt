/*
 * One stock entry holding its on-hand quantity and reorder point; sku may be null.
 */
package com.quamelia.infynimake.data

data class StockItem(val id: Int, val sku: String?, val name: String, val qtyOnHand: Double, val reorderPoint: Double)
