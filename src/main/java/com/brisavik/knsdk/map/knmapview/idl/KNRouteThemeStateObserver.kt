/*
 * Callbacks fired by the parts of a route theme. KNAlterRouteInfo and KNRouteColors call
 * colorUpdate with a colour type number, and KNAlterRouteInfo calls routeSizeUpdate with isMain
 * false.
 */
package com.brisavik.knsdk.map.knmapview.idl

/** Changes of a route theme, each with the id of the theme that changed. */
interface KNRouteThemeStateObserver {
    fun colorUpdate(themeId: Int, type: Int, color: Int)
    fun colorGroupUpdate(themeId: Int, type: Int)
    fun routeSizeUpdate(themeId: Int, isMain: Boolean)
    fun isRouteVisibleChange(themeId: Int, isRouteVisibleChange: Boolean)
    fun isRgArrowVisibleChange(themeId: Int, isRgArrowChange: Boolean)
}
