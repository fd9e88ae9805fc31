/*
 * Loads the parking lot style with tag 12000 from the parking lot URL and version, then blocks the
 * calling thread until the semaphore handed to its callback receives one permit.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable
import java.util.concurrent.Semaphore

internal class LoadParkingLotStyleTask(private val params: Map<String, Serializable>?) {

  fun run() {
    Semaphore(0)
        .let { semaphore ->
          RealmCache.run {
            loadStyle(
                mapUrl = MapSettings.parkinglotUrl,
                name = "parkinglot.style",
                version = MapSettings.parkinglotVersion,
                params = params,
                tag = 12000,
                callback = SemaphoreReleaser(semaphore),
            )
          }
          semaphore.acquire()
        }
  }
}
