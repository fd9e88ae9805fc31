/*
 * Builds names by prefixing a numeric id with Network_ or Indoor_.
 */
package com.brisavik.knsdk.link

internal object LinkNames {
    fun networkName(parsedNetId: Int): String {
        return "Network_${parsedNetId}"
    }

    fun indoorName(parsedInId: Int): String {
        return "Indoor_$parsedInId"
    }
}
