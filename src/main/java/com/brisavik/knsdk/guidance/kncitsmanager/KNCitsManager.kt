/*
 * Tracks traffic-signal, accident and emergency data along the current route and reports each
 * item's display-state changes to a KNCitsDataListener. Accident and emergency records arrive as
 * binary messages through connection(), which merges them by eventId into lists. setRoute asks for
 * route-related CITS data and passes the response to CitsRouteMatchAction on the guidance actor.
 * update() takes each map-matching result, compares the vehicle's distance from the route start
 * with each item's position, and moves items through OnSight, Passed, OutOfSight and Expired. The
 * three lists are shared between these paths and are only changed while holding this manager's
 * monitor, and messages reach connection() only after startWithListener has subscribed.
 */
package com.brisavik.knsdk.guidance.kncitsmanager

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.checkStraightnessWithRGCode
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.common.knconnection.KNConnection
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.connection.ConnectionListener
import com.brisavik.knsdk.connection.RequestRecord
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.GuidanceActorLauncher
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataState.KNCitsDataState_Expired
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataState.KNCitsDataState_Init
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataState.KNCitsDataState_OnSight
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataState.KNCitsDataState_OutOfSight
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataState.KNCitsDataState_Passed
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_Accident
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_Emergency
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_TrafSignal
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlin.math.max
import kotlin.math.min

/**
 * CITS를 핸들링한다. client가 관심 있어할만한 부분은
 * KNCitsDataState를 이용해 처리한다.
 */
class KNCitsManager: ConnectionListener {
    /**
     * Route whose links, polyline and guides give every distance and link index used in update; it
     * is replaced only through setRoute, which also drops the signal list.
     */
    internal var route: KNRoute? = null
    /**
     * update reads signals from the head of this list and treats the first entry as the next one
     * to handle, so entries are expected in route order.
     */
    internal var trafficSignals: MutableList<KNCitsData_TrafSignal>? = null
    /**
     * Created on the first accident message that has links, and searched linearly by eventId when
     * a message arrives.
     */
    private var accidents: ArrayList<KNCitsData_Accident>? = null
    /**
     * Entries are added by connection(), and removed by update or by an entry's own expiry
     * callback.
     */
    private var emergencies: ArrayList<KNCitsData_Emergency>? = null

    /**
     * Set by startWithListener and cleared by stop. When it is null, most transitions to Passed or
     * Expired are skipped and the item is simply removed.
     */
    var listener: KNCitsDataListener? = null

