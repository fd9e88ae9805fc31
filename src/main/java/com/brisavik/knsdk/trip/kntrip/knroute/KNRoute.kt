/*
 * Turns a route-plan reply into one drivable route: its polyline with a running distance per
 * point, guides, links with their times and fares, checkpoints, safety zones, notices, road events
 * and section times. The blob constructors only store the bytes; setupFromPlan must then run
 * before any query, while the JSON constructor runs it itself. Every distance query reads the
 * polyline's running distances at a link's point indexes, time queries read linkTimes (refreshed
 * by mergeRouteLink) and fare queries read linkFares. joinAt and joinWith compare link id
 * sequences to tell whether a new route continues the current one.
 */
package com.brisavik.knsdk.trip.kntrip.knroute

import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSafetyZoneType
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.IntPolygon
import com.brisavik.knsdk.download2.IntSection
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.route.DiscountSchedule
import com.brisavik.knsdk.route.GuideEntry
import com.brisavik.knsdk.route.JunctionView
import com.brisavik.knsdk.route.LaneInfo
import com.brisavik.knsdk.route.PointInfo
import com.brisavik.knsdk.route.RestArea
import com.brisavik.knsdk.route.RgImage
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNAroundInfo
import com.brisavik.knsdk.route.RoadEventInfo
import com.brisavik.knsdk.route.RouteCheckpoint
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.route.RouteNode
import com.brisavik.knsdk.route.RouteNotice
import com.brisavik.knsdk.route.RoutePolyline
import com.brisavik.knsdk.route.SafetyZoneSection
import com.brisavik.knsdk.route.SectionTimes
import com.brisavik.knsdk.route.ServiceAreaInfo
import com.brisavik.knsdk.route.TollInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNDirection
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNSafetyZone
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.safetyWithRouteSafety
import com.brisavik.knsdk.task.SessionHolder
import org.json.JSONObject
import java.util.Calendar
import kotlin.math.max
import kotlin.math.min

/**
 * One route of a trip, as the route-plan reply gives it: a summary plus a byte route (big-endian),
 * read by setupFromPlan:
 *  int totalTime (s); int pointCount, then x, y ints per point;
 *  int guideCount, then per guide: int linkIndex, short rgCode, short nodeIndex, int toll fare (-1 for
 *  none) and, with a fare, int lane count and one hi-pass flag byte a lane; bytes high-way exit and
 *  junction flags; then a junction view, a service area, a sign and a rest area, each a byte 1 and its
 *  record, or a byte 0:
 *   junction view: bytes detail direction code and type, int guide distance, image id;
 *   service area: bytes gas and LPG brand, repair, ATM, food, freight rest and charger flags, then
 *   gas, LPG, hydrogen and charger station ids, each a list of strings;
 *   sign: int default discount, a list of int start, end (HHmm) and discount, a list of int discounts;
 *   rest area: byte rest-room flag;
 *  int linkCount, then per link: long linkId, int length, bytes roadType, linkKind, speedClass,
 *  widthClass, laneType, toll, tollType, tunnel, cityType, oneWay, traffic status, short speed (km/h),
 *  int first and last point index, int fare, road name, end-node name (an interchange, junction or
 *  service area; empty: none), a list of lanes of bytes turn, pocket, bus, facility, highlight, suggest
 *  and colour type;
 *  int checkpoint count, then RouteCheckpoint records; int safety-zone count, then type, from, to;
 *  int around-info count, then distance, byte type, int-length id, x, y each;
 *  int notice count, then int code, distance, duration, info id, title, desc, int level, type, display
 *  time, start, end, icon name (empty: none), int x, y each;
 *  int road-event count, then int distance, info id, title, desc, start, end, sound URL each;
 *  int section-time count, then byte type, int first and last link index, a list of start, end each;
 *  int sound-name count, then the names of the voice resources its guides name.
 * A string is an int length and UTF-8 bytes, a time a long of epoch milliseconds, and a list an int
 * count (-1 for none) and its items.
 * A link keeps its first and last point index in cost and width; a guide stands at its link's
 * first point, the goal at the last link's last point, and each is named by its link's end node:
 * the goal for the last link, else the node where the link's first guide stands, its via, else the
 * link before's end-node name.
 */
