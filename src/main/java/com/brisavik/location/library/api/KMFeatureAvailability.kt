/*
 * One constant per optional location feature: INDOOR, FIN, RAPID_CHANGE and MOTION_ACTIVITY.
 */
package com.brisavik.location.library.api

enum class KMFeatureAvailability {
    INDOOR,
    FIN,
    RAPID_CHANGE,
    MOTION_ACTIVITY
}
