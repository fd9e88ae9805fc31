/*
 * Reordering the entries changes the dash code that each one maps to.
 */
package com.brisavik.knsdk.map.uicustomsupport.base

/** The dash patterns of a geometry line, in the order of their dash codes 0 to 4. */
enum class DotType {
    NORMAL_LINE,
    BASE_DASH,
    DOT_DASH,
    LONG_DASH_DOT,
    LONG_DASH_DOT_DOT
}
