/*
 * Keeps five nullable MapStyle references in one global object; each clear method nulls only its
 * own field and leaves the other four untouched.
 */
package com.brisavik.knsdk.state2

import com.brisavik.knsdk.scene.MapStyle

object ManagerHolder {
  var routeManager: MapStyle? = null
  var guideManager: MapStyle? = null
  var trafficManager: MapStyle? = null
  var searchManager: MapStyle? = null
  var poiManager: MapStyle? = null

  fun clearRouteManager() {
    routeManager = null
  }

  fun clearTrafficManager() {
    trafficManager = null
  }

  fun clearSearchManager() {
    searchManager = null
  }

  fun clearGuideManager() {
    guideManager = null
  }

  fun clearPoiManager() {
    poiManager = null
  }
}
