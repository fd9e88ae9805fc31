/*
 * Holds an alternative route's colours and widths and pushes each change to up to two observers,
 * the colour entity observer and the route theme observer, both tagged with themeId. Colour
 * setters notify on every assignment. Width setters notify only when the value actually changes.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.entity

import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme.BaseColor
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.entity.idl.KNColorEntityStateObserver

/**
 * How alternative routes are drawn: line and stroke colours (types 12 and 13 for the theme) and
 * widths (-1 until set); a width change is a size update of the alternative routes.
 */
class KNAlterRouteInfo(internal var themeId: Int = 0) {
    /**
     * Both observers are assigned from inside the module. While they are null, new values are
     * still stored, but no one is told.
     */
    internal var knEntityObserver: KNColorEntityStateObserver? = null
    internal var knRouteThemeStateObserver: KNRouteThemeStateObserver? = null

    var lineColor: Int = BaseColor.parseColor(BaseColor.ALTERNATIVE_ROUTE_DAY)
        set(value) {
            field = value
            knEntityObserver?.update(themeId, 12, value)
            knRouteThemeStateObserver?.colorUpdate(themeId, 12, value)
        }
    var strokeColor: Int = BaseColor.parseColor(BaseColor.ALTERNATIVE_ROUTE_DAY_BORDER)
        set(value) {
            field = value
            knEntityObserver?.update(themeId, 13, value)
            knRouteThemeStateObserver?.colorUpdate(themeId, 13, value)
        }
    /**
     * -1 marks a width that has never been set. Setting 2f twice sends a single size update,
     * because the second call finds field already equal.
     */
    var lineWidth: Float = -1f
        set(value) {
            if (field != value) {
                field = value
                knRouteThemeStateObserver?.routeSizeUpdate(themeId, false)
            }
        }
    var strokeWidth: Float = -1f
        set(value) {
            if (field != value) {
                field = value
                knRouteThemeStateObserver?.routeSizeUpdate(themeId, false)
            }
        }
}
