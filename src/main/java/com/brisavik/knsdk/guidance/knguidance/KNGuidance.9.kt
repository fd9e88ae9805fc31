package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNLocationType
import com.brisavik.knsdk.KNRoadType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.checkStraightnessWithRGCode
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.knnetworklinkmanager.objects.KNNLSafeyStatus
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData
import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyType
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_Camera
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_Section
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.safetyWithNetworkLinkSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.safetyWithRouteSafety
import com.brisavik.knsdk.link.SafetyVoiceTracker
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.safety.SectionCameraObserver
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlin.concurrent.withLock

open class KNGuidance : KNCitsDataListener {

    lateinit var application : Application

    /** 현재 안전운전 항목에서 찾지 못한 링크 키 목록. */
    lateinit var pendingEvents: ArrayList<String>
    var citsDataList: List<KNCitsData>? = null
    var safetyGuideDelegate: KNGuidance_SafetyGuideDelegate? = null
    /** 현재 안내 중인 안전운전 정보. */
    var safetyGuide: KNGuide_Safety? = null
    var safeties: List<KNSafety>? = null      //네트워크 링크 안전운전 데이터
    var excludedSafeties: Set<Number>? = null      //표시 예외할 안전운전 코드

    /** 현재 구간단속 정보. */
    var safetySection: KNSafety_Section? = null

    /** 가이드를 수행하는 데 필요한 정보를 갖고 있는 GPS 데이터 레퍼런스. */
    var gpsData: KNGPSData? = null

    /** 가이드를 수행하는 데 필요한 정보를 갖고 있는 경로 레퍼런스. */
    var route: KNRoute? = null

    /** 가이드를 수행하는 데 필요한 정보를 갖고 있는 맵 매칭 결과 레퍼런스. */
    var guidanceStatus: DualRouteMatcher? = null
    var driveProgress: MatchingResult? = null
    var networkLinkItems : ArrayList<SafetyVoiceTracker>? = null
    var linkKeyMap : Map<String, String>? = null

    var voiceGuideDelegate: KNGuidance_VoiceGuideDelegate? = null

    var curLink: RouteLink? = null
    var routeGuideDelegate: KNGuidance_RouteGuideDelegate? = null

    /** 단속 제한 속도 초과 여부 판단. */
    lateinit var judgeOverSpeedViolation: (( code: KNSafetyCode, speedLimit: Int?, userSpeed:Int? ) -> Boolean)

    /** 과속 경고 여부 판단. */
    lateinit var judgeOverSpeedAlert: (( code: KNSafetyCode, speedLimit: Int?, userSpeed:Int?, remainDist: Int, is_highway: Boolean) -> Boolean)


    /** 구간단속 정보 관리. */
    var cacheWrapper: SectionCameraObserver? = null



