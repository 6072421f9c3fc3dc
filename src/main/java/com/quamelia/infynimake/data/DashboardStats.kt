/*
 * Holds dashboard counts; customers and lowStockProducts are optional and default to null.
 */
package com.quamelia.infynimake.data

data class DashboardStats(
    val products: Int,
    val customers: Int? = null,
    val openOrders: Int,
    val lowStockProducts: Int? = null,
    val lowStockComponents: Int,
    val materialsOrderSoon: Int
)
