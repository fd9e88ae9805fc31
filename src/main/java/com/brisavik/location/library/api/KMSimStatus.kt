/*
 * Two outcomes: data ready to replay, or failure, with any detail in msg.
 */
package com.brisavik.location.library.api

/**
 * Simulation events sent to KMLocationSimListener.onKMLocationSimEvent.
 */
enum class KMSimStatus {
    READY_DATA,
    FAIL
}
