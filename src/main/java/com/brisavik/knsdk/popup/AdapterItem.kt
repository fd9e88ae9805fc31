/*
 * Wraps one non-null list value; data class equality follows the value.
 */
package com.brisavik.knsdk.popup

data class AdapterItem<T : Any>(  val value: T) {
    override fun toString(): String = "BaseAdapterItem(value=$value)"
}
