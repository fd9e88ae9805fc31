/*
 * Kinds of sudden driving manoeuvre passed to onRapidSensorChanged, plus UNKNOWN.
 */
package com.brisavik.location.library.api

enum class KMRapidChangedEvent {
    RAPID_ACCEL,
    RAPID_DECEL,
    RAPID_TURN,
    RAPID_LANE_CHAGNE,
    RAPID_OVERTAKING,
    UNKNOWN
}
