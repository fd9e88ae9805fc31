/*
 * Completion handler for traffic loads; it discards any reported error.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.common.objects.KNError

internal object TrafficLoadDoneCallback : (KNError?) -> Unit {
  override fun invoke(error: KNError?) {
  }
}
