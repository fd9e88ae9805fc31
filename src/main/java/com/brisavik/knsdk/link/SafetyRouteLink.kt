package com.brisavik.knsdk.link

import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.IntPolygon

/**
 * The parser passes geo1 or geo2 as routeLinkId, and direction and width already reduced modulo 10.
 */
class SafetyRouteLink(linkId : Long, polyline : IntPolygon, polylineDist : List<Int>, connectedLinks : ArrayList<ConnectedLinkInfo>, bound : MBR, val routeLinkId : Long, val kind : Byte,
                      val direction : Byte, val width : Byte, val level : Byte, val grade : Byte
                    ) : LinkGeometry( linkId, polyline, polylineDist, connectedLinks, bound ) {
   private val linkDist : MutableMap<String,Int> = mutableMapOf()
}
