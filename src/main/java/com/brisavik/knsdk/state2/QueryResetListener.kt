/*
 * Wraps an error listener: each invocation first clears the geo, text, traffic and texture caches
 * of MapCacheService.queryFilter, then forwards the error.
 */
package com.brisavik.knsdk.state2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService

class QueryResetListener(val mListener: (KNError) -> Unit) : (KNError) -> Unit {
  override fun invoke(error: KNError) {
    MapCacheService.run {
      this.queryFilter.run {
        geoCache.clear()
        textCache.clear()
        trafficCache.clear()
        textureCache.clear()
      }

      this@QueryResetListener.mListener.invoke(error)
    }
  }
}
