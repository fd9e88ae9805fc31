/*
 * LinkGeometry with a road type, three optional road names and an optional speed limit. It passes
 * only the base geometry arguments, so linkDistances and extraLinks start null.
 */
package com.brisavik.knsdk.link

import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.IntPolygon

class NamedLink(
    linkId: Long,
    polyline: IntPolygon,
    polylineDist: List<Int>,
    connectedLinks: List<ConnectedLinkInfo>,
    bound: MBR,
    val roadType: Byte,
    val roadName: String?,
    val roadNameKo: String?,
    val roadNameEn: String?,
    val speedLimit: Long?
) : LinkGeometry(linkId, polyline, polylineDist, connectedLinks, bound)
