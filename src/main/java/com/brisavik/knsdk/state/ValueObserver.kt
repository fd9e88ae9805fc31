/*
 * Callback that ObservableValue invokes with each changed value; a lambda can implement it.
 */
package com.brisavik.knsdk.state

fun interface ValueObserver<T> {
    fun onChanged(value: T)
}
