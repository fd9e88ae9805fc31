/*
 * Immutable around-menu entry with its type, integer icon and selected flag; equality compares all
 * three.
 */
package com.brisavik.knsdk.state

import com.brisavik.knsdk.ui.data.KNAroundMenuType

data class AroundMenuData(val type: KNAroundMenuType, val icon: Int, val selected: Boolean) {
    override fun toString(): String = "KNAroundMenuData(type=$type, icon=$icon, select=$selected)"
}
