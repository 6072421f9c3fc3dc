package com.quamelia.infynimake.ui

// Default content type for the cart list: yields null for every element.
internal object CartItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so all elements share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
