/*
 * Search scopes, each carrying the uppercase text that a request sends for it.
 */
package com.brisavik.knsdk

/**
 * Which sections a search asks for; value is sent as "request".
 */
enum class KNSearchReqType(
    val value: String
) {
    KNSearchReqType_All("ALL"),
    KNSearchReqType_Address("ADDRESS"),
    KNSearchReqType_Place("PLACE");
}
