/*
 * Represents a map position, either tied to a route at a given section (link) and polyline index
 * or standing alone as a raw or virtual point. When a route with a section list is given, the main
 * constructor copies road, facility and traffic attributes from the section at linkIdx. The other
 * constructors chain into it and then override the type fields. Methods compare two locations on
 * the same route through the route's sections and its polylineDist array, which is indexed by
 * polyline point and compared against distFromS. locationAfterDist walks along that polyline to
 * build a new on-route location.
 */
package com.brisavik.knsdk.guidance.knguidance.common

import com.brisavik.knsdk.KNFacilityType
import com.brisavik.knsdk.KNLocationType
import com.brisavik.knsdk.KNRoadType
import com.brisavik.knsdk.KNTrafficState
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteSource

/**
 * Every property except tag has a private setter, so only the constructors set them. Callers can
 * change only tag after construction.
 */
class KNLocation {
    var pos: DoublePoint
        private set
    var route: KNRoute? = null
        private set
    /**
     * Distance along the route at which this location lies. It is -1 for raw locations, and for
     * virtual ones it holds the constructor's second argument.
     */
    var distFromS = 0
        private set
    var linkIdx = 0
        private set
    /**
     * Index of the polyline point that starts the segment this location lies on, as computed by
     * locationAfterDist.
     */
    var polyIdx = 0
        private set
    /**
     * This is assigned only when a route with a section list is given, or by the raw and virtual
     * constructors after they chain here. Reading it on a location that took neither path throws
     * UninitializedPropertyAccessException.
     */
    lateinit var locationType: KNLocationType
        private set
    var roadType: KNRoadType
        private set
    var facilityType: KNFacilityType
        private set
    var trafficSt: KNTrafficState
        private set
    var trafficSpd = 0
        private set
    var roadName: String? = null
        private set
    var tag: Int

    /**
     * @param aPos Map Coordinate
     * @param road Route
     * @param s    distance from the route start
     * @param idx link index of a road
     * @param pIdx poly index of a road
     */
    constructor(aPos: IntPoint, road: KNRoute?, s: Int, idx: Int, pIdx: Int) : this(DoublePoint(aPos.x.toDouble(), aPos.y.toDouble()), road, s, idx, pIdx)
    /**
     * @param aPos Map Coordinate
     * @param road Route
     * @param s    distance from the route start
     * @param idx link index of a road
     * @param pIdx poly index of a road
     */
    constructor(aPos: DoublePoint, road: KNRoute?, s: Int, idx: Int, pIdx: Int) {
        // Defaults are set first so that a location without a route or section list still has
        // defined types: speed -1, tag -1 and unknown traffic.
        pos = aPos
        route = road
        distFromS = s
        linkIdx = idx
        polyIdx = pIdx
        roadType = KNRoadType.KNRoadType_Unknown
        facilityType = KNFacilityType.KNFacilityType_Unknown
        trafficSt = KNTrafficState.KNTrafficState_Unknown
        trafficSpd = -1
        tag = -1
        if (road != null) {
            val secs = road.sectionList()
            if (secs != null) {
                val startNode = secs[linkIdx!!].startNode
                roadName = startNode?.name
                // Network routes map the section's speedClass to a facility type. Any other route
                // source is treated as indoor, and linkKind picks the facility instead.
                if (road.routeSource == KNRouteSource.KNRouteSource_Network) {
                    locationType = KNLocationType.KNLocationType_OnRoute
                    roadType = roadTypeFromCode(secs[linkIdx].roadType.toInt())
                    when (secs[linkIdx].speedClass.toInt()) {
                        1 -> facilityType = KNFacilityType.KNFacilityType_Bridge
                        2 -> facilityType = KNFacilityType.KNFacilityType_Tunnel
                        3 -> facilityType = KNFacilityType.KNFacilityType_OverPath
                        4 -> facilityType = KNFacilityType.KNFacilityType_UnderPath
                        0 -> facilityType = KNFacilityType.KNFacilityType_Road
                        else -> facilityType = KNFacilityType.KNFacilityType_Road
                    }
                } else {
                    locationType = KNLocationType.KNLocationType_Indoor
                    roadType = KNRoadType.KNRoadType_Indoor
                    when (secs[linkIdx].linkKind.toInt()) {
                        6 -> facilityType = KNFacilityType.KNFacilityType_IndoorEnterance
                        5 -> facilityType = KNFacilityType.KNFacilityType_IndoorExit
                        1 -> facilityType = KNFacilityType.KNFacilityType_IndoorToUpFloor
                        2 -> facilityType = KNFacilityType.KNFacilityType_IndoorToDownFloor
                        else -> facilityType = KNFacilityType.KNFacilityType_IndoorRoad
                    }
                }
                // Finds the enum entry whose value equals the section's trafficStatus code. If no
                // entry matches, trafficSt stays Unknown.
                for (trafficState in KNTrafficState.values()) {
                    if (trafficState.value == secs[linkIdx].trafficStatus.toInt()) {
                        trafficSt = trafficState
                        break
                    }
                }
                trafficSpd = secs[linkIdx].speed.toInt()
            }
        }
    }

