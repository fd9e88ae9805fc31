/*
 * Colours for marking lanes, with None when a lane gets none.
 */
package com.brisavik.knsdk

enum class KNRGLaneColor {
    KNRGLaneColor_Pink,
    KNRGLaneColor_LightGreen,
    KNRGLaneColor_Green,
    KNRGLaneColor_SkyBlue,
    KNRGLaneColor_None;
}
