/*
 * Loads two map styles through RealmCache: the fixed extra poly default style with tag 10002, then
 * a caller-named style whose tag is the timeout value. Both loads use the map URL and version.
 * Both callbacks get the same semaphore, and run blocks until two permits have been released on
 * it.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable
import java.util.concurrent.Semaphore

internal class LoadExtraPolyStylesTask(
    private val defaultParams: Map<String, Serializable>?,
    private val params: Map<String, Serializable>?,
    private val styleName: String?,
    private val timeout: Int,
) {

  fun run() {
    Semaphore(0)
        .let { semaphore ->
          RealmCache.run {
            loadStyle(
                mapUrl = MapSettings.mapUrl,
                name = "extra/poly/poly_default.style",
                version = MapSettings.mapVersion,
                params = defaultParams,
                tag = 10002,
                callback = SemaphoreReleaser4(semaphore),
            )

            loadStyle(
                mapUrl = MapSettings.mapUrl,
                name = styleName,
                version = MapSettings.mapVersion,
                params = params,
                tag = timeout,
                callback = SemaphoreReleaseCallback(semaphore),
            )
          }
          // The semaphore starts with zero permits, so acquire(2) blocks until two releases
          // arrive, in any order and from any thread.
          semaphore.acquire(2)
        }
  }
}
