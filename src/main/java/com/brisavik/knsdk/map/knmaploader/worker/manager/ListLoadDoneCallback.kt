/*
 * Completion handler for texture loads; it discards any reported error.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.common.objects.KNError

internal object ListLoadDoneCallback : (KNError?) -> Unit {
  override fun invoke(error: KNError?) {
  }
}
