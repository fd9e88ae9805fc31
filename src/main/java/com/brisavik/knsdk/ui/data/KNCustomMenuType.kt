/*
 * Gives each built-in bottom menu action a fixed integer id, with a wide gap before the custom
 * range.
 */
package com.brisavik.knsdk.ui.data

/** Bottom menu items; value is the menu id, and custom items take ids from MENU_CUSTOM's value on. */
enum class KNCustomMenuType(val value: Int) {
    MENU_FULL_ROUTE(1),
    MENU_ANOTHER_ROUTE(2),
    MENU_CANCEL_ROUTE(3),
    MENU_CANCEL_VIA(4),
    MENU_CUSTOM(1000)
}