    /**
     * The tag is set after the main constructor has finished, replacing its default of -1.
     */
    constructor(aPos: DoublePoint, road: KNRoute?, s: Int, idx: Int, pIdx: Int, aTag: Int) : this(aPos, road, s, idx, pIdx) {
        tag = aTag
    }

    constructor(aPos: IntPoint, sp: Int, roadTypeCode: Int) : this(DoublePoint(aPos.x.toDouble(), aPos.y.toDouble()), sp, roadTypeCode)
    /**
     * There is no route, so every route-based method returns its fallback. distToLocation returns
     * distFromS (the second argument) for this location type.
     */
    constructor(aPos: DoublePoint, sp: Int, roadTypeCode: Int) : this(aPos, null, sp, -1, -1, -1) {
        roadType = roadTypeFromCode(roadTypeCode)
        locationType = KNLocationType.KNLocationType_VirtualRoute
    }

    /**
     * location with the tag value.
     *
     * @param aPos map coordinate
     */
    constructor(aPos: DoublePoint, aTag: Int) : this(aPos, null, -1, -1, -1, aTag) {
        // Raw locations carry only a position and a tag. distFromS and both indices are -1.
        locationType = KNLocationType.KNLocationType_Raw
    }

    /**
     * location with road type code & facility type code.
     *
     * @param aPos          map coordinate
     * @param aTag          tag value
     * @param roadTypeCode     이 필드는 KNRoadType 의 rawValue 값입니다.
     * @param faciTypeCode  the facility type code(function code)
     * 1: KNFacilityType_Bridge，
     * 2: KNFacilityType_Tunnel，
     * 3: KNFacilityType_OverPath，
     * 4: KNFacilityType_UnderPath，
     * others: KNFacilityType_Road
     */
    constructor(aPos: DoublePoint, aTag: Int, roadTypeCode: Int, faciTypeCode: Int) : this(aPos, aTag) {
        // facilityType uses the same code mapping as speedClass in the main constructor. For
        // example, 2 gives Tunnel and 0 or 7 gives Road.
        roadType = roadTypeFromCode(roadTypeCode)
        facilityType = KNFacilityType.KNFacilityType_Road
        when (faciTypeCode) {
            1 -> facilityType = KNFacilityType.KNFacilityType_Bridge
            2 -> facilityType = KNFacilityType.KNFacilityType_Tunnel
            3 -> facilityType = KNFacilityType.KNFacilityType_OverPath
            4 -> facilityType = KNFacilityType.KNFacilityType_UnderPath
            else -> facilityType = KNFacilityType.KNFacilityType_Road
        }
    }

    // refactoring - 수정 필요.
    fun distToLocation(aLocation: KNLocation): Int {
        // On a shared route the result is signed. From distFromS 300 to a target at 1000 it
        // returns 700, and in the other direction it returns -700.
        if (route != null && route == aLocation.route) {
            return aLocation.distFromS - distFromS
        }
        when (locationType) {
            // Otherwise a virtual location reports its own stored distance. Every other location
            // falls back to the straight-line distance, truncated to Int.
            KNLocationType.KNLocationType_VirtualRoute -> return distFromS
            else -> return GeometryUtil.distanceBetween(aLocation.pos, pos).toInt()
        }
    }

    fun costToLocation(aLocation: KNLocation): Int {
        // Cost and time are only defined between two locations on the same non-null route. In
        // every other case the result is 0.
        return if (route != null && route == aLocation.route) route!!.costBetween(distFromS, aLocation.distFromS) else 0
    }

    fun timeToLocation(aLocation: KNLocation): Int {
        return if (route != null && route == aLocation.route) route!!.timeBetween(linkIdx, distFromS, aLocation.linkIdx, aLocation.distFromS) else 0
    }

