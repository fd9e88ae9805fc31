/*
 * Three callbacks for the GNSS status: start, stop, and the first fix, which carries an int count.
 */
package com.brisavik.knsdk.common.gps.locationmanager

interface KNGnssStatusListener {
    fun onStarted()

    fun onStopped()

    fun onFirstFix(fixCount: Int)
}
