/*
 * Lists the states in fixed order, starting at TOUCH_IDLE. Scale has start, move and end states,
 * fling has move and end, and scroll has only a move state.
 */
package com.brisavik.knsdk.map.knmapview

/**
 * The touch state of a map view, from a single down to the end of a fling or a scale.
 */
enum class TouchType {
    TOUCH_IDLE,
    TOUCH_DOWN_ONE_POINT,
    TOUCH_SINGLE_TAP,
    TOUCH_DOUBLE_TAP,
    TOUCH_LONG_PRESS,
    TOUCH_SCROLL_MOVE,
    TOUCH_FLING_MOVE,
    TOUCH_FLING_END,
    TOUCH_SCALE_START,
    TOUCH_SCALE_MOVE,
    TOUCH_SCALE_END
}