    /**
     * Rebuilds the list of safety items to guide from the current position and reports whether an
     * over-speed alert applies. Route mode is used when guidanceStatus is set; otherwise
     * network-link mode is used. The method does nothing, and completion is never called, while
     * safetyGuideDelegate is null.
     */
    fun updateSafeties(guideChanged: Boolean, completion: ((isViolation: Boolean)->Unit)) {
        if (this.safetyGuideDelegate != null) {

            var safetyGuideChanged: Boolean = guideChanged

            val collectedSafeties = ArrayList<KNSafety>()
            var safetiesOnGuide: List<KNSafety>?
            val guidanceStatus = this.guidanceStatus
            var isViolation = false

            if (guidanceStatus != null) {
                val route = this.route
                if (route != null) {
                    val route_safety = route.routeSafeties
                    if(route_safety != null) {
                        cacheWrapper?.updateWithRoute(driveProgress, route)

                        for (i in route_safety.indices) {
                            val safety_thru_point = route_safety[i]
                            val safety_after_point = route_safety[i].afterSection

                            if(this.excludedSafeties != null && excludedSafeties!!.contains(safety_thru_point.type)) {
                                continue
                            }

                            // Only entries whose window (section.linkId, afterSection.linkLength]
                            // contains electDistFromS are considered. The remaining distance
                            // passed on is linkLength minus electDistFromS; for example, 1500 -
                            // 1200 = 300.
                            if(driveProgress!!.electDistFromS > safety_thru_point.section.linkId && driveProgress!!.electDistFromS <= safety_after_point.linkLength) {


                                // The link is looked up by the entry's dist, and a roadType below
                                // 2 counts as straight.
                                val tLink = this.route!!.links!![safety_thru_point.dist]
                                val straightness:Boolean = tLink.roadType < 2
                                val plays_guide = shouldPlayGuide(safety_thru_point.type,safety_after_point.linkLength - driveProgress!!.electDistFromS, straightness)

                                if(plays_guide) {
                                    var skt_safety: KNSafety? = safetyWithRouteSafety(safety_thru_point,this.route!!,  driveProgress!!.electDistFromS)
                                    if(skt_safety != null) {
                                        if(safety_thru_point.type.toInt() == 96) {
                                            //같은 위치의 구간이면 이전 구간 정보를 유지
                                            if(this.safetySection != null) {
                                                // If the code, x and y match the stored section, the
                                                // stored section is wrapped again with the new
                                                // location and id. This keeps it from being
                                                // replaced. The stored coordinates are truncated to
                                                // Int before the comparison.
                                                if(this.safetySection!!.code.value == safety_thru_point.type.toInt()
                                                    && this.safetySection!!.location.pos.x.toInt() == safety_thru_point.pos.x
                                                    && this.safetySection!!.location.pos.y.toInt() == safety_thru_point.pos.y)
                                                    skt_safety = KNSafety_Section(skt_safety.location,this.safetySection!!, skt_safety.safetyId)
                                                else
                                                    this.safetySection = skt_safety as KNSafety_Section
                                            }
                                            else {
                                                this.safetySection = skt_safety as KNSafety_Section
                                            }
                                        }

                                        // Codes 96 and 696 are dropped when cacheWrapper is null.
                                        // Otherwise they are kept only while the link at
                                        // electSectionIndex is a camera link and a pendingSection
                                        // exists.
                                        if(safety_thru_point.type.toInt() == 96 || safety_thru_point.type.toInt() == 696) {
                                            if(this.cacheWrapper != null) {
                                                val pRoute = this.route!!
                                                val current_trip: RouteLink? = pRoute.links?.get(driveProgress!!.electSectionIndex)
                                                // 현재 링크가 구간단속 카메라 링크이고 진행 중인 구간이 있을 때만 추가
                                                if(this.cacheWrapper!!.getCameraLinkIds().contains(current_trip?.linkId)
                                                    && this.cacheWrapper!!.pendingSection != null) {
                                                    collectedSafeties.add(skt_safety)
                                                }
                                            }

                                        }
                                        else {
                                            collectedSafeties.add(skt_safety)
                                        }
                                    }
                                }
                            }
                            // 아직 도달하지 않은 안전운전 정보부터는 확인하지 않음
                            else
                                if(driveProgress!!.electDistFromS <= safety_thru_point.section.linkId)
                                    break
                        }
                    }
                }
            }
            else {      // networklink safety
                val list = ArrayList<SafetyVoiceTracker>()
                val nlinkManager = KNSDK.sharedNetworkLinkManager()
                if (nlinkManager?.result != null) {
                    val tRet = nlinkManager.result!!
                    nlinkManager.applyMatchingResult(tRet)

                    val mach_root = nlinkManager.matchState
                    // Only the read of guides is done under the lock. The list is copied with
                    // toMutableList before it is modified.
                    val guides = mach_root.lock.withLock {
                        mach_root.guides
                    }

                    // construct renew_list
                    val groups = mutableListOf<SafetyVoiceTracker>()
                    val irange = mach_root.window
                    val head = mach_root.startNode
                    if (head?.groups != null) {
                        for (item in head.groups!!) {
                            groups.add(item)
                        }
                    }

                    for (n in irange) {
                        if (n.groups != null && n.groups!!.size > 0)
                            groups.addAll(n.groups!!)
                    }
                    val renew_list = groups.toList()                        // elements in mach_root
                    val current_list = guides.toMutableList()               // cache before renewal in mach_root

                    val linkIds : ArrayList<Int> = arrayListOf()
                    for (item in current_list) {
                        linkIds.add(item.safetyData.linkId)
                    }

                    for (item in renew_list) {
                        if (setOf<Int>(81,82,86,89,92,93,100,102,103,105,106).contains(item.safetyData.code)) {
                            // A renewed entry is added only if its code is in the set, its offset
                            // is in [-100, 0) and its linkId is not already cached. For example,
                            // -100 is kept and 0 is dropped. Added entries go to the front.
                            if (item.section.offset >= -100 && item.section.offset < 0) {
                                if (!linkIds.contains(item.safetyData.linkId)) {
                                    current_list.add(0, item)
                                }
                            }
                        }
                    }

                    if(this.excludedSafeties == null || this.excludedSafeties!!.isEmpty()) {
                        list.addAll(current_list)
                    } else {

                        //표시 제외 데이터 제거
                        val list_tt = arrayListOf<SafetyVoiceTracker>()
                        for (item in current_list) {
                            // Set membership uses equals on boxed numbers, and a Short never
                            // equals an Int. The code is converted to Short so it can match the
                            // entries.
                            if(this.excludedSafeties!!.contains(item.safetyData.code.toShort())) {
                                // 표시 제외
                            }
                            else {
                                list_tt.add(item)
                            }
                        }

                        list.addAll(list_tt)
                    }

                    val cacheWrapper = this.cacheWrapper
                    // buildSegment gets the list after exclusions, so excluded items never feed
                    // the segment.
                    val sect_update = cacheWrapper?.buildSegment(list)
                    var tts_section_start_segment_added = false

                    // This first pass only feeds the change check on this.safeties. The pass below
                    // builds the guide list, and it calls updateStatus(false) on each item a
                    // second time.
                    val original_safeties = mutableListOf<KNSafety?>()
                    for (item in list)
                    {
                        val straightness = item.roadType < 2
                        if(item.updateStatus(false)) {
                            val plays_guide = shouldPlayGuide(item.safetyData.code.toShort(), item.section.offset, straightness)
                            if (plays_guide) {
                                if (item.safeyStatus == KNNLSafeyStatus.KNNLSafeyStatus_Catched) {
                                    val trans_safety: KNSafety? = safetyWithNetworkLinkSafety(item)
                                    trans_safety?.isOnStraightWay = item.active
                                    original_safeties.add(trans_safety)
                                }
                            }
                        }
                    }

                    // 이전 safety와 현재 safety가 안 맞는 경우 safety 정보 갱신
                    // 갯수나 안전들의 동일 여부 판정으로 갱신 결정
                    val safetyevents = this.safeties
                    // The safeties count as changed when there was no previous list or the sizes
                    // differ. With equal non-empty sizes, they count as changed if any new item
                    // has no isSameToSafety match. For example, old 3 and new 3 with one different
                    // item is a change.
                    val sameCount = safetyevents != null && original_safeties.size == safetyevents.size
                    var safetiesChanged = !sameCount
                    if (sameCount) {
                        if (original_safeties.isNotEmpty()) {
                            val anyNewOne = original_safeties.any { newOne ->
                                (this.safeties?.indexOfFirst { oldOne -> oldOne.isSameToSafety(newOne) } ?: -1) == -1
                            }
                            if (anyNewOne) {
                                safetiesChanged = true
                            }
                        } else {
                            if (this.safeties != null && this.safeties!!.isNotEmpty()) {
                                safetiesChanged = true
                            }
                        }
                    }

                    if (safetiesChanged) {
                        // Null results from the conversion are dropped, and an empty result is
                        // stored as null rather than as an empty list.
                        val new_safety: List<KNSafety>? = if (original_safeties.isNotEmpty())
                            original_safeties.filterNotNull().toList() else null
                        this.safeties = new_safety
                        // The listener runs later on the main thread, after this method has
                        // returned.
                        Handler(Looper.getMainLooper()).post {
                            notifySafetiesUpdated(this)
                        }
                    }

                    for (item in list) {
                        val straightness = item.roadType < 2
                        if(item.updateStatus(false)) {
                            val plays_guide = shouldPlayGuide(item.safetyData.code.toShort(), item.section.offset, straightness)

                            if (plays_guide) {
                                if (item.safeyStatus == KNNLSafeyStatus.KNNLSafeyStatus_Catched) {
                                    val trans_safety: KNSafety? = safetyWithNetworkLinkSafety(item)
                                    trans_safety?.isOnStraightWay = item.active

                                    trans_safety?.let {
                                        if(sect_update != null) {
                                            if(it.code.value == 93) {
                                                // The segment goes just before the first code-93
                                                // item, and only once. Later code-93 items are
                                                // appended as usual.
                                                if(tts_section_start_segment_added == false) {
                                                    //segment 정보를 먼저 추가
                                                    collectedSafeties.add(sect_update)
                                                    collectedSafeties.add(it)

                                                    tts_section_start_segment_added = true
                                                }
                                                else {
                                                    collectedSafeties.add(it)
                                                }
                                            }
                                            else {
                                                collectedSafeties.add(it)
                                            }
                                        }
                                        else {
                                            //segment 없음
                                            collectedSafeties.add(it)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // If no code-93 item placed the segment, it is appended at the end. This also
                    // covers the case where nothing else was collected.
                    if((collectedSafeties.size == 0 || tts_section_start_segment_added == false)
                        && sect_update != null) {
                        //segment 만 추가
                        collectedSafeties.add(sect_update)
                    }

                    val el_guide = ArrayList<SafetyVoiceTracker>(list)

                    // A key counts as found when it equals a linkId formatted with "%d" from the
                    // current items or from endNode groups. Unfound keys are appended to
                    // pendingEvents on every call without deduplication. pendingEvents must be
                    // initialized before this runs.
                    linkKeyMap?.let { it->
                        val _tt_map = HashMap<String, String>(it)
                        if(_tt_map.keys.isNotEmpty()) {
                            for (item in _tt_map.keys) {
                                var found_skip: Boolean = false
                                for (item_2 in el_guide) {
                                    val str_format = String.format("%d", item_2.safetyData.linkId)
                                    if (item == str_format) {
                                        found_skip = true
                                    }
                                }

                                val like_endNode = nlinkManager.matchState.endNode
                                if (like_endNode != null && like_endNode.groups != null) {
                                    val irange = like_endNode.groups
                                    for (item_2 in irange!!) {
                                        val str_format = String.format("%d", item_2.safetyData.linkId)

                                        if (item == str_format) {
                                            found_skip = true
                                        }
                                    }
                                }

                                if (!found_skip) {
                                    // 현재 안전운전 항목에서 찾지 못한 키
                                    pendingEvents.add ( item )
                                }
                            }
                        }
                    }

                    // The same list instance is reused and refilled with this call's items.
                    if(this.networkLinkItems == null) {
                        this.networkLinkItems = ArrayList<SafetyVoiceTracker>()
                    }
                    else {
                        this.networkLinkItems!!.clear()
                    }
                    this.networkLinkItems!!.addAll(el_guide)
                }
            }

            if (collectedSafeties.size > 0) {
                val size = collectedSafeties.size
                var hasNewSafety = false
                // An item already on guide is swapped in at the same index in place of the new
                // one. This way an unchanged set keeps the existing objects.
                for (i in 0 until size) {
                    val aSafety: KNSafety = collectedSafeties[i]

                    var already_guided: KNSafety? = null
                    val guidedSafeties = this.safetyGuide?.safetiesOnGuide
                    if (this.safetyGuide != null && guidedSafeties != null) {
                        for (it in guidedSafeties) {
                            if (aSafety.isSameToSafety(it)) {
                                already_guided = it
                                break
                            }
                        }
                    }

                    if (already_guided != null) {
                        collectedSafeties.remove(aSafety)
                        collectedSafeties.add(i, already_guided)
                    }
                    else
                        hasNewSafety = true
                }

                // When every item was already guided and the count matches, the current guide list
                // stays. safetyGuide is then recreated only if guideChanged was passed in.
                if(!hasNewSafety) {
                    val guidedSafeties = this.safetyGuide?.safetiesOnGuide
                    if (this.safetyGuide != null
                        && guidedSafeties != null
                        && collectedSafeties.size == guidedSafeties.size) {
                        safetiesOnGuide = this.safetyGuide?.safetiesOnGuide
                    }
                    else {
                        safetiesOnGuide = collectedSafeties.toList()
                        safetyGuideChanged = true
                    }
                }
                else {
                    safetiesOnGuide = collectedSafeties.toList()
                    safetyGuideChanged = true
                }
            }
            else {
                // An empty result clears the section and counts as a change only when a guide list
                // existed before.
                if (this.safetyGuide?.safetiesOnGuide != null) {
                    this.safetySection = null
                    safetiesOnGuide = null
                    safetyGuideChanged = true
                }
                else {
                    safetiesOnGuide = null
                }
            }

            if (safetyGuideChanged) {
                this.safetyGuide = KNGuide_Safety(safetiesOnGuide)
            }

            val guideSafeties = this.safetyGuide?.safetiesOnGuide
            if(this.safetyGuide != null && guideSafeties != null) {

                if (this.guidanceStatus != null) {

                    var speedCameraObj: KNSafety_Camera? = null
                    val routeDrivePos = driveProgress!!.electRouteDist

                    val s = this.route!!.guideEntries!!
                    val arr_count = s.size
                    // Int.MAX_VALUE means no non-straight guide entry lies ahead, so every camera
                    // passes the distance check below. For example, with the entry at 800 and
                    // electDistFromS at 500, the result is 300. A camera at 600 (100 ahead) then
                    // qualifies, but one at 900 does not.
                    var remain_dist_for_ungai = Int.MAX_VALUE
                    // 직진이 아닌 다음 안내 지점까지의 남은 거리
                    for ( i in routeDrivePos until arr_count) {
                        val value = s[i]
                        if(!value.code.checkStraightnessWithRGCode()) {
                            val valuegg = route!!.indexOf ( value )
                            val driveProgressgg = driveProgress!!.electDistFromS
                            // The distance is the route.indexOf value minus electDistFromS, taken
                            // from the first non-straight entry at or after electRouteDist.
                            remain_dist_for_ungai = valuegg - driveProgressgg
                            break;
                        }
                    }

                    for (item in guideSafeties ) {
                        if(item.safetyType() == KNSafetyType.KNSafetyType_Camera) {
                            val _item: KNSafety_Camera = item as KNSafety_Camera

                            val value = item.code.value
                            if(value == 81 || value == 82 || value == 86 || value == 89 || value == 100
                                || value == 92 || value == 93 || value == 102 || value == 103 || value == 105
                                || value == 106 || value == 692 || value == 693 || value == 705 || value == 706) {
                                _item.onViolation = judgeOverSpeedViolation.invoke(_item.code, _item.speedLimit, this.driveProgress!!.gpsMatched.speed )

                                // Only the first listed camera in guide order can raise the alert.
                                // Later cameras still get onViolation set.
                                if(speedCameraObj == null) {
                                    speedCameraObj = _item

                                    // Once isViolation is true it is never reset. The first
                                    // alerting item wins.
                                    if(isViolation == false) {
                                        if(remain_dist_for_ungai > item.location.distFromS - driveProgress!!.electDistFromS) {
                                            if (_item.onViolation) {
                                                isViolation = judgeOverSpeedAlert.invoke(_item.code, _item.speedLimit, this.driveProgress!!.gpsMatched.speed,
                                                (item.location.distFromS - driveProgress!!.electDistFromS),(item.location.roadType == KNRoadType.KNRoadType_Highway))
                                            }
                                        }
                                    }
                                }
                            }
                        } else if(item.safetyType() == KNSafetyType.KNSafetyType_Section) {

                            val _itemSection: KNSafety_Section = item as KNSafety_Section

                            // Section progress is refreshed before onViolation is judged, so the
                            // average speed used is current. The refresh is skipped when
                            // cacheWrapper is null.
                            val ret_dist = cacheWrapper?.computeLocationUpdate(true,route,this.curLink,this.driveProgress)
                            ret_dist?.let {
                                _itemSection.setSectionInfoWithPassedDist(ret_dist.passedDist,ret_dist.totalDist,ret_dist.inTime)
                            }

                            _itemSection.onViolation = judgeOverSpeedViolation.invoke(_itemSection.code, _itemSection.speedLimit, _itemSection.sectionAvrSpeed )

                            if(isViolation == false) {
                                if (_itemSection.onViolation) {
                                    isViolation = judgeOverSpeedAlert.invoke(_itemSection.code, _itemSection.speedLimit,
                                    _itemSection.sectionAvrSpeed, _itemSection.remainDist,(item.location.roadType == KNRoadType.KNRoadType_Highway))
                                }
                            }
                        }
                    }
                }
                else {
                    var speedCameraObj: KNSafety_Camera? = null

                    for (item_8 in guideSafeties ) {
                        // In network-link mode, only items flagged as on a straight way are
                        // judged. The flag comes from the tracker's active state.
                        if(item_8.isOnStraightWay) {
                            if(item_8.safetyType() == KNSafetyType.KNSafetyType_Camera) {
                                val _item: KNSafety_Camera = item_8 as KNSafety_Camera
                                // Cameras are judged only while the network link manager has a
                                // result to supply the matched speed.
                                val nLinkResult = KNSDK.networkLinkManager?.result
                                val value = item_8.code.value
                                if((value == 81 || value == 82 || value == 86 || value == 89 || value == 100
                                        || value == 92 || value == 93 || value == 102 || value == 103 || value == 105
                                        || value == 106 || value == 692 || value == 693 || value == 705 || value == 706)
                                    && nLinkResult != null) {
                                    _item.onViolation = judgeOverSpeedViolation.invoke(_item.code, _item.speedLimit, nLinkResult.gpsMatched.speed )

                                    if(speedCameraObj == null) {
                                        speedCameraObj = _item

                                        if (isViolation == false) {
                                            if (_item.onViolation) {
                                                // For a virtual-route location, distFromS is used as
                                                // the remaining distance. For a raw location, the
                                                // raw GPS speed is used with distance 0 and
                                                // non-highway, so gpsData must be set. Other
                                                // location types raise no alert.
                                                if (_item.location.locationType == KNLocationType.KNLocationType_VirtualRoute) {
                                                    isViolation = judgeOverSpeedAlert.invoke(_item.code, _item.speedLimit, nLinkResult.gpsMatched.speed
                                                        ,(item_8.location.distFromS),(item_8.location.roadType == KNRoadType.KNRoadType_Highway))
                                                }
                                                else if(_item.location.locationType == KNLocationType.KNLocationType_Raw) {
                                                    if(_item.onViolation) {
                                                        isViolation = judgeOverSpeedAlert.invoke(_item.code, _item.speedLimit, gpsData!!.speed
                                                        ,(0),(false))
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if(item_8.safetyType() == KNSafetyType.KNSafetyType_Section) {
                                val _itemSection: KNSafety_Section = item_8 as KNSafety_Section

                                _itemSection.onViolation = judgeOverSpeedViolation.invoke(_itemSection.code, _itemSection.speedLimit, _itemSection.sectionAvrSpeed )

                                if(isViolation == false) {
                                    if (_itemSection.onViolation) {
                                        isViolation = judgeOverSpeedAlert.invoke(_itemSection.code, _itemSection.speedLimit,
                                        _itemSection.sectionAvrSpeed, _itemSection.remainDist,(item_8.location.roadType == KNRoadType.KNRoadType_Highway))
                                    }
                                }
                            }
                        }
                    }
                }

                // update passed state
                if (this.guidanceStatus != null) {
                    for (item_9 in guideSafeties ) {
                        item_9.checkPassedWithDistFromS(this.driveProgress!!.electDistFromS)
                    }
                }
            }



            if (safetyGuideChanged) {
                // The guide is captured now, so the posted notification reports this guide even if
                // the field changes before it runs. It is non-null because it was just assigned
                // when safetyGuideChanged is true.
                val safetyGuide = this.safetyGuide!!
                Handler(Looper.getMainLooper()).post {
                    notifySafetyGuideUpdated(this, safetyGuide)
                }
            }

            // Completion runs on the calling thread, before any posted notification.
            completion?.let { it->
                it.invoke(isViolation)
            }
        }
    }

}
