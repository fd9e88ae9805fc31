/*
 * Request categories for HTTP calls, each with an int code. convertPriority maps a code to
 * priority 0 or 1.
 */
package com.brisavik.knsdk.common.network.http

enum class KNHttpRequestType(val value: Int) {
    KNHttpRequestType_Packet(0),
    KNHttpRequestType_GeoMesh(1),
    KNHttpRequestType_TextMesh(2),
    KNHttpRequestType_Resource(3),
    KNHttpRequestType_ParkingMesh(4);

    /**
     * Reads only opt, never the receiver, so any constant gives the same result. For example, 2
     * (TextMesh) gives 1, and an unknown code like 9 gives 0.
     */
    fun convertPriority(opt: Int): Int {
        return if (opt == KNHttpRequestType_Packet.value) {
            0
        } else if (opt == KNHttpRequestType_GeoMesh.value) {
            0
        } else if (opt == KNHttpRequestType_ParkingMesh.value) {
            0
        } else if (opt == KNHttpRequestType_TextMesh.value) {
            1
        } else if (opt == KNHttpRequestType_Resource.value) {
            1
        } else {
            0
        }
    }
}
