/*
 * The values are distinct bits, so one code can combine several sides, such as LEFT or TOP giving
 * 9.
 */
package com.brisavik.knsdk.map.uicustomsupport.utils

/** Region codes of line clipping: bits for each side of the clip box, 0 inside. */
enum class LineIntegratedType(val value: Int) {
    INSIDE(0),
    LEFT(1),
    RIGHT(2),
    BOTTOM(4),
    TOP(8)
}
