/*
 * Gives style attributes a base class plus one shared placeholder instance, UNKNOWN.
 */
package com.brisavik.knsdk.style

/** How one kind of map object is drawn; the subclasses in styleattr hold the values of each kind. */
open class StyleAttr {
    companion object {
        /** The attribute of a stored style that names no kind. */
        val UNKNOWN = StyleAttr()
    }
}
