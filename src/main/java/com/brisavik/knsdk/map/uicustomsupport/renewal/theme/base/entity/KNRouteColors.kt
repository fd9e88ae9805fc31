/*
 * Holds a route's six traffic colours. Each setter stores its value and then goes through changed,
 * which adds the stroke offset and notifies the entity observer before the route theme observer.
 * The same class serves both fill and stroke: isStroke, given at construction or through
 * setStroke, selects the odd type numbers.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.entity

import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme.BaseColor
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.entity.idl.KNColorEntityStateObserver

/**
 * The colours of a route line (or of its stroke) for each traffic state. A fresh one holds the
 * day traffic colours. Each change is told to the theme (type: normal 0, moderate 2, heavy 4,
 * very heavy 6, unknown 8, blocked 10, plus 1 for a stroke) and then to the theme's observer.
 */
class KNRouteColors(internal var themeId: Int = 0, private var isStroke: Boolean = false) {
    internal var knEntityObserver: KNColorEntityStateObserver? = null
    internal var knRouteThemeStateObserver: KNRouteThemeStateObserver? = null

    /**
     * Only later changes use the new flag; colours already sent are not sent again.
     */
    internal fun setStroke(isStroke: Boolean) {
        this.isStroke = isStroke
    }

    private fun changed(type: Int, color: Int) {
        // Example: with isStroke true, setting trafficJamHeavy sends type 4 + 1 = 5; with false it
        // sends 4.
        val fullType = type + if (isStroke) 1 else 0
        knEntityObserver?.update(themeId, fullType, color)
        knRouteThemeStateObserver?.colorUpdate(themeId, fullType, color)
    }

    var normal: Int = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_LOW_DAY)
        set(value) {
            field = value
            changed(0, value)
        }
    var trafficJamModerate: Int = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_MODERATE_DAY)
        set(value) {
            field = value
            changed(2, value)
        }
    var trafficJamHeavy: Int = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_HIGH_DAY)
        set(value) {
            field = value
            changed(4, value)
        }
    var trafficJamVeryHeavy: Int = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_VERY_HIGH_DAY)
        set(value) {
            field = value
            changed(6, value)
        }
    var unknown: Int = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_UNKNOWN_DAY)
        set(value) {
            field = value
            changed(8, value)
        }
    /**
     * blocked starts with the same colour as unknown. The two differ only in type number, 10
     * against 8.
     */
    var blocked: Int = BaseColor.parseColor(BaseColor.TRAFFIC_JAM_UNKNOWN_DAY)
        set(value) {
            field = value
            changed(10, value)
        }
}
