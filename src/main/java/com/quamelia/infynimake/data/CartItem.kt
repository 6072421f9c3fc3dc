/*
 * Pairs a shop product with a whole-number quantity that defaults to one.
 */
package com.quamelia.infynimake.data

data class CartItem(val product: ShopProduct, val qty: Int = 1)
