/*
 * Wraps MBR.intersects so callers can test two bounding boxes for overlap.
 */
package com.brisavik.knsdk.core

import com.brisavik.knsdk.common.util.MBR

object MbrUtils {
    /**
     * True when the boxes share at least one point; edges count.
     */
    fun intersects(a: MBR, b: MBR): Boolean = a.intersects(b)
}
