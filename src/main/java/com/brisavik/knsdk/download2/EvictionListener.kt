/*
 * Receives a value dropped from a store, along with its owning serial.
 */
package com.brisavik.knsdk.download2

interface EvictionListener<E> {
    fun onEvicted(value: Any?, serial: Int)
}
