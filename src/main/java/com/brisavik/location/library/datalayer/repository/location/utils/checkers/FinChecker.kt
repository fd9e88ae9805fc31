/*
 * Keeps a buffer of recent location fixes and, on request, projects the newest one forward in time
 * from its speed and bearing to estimate the current position. update feeds the buffer and empties
 * it on a null fix. getLastLocFin reads the newest entry, moves it in KATEC plane coordinates,
 * converts it back to WGS84 degrees and caches the result in finLocation. That cached estimate is
 * dropped once it is 2000 or more milliseconds behind the caller's clock.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.checkers

import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.datalayer.repository.location.model.KMLocation2D
import com.brisavik.location.library.datalayer.repository.location.utils.buffers.LocationsBuffer
import com.brisavik.location.library.datalayer.repository.location.utils.extension.KNKATEC
import com.brisavik.location.library.datalayer.repository.location.utils.extension.PointD
import kotlin.math.cos
import kotlin.math.sin

class FinChecker() {
    private val locationsBuffer: LocationsBuffer = LocationsBuffer(2500)
    private var finLocation: KMLocation? = null

    /**
     * Returns true only when a fix was given. A null fix empties the buffer, so later
     * getLastLocFin calls compute nothing new and can only return the cached estimate until it
     * expires.
     */
    fun update(loc: KMLocation?): Boolean {
        loc?.let {
            locationsBuffer.refreshDataBuffer(loc.measurementUpdateSystemTime)
            locationsBuffer.addToBuffer(loc)
        }

        if (loc == null) {
            locationsBuffer.clear()
        }

        return loc != null
    }

    fun getLastLocFin(currentTimeMillis: Long): KMLocation? {
        if (locationsBuffer.size() >= 1) {
            val lastLocation: KMLocation = locationsBuffer.buffer[locationsBuffer.buffer.lastIndex]
            val lastLocation3857 = KMLocation2D(lastLocation)
            val bearing = lastLocation.bearing
            val speed = lastLocation.speed
            val timeDiff =
                (currentTimeMillis - lastLocation.measurementUpdateSystemTime).toFloat()
            val deltaTimeSeconds = timeDiff / 1000.0f

            // Bearing 0 moves along +y and 90 along +x. For example, speed 10 over 1500 ms gives
            // 15 units, all of it in deltaX when the bearing is 90.
            val bearingRadians = Math.toRadians(bearing.toDouble())
            val deltaX: Double = (speed * deltaTimeSeconds) * sin(bearingRadians)
            val deltaY: Double = (speed * deltaTimeSeconds) * cos(bearingRadians)

            val newPos = Pair(
                lastLocation3857.x + deltaX,
                lastLocation3857.y + deltaY
            )

            // This is the same chain as KNKATEC.KATECToWGS84, done inline with local points.
            val mapper = PointD()
            val wgsPosition = PointD()
            KNKATEC.KATECToBessel(newPos.first, newPos.second, mapper)
            KNKATEC.BeseelToWGS84(mapper.x, mapper.y, wgsPosition)

            // radians to degrees
            wgsPosition.x = wgsPosition.x * 57.29577951308232
            wgsPosition.y = wgsPosition.y * 57.29577951308232

            val newFinLocation = KMLocation(lastLocation).apply {
                longitude = wgsPosition.x
                latitude = wgsPosition.y
            }
            finLocation = newFinLocation

            // finLocation refers to this same object, so marking it invalid here also changes the
            // cached value.
            if (newFinLocation.accuracy >= 100f) {
                newFinLocation.isValid = false
            }
        }

        // This runs after any recomputation too, so an estimate whose carried time is already 2000
        // ms or more behind currentTimeMillis is dropped even when it was just computed.
        val currentFinLoc = finLocation
        if (currentFinLoc != null) {
            val timeDiff =
                currentTimeMillis - currentFinLoc.measurementUpdateSystemTime
            if (timeDiff >= 2000) {
                finLocation = null
            }
        }

        return finLocation
    }

}
