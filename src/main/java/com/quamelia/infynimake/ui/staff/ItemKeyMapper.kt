/*
 * Turns a list index into the key computed from that item.
 */
package com.quamelia.infynimake.ui.staff

private class ItemKeyMapper(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