class KNRoute {
    var priority: KNRoutePriority? = null
        private set
    /** The id the route was requested under, which is its avoid options. */
    var avoidOptions: Int = 0
        private set
    var drkey: String? = null
        private set
    var error: KNError? = null
        private set
    var networkVersion: Int = 0
        private set
    var tagMessage: String? = null
        private set
    var predefinedRouteInfo: JSONObject? = null
        private set
    var isDestinationOnLeftSide: Boolean = false
        private set
    var hasTheOtherSideRoute: Boolean = false
        private set
    var routeSource: KNRouteSource = KNRouteSource.KNRouteSource_Network
    /** Distance from the requested start point to the route's first point. */
    var startGap: Int = 0
        private set
    var inheritsPrevState: Boolean = false
        private set

    /**
     * The undecoded byte route; setupFromPlan sets it to null after reading, so a second call
     * returns at once and keeps the first result.
     */
    private var blob: ByteArray? = null
    /**
     * The requested start point, read only to work out startGap.
     */
    private var startPos: IntPoint? = null
    /**
     * Set by joinAt; joinWith skips this many links of the current route when this route is passed
     * to it.
     */
    private var startLinkIdx = 0
    private var segmentIdx = 0
    /**
     * Seconds per link, indexed like links: filled while parsing and updated by mergeRouteLink.
     */
    private var linkTimes = IntArray(0)
    /**
     * Fare per link, indexed like links; it is empty until setupFromPlan runs, so totalCost is 0
     * before parsing.
     */
    private var linkFares = IntArray(0)

    var links: MutableList<RouteLink>? = null
        private set
    var guides: MutableList<GuideEntry>? = null
        private set
    var polyline: RoutePolyline? = null
        private set
    var totalDist: Int = 0
        private set
    var totalTime: Int = 0
        private set
    val totalCost: Int get() = linkFares.sum()
    var safetyInfos: MutableList<RouteCheckpoint>? = null
        private set
    var safetyZones: MutableList<SafetyZoneSection>? = null
        private set
    var routeNotices: MutableList<RouteNotice>? = null
        private set
    var roadEventInfos: MutableList<RoadEventInfo>? = null
        private set
    var soundNames: List<String>? = null
        private set
    private var sectionTimeList: MutableList<SectionTimes>? = null
    private var aroundInfos: List<PointInfo>? = null

    /**
     * Aliases that return the same live lists and polyline as the properties above, not copies.
     */
    val sections get() = links
    val guideEntries get() = guides
    val shape get() = polyline
    val guideData get() = polyline
    val routeShape get() = polyline
    val checkpoints get() = safetyInfos
    val routeSafeties get() = safetyInfos
    val linkSounds get() = roadEventInfos

    /**
     * Stores the bytes without reading them; guidance data stays null until setupFromPlan is
     * called.
     */
    constructor(aPriority: KNRoutePriority, aRouteId: Int, aDrkey: String, aNetworkVersion: Int, aTagMessage: String?, aPredefinedRouteInfo: JSONObject?,
                aIsDestinationOnLeftSide: Boolean, aHasTheOtherSideRoute: Boolean, aBlob: ByteArray, aStartPoint: IntPoint) {
        priority = aPriority
        avoidOptions = aRouteId
        drkey = aDrkey
        networkVersion = aNetworkVersion
        tagMessage = aTagMessage
        predefinedRouteInfo = aPredefinedRouteInfo
        isDestinationOnLeftSide = aIsDestinationOnLeftSide
        hasTheOtherSideRoute = aHasTheOtherSideRoute
        blob = aBlob
        startPos = aStartPoint
    }

    /** A route the server could not make: it carries only its error. */
    constructor(aPriority: KNRoutePriority, aRouteId: Int, aDrkey: String, aError: KNError) {
        priority = aPriority
        avoidOptions = aRouteId
        drkey = aDrkey
        error = aError
    }

