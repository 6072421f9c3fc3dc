package com.quamelia.infynimake.ui

// Default per-item function for the cart list: yields null for every element.
internal object CartItemsNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so no element gets a key of its own.
     */
    override fun invoke(item: Any?): Nothing? = null
}