    /**
     * Dispatches on the message type and ignores empty payloads and any type other than the two it
     * subscribes to. Accident and emergency fields must be read in exactly the order shown,
     * because BigEndianReader consumes the payload in sequence.
     */
    override fun connection(aConnection: KNConnection, aType: String, aVersion: Int, aData: ByteArray) {
        if (aData.count() == 0)
            return

        val reader = BigEndianReader(aData)

        if (aType == "res_accident_v2") {
            // 사고.
            val eventId: Long = reader.readLong()
            // Most strings carry an Int length prefix. The three time strings below use a
            // single-byte prefix instead.
            val title: String = reader.readString(reader.readInt())
            val text: String = reader.readString(reader.readInt())
            val roadName: String = reader.readString(reader.readInt())
            val pos = IntPoint(reader.readInt(), reader.readInt())
            // This Int is read only to keep the reader aligned and its value is discarded.
            reader.readInt()
            val startTime: String = reader.readString(reader.readByte().toInt())
            val endTime: String = reader.readString(reader.readByte().toInt())
            val updateTime: String = reader.readString(reader.readByte().toInt())
            val voiceMan: String = reader.readString(reader.readInt())
            val voiceWoman: String = reader.readString(reader.readInt())
            val links = arrayListOf<Pair<IntPoint, Int>>()

            // Only one Long link id is read, however large the count is, and any remaining link
            // bytes are left unread.
            val linkCount: Int = reader.readInt()
            if (linkCount > 0) {
                val linkSlice: Long = reader.readLong()
                // Holds the same lock as update and setRoute, so the list cannot change while
                // update is iterating over it.
                synchronized(this) {
                    // 이미 표출한 사고..
                    var accident: KNCitsData_Accident? = null

                    // If the list does not exist yet it is created here, and the search result
                    // stays null, so a new entry is added below.
                    accidents?.let {
                        for (v in it) {
                            if (v.eventId == eventId) {
                                accident = v
                                break
                            }
                        }
                    } ?: kotlin.run {
                        accidents = arrayListOf()
                    }

                    // A repeated eventId updates the existing object in place, so its current
                    // display state survives the refresh.
                    if (accident == null) {
                        accident = KNCitsData_Accident(eventId)
                        accidents?.add(accident!!)
                    }

                    accident?.title = title
                    accident?.text = text
                    accident?.roadName = roadName
                    accident?.startTime = startTime
                    accident?.endTime = endTime
                    accident?.updateTime = updateTime
                    accident?.voiceMan = voiceMan
                    accident?.voiceWoman = voiceWoman
                    // update looks for this link id among the route's links to place the accident
                    // on the route.
                    accident?.linkId = linkSlice
                    accident?.posOrigin = pos
                }
            } else {
                // Fields were already consumed, but a record with no links is logged and dropped.
                KNLog("====> res_accident 오류!")
            }

        } else if (aType == "res_emergency") {
             // 긴급상황.
            val eventId: Long = reader.readLong()
            val title: String = reader.readString(reader.readInt())
            val text: String = reader.readString(reader.readInt())
            val roadName: String = reader.readString(reader.readInt())
            val pos = IntPoint(reader.readInt(), reader.readInt())
            reader.readInt()
            val updateTime: String = reader.readString(reader.readByte().toInt())
            val voiceMan: String = reader.readString(reader.readInt())
            val voiceWoman: String = reader.readString(reader.readInt())
            // Both a positive link count and a positive expiry interval are required. Otherwise
            // the record is logged and ignored.
            val expireTimeInterval: Long = reader.readLong()
            val linkCount: Int = reader.readInt()
            if (linkCount > 0 && expireTimeInterval > 0L) {
                val linkSlice: Long = reader.readLong()

                // Same lookup-or-create rule as for accidents, keyed by eventId.
                synchronized(this) {
                    var emergency: KNCitsData_Emergency? = null

                    emergencies?.let {
                        for (v in it) {
                            if (v.eventId == eventId) {
                                emergency = v
                                break
                            }
                        }
                    } ?: kotlin.run {
                        emergencies = arrayListOf()
                    }

                    if (emergency == null) {
                        emergency = KNCitsData_Emergency(eventId)
                        // A new emergency is appended. An existing one keeps its state but
                        // receives a new expiry interval below on every message.
                        emergencies!!.add(emergency!!)
                    }

                    emergency?.title = title
                    emergency?.text = text
                    emergency?.roadName = roadName
                    emergency?.updateTime = updateTime
                    emergency?.voiceMan = voiceMan
                    emergency?.voiceWoman = voiceWoman
                    emergency?.linkId = linkSlice
                    emergency?.posOrigin = pos
                    // 만료되면 표출 중인 긴급상황을 해제하고 목록에서 제거한다.
                    emergency?.setExpireTimeInterval(expireTimeInterval) { aEmergency ->
                        if (listener != null && aEmergency.state == KNCitsDataState_OnSight) {
                            aEmergency.state = KNCitsDataState_Expired
                            listener?.citsDataUpdated(this@KNCitsManager, aEmergency)
                        }
                        // The entry is removed even when no listener is set. Only an OnSight entry
                        // is reported as Expired first.
                        emergencies!!.remove(aEmergency)
                    }
                }
            } else {
                KNLog("====> res_emergency 오류!")
            }
        }
    }

    /**
     * KNCitsDataListener를 이용한다.
     */
    fun startWithListener(aListener: KNCitsDataListener) {
        // The listener is stored before subscribing, so any message handled afterwards already
        // sees it.
        listener = aListener
        KNSDK.sharedConnection()?.addMsgListener(this, "res_accident_v2")
        KNSDK.sharedConnection()?.addMsgListener(this, "res_emergency")
    }

