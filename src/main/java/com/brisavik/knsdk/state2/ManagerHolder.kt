package com.brisavik.knsdk.state2

import com.brisavik.knsdk.manager.SdkManager

/**
 * Process-wide nullable slots. Each clear drops only its own reference and leaves the other
 * managers set.
 */
object ManagerHolder {
  var routeManager: SdkManager? = null
  var guideManager: SdkManager? = null
  var trafficManager: SdkManager? = null
  var searchManager: SdkManager? = null
  var poiManager: SdkManager? = null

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
