/*
 * Parses a route-match response and turns each matched traffic signal into a KNCitsData_TrafSignal
 * placed on the manager's current route. It runs as a no-argument action, and it does nothing if
 * the manager's route no longer equals the route the request was made for. For each signal record
 * it reads a link-id sequence and finds where that sequence occurs in the route's links. It then
 * snaps the signal position onto the polyline and computes the distance from the route start. The
 * collected list replaces manager.trafficSignals.
 */
package com.brisavik.knsdk.guidance.kncitsmanager

import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.connection.PacketData
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_TrafSignal
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

class CitsRouteMatchAction(private val route: KNRoute?, private val manager: KNCitsManager, private val data: PacketData?): () -> Unit {


    override fun invoke() {
        // Comparison uses equals, so a response that arrives after the route has changed is
        // dropped and is never placed on a different route.
        if (this.route != this.manager.route) {
            return
        }

        // A null data or payload throws here instead of skipping the action.
        val payload = data?.payload!!
        val byteR = BigEndianReader(payload)
        // These header fields are read only to advance the reader: a flag byte, a
        // byte-length-prefixed string, then four skipped bytes.
        byteR.readByte().toBoolean()
        byteR.readString(byteR.readByte().toInt())
        byteR.skip(4)


        // A count of zero or less leaves the manager's existing trafficSignals untouched.
        val matchSignalCount = byteR.readInt()

        if (matchSignalCount > 0) {

            val citsDatas = ArrayList<KNCitsData_TrafSignal>()

            for (i in 0 until matchSignalCount) {

                val matchLinksCount = byteR.readInt()
                // This caps the link count by how many longs the payload could hold; for example,
                // an 80-byte payload allows at most 10. A bad count returns from the whole action,
                // so signals already matched in this response are discarded.
                if (matchLinksCount <= 0 || matchLinksCount > payload.size / Long.SIZE_BYTES) {
                    return
                }
                var pLinks = LongArray(matchLinksCount)
                for (j in 0 until matchLinksCount) {

                    pLinks[j] = byteR.readLong()
                }


                val regionId = byteR.readInt()
                // The intersection id length is a 4-byte int, while the category length below is a
                // single byte.
                val intersectionStrLen = byteR.readInt()
                val intersectionId = byteR.readString(intersectionStrLen)
                val signalGroup = byteR.readInt()
                val signalCategoryStrLen = byteR.readByte()
                val signalCategory = byteR.readString(signalCategoryStrLen.toInt())

                val pX = byteR.readInt()
                val pY = byteR.readInt()
                val aPos = IntPoint(pX, pY)

                this.manager.route?.let {
                    val aPrs = it.polyline
                    val aLinks  = it.links!!
                    // Look for the signal's link sequence inside the route's links
                    aLinks.forEachIndexed { linkIdx, knLink ->
                        if (knLink.linkId == pLinks?.get(0)) {
                            pLinks?.let {
                                var idx = 1
                                while (true) {
                                    // A route index past the end is not counted as a mismatch, so
                                    // such a sequence reaches the else branch, where the link1
                                    // bound rejects it. Example: with a 5-link route, a start at
                                    // index 3 and 3 signal links, index 4 is compared and index 5
                                    // is skipped. Then link1 = 5, which is not below 5, so nothing
                                    // is added.
                                    if (idx < matchLinksCount) {
                                        val linkIndex = linkIdx + idx
                                        if (linkIndex < aLinks.size && aLinks[linkIndex].linkId != pLinks?.get(idx)) {
                                            break
                                        }
                                        idx++
                                    } else {
                                        // link1 is the route index of the last link in the
                                        // sequence; for example, a start at 2 with 3 links gives
                                        // 4.
                                        val link1 = linkIdx + matchLinksCount - 1

                                        if (link1 < aLinks.size) {
                                            // The cost and width of the last matched link are
                                            // passed as the search arguments. The returned index
                                            // is used as a polyline vertex, with position as the
                                            // snapped point.
                                            val matchResult = GeometryUtil.nearestPointInRange(
                                                aPos,
                                                aPrs!!.polyline,
                                                aLinks[link1].cost,
                                                aLinks[link1].width
                                            )

                                            // This is the cumulative distance up to the vertex
                                            // plus the distance from that vertex to the snapped
                                            // point. For example, 1200 plus 35 gives 1235, which
                                            // is truncated to Int below.
                                            val distFromS =
                                                aPrs.polylineDist.get(matchResult.index) + GeometryUtil.distanceOfNumbers(
                                                    aPrs.polyline.points[matchResult.index].x,
                                                    aPrs.polyline.points[matchResult.index].y,
                                                    matchResult.position.x,
                                                    matchResult.position.y
                                                )
                                            val aData = KNCitsData_TrafSignal(
                                                regionId,
                                                intersectionId,
                                                signalGroup,
                                                signalCategory
                                            )
                                            aData.linkIdx = link1
                                            aData.polyIdx = matchResult.index
                                            aData.distFromS = distFromS.toInt()
                                            aData.pos = aPos

                                            citsDatas.add(aData)
                                        }
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The list replaces the previous one instead of merging with it, so signals from
            // earlier matches are dropped.
            this.manager.trafficSignals = citsDatas

        }
    }
}
