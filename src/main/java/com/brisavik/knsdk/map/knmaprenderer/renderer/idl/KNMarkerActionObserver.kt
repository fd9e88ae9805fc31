/*
 * In AbstractMapRenderer, the marker touch test calls onClick with isCallout false on a hit and
 * calls onMissClick when nothing is hit.
 */
package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker

/** Marker callbacks from the renderer: a finished move, a click (body or callout) and a miss. */
interface KNMarkerActionObserver {
    fun finishMoveMarker(marker: KNMapMarker)
    fun onClick(marker: KNMapMarker, isCallout: Boolean)
    fun onMissClick()
}
