/*
 * Turns an item-based content-type lambda into an index-based one by looking up the list entry
 * first.
 */
package com.quamelia.infynimake.ui

internal class CartItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
