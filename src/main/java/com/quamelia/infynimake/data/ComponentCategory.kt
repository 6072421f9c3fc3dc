/*
 * Describes a component category whose active state is held as an integer rather than a boolean.
 */
package com.quamelia.infynimake.data

data class ComponentCategory(val id: Int, val name: String, val isActive: Int)
