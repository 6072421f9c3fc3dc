/*
 * Revenue and order or sale counts for shop and pos; any figure may be null.
 */
package com.quamelia.infynimake.data

data class SalesSummary(
    val shopRevenue: Double?, val shopOrders: Int?, val posRevenue: Double?, val posSales: Int?,
)
