/*
 * Point-of-sale search reply: ok flag, optional error text and optional product list.
 */
package com.quamelia.infynimake.data

data class PosSearchResponse(
    val ok: Boolean,
    val error: String? = null,
    val products: List<PosSearchProduct>? = null
)
