/*
 * Ordinal and value agree for every constant, from UNKNOWN at 0 to VEHICLE at 5.
 */
package com.brisavik.location.library.api

/**
 * Detected motion; value is the code reported to the gateway.
 */
enum class KMMotionActivity(val value: Int) {
    UNKNOWN(0),
    STOPPED(1),
    WALKING(2),
    RUNNING(3),
    BICYCLE(4),
    VEHICLE(5)
}
