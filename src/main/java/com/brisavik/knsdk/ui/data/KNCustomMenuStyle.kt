/*
 * Decides whether a bottom menu button fires once per touch or keeps an on/off state.
 */
package com.brisavik.knsdk.ui.data

/** How a bottom menu button acts: once a touch, or as an on/off toggle. */
enum class KNCustomMenuStyle {
    MENU_BUTTON_TOUCH,
    MENU_BUTTON_TOGGLE
}
