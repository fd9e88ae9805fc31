/*
 * Scores how open the sky is for a location fix and keeps recent raw accuracy readings.
 * setGnssStatus stores the GNSS snapshot that checkOpenSky counts satellites from. setRawGPS
 * appends horizontal, speed and bearing accuracy samples, keyed by measurement time, to three
 * parallel lists. initialize empties all three lists and drops the snapshot.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.checkers

import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.datalayer.datasource.local.model.GnssInfo

class OpenSkyChecker() {
    private var gnssInfo: GnssInfo? = null

    private val horizontalAccuracyHistory = ArrayList<Pair<Long, Float>>()
    private val speedAccuracyHistory = ArrayList<Pair<Long, Float>>()
    private val bearingAccuracyHistory = ArrayList<Pair<Long, Float>>()

    /**
     * Indoor fixes score 0. Others start at 0.6 and are rescored at 0.1 per satellite used in the
     * fix when the snapshot is no more than 10000 older than the fix; a newer snapshot also
     * passes. For example, 7 satellites give 0.7. The passed object is mutated and then returned.
     */
    fun checkOpenSky(loc: KMLocation): KMLocation {
        if (loc.provider == "indoor") {
            loc.openSkyAccuracy = 0f
        } else {
            loc.openSkyAccuracy = 0.6f
            gnssInfo?.let { gnss ->
                val gnssGpsTime = gnss.msTime
                val gnssStatus = gnss.gnssStatus
                val gpsTime = loc.measurementUpdateSystemTime

                if (gpsTime - gnssGpsTime <= 10000) {
                    val satelliteCount = gnssStatus.satelliteCount
                    var usedInFixCount = 0
                    for (i in 0 until satelliteCount) {
                        if (gnssStatus.usedInFix(i)) {
                            ++usedInFixCount
                        }
                    }

                    /* 측위에 사용된 위성 1개당 0.1점 */
                    loc.openSkyAccuracy = usedInFixCount * 0.1f
                }
            }
        }
        return loc
    }

    fun initialize() {
        horizontalAccuracyHistory.clear()
        speedAccuracyHistory.clear()
        bearingAccuracyHistory.clear()
        gnssInfo = null
    }

    fun setGnssStatus(gnssInfo: GnssInfo) {
        this.gnssInfo = gnssInfo
    }

    fun setRawGPS(loc: KMLocation) {
        horizontalAccuracyHistory.add(Pair(loc.measurementUpdateSystemTime, loc.accuracy))
        speedAccuracyHistory.add(
            Pair(
                loc.measurementUpdateSystemTime,
                loc.speedAccuracyMetersPerSecond
            )
        )
        bearingAccuracyHistory.add(Pair(loc.measurementUpdateSystemTime, loc.bearingAccuracyDegrees))

        // The three lists are always appended together, so trimming them by one shared size check
        // keeps them aligned at four entries each.
        if (horizontalAccuracyHistory.size > 4) {
            horizontalAccuracyHistory.removeFirst()
            speedAccuracyHistory.removeFirst()
            bearingAccuracyHistory.removeFirst()
        }
    }

}
