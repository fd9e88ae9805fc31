/*
 * Value holder pairing a connected link's id with an rgCode; RouteLinkParser creates its instances
 * with rgCode -1.
 */
package com.brisavik.knsdk.link

data class ConnectedLinkInfo(
    val linkId: Long,
    val rgCode: Short,
) {
    override fun toString(): String {
        return "KNNetworkLinkObj_ConnectedLinkInfo(linkId=$linkId, rgCode=$rgCode)"
    }
}