    /** A route summary as the reply holds it, with its byte route under "byteRoute" in Base64. */
    constructor(aJson: JSONObject) {
        priority = KNRoutePriority.fromName(aJson.optJSONObject("priority")?.optString("type") ?: "")
        drkey = aJson.optString("drkey")
        blob = Base64Utils.decodeBase64(aJson.optString("byteRoute"))
        // Parses at once with a fresh string pool, no goal name and no vias, so via names never
        // resolve and the last link's end node gets an empty name.
        setupFromPlan(HashMap(), "", null, null)
    }

    /** Reads the byte route; road names are shared through aStringPool, the goal and vias are named. */
    internal fun setupFromPlan(aStringPool: MutableMap<String, String>, aGoalName: String, aVias: List<KNPOI>?, aDriveData: SessionHolder?) {
        // With no bytes nothing is set, and every list stays null.
        val br = BigEndianReader(blob ?: return)
        totalTime = br.readInt()
        // Each point reads x, then y, because arguments are evaluated left to right, the same
        // order as the stream.
        val points = Array(br.readInt()) { IntPoint(br.readInt(), br.readInt()) }
        val dists = IntArray(points.size)
        // Running distance per point: dists[0] is 0. Points 30 and 40 apart give [0, 30, 70]. Each
        // step is truncated to an int, so totalDist can fall slightly short of the exact length.
        for (i in 1 until points.size) {
            dists[i] = dists[i - 1] + GeometryUtil.distanceOfIntPoints(points[i - 1], points[i]).toInt()
        }
        polyline = RoutePolyline(IntPolygon(points.size, points), dists)
        totalDist = dists.lastOrNull() ?: 0
        // 0 when there is no requested start point or the route has no points.
        startGap = startPos?.let { if (points.isEmpty()) 0 else GeometryUtil.distanceOfIntPoints(it, points[0]).toInt() } ?: 0

        fun text() = br.readIntLengthString()
        fun time() = Calendar.getInstance().apply { timeInMillis = br.readLong() }
        // A negative count yields null, not an empty list, so an absent list stays distinct from
        // an empty one.
        fun <T> listOrNull(aRead: () -> T) = br.readInt().let { n -> if (n < 0) null else ArrayList<T>(n).apply { repeat(n) { add(aRead()) } } }
        // Guides come before links in the stream but need their RouteLink, so each guide's fields
        // are captured in a closure and built at the guides assignment below, once the links
        // exist.
        val makeGuides = ArrayList<(RouteLink) -> GuideEntry>()
        // Keeps link index, rg code and node index per guide in stream order; makeGuides[i]
        // belongs to guideRaw[i].
        val guideRaw = List(br.readInt()) {
            Triple(br.readInt(), br.readShort(), br.readShort()).also { (_, code, nodeIndex) ->
                val fare = br.readInt()
                // A negative fare means no toll and no lane bytes to read; a fare of 0 still reads
                // its lane list.
                val toll = if (fare >= 0) TollInfo(fare, List(br.readInt()) { br.readByte() }) else null
                val exit = br.readBoolean()
                val junction = br.readBoolean()
                // The presence byte comes first, and the record is read only when it is true;
                // skipping any read here would shift every later field.
                val view = if (br.readBoolean()) JunctionView(br.readByte(), br.readByte(), br.readInt(), RgImage(text())) else null
                val area = if (br.readBoolean()) ServiceAreaInfo(br.readByte(), br.readByte(), br.readBoolean(), br.readBoolean(), br.readBoolean(), br.readBoolean(), br.readBoolean(),
                    listOrNull(::text), listOrNull(::text), listOrNull(::text), listOrNull(::text)) else null
                val sign = if (br.readBoolean()) DiscountSchedule(br.readInt(),
                    listOrNull { mapOf("start" to br.readInt(), "end" to br.readInt(), "discount" to br.readInt()) }, listOrNull { br.readInt() }) else null
                val rest = if (br.readBoolean()) RestArea(br.readBoolean()) else null
                makeGuides.add { link -> GuideEntry(link, code, view, area, sign, exit, junction, rest, nodeIndex).also { it.tollInfo = toll } }
            }
        }
        val linkCount = br.readInt()
        linkTimes = IntArray(linkCount)
        linkFares = IntArray(linkCount)
        val newLinks = ArrayList<RouteLink>(linkCount)
        var startName = ""
        for (i in 0 until linkCount) {
            val linkId = br.readLong()
            val length = br.readInt()
            // The 11 flag bytes in stream order: roadType, linkKind, speedClass, widthClass,
            // laneType, toll, tollType, tunnel, cityType, oneWay and traffic status.
            val b = ByteArray(11) { br.readByte() }
            val speed = br.readShort()
            val from = br.readInt()
            val to = br.readInt()
            linkFares[i] = br.readInt()
            // The pool returns the first string seen for a name, so equal road names across routes
            // parsed with one map share one instance.
            val name = text().let { aStringPool.getOrPut(it) { it } }
            val nodeName = text()
            val lanes = listOrNull { LaneInfo(br.readByte(), br.readByte(), br.readByte(), br.readByte(), br.readByte(), br.readByte(), br.readByte()) }
            // The last link ends at the goal; another link's end node is where its first guide stands: its
            // via, else the node the link starts at.
            val endName = if (i == linkCount - 1) aGoalName else guideRaw.firstOrNull { it.first == i }?.second?.toInt()?.let { code ->
                when {
                    // A code at or above the via code indexes aVias by its offset: via value + 1
                    // names the second via. A missing or out-of-range via falls back to the
                    // previous link's end-node name. Only the link's first guide is looked at.
                    code >= KNRGCode.KNRGCode_Via.value -> aVias?.getOrNull(code - KNRGCode.KNRGCode_Via.value)?.name
                    else -> null
                }
            } ?: startName.ifEmpty { null }
            // Updated only after endName is chosen, so the next link sees this link's end-node
            // name as its fallback.
            startName = nodeName
            // Equal to length × 3.6 / speed in integer arithmetic: length 1000 at speed 60 gives
            // 36000 / 600 = 60. A speed of 0 or below gives 0.
            linkTimes[i] = if (speed > 0) length * 36 / (speed * 10) else 0
            // Bytes 5, 7 and 9 (toll, tunnel, one-way) become booleans, with any nonzero byte
            // counting as true. The start node always carries the road name; the end node is made
            // only when endName is not null.
            newLinks.add(RouteLink(linkId, length.toLong(), b[0], b[1], b[2], b[3], b[4], b[5].toInt() != 0, b[6], b[7].toInt() != 0, b[8], b[9].toInt() != 0,
                i, b[10], speed, null, RouteNode(i, 0, name), endName?.let { RouteNode(i, 1, it) }, null, lanes, null, from, to, true))
        }
        links = newLinks
        // Guides whose link index falls outside the links are dropped. withIndex keeps each guide
        // paired with its own closure, so the guide list's indexes can differ from the stream's.
        guides = guideRaw.withIndex().filter { it.value.first in 0 until linkCount }.map { (i, g) -> makeGuides[i](newLinks[g.first]) }.toMutableList()
        safetyInfos = MutableList(br.readInt()) {
            // Each checkpoint starts blank and deSerialize fills it by reading its own bytes from
            // the same reader.
            RouteCheckpoint(0, 0, IntPoint(), IntSection(0, 0), aLimit = 0, aDist = 0, aTime = 0).also { it.deSerialize(br) }
        }
        safetyZones = MutableList(br.readInt()) {
            val type = br.readInt()
            // A type value that matches no zone type falls back to the first enum constant.
            SafetyZoneSection(KNSafetyZoneType.values().firstOrNull { it.value == type } ?: KNSafetyZoneType.values()[0], IntSection(br.readInt(), br.readInt()))
        }
        aroundInfos = List(br.readInt()) {
            val dist = br.readInt()
            val type = br.readByte()
            // The id's byte length is read first and then passed to readString.
            PointInfo(dist, 0, 0, type, br.readString(br.readInt()), IntPoint(br.readInt(), br.readInt()))
        }
        routeNotices = MutableList(br.readInt()) {
            // Fields are read in stream order; an empty icon name becomes null.
            RouteNotice(br.readInt(), br.readInt(), br.readInt(), text(), text(), text(), br.readInt(), br.readInt(), text(), time(), time(), text().ifEmpty { null },
                IntPoint(br.readInt(), br.readInt()))
        }
        roadEventInfos = MutableList(br.readInt()) { RoadEventInfo(br.readInt(), text(), text(), text(), time(), time(), text()) }
        sectionTimeList = MutableList(br.readInt()) {
            SectionTimes(br.readByte(), IntSection(br.readInt(), br.readInt()), listOrNull { mutableMapOf<String?, Calendar?>("start" to time(), "end" to time()) })
        }
        soundNames = List(br.readInt()) { text() }
        // Sorting runs only after every section is read, so the stored order is the comparators'
        // order, not the stream order.
        safetyInfos?.sortWith(RouteCheckpointComparator())
        safetyZones?.sortWith(SafetyZoneSectionComparator())
        // Clearing the bytes makes any later setupFromPlan call return without changing anything.
        blob = null
    }

