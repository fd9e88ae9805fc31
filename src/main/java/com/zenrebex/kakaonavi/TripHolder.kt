/*
 * Holds the single current KNTrip and pushes every change to registered listeners, using request
 * ids to drop stale results. A caller starts with beginRequest(id), then calls commitIfCurrent
 * with the built trip; if a later beginRequest ran in between, the commit is rejected. All methods
 * lock on the object, and listeners run while that lock is held.
 */
package com.zenrebex.kakaonavi

import com.brisavik.knsdk.trip.kntrip.KNTrip

/**
 * KNTrip 보관소.
 * 등록된 listener(KakaoNaviView 등)에 trip 변경을 전달.
 */
object TripHolder {
    @Volatile var trip: KNTrip? = null
        private set

    @Volatile private var tripRequestId: String? = null  // trip을 만든 요청

    @Volatile private var activeRequestId: String? = null // 현재 진행 요청

    private val listeners = mutableSetOf<(KNTrip?) -> Unit>()

    @Synchronized fun beginRequest(id: String) {
        activeRequestId = id
    }

    @Synchronized fun isCurrent(id: String): Boolean =
        activeRequestId == id

    /**
     * Example: beginRequest("a"), beginRequest("b"), then commitIfCurrent("a", …) returns false
     * without running apply; apply runs before the trip is stored.
     */
    @Synchronized fun commitIfCurrent(id: String, t: KNTrip?, apply: () -> Unit): Boolean {
        if (activeRequestId != id) return false
        apply()
        trip = t
        tripRequestId = id
        // Iterates a copy so a listener that adds or removes listeners during the call does not
        // change the set mid-loop.
        listeners.toList().forEach { it(t) }
        return true
    }

    @Synchronized fun clearIfCurrentRequest(id: String) {
        if (activeRequestId == id) activeRequestId = null
        // The trip is only cleared when this id built it, so ending a newer request leaves an
        // older committed trip alone.
        if (tripRequestId == id) {
            trip = null
            tripRequestId = null
            listeners.toList().forEach { it(null) }
        }
    }

    @Synchronized fun clearAll() {
        trip = null
        tripRequestId = null
        activeRequestId = null
        listeners.toList().forEach { it(null) }
    }

    @Synchronized fun addListener(l: (KNTrip?) -> Unit) {
        listeners.add(l)
        l(trip)  // 현재 값 즉시 전달
    }

    @Synchronized fun removeListener(l: (KNTrip?) -> Unit) {
        listeners.remove(l)
    }
}
