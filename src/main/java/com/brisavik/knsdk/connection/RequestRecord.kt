/*
 * Describes one request and its type names, plus mutable status code and time.
 */
package com.brisavik.knsdk.connection

import java.util.Calendar

class RequestRecord(
    val messageType: Int,
    val reqType: String,
    val resType: String,
    val data: String

) {
    var statusCode = 0
    var time: Calendar? = null
}