    /** Marks this new route as starting at aRoute's link aJoinIndex; the same drkey keeps the guidance state. */
    fun joinAt(aRoute: KNRoute, aJoinIndex: Int, aVias: List<KNPOI>?) {
        startLinkIdx = aJoinIndex
        // True only when both routes carry the same drkey (two nulls also match).
        inheritsPrevState = aRoute.drkey == drkey
    }

    /** Compares this current route with a new one from the same position. */
    fun joinWith(aRoute: KNRoute): KNRouteJoinResult {
        // This route's link ids from the other route's start index on; an index past the end gives
        // an empty list.
        val mine = links?.drop(aRoute.startLinkIdx)?.map { it.linkId } ?: return KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos
        val theirs = aRoute.links?.map { it.linkId } ?: return KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos
        return when {
            mine == theirs -> KNRouteJoinResult.KNRouteJoinResult_SameRoute
            // Joined when the other route's first link appears anywhere in the rest of this one.
            // For example, rest [7, 8, 9] and other [8, 10] join, while [11] does not.
            theirs.isNotEmpty() && mine.contains(theirs[0]) -> KNRouteJoinResult.KNRouteJoinResult_Joined
            else -> KNRouteJoinResult.KNRouteJoinResult_CantFindJoinPos
        }
    }

