/*
 * Receives the end of a batched geometry load and discards any error.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.common.objects.KNError

internal object BatchLoadDoneCallback : (KNError?) -> Unit {
  override fun invoke(error: KNError?) {
  }
}
