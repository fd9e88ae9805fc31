/*
 * Ends a text load and discards any reported error.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.common.objects.KNError

internal object EntryLoadDoneCallback : (KNError?) -> Unit {
  override fun invoke(error: KNError?) {
  }
}