    fun locationAfterDist(aDist: Int): KNLocation? {
        // Each branch yields a new distance, a section index and a polyline segment index. These
        // are passed to the main constructor, so the result re-reads the section attributes and
        // has tag -1.
        if (route == null) return null
        var position: DoublePoint
        var newS: Int
        var newSeces: Int
        var newSegs: Int
        if (aDist > 0) {
            // The defaults are the last segment and the last section. If the clamped distance
            // equals the route's end, no section matches the half-open range below, and these
            // defaults place the result at the final point.
            newSegs = route!!.polyline!!.polyline.count - 2
            newSeces = route!!.sections!!.size - 1
            val sp = distFromS + aDist
            val polylineDist = route!!.polyline!!.polylineDist
            // Clamped to the end of the last segment, so the route end can be reached and
            // polylineDist[newSegs + 1] stays in range.
            newS = Math.min(sp, polylineDist!![newSegs + 1])
            for (i in linkIdx!!..route!!.sections!!.size - 1) {
                // Each section's cost and width fields are used as its first and last polyline
                // indices. A section matches when newS lies in [polylineDist[cost],
                // polylineDist[width]). The search only goes forward from this location's link.
                if (newS >= polylineDist!![route!!.sections!![i].cost] &&
                    newS < polylineDist!![route!!.sections!![i].width]
                ) {
                    // last polyline point of the link that lies at or before newS
                    newSegs = route!!.sections!![i].cost
                    for (j in route!!.sections!![i].cost + 1..route!!.sections!![i].width - 1) {
                        if (newS < polylineDist!![j]) break
                        newSegs = j
                    }
                    newSeces = i
                    break
                }
            }
            val polygon = route!!.polyline!!.polyline.points
            val x3 = polygon[newSegs].x
            val y3 = polygon[newSegs].y
            val x4 = polygon[newSegs + 1].x
            val y4 = polygon[newSegs + 1].y
            var px = (x4 - x3).toDouble()
            var py = (y4 - y3).toDouble()
            // Linear interpolation along the segment. For example, polylineDist 100 and 200 at its
            // ends with newS 150 gives percent 0.5, which is the segment's midpoint.
            var percent = (newS - polylineDist!![newSegs]).toDouble() / (polylineDist!![newSegs + 1] - polylineDist!![newSegs])
            // The offsets pass through Float, so the position carries single precision within the
            // segment.
            px = (percent * px).toFloat().toDouble()
            py = (percent * py).toFloat().toDouble()
            position = DoublePoint(x3 + px, y3 + py)
        } else if (aDist < 0) {
            newSegs = 0
            // Moving back is clamped at distance 0, the route start. The section search then runs
            // backward from linkIdx down to section 0.
            newS = Math.max(distFromS + aDist, 0)
            val polylineDist =
                route!!.polyline!!.polylineDist
            // This starting point is always overwritten by the interpolation below. If no section
            // matches, segment 0 and section 0 are used.
            position = DoublePoint(route!!.polyline!!.polyline.points[0].x.toDouble(), route!!.polyline!!.polyline.points[0].y.toDouble())
            newSeces = 0
            run {
                var i = linkIdx
                while (i > -1) {
                    if (newS >= polylineDist[route!!.sections!![i].cost] &&
                        newS < polylineDist[route!!.sections!![i].width]
                    ) {
                        // last polyline point of the link that lies at or before newS
                        newSegs = route!!.sections!![i].cost
                        for (j in route!!.sections!![i].cost + 1..route!!.sections!![i].width - 1) {
                            if (newS < polylineDist[j]) break
                            newSegs = j
                        }
                        newSeces = i
                        break
                    }
                    i--
                }
            }
            val polygon = route!!.polyline!!.polyline.points
            val x3 = polygon[newSegs].x
            val y3 = polygon[newSegs].y
            val x4 = polygon[newSegs + 1].x
            val y4 = polygon[newSegs + 1].y
            var px = (x4 - x3).toDouble()
            var py = (y4 - y3).toDouble()
            val perc = (newS - polylineDist[newSegs]).toDouble() / (polylineDist[newSegs + 1] - polylineDist[newSegs])
            px = (perc * px).toFloat().toDouble()
            py = (perc * py).toFloat().toDouble()
            position = DoublePoint(x3 + px, y3 + py)
        } else {
            // A zero step returns a new location with the same distance and indices and a copy of
            // the position.
            newS = distFromS
            newSegs = polyIdx
            newSeces = linkIdx
            position = DoublePoint(pos.x, pos.y)
        }
        return KNLocation(position, route, newS, newSeces, newSegs)
    }

    fun isSameToLocation(aLocation: KNLocation): Boolean {
        // Positions are not compared, only the route and distFromS. Two locations with no route
        // and the same distFromS count as the same.
        return route == aLocation.route && distFromS == aLocation.distFromS
    }