    /**
     * 등록된 리스너를 제거하고 데이터 처리를 멈춘다.
     */
    fun stop() {
        // Route and lists are kept. update can still run, but with no listener, items that would
        // become Passed are removed silently.
        KNSDK.sharedConnection()?.removeMsgListener(this, null)
        listener = null
    }

    /**
     * \param aMapMatching 맵매칭 결과
     */
    fun update(aMapMatching: RouteTracker) {
        // Does nothing unless a last segment exists and its gpsOrigin reports isOrigin as true.
        val seg = aMapMatching.lastSegment

        seg?.let { segment ->
            if ((segment.gpsOrigin?.isOrigin) != true) {
                return@let
            }

            // Signals, accidents and emergencies are all processed under this one lock.
            synchronized(this@KNCitsManager) {
                if (trafficSignals != null) {
                    // Walks from the head. Passed signals are reported as Expired and removed.
                    // Signals already behind the vehicle either become Passed (only if OnSight
                    // with a listener, which ends the walk) or are removed. The walk stops at the
                    // first signal still ahead. Example: vehicle at 1200, OnSight signal at 1000
                    // becomes Passed; on the next update it becomes Expired and is removed.
                    while (trafficSignals!!.count() > 0) {
                        val signal = trafficSignals!!.first()
                        if (signal.state == KNCitsDataState_Passed) {
                            if (listener != null) {
                                signal.state = KNCitsDataState_Expired
                                listener?.let {
                                    it.citsDataUpdated(this@KNCitsManager, signal)
                                }
                            }
                            trafficSignals?.remove(signal)
                            continue
                        }

                        // Guide and guide index at the vehicle's current distance, used by the
                        // request condition below.
                        val rgitem = route!!.guideAtDist(segment.electDistFromS)
                        val rgidx = route!!.indexOfGuide(rgitem!!)

                        if (segment.electDistFromS > signal.distFromS) {
                            if (listener != null && signal.state == KNCitsDataState_OnSight) {
                                signal.state = KNCitsDataState_Passed
                                listener?.let {
                                    it.citsDataUpdated(this@KNCitsManager, signal)
                                }
                                break
                            } else {
                                trafficSignals?.remove(signal)
                            }
                            continue
                        }

                        // Within 500 of the signal a data request may be sent. Example: signal at
                        // 2000, vehicle at 1600, and 1600 > 1500, so the request conditions are
                        // checked.
                        if (segment.electDistFromS > signal.distFromS - 500) {
                            // The request is made if checkStraightnessWithRGCode accepts the
                            // current guide code, if the guide index test passes, or if the
                            // category is "PED".
                            if (checkStraightnessWithRGCode(rgitem.code.toInt()) || rgidx >= signal.distFromS || signal.signalCategory == "PED") {
                                // Payload order: region id, intersection id, signal group, then
                                // category. The receiving side depends on this order.
                                val writer = BinaryWriter().apply {
                                    writeInt(signal.regionId)
                                    writeString(signal.intersectionId)
                                    writeInt(signal.signalGroup)
                                    writeByteString(signal.signalCategory)
                                }
                                val base64String = Base64Utils.encodeBase64String(writer.toByteArray()!!)

                                val request = RequestRecord(
                                    messageType = 2,
                                    reqType = "req_cits_spat_data",
                                    resType = "res_cits_spat_data",
                                    data = base64String
                                )

                                // A new request goes out on every update while the vehicle stays
                                // in the window. Successful replies are handled by
                                // CitsSpatUpdateAction on the guidance actor, and errors are
                                // ignored.
                                KNSDK.connection?.sendRequest(request) { error, packet ->
                                    if (error == null) {
                                        GuidanceActorLauncher.runWithGuidanceActor(CitsSpatUpdateAction(packet, this@KNCitsManager, signal))
                                    }
                                }
                            }
                        }
                        // At most one signal ahead is considered per update.
                        break
                    }
                }

                accidents?.let {
                    // Iterates by index from the end, so removing the current entry does not shift
                    // entries not yet visited.
                    for (i in it.indices.reversed()) {
                        val accident = accidents!![i]

                        if (accident.state != KNCitsDataState_Passed) {
                            // 현재 링크 조금 앞부터 경로 진행 방향으로 사고 링크를 찾는다.
                            var linkidx = max(segment.electRouteDist - 5, 0)
                            var target: RouteLink? = null
                            val linkCount = route!!.links!!.size
                            while (linkidx < linkCount) {
                                val link = route!!.links!![linkidx]
                                if (link.linkId == accident.linkId) {
                                    target = link
                                    break
                                }
                                linkidx++
                            }

                            // The accident position is projected onto the polyline within the
                            // found link's range. Its route distance is the cumulative distance at
                            // the nearest vertex plus the gap to the projected point. Example:
                            // 1200 + 35.6 gives 1235.
                            target?.let {
                                val routePoly = route!!.polyline
                                val nearPos = GeometryUtil.nearestPointInRange(accident.posOrigin, routePoly!!.polyline, it.cost, it.width)

                                accident.linkIdx = route!!.indexOfLink(it)
                                accident.polyIdx = nearPos.index
                                accident.distFromS = routePoly.polylineDist[nearPos.index] + GeometryUtil.distanceOfNumbers(routePoly.polyline.points[nearPos.index].x,routePoly.polyline.points[nearPos.index].y,nearPos.position.x,nearPos.position.y).toInt()
                                accident.pos = GeometryUtil.toIntPoint(nearPos.position)

                                // Once the vehicle is beyond the accident, an OnSight accident
                                // with a listener becomes Passed and is removed on a later update.
                                // Any other accident is dropped immediately.
                                if (segment.electDistFromS > accident.distFromS) {
                                    if (listener != null && accident.state == KNCitsDataState_OnSight) {
                                        accident.state = KNCitsDataState_Passed
                                        listener?.let {
                                            it.citsDataUpdated(this@KNCitsManager, accident)
                                        }
                                    } else {
                                        accidents?.remove(accident)
                                    }
                                } else if (segment.electDistFromS >= (accident.distFromS - if(it.roadType.toInt() == 0 || it.roadType.toInt() == 1) 1000 else 500)) {
                                    accident.state = KNCitsDataState_OnSight
                                    listener?.let {
                                        it.citsDataUpdated(this@KNCitsManager, accident)
                                    }
                                }

                            } ?: kotlin.run {
                                if (listener != null && accident.state == KNCitsDataState_OnSight) {
                                    accident.state = KNCitsDataState_Expired
                                    listener?.let {
                                        it.citsDataUpdated(this@KNCitsManager, accident)
                                    }
                                }
                                accidents?.remove(accident)
                            }
                        } else {
                            // A Passed accident is reported as Expired only when a listener
                            // exists, and is removed either way.
                            if (listener != null) {
                                accident.state = KNCitsDataState_Expired
                                listener?.let {
                                    it.citsDataUpdated(this@KNCitsManager, accident)
                                }
                            }
                            accidents?.remove(accident)
                        }
                    }
                }

                emergencies?.let {
                    for (i in it.indices.reversed()) {
                        val emergency = emergencies!![i]

                        // A Passed emergency is reported as Expired, then stopped and removed.
                        if (emergency.state == KNCitsDataState_Passed) {
                            if (listener != null) {
                                emergency.state = KNCitsDataState_Expired
                                listener?.let {
                                    it.citsDataUpdated(this@KNCitsManager, emergency)
                                }
                            }
                            emergency.stop()
                            emergencies?.remove(emergency)
                        } else if (emergency.state != KNCitsDataState_OutOfSight) {
                            // 현재 링크 조금 뒤부터 경로 역방향으로 긴급상황 링크를 찾는다.
                            var linkidx = min(segment.electRouteDist + 5, route!!.links!!.count() - 1)
                            var target: RouteLink? = null
                            while (linkidx > -1) {
                                val link = route!!.links!![linkidx]
                                if (link.linkId == emergency.linkId) {
                                    target = link
                                    break
                                }
                                linkidx--
                            }

                            target?.let {
                                val routePoly = route!!.polyline
                                val nearPos = GeometryUtil.nearestPointInRange(emergency.posOrigin, routePoly!!.polyline, it.cost, it.width)

                                emergency.linkIdx = route!!.indexOfLink(it)
                                emergency.polyIdx = nearPos.index
                                emergency.distFromS = routePoly.polylineDist[nearPos.index] + GeometryUtil.distanceOfNumbers(routePoly.polyline.points[nearPos.index].x,routePoly.polyline.points[nearPos.index].y,nearPos.position.x,nearPos.position.y).toInt()
                                emergency.pos = GeometryUtil.toIntPoint(nearPos.position)

                                // These comparisons mirror the accident ones. Below the
                                // emergency's distance, an OnSight emergency becomes Passed or the
                                // entry is removed. Up to 500 beyond it, the emergency is OnSight.
                                // More than 1000 beyond it, an OnSight emergency becomes
                                // OutOfSight. Example: emergency at 3000; vehicle at 3300 gives
                                // OnSight, 4200 gives OutOfSight, and 3700 changes nothing.
                                if (segment.electDistFromS < emergency.distFromS) {
                                    if (listener != null && emergency.state == KNCitsDataState_OnSight) {
                                        emergency.state = KNCitsDataState_Passed
                                        listener?.let {
                                            it.citsDataUpdated(this@KNCitsManager, emergency)
                                        }
                                    } else {
                                        emergency.stop()
                                        emergencies?.remove(emergency)
                                    }
                                } else if (segment.electDistFromS <= emergency.distFromS + 500) {
                                    emergency.state = KNCitsDataState_OnSight
                                    listener?.let {
                                        it.citsDataUpdated(this@KNCitsManager, emergency)
                                    }
                                } else if (emergency.state == KNCitsDataState_OnSight && segment.electDistFromS > emergency.distFromS + 1000) {
                                    emergency.state = KNCitsDataState_OutOfSight
                                    listener?.let {
                                        it.citsDataUpdated(this@KNCitsManager, emergency)
                                    }
                                }
                            } ?: kotlin.run {
                                // The link was not found at or behind the search start. An OnSight
                                // emergency is reported as Expired, then the entry is stopped and
                                // removed.
                                if (listener != null && emergency.state == KNCitsDataState_OnSight) {
                                    emergency.state = KNCitsDataState_Expired
                                    listener?.let {
                                        it.citsDataUpdated(this@KNCitsManager, emergency)
                                    }
                                }
                                emergency.stop()
                                emergencies?.remove(emergency)
                            }
                        } else {
                            // An OutOfSight emergency is reported as Expired but kept in the list.
                            // Resetting it to Init lets the next update place it again.
                            if (listener != null) {
                                emergency.state = KNCitsDataState_Expired
                                listener?.let {
                                    it.citsDataUpdated(this@KNCitsManager, emergency)
                                }
                            }
                            emergency.state = KNCitsDataState_Init
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when the new route differs from the current one. OnSight signals are expired, the
     * signal list is cleared, and data for the new route is requested.
     */
    fun setRoute(aRoute: KNRoute) {
        synchronized(this) {
            if (route != aRoute) {
                route = aRoute

                if (listener != null) {
                    trafficSignals?.let { traffs ->
                        for (signal in traffs) {
                            if (signal.state == KNCitsDataState_OnSight) {
                                signal.state = KNCitsDataState_Expired
                                listener!!.citsDataUpdated(this@KNCitsManager, signal)
                            }
                        }
                    }
                }

                // Cleared whether or not a listener exists, so the signals of the old route are
                // dropped.
                trafficSignals = null

                if (route != null) {
                    val request = RequestRecord(
                                    messageType = 2,
                                    reqType = "req_cits_map_data",
                                    resType = "res_cits_map_data",
                                    data = Base64Utils.encodeBase64String(
                            BinaryWriter().apply {
                                // The request payload holds only the route's drkey as a byte
                                // string.
                                writeByteString(route!!.drkey)
                            }.toByteArray()!!
                        )
                    )
                    // The route is captured at request time, so the reply is matched against the
                    // route it was asked for even if setRoute runs again first.
                    val requestedRoute = route
                    KNSDK.connection?.sendRequest(request) { error, packet ->
                        if (error == null) {
                            // Errors are ignored, so a failed request leaves trafficSignals null
                            // until another route is set.
                            GuidanceActorLauncher.runWithGuidanceActor(CitsRouteMatchAction(requestedRoute, this@KNCitsManager, packet))
                        }
                    }
                }
            }
        }
    }
}
