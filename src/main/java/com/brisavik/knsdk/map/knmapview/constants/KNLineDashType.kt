/*
 * Fixed numbers 0 to 2 for the three line styles, so reordering the entries keeps each value.
 */
package com.brisavik.knsdk.map.knmapview.constants

/** How an overlay's line is drawn; value enters the line's vertex key. */
enum class KNLineDashType(val value: Int) {
    KNLineDashType_Solid(0),
    KNLineDashType_Dashed(1),
    KNLineDashType_Dotted(2)
}
