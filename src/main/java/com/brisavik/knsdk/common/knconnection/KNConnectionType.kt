/*
 * Each value, 0 to 3, must fit the single byte written to the stream, so new entries must stay
 * below 256.
 */
package com.brisavik.knsdk.common.knconnection

/**
 * Written to the connection stream as one byte.
 */
enum class KNConnectionType(
    val value: Int
) {
    KNConnectionType_None(0),
    KNConnectionType_Guide(1),
    KNConnectionType_Safety(2),
    KNConnectionType_Trace(3);
}