    fun startLinkIndex() = startLinkIdx
    fun routeLinks() = links
    fun sectionList() = links
    fun entries() = guides
    fun polyline() = polyline
    /** The route's safety points as guidance shows them. */
    fun safetyList(): List<KNSafety>? = safetyInfos?.mapNotNull { safetyWithRouteSafety(it, this, 0) }
    fun safetyZones() = safetyZones
    /** The route's safety zones from their first to their last link, as guidance shows them. */
    fun safetyZoneList(): List<KNSafetyZone>? = safetyZones?.mapNotNull { zone ->
        val from = linkAt(zone.section.from) ?: return@mapNotNull null
        val to = linkAt(zone.section.to) ?: return@mapNotNull null
        KNSafetyZone(zone.section.from, KNLocation(startPoint(from), this, endDistance(from), zone.section.from, from.cost),
            KNLocation(endPoint(to), this, distance(to), zone.section.to, to.width), zone.safetyZoneType)
    }
    fun sectionTimes() = sectionTimeList
    fun notices() = routeNotices
    fun routeShape() = polyline

    /** Places along the route (oil stations, CCTV), each located on it. */
    fun aroundInfoList(): List<KNAroundInfo>? = aroundInfos?.map { info ->
        val link = findRouteLink(info.distance)
        KNAroundInfo(KNLocation(info.pos, this, info.distance, link?.index ?: 0, link?.cost ?: 0), info)
    }

    /** The route's road event notices, each placed where it lies on the route. */
    fun roadEventList(): List<KNRoadEvent>? = routeNotices?.map { notice ->
        val link = findRouteLink(notice.distance)
        KNRoadEvent(KNLocation(notice.pos, this, notice.distance, link?.index ?: 0, link?.cost ?: 0), notice, null)
    }

