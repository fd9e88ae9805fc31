/*
 * Receives separate y and x updates of one value type.
 */
package com.brisavik.knsdk.download2

internal interface PointPropertiesListener<T> {
    fun updateY(value: T)
    fun updateX(value: T)
}
