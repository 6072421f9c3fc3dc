package com.quamelia.infynimake.ui

// Maps a list index to the key of the item at that position.
internal class CartItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws if index is outside the items list; the key comes from the element.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