    /** The turns of the route as directions; straight-on and plain direction guides are left out. */
    fun mainDirectionList(): List<KNDirection> = guides?.filter {
        // Guides with the straight or Direction_12 code are skipped; every other code becomes a
        // direction.
        it.code.toInt() != KNRGCode.KNRGCode_Straight.value && it.code.toInt() != KNRGCode.KNRGCode_Direction_12.value
    }?.map { rg ->
        val location = KNLocation(positionOfGuide(rg), this, distFromStartOfGuide(rg), indexOfLink(rg.link), rg.link.cost)
        KNDirection(indexOfGuide(rg), location, KNRGCode.fromValue(rg.code.toInt()), rg.link.roadName?.name,
            rg.link.getNodeNames(), rg.dirNameType, distFromStartOfLink(indexOfLink(rg.link)), rg.nodeIndex)
    } ?: emptyList()

    /**
     * Matches with equals, not identity; -1 when the link is absent or the route is not parsed.
     */
    fun linkIndex(aLink: RouteLink) = links?.indexOf(aLink) ?: -1
    fun indexOfLink(aLink: RouteLink) = linkIndex(aLink)
    fun linkAt(aIndex: Int) = links?.getOrNull(aIndex)
    fun guideAt(aIndex: Int) = guides?.getOrNull(aIndex)
    fun entryAt(aIndex: Int) = guideAt(aIndex)
    fun nextGuide(aIndex: Int) = guideAt(aIndex)
    fun indexOfGuide(aGuide: GuideEntry?) = guides?.indexOf(aGuide) ?: -1
    fun indexOf(aGuide: GuideEntry) = indexOfGuide(aGuide)

    /**
     * The last guide (matched by identity) sits at its link's last point, the goal; every other
     * guide sits at its link's first point.
     */
    private fun pointIndexOf(aGuide: GuideEntry) = if (aGuide === guides?.lastOrNull()) aGuide.link.width else aGuide.link.cost
    /**
     * Before parsing this is a single 0, so pointDist(0) gives 0 and any other index throws.
     */
    private fun dists() = polyline?.polylineDist ?: IntArray(1)

    private fun pointDist(aPointIndex: Int) = dists()[aPointIndex]
    /** The index of the link whose points hold aPointIndex (the last link past the end). */
    fun distAt(aPointIndex: Int) = links?.indexOfFirst { aPointIndex < it.width }?.takeIf { it >= 0 } ?: max(0, (links?.size ?: 1) - 1)
    fun distOfGuide(aGuide: GuideEntry) = pointDist(pointIndexOf(aGuide))
    fun entryDistance(aGuide: GuideEntry) = distOfGuide(aGuide)
    fun distFromStartOfGuide(aGuide: GuideEntry) = distOfGuide(aGuide)
    fun distanceTo(aGuide: GuideEntry) = distOfGuide(aGuide)
    fun distanceToGuide(aGuide: GuideEntry) = distOfGuide(aGuide)
    /**
     * Throws when the route has not been parsed.
     */
    fun pointOf(aGuide: GuideEntry): IntPoint = polyline!!.polyline.points[pointIndexOf(aGuide)]
    fun positionOfGuide(aGuide: GuideEntry) = pointOf(aGuide)
    fun pointOfGuide(aGuide: GuideEntry) = pointOf(aGuide)

    /** Distance from the route start to the link's first point; distance() gives its last. */
    fun distOfLink(aLink: RouteLink) = pointDist(aLink.cost)
    /**
     * Gives the same value as distOfLink: the distance of the link's first point.
     */
    fun endDistance(aLink: RouteLink) = pointDist(aLink.cost)
    fun distance(aLink: RouteLink) = pointDist(aLink.width)
    /**
     * 0 for an index with no link.
     */
    fun distanceAt(aLinkIndex: Int) = links?.getOrNull(aLinkIndex)?.let { pointDist(it.cost) } ?: 0
    fun distFromStartOfLink(aLinkIndex: Int) = distanceAt(aLinkIndex)
    fun startPoint(aLink: RouteLink): IntPoint = polyline!!.polyline.points[aLink.cost]
    fun endPoint(aLink: RouteLink): IntPoint = polyline!!.polyline.points[aLink.width]
    fun pointOfLink(aLink: RouteLink) = startPoint(aLink)

