/*
 * Sorts route checkpoints by ascending position.order; equal orders compare as zero.
 */
package com.brisavik.knsdk.trip.kntrip.knroute

import com.brisavik.knsdk.route.RouteCheckpoint

class RouteCheckpointComparator: Comparator<RouteCheckpoint> {
    override fun compare(checkpoint0: RouteCheckpoint, checkpoint1: RouteCheckpoint): Int {
        return compareValues(checkpoint0.position.order, checkpoint1.position.order)
    }
}