    /**
     * Encodes the average speed and a congestion level as 10 * speed + level. For example, speed
     * 65 with level 3 gives 653.
     */
    fun avrTrafStToLocation(aLocation: KNLocation): Int {
        var avrTrafSt: Int
        if (route != null && route == aLocation.route) {
            val lengthType = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f)
            val speedType = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f)
            var lengthZeroSt = 0.0f
            val actualDist = route!!.polyline!!.polylineDist
            // Covers the sections from this location's link up to, but not including, the target's
            // link. If the target is on the same link or earlier, the loop does nothing.
            for (slinkIdx in linkIdx!! until aLocation.linkIdx) {
                var type = 2
                val sec = route!!.sections!![slinkIdx]
                val roadType = sec.roadType.toInt()
                // Bucket 0 holds roadType code 0, bucket 1 holds code 1, and bucket 2 holds every
                // other code. The fourth array slot is never filled.
                if (roadType == 0 || roadType == 1) type = roadType
                val length = (actualDist!![sec.width] - actualDist!![sec.cost]).toFloat()
                if (length > 0) {
                    val stateSum = lengthType[type] * speedType[type]
                    // Keeps a length-weighted running mean of speed per bucket. For example, 100 m
                    // at 60 followed by 300 m at 40 gives (6000 + 12000) / 400 = 45.
                    speedType[type] = (stateSum + sec.speed * length) / (lengthType[type] + length)
                    lengthType[type] += length
                    // Sums the length of sections whose status is 0. If that share reaches 0.8,
                    // level stays 0.
                    if (sec.status.toInt() == 0) lengthZeroSt += length
                }
            }
            val highway = lengthType[0]
            val mainway = lengthType[1]
            val others = lengthType[2]
            val totalLen = highway + mainway + others
            if (totalLen > 0) {
                val avrSpeed = (speedType[0] * highway + speedType[1] * mainway + speedType[2] * others) / totalLen
                var level = 0
                if (lengthZeroSt == 0f || lengthZeroSt / totalLen < 0.8f) {
                    // A bucket with more than 80% of the length picks its own thresholds. For
                    // example, 900 m highway and 100 m other roads gives a share of 0.9, so the
                    // highway bands apply.
                    if (highway > 0 && highway / totalLen > 0.8f) {
                        when {
                            avrSpeed >= 80.0f -> level = 4
                            avrSpeed >= 50.0f -> level = 3
                            avrSpeed >= 20.0f -> level = 2
                            else              -> level = 1
                        }
                    } else if (mainway > 0 && mainway / totalLen > 0.8f) {
                        when {
                            avrSpeed >= 60.0f -> level = 4
                            avrSpeed >= 40.0f -> level = 3
                            avrSpeed >= 20.0f -> level = 2
                            else              -> level = 1
                        }
                    } else if (others > 0 && others / totalLen > 0.8f) {
                        when {
                            avrSpeed >= 40.0f -> level = 4
                            avrSpeed >= 20.0f -> level = 3
                            avrSpeed >= 10.0f -> level = 2
                            else              -> level = 1
                        }
                    } else {
                        // In mixed traffic, mainway speed is weighted by 1.3 and other roads by 2
                        // before the highway bands are applied. For example, 500 m at 60 plus 500
                        // m mainway at 40 gives 56, which is level 3.
                        val corrAvrSpeed = (speedType[0] * highway + speedType[1] * mainway * 1.3f + speedType[2] * others * 2f) / totalLen
                        when {
                            corrAvrSpeed >= 80.0f -> level = 4
                            corrAvrSpeed >= 50.0f -> level = 3
                            corrAvrSpeed >= 20.0f -> level = 2
                            else                  -> level = 1
                        }
                    }
                }
                avrTrafSt = 10 * avrSpeed.toInt() + level
            } else {
                // With no measurable length, the result falls back to the target section's own
                // speed * 10 + status. The same fallback is used below when the routes differ.
                avrTrafSt = aLocation.route!!.sections!![aLocation.linkIdx].speed * 10 + aLocation.route!!.sections!![aLocation.linkIdx].status
            }
        } else {
            avrTrafSt = aLocation.route!!.sections!![aLocation.linkIdx].speed * 10 + aLocation.route!!.sections!![aLocation.linkIdx].status
        }
        return avrTrafSt
    }

    override fun toString(): String {
        // The route is printed through its own toString, and the traffic state through its numeric
        // value.
        return "KNLocation : " +
                "route($route), " +
                "pos(${pos.x}, ${pos.y}), " +
                "dist($distFromS), " +
                "index($linkIdx, $polyIdx), " +
                "$roadName, " +
                "roadType($roadType), " +
                "faciType($facilityType), " +
                "traffSt(" + trafficSt.value + ")"
    }

    companion object {
        @JvmStatic
        fun roadTypeFromCode(code: Int): KNRoadType {
            // Codes 0–1 map to highway, 2–7 to general road, 10 to ferry and 100 to indoor. Any
            // other code, such as 8 or -1, maps to narrow road.
            when (code) {
                0, 1 -> return KNRoadType.KNRoadType_Highway
                2, 3, 4, 5, 6, 7 -> return KNRoadType.KNRoadType_GeneralRoad
                10 -> return KNRoadType.KNRoadType_Ferry
                100 -> return KNRoadType.KNRoadType_Indoor
            }
            return KNRoadType.KNRoadType_NarrowRoad
        }
    }
}
