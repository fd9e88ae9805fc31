/*
 * KNAlterRouteInfo and KNRouteColors call update first, then pass the same three arguments to the
 * route theme observer.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.entity.idl

/** Told by a theme's colour entity when one of its colours changes, with the theme's id. */
interface KNColorEntityStateObserver {
    fun update(themeId: Int, type: Int, colorInt: Int)
}
