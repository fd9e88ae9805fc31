/*
 * Simulation replay output: status events with a message, and each replayed location in order.
 */
package com.brisavik.location.library.api

/**
 * Receives what KMLocationSimManager replays.
 */
interface KMLocationSimListener {
    fun onKMLocationSimEvent(status: KMSimStatus, msg: String)
    fun onKMLocationSimChanged(location: KMLocation)
}
