/*
 * Content-type function that ignores its item and always returns null.
 */
package com.quamelia.infynimake.ui.staff

internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
