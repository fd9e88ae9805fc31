/*
 * A single constant, VEHICLE, is the only filter there is.
 */
package com.brisavik.location.library.api

/**
 * Location filter applied by the algorithm (KMAlgorithm.filter, KMLocation.filter).
 */
enum class KMFilter {
    VEHICLE
}