    /** The link that holds aDist, or null past the route's end. */
    fun findRouteLink(aDist: Int) = links?.firstOrNull { aDist >= pointDist(it.cost) && aDist < pointDist(it.width) }
    /** The guide whose section holds aDist. */
    fun findLocation(aDist: Int) = guides?.lastOrNull { distOfGuide(it) <= aDist }
    /**
     * The first guide at or past aDist; past every guide it falls back to the last guide.
     */
    fun guideAtDist(aDist: Int) = guides?.firstOrNull { distOfGuide(it) >= aDist } ?: guides?.lastOrNull()

    /** Merges a traffic update (int count, then int link index, byte status, short speed each) into this route. */
    fun mergeRouteLink(aData: ByteArray): KNRoute? {
        val br = BigEndianReader(aData)
        val list = links ?: return null
        repeat(br.readInt()) {
            val idx = br.readInt()
            val link = list.getOrNull(idx)
            val status = br.readByte()
            val speed = br.readShort()
            link?.status = status
            link?.speed = speed
            // Uses the same formula as parsing, so the link's new speed changes every time query
            // after this call.
            if (link != null) linkTimes[idx] = if (speed > 0) link.linkLength.toInt() * 36 / (speed * 10) else 0
        }
        return this
    }

    fun moveToSegment(aSegmentIndex: Int) {
        segmentIdx = aSegmentIndex
    }

    /**
     * Both ends are inclusive and the box starts at aFrom's point; if aFrom is greater than aTo
     * the box is just that point. Throws before parsing or for an index out of range.
     */
    fun mbrOfRange(aFrom: Int, aTo: Int): MBR {
        val pts = polyline!!.polyline.points
        val mbr = MBR(pts[aFrom].x, pts[aFrom].y, pts[aFrom].x, pts[aFrom].y)
        for (i in aFrom..aTo) {
            mbr.min.x = min(mbr.min.x, pts[i].x); mbr.min.y = min(mbr.min.y, pts[i].y)
            mbr.max.x = max(mbr.max.x, pts[i].x); mbr.max.y = max(mbr.max.y, pts[i].y)
        }
        return mbr
    }

    /** Seconds from the route start to aDist on link aLinkIndex, by each link's speed. */
    private fun timeAt(aLinkIndex: Int, aDist: Int): Int {
        val link = links?.getOrNull(aLinkIndex) ?: return 0
        val len = max(1, pointDist(link.width) - pointDist(link.cost))
        return linkTimes.take(aLinkIndex).sum() + linkTimes[aLinkIndex] * (aDist - pointDist(link.cost)).coerceIn(0, len) / len
    }

    /**
     * Negative when the starting point lies after the end point.
     */
    fun timeBetween(aFromLink: Int, aFromDist: Int, aToLink: Int, aToDist: Int) = timeAt(aToLink, aToDist) - timeAt(aFromLink, aFromDist)
    fun remainTime(aLinkIndex: Int, aPassedDist: Int, aLastLinkIndex: Int, aTotalDist: Int) = timeBetween(aLinkIndex, aPassedDist, aLastLinkIndex, aTotalDist)
    /**
     * Measures to totalDist on the last link, which the clamp in timeAt turns into that link's
     * full time.
     */
    fun remainTimeFromLocation(aLocation: KNLocation) = timeBetween(aLocation.linkIdx, aLocation.distFromS, (links?.size ?: 1) - 1, totalDist)
    fun remainDistFromLocation(aLocation: KNLocation) = totalDist - aLocation.distFromS

    /** Fares of the links that start between the two distances. */
    fun costBetween(aFromDist: Int, aToDist: Int) = links?.filter { pointDist(it.cost) in aFromDist until aToDist }?.sumOf { linkFares[it.index] } ?: 0
    /**
     * totalDist + 1 makes the range include a link that starts exactly at totalDist.
     */
    fun remainCostFromLocation(aLocation: KNLocation) = costBetween(aLocation.distFromS, totalDist + 1)
}
