/*
 * Records whether a rest area has a restroom and compares instances by that flag.
 */
package com.brisavik.knsdk.route

class RestArea(
    val restRoomExist: Boolean
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is RestArea) return false
        if (restRoomExist != o.restRoomExist) return false
        return true
    }

    override fun hashCode(): Int {
        // Returns 1 or 0 to match equals, so equal flags give equal hashes.
        return if (restRoomExist) 1 else 0
    }

    override fun toString(): String {
        return "KNRoute_RA(restRoomExist=$restRoomExist)"
    }
}
