/*
 * Labels a map-matching source with a fixed integer: 0 for network and 1 for indoor.
 */
package com.brisavik.knsdk.guidance.knroutecontainer

internal enum class KNMapMatchingSource(val value: Int) {
    KNMapMatchingSource_Network(0),
    KNMapMatchingSource_Indoor(1)
}
