/*
 * Chooses between a line's fill and its border color; ColorCache adds 2 to its index for
 * BORDER_COLOR.
 */
package com.brisavik.knsdk.common.util

enum class DrawLineType {
    FILL_COLOR,
    BORDER_COLOR;
}
