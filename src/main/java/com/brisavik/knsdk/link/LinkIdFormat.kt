/*
 * Formats a link id as its plain decimal text, the same form RouteLinkParser uses for its map
 * keys.
 */
package com.brisavik.knsdk.link

internal object LinkIdFormat {
    fun linkIdToString(linkId: Long): String {
        return "$linkId"
    }
}
