package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.routeguide.KNGuide_Route
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNBusLane
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNDirection
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_IC
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_JC
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_RA
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_SA
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_TG
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHipassInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNImageDirection
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNLane
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNSafetyZone
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.guidance.knresourceloader.KNResourceType
import com.brisavik.knsdk.guidance.knsoundcontainer.KNSoundContainer
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.resource.ResourceCache
import com.brisavik.knsdk.route.GuideEntry
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.route.RouteNotice
import com.brisavik.knsdk.route.SafetyZoneSection
import com.brisavik.knsdk.route.SectionTimes
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteSource

/**
 * Holds the current route-matching state and rebuilds a KNGuide_Route from it on each updateGuide
 * call. Parts of the previous guide are reused while they still apply, so unchanged items keep the
 * same objects.
 */
class KNGuidance(val application: Application) : KNCitsDataListener {
    var guidanceStatus: DualRouteMatcher? = null
    lateinit var guideImgType: KNGuideImgType
    var curGuidePoint: GuideEntry? = null
    var goalPoint: GuideEntry? = null
    var curLink: RouteLink? = null
    var driveProgress: MatchingResult? = null
    var safeties: List<KNSafety>? = null
    var route: KNRoute? = null
    var multiRouteInfo: KNMultiRouteInfo? = null
    var routeGuide: KNGuide_Route? = null
    var soundContainer: KNSoundContainer? = null
    val resourceLoader = ResourceCache(application, application.assets)

    var routeGuideDelegate: KNGuidance_RouteGuideDelegate? = null

    /**
     * Does nothing without a delegate. Otherwise route, curLink, curGuidePoint and goalPoint must
     * be non-null, because the `!!` accesses throw on null. A new guide is published only when
     * isForced is true or some section below changed.
     */
    fun updateGuide(isForced: Boolean) {
        if (routeGuideDelegate == null) {
            return
        }
        // Every section below sets this when it builds new info or when info held by the previous
        // guide no longer applies and has to be dropped.
        var routeGuideUpdated = isForced

        val curDirectionIdx = route!!.linkIndex(curLink!!)
        val nextRgIdx = route!!.indexOf(curGuidePoint!!)
        val curDirGuidePoint = route!!.indexOf(goalPoint!!)

        // 0. 방향 안내 업데이트 확인, 방향 안내 정보 업데이트 필요 없을 시 이전 정보 유지
        val curDirection: KNDirection?
        val nextDirection: KNDirection?
        if (routeGuide?.curDirection != null && routeGuide!!.curDirection!!.rgIdx >= curDirGuidePoint) {
            // The previous directions stay in use while their rgIdx is at or beyond goalPoint's
            // index, so passing an entry is what triggers a rebuild.
            curDirection = routeGuide?.curDirection
            nextDirection = routeGuide?.nextDirection
        } else {
            // 다음 방향 안내 중 전환 스킵이 필요한 방향 안내는 모두 스킵
            var nextDirGuidePoint = curDirGuidePoint + 1
            // Skips Direction_12 entries, and indoor rotation points on indoor routes. For
            // example, if entries cur+1 and cur+2 are both Direction_12, the next direction is
            // taken from cur+3.
            var nextEntry = route!!.entryAt(nextDirGuidePoint)
            while (nextEntry != null && (nextEntry.code == KNRGCode.KNRGCode_Direction_12.value ||
                            (route!!.routeSource == KNRouteSource.KNRouteSource_Indoor && nextEntry.code == KNRGCode.KNRGCode_IndoorRotationPoint.value))) {
                nextDirGuidePoint++
                nextEntry = route!!.entryAt(nextDirGuidePoint)
            }

            // Null when no entry remains after the skipped ones, for example near the end of the
            // route.
            nextDirection = if (nextEntry != null) {
                // The last argument takes link.cost for every entry except the final one, which
                // takes link.width instead.
                val nextLocation = KNLocation(route!!.pointOf(nextEntry),
                        route!!,
                        route!!.entryDistance(nextEntry),
                        route!!.linkIndex(nextEntry.link),
                        if (nextDirGuidePoint < route!!.entries()!!.size - 1) nextEntry.link.cost else nextEntry.link.width)

                KNDirection(nextDirGuidePoint,
                        nextLocation,
                        KNRGCode.fromValue(nextEntry.code),
                        nextEntry.link.endNode?.name,
                        nextEntry.link.nodeNames,
                        nextEntry.dirNameType,
                        route!!.distanceAt(route!!.linkIndex(nextEntry.link)),
                        nextEntry.nodeIndex)
            } else null

            val goalLocation = KNLocation(route!!.pointOf(goalPoint!!),
                    route!!,
                    route!!.entryDistance(goalPoint!!),
                    route!!.linkIndex(goalPoint!!.link),
                    if (curDirGuidePoint < route!!.entries()!!.size - 1) goalPoint!!.link.cost else goalPoint!!.link.width)

            // Built from goalPoint at index curDirGuidePoint; next and current are always rebuilt
            // together.
            curDirection = KNDirection(curDirGuidePoint,
                    goalLocation,
                    KNRGCode.fromValue(goalPoint!!.code),
                    goalPoint!!.link.endNode?.name,
                    goalPoint!!.link.nodeNames,
                    goalPoint!!.dirNameType,
                    route!!.distanceAt(route!!.linkIndex(goalPoint!!.link)),
                    goalPoint!!.nodeIndex)

            routeGuideUpdated = true
        }

        var curImgDirection: KNImageDirection? = null
        var lane: KNLane? = null
        var safetyZones: List<KNSafetyZone>? = null
        var hipassInfo: KNHipassInfo? = null
        var hwInfo: KNHighwayInfo? = null
        var multiRoute: KNMultiRouteInfo? = null
        var roadEvents: List<KNRoadEvent>? = null

        // Sections 1 to 7 run only while guidanceStatus is set. The bus lane section runs whenever
        // a route exists.
        if (guidanceStatus != null) {

            // 1. 교차로 이미지 안내, 안내 거리 안에 들어온 첫 지점 탐색
            if (curGuidePoint != null) {
                // Scans entries from nextRgIdx to curDirGuidePoint inclusive and takes the first
                // whose junction view guide distance has been reached. For example, an entry at
                // 5000 m with guideDist 700 qualifies once electDistFromS exceeds 4300.
                var imgRgIdx = 0
                var imgEntry: GuideEntry? = null
                for (idx in nextRgIdx..curDirGuidePoint) {
                    val entry = route!!.entries()!![idx]
                    if (entry.junctionView != null && driveProgress!!.electDistFromS > route!!.entryDistance(entry) - entry.junctionView!!.guideDist) {
                        imgEntry = entry
                        imgRgIdx = idx
                        break
                    }
                }

                if (imgEntry != null) {
                    val imageType = when (guideImgType) {
                        KNGuideImgType.KNGuideImgType_DayLarge -> KNResourceType.KNResourceType_RGImageDay_Large
                        KNGuideImgType.KNGuideImgType_DaySmall -> KNResourceType.KNResourceType_RGImageDay_Large
                        KNGuideImgType.KNGuideImgType_NightLarge -> KNResourceType.KNResourceType_RGImageNight_Large
                        KNGuideImgType.KNGuideImgType_NightSmall -> KNResourceType.KNResourceType_RGImageNight_Large
                    }
                    // Uses -1 as the rank when KNSDK.configuration is null.
                    val imageData = resourceLoader.loadImageResource(
                            imageType,
                            imgEntry.junctionView!!.rgImage!!.imageId,
                            KNSDK.configuration?.rank ?: -1)
                    // A missing resource or a failed decode both leave image null.
                    val image = if (imageData != null) BitmapFactory.decodeByteArray(imageData, 0, imageData.size) else null

                    // An image that cannot be loaded clears curImgDirection, but this case does
                    // not set routeGuideUpdated on its own.
                    if (image == null) {
                        curImgDirection = null
                    } else if (routeGuide?.imgDirection != null && routeGuide!!.imgDirection!!.rgIdx >= imgRgIdx) {
                        // 이전과 같은 지점일 경우 이전 정보 유지
                        curImgDirection = routeGuide?.imgDirection
                    } else {
                        val imgLocation = KNLocation(route!!.pointOf(imgEntry), route!!, route!!.entryDistance(imgEntry), route!!.linkIndex(imgEntry.link), imgEntry.link.cost)
                        curImgDirection = KNImageDirection(imgRgIdx, imgLocation, image)
                        routeGuideUpdated = true
                    }
                } else if (routeGuide?.imgDirection != null) {
                    // The previous guide had an image and none applies now, so a new guide is
                    // needed to clear it.
                    routeGuideUpdated = true
                }
            }

            // 2. 차선 안내, 직진 등 차선 안내가 필요 없는 지점은 건너뜀
            if (goalPoint != null) {
                var laneEntry: GuideEntry? = null
                val entryCount = route!!.entries()!!.size
                // Searches from the curGuidePoint index to the end of the route. Straight,
                // Direction_12, highway and cityway in/out, tollgate and join-after-branch entries
                // are skipped because they need no lane guidance.
                for (idx in route!!.indexOf(curGuidePoint!!) until entryCount) {
                    val entry = route!!.entries()!![idx]
                    val code = entry.code
                    if (code != KNRGCode.KNRGCode_Straight.value
                            && code != KNRGCode.KNRGCode_Direction_12.value
                            && code != KNRGCode.KNRGCode_InHighway.value
                            && code != KNRGCode.KNRGCode_OutHighway.value
                            && code != KNRGCode.KNRGCode_InCityway.value
                            && code != KNRGCode.KNRGCode_OutCityway.value
                            && code != KNRGCode.KNRGCode_Tollgate.value
                            && code != KNRGCode.KNRGCode_NonstopTollgate.value
                            && code != KNRGCode.KNRGCode_JoinAfterBranch.value) {
                        laneEntry = entry
                        break
                    }
                }

                if (laneEntry != null) {
                    // For the final entry the search includes its own link. For any other entry it
                    // stops one link before the entry's link.
                    val endLinkIdx = if (laneEntry == route!!.entries()!!.last()) {
                        route!!.linkIndex(laneEntry.link)
                    } else {
                        route!!.linkIndex(laneEntry.link) - 1
                    }

                    // 1km 이내 링크 중 차선 정보가 있는 첫 링크 탐색
                    var laneLinkIdx = 0
                    var laneLink: RouteLink? = null
                    // electRouteDist is used here as the starting link index. The loop stops at
                    // the first link whose distance is 1000 m or more beyond electDistFromS. For
                    // example, a link at 3000 m ends the search while electDistFromS is 2000 or
                    // less.
                    for (idx in driveProgress!!.electRouteDist..endLinkIdx) {
                        val link = route!!.links()!![idx]
                        if (driveProgress!!.electDistFromS <= route!!.distance(link) - 1000) {
                            break
                        }
                        if (link.lanes != null) {
                            laneLink = link
                            laneLinkIdx = idx
                            break
                        }
                    }

                    if (laneLink != null) {
                        // The previous lane is kept while its linkIdx is at or beyond the current
                        // link index.
                        if (routeGuide?.lane != null && routeGuide!!.lane!!.linkIdx >= curDirectionIdx) {
                            // 차선 안내 필요하지만 이전과 같은 차선일 경우 이전 정보 유지
                            lane = routeGuide?.lane
                        } else {
                            val laneLocation = KNLocation(route!!.endPoint(laneLink), route!!, route!!.distance(laneLink), laneLinkIdx, laneLink.width)
                            lane = KNLane(laneLinkIdx, laneLocation, laneLink.lanes)
                            routeGuideUpdated = true
                        }
                    } else if (routeGuide?.lane != null) {
                        routeGuideUpdated = true
                    }
                } else if (routeGuide?.lane != null) {
                    routeGuideUpdated = true
                }
            }

            // 3. 안전 구간 안내
            if (route?.safetyZones() != null) {
                val nearSafetyZones = ArrayList<SafetyZoneSection>()
                for (zoneSection in route!!.safetyZones()!!) {
                    val startLink = route!!.linkAt(zoneSection.section.from)!!
                    // A zone is near once electDistFromS is within 150 m of its start link's end
                    // distance and the current link has not passed the zone's last link.
                    if (driveProgress!!.electDistFromS > route!!.endDistance(startLink) - 150 && curDirectionIdx <= zoneSection.section.to) {
                        nearSafetyZones.add(zoneSection)
                    }
                }

                if (nearSafetyZones.size > 0) {
                    val newSafetyZones = ArrayList<KNSafetyZone>()
                    var safetyZoneAdded = false

                    for (zoneSection in nearSafetyZones) {
                        // A zone counts as the same when its start link index and type match. The
                        // previous KNSafetyZone object is then reused as is.
                        val sameZone = routeGuide?.safetyZones?.find { guide ->
                            guide.linkIdx == zoneSection.section.from && guide.safetyZoneType == zoneSection.safetyZoneType
                        }

                        if (sameZone != null) {
                            newSafetyZones.add(sameZone)
                            continue
                        }

                        val startLink = route!!.links()!![zoneSection.section.from]
                        val endLink = route!!.links()!![zoneSection.section.to]
                        val startLocation = KNLocation(route!!.startPoint(startLink), route!!, route!!.endDistance(startLink), route!!.linkIndex(startLink), startLink.cost)
                        val endLocation = KNLocation(route!!.endPoint(endLink), route!!, route!!.distance(endLink), route!!.linkIndex(endLink), endLink.width)

                        newSafetyZones.add(KNSafetyZone(zoneSection.section.from, startLocation, endLocation, zoneSection.safetyZoneType))
                        safetyZoneAdded = true
                    }

                    // A new list is published when any zone was newly built or when the count
                    // differs from the previous one, which means a zone was dropped. Otherwise the
                    // previous list is kept.
                    if (safetyZoneAdded) {
                        safetyZones = newSafetyZones.toList()
                        routeGuideUpdated = true
                    } else if (routeGuide?.safetyZones != null && newSafetyZones.size != routeGuide!!.safetyZones!!.size) {
                        safetyZones = newSafetyZones.toList()
                        routeGuideUpdated = true
                    } else {
                        safetyZones = routeGuide?.safetyZones
                    }
                } else if (routeGuide?.safetyZones != null) {
                    // 이전 안전 정보 필요 없으므로 갱신
                    routeGuideUpdated = true
                }
            }

            // 4. 하이패스 안내, 550m 이내의 할인 정보가 있는 지점 탐색
            if (curGuidePoint != null) {
                var hipassRgIdx = 0
                var hipassEntry: GuideEntry? = null
                val entries = route?.entries()
                if (entries != null) {
                    for (idx in nextRgIdx until entries.size) {
                        val entry = entries[idx]
                        // Searches to the end of the route for the first entry with discounts that
                        // lies less than 550 m ahead.
                        if (entry.signInfo?.discounts != null && driveProgress!!.electDistFromS > route!!.entryDistance(entry) - 550) {
                            hipassEntry = entry
                            hipassRgIdx = idx
                            break
                        }
                    }
                }

                if (hipassEntry != null) {
                    // The previous hipass info is kept while its rgIdx is at or beyond the entry
                    // just found.
                    if (routeGuide?.hipassInfo != null && routeGuide!!.hipassInfo!!.rgIdx >= hipassRgIdx) {
                        hipassInfo = routeGuide?.hipassInfo
                    } else {
                        val hipassLocation = KNLocation(route!!.pointOf(hipassEntry), route!!, route!!.entryDistance(hipassEntry), route!!.linkIndex(hipassEntry.link), hipassEntry.link.cost)
                        hipassInfo = KNHipassInfo(hipassRgIdx, hipassLocation, hipassEntry.signInfo!!.discounts!!, null)
                        routeGuideUpdated = true
                    }
                } else if (routeGuide?.hipassInfo != null) {
                    routeGuideUpdated = true
                }
            }

            // 5. 고속도로 안내: 진출로, 분기점, 요금소, 휴게소는 최대 3개, 휴게소 목록은 최대 2개
            if (curLink!!.roadType < 1) {
                // nearRgs must be non-empty, because index 0 is read directly. The previous info
                // is kept while its first item is not yet behind nextRgIdx.
                if (routeGuide?.hwInfo != null && routeGuide!!.hwInfo!!.nearRgs!![0].rgIdx >= nextRgIdx) {
                    hwInfo = routeGuide?.hwInfo
                } else {
                    val highwayRGList = ArrayList<KNHighwayRG>()
                    val saInfoList = ArrayList<KNHighwayRG_SA>()
                    var jcRG: KNHighwayRG_JC? = null
                    // Seeded with the name of the preceding entry's end node, so a node just
                    // passed is not listed again. Consecutive entries that share an end node name
                    // are listed only once.
                    var prevNodeName: String? = if (nextRgIdx > 0) route!!.entries()!![nextRgIdx - 1].link.endNode?.name else null

                    var rgIdx = nextRgIdx
                    // The loop continues while either list is short of its limit (3 items or 2
                    // service areas). Once jcRG is set it runs on until the entries end or the
                    // highway ends.
                    while (rgIdx < route!!.entries()!!.size && (highwayRGList.size < 3 || saInfoList.size < 2 || jcRG != null)) {
                        val entry = route!!.entries()!![rgIdx]
                        if (entry.link.roadType >= 1) {
                            break
                        }

                        val nodeName = entry.link.endNode?.name
                        if (nodeName != null && nodeName != prevNodeName) {
                            prevNodeName = nodeName
                            val highwayRGLocation = KNLocation(route!!.pointOf(entry), route!!, route!!.entryDistance(entry), route!!.linkIndex(entry.link), entry.link.cost)

                            // Only the first matching branch applies, in this order: exit,
                            // junction, tollgate (signInfo), service area (info), rest area. An
                            // exit entry is therefore never also listed as a junction.
                            if (entry.isHighwayExit) {
                                if (highwayRGList.size < 3) {
                                    highwayRGList.add(KNHighwayRG_IC(rgIdx, nodeName, highwayRGLocation))
                                }
                            } else if (entry.isJunction) {
                                if (highwayRGList.size < 3) {
                                    val jc = KNHighwayRG_JC(rgIdx, nodeName, highwayRGLocation)
                                    highwayRGList.add(jc)
                                    if (jcRG == null) {
                                        jcRG = jc
                                    }
                                } else if (jcRG == null) {
                                    jcRG = KNHighwayRG_JC(rgIdx, nodeName, highwayRGLocation)
                                }
                            } else if (entry.signInfo != null) {
                                if (highwayRGList.size < 3) {
                                    highwayRGList.add(KNHighwayRG_TG(rgIdx, nodeName, highwayRGLocation, entry.signInfo!!.discountRate))
                                }
                            } else if (entry.info != null) {
                                val info = entry.info!!
                                if (highwayRGList.size < 3) {
                                    val sa = KNHighwayRG_SA(rgIdx, nodeName, highwayRGLocation,
                                            info.infoId, info.position,
                                            info.hasGasStation, info.hasLpgStation, info.hasEvCharger, info.hasRepairShop, info.hasPharmacy,
                                            info.foodMenus, info.facilities, info.brands, info.amenities)
                                    highwayRGList.add(sa)
                                    if (saInfoList.size < 2) {
                                        saInfoList.add(sa)
                                    }
                                } else if (saInfoList.size < 2) {
                                    saInfoList.add(KNHighwayRG_SA(rgIdx, nodeName, highwayRGLocation,
                                            info.infoId, info.position,
                                            info.hasGasStation, info.hasLpgStation, info.hasEvCharger, info.hasRepairShop, info.hasPharmacy,
                                            info.foodMenus, info.facilities, info.brands, info.amenities))
                                }
                            } else if (entry.restArea != null && highwayRGList.size < 3) {
                                highwayRGList.add(KNHighwayRG_RA(rgIdx, nodeName, highwayRGLocation, entry.restArea!!.isAvailable))
                            }
                        }
                        rgIdx++
                    }

                    if (highwayRGList.size > 0) {
                        // The previous info is reused when the first near item has the same rgIdx,
                        // even if later items differ.
                        if (routeGuide?.hwInfo != null && routeGuide!!.hwInfo!!.nearRgs!![0].rgIdx == highwayRGList[0].rgIdx) {
                            hwInfo = routeGuide?.hwInfo
                        } else {
                            hwInfo = KNHighwayInfo(highwayRGList.toList(), saInfoList.toList(), jcRG)
                            routeGuideUpdated = true
                        }
                    } else {
                        // No highway points were found ahead, so hwInfo stays null and the guide
                        // is republished without it.
                        routeGuideUpdated = true
                    }
                }
            } else if (routeGuide?.hwInfo != null) {
                // 고속도로 정보 안내 지점 없으므로 제거
                routeGuideUpdated = true
            }

            if (hwInfo?.nearRgs != null && hwInfo!!.nearRgs!!.isNotEmpty()) {
                val firstRg = hwInfo!!.nearRgs!![0]
                for (idx in 1 until hwInfo!!.nearRgs!!.size) {
                    val nearRg = hwInfo!!.nearRgs!![idx]
                }
            }

            // 6. 경로 분기 안내
            var roadEventDist = 2100
            if (multiRouteInfo != null) {
                val branchLink = guidanceStatus!!.currentRoute.linkAt(guidanceStatus?.branchPoint!!.linkIdx)
                // The branch notice starts 2100 m before the branch link's end when roadType is
                // below 2, and 1100 m before otherwise. It applies only while the branch link
                // index is still ahead of the current link.
                val multiRouteDist = if (curLink!!.roadType < 2) 2100 else 1100
                if (driveProgress!!.electDistFromS > guidanceStatus!!.currentRoute.endDistance(branchLink!!) - multiRouteDist
                        && guidanceStatus?.branchPoint!!.linkIdx > curDirectionIdx) {
                    // The previous multi-route info object is kept once it has been shown. It is
                    // dropped only when the branch condition stops holding.
                    if (routeGuide?.multiRouteInfo == null) {
                        multiRoute = multiRouteInfo
                        routeGuideUpdated = true
                    } else {
                        multiRoute = routeGuide?.multiRouteInfo
                    }
                } else if (routeGuide?.multiRouteInfo != null) {
                    routeGuideUpdated = true
                }
            } else if (routeGuide?.multiRouteInfo != null) {
                routeGuideUpdated = true
            }

            // 7. 도로 이벤트 안내
            val notices = route?.notices()
            if (notices != null && notices.isNotEmpty()) {
                // The road event window is 2100 m by default and 1100 m when roadType is 2 or
                // more.
                if (curLink!!.roadType >= 2) {
                    roadEventDist = 1100
                }

                val nearNotices = ArrayList<RouteNotice>()
                for (notice in route!!.notices()!!) {
                    // A notice is near while electDistFromS lies in (distance - window, distance].
                    // It stops being near once its position is passed.
                    if (driveProgress!!.electDistFromS > notice.distance - roadEventDist && driveProgress!!.electDistFromS <= notice.distance) {
                        nearNotices.add(notice)
                    }
                }

                if (nearNotices.size > 0) {
                    val newRoadEvents = ArrayList<KNRoadEvent>()
                    var roadEventAdded = false

                    for (notice in nearNotices) {
                        // An event counts as the same when infoId and the exact x and y position
                        // match. The previous KNRoadEvent is reused in that case.
                        val sameEvent = routeGuide?.roadEvents?.find { guide ->
                            notice.infoId == guide.infoId && guide.pos.x == notice.position.x && guide.pos.y == notice.position.y
                        }

                        if (sameEvent != null) {
                            newRoadEvents.add(sameEvent)
                            continue
                        }

                        val eventLocation = KNLocation(notice.position, route, notice.distance, notice.linkIdx, notice.linkWayIdx)
                        // icon is null when the notice has no icon name, when the resource is
                        // missing, or when decoding fails. The width falls back to -1 when there
                        // is no configuration.
                        val icon = notice.icon?.let { iconName ->
                            resourceLoader.loadImageResource(
                                    KNResourceType.KNResourceType_RoadEventIcon,
                                    iconName,
                                    KNSDK.configuration?.width ?: -1)?.let { data ->
                                BitmapFactory.decodeByteArray(data, 0, data.size)
                            }
                        }
                        newRoadEvents.add(KNRoadEvent(eventLocation, notice, icon))
                        roadEventAdded = true
                    }

                    // The same rule as for safety zones applies: republish on any new event or on
                    // a change in count, otherwise keep the previous list.
                    if (roadEventAdded) {
                        roadEvents = newRoadEvents.toList()
                        routeGuideUpdated = true
                    } else if (routeGuide?.roadEvents != null && newRoadEvents.size != routeGuide!!.roadEvents!!.size) {
                        roadEvents = newRoadEvents.toList()
                        routeGuideUpdated = true
                    } else {
                        roadEvents = routeGuide?.roadEvents
                    }
                } else if (routeGuide?.roadEvents != null) {
                    routeGuideUpdated = true
                }
            }
        }

        // 8. 버스 전용 차선 안내
        var busLane: KNBusLane? = null
        // driveProgress must already be set here, even when guidanceStatus is null.
        if (route != null) {
            val sections = route!!.sectionTimes()
            if (sections != null && sections.isNotEmpty()) {
                var busSection: SectionTimes? = null
                // The loop relies on sectionTimes being in ascending section.from order. It stops
                // at the first section that starts beyond electRouteDist.
                for (section in route!!.sectionTimes()!!) {
                    if (driveProgress!!.electRouteDist < section.section.from) {
                        break
                    }
                    if (driveProgress!!.electRouteDist <= section.section.to) {
                        busSection = section
                        break
                    }
                }

                if (busSection != null) {
                    val playBusLaneVoice: Boolean
                    // A section counts as the same bus lane when both its from and to link indexes
                    // match. In that case the voice plays again on every call where checkUsable()
                    // returns true.
                    if (routeGuide?.busLane != null
                            && routeGuide!!.busLane!!.fromLocation.linkIdx == busSection.section.from
                            && routeGuide!!.busLane!!.toLocation.linkIdx == busSection.section.to) {
                        busLane = routeGuide?.busLane
                        playBusLaneVoice = busLane != null && busLane.checkUsable()
                    } else {
                        val startLink = route!!.links()!![busSection.section.from]
                        val endLink = route!!.links()!![busSection.section.to]
                        // The start distance is read at startLink.cost and the end distance at
                        // endLink.width in the polyline distances.
                        val fromLocation = KNLocation(route!!.startPoint(startLink), route!!, route!!.polyline()!!.distances[startLink.cost], busSection.section.from, startLink.cost)
                        val toLocation = KNLocation(route!!.endPoint(endLink), route!!, route!!.polyline()!!.distances[endLink.width], busSection.section.to, endLink.width)
                        busLane = KNBusLane(busSection.timeTables, fromLocation, toLocation)
                        routeGuideUpdated = true
                        // A newly entered section always plays the voice once, whatever its
                        // usability.
                        playBusLaneVoice = true
                    }

                    if (playBusLaneVoice) {
                        // The sound is chosen by busLane.usable. soundContainer must be set
                        // whenever a bus lane is found.
                        val snd = soundContainer!!.sndDataWithCode(if (busLane!!.usable) 909 else 910)
                        if (snd != null) {
                            // No voice plays if the sound container has no data for the code.
                            playVoiceGuide(KNGuide_Voice(KNVoiceCode.KNVoiceCode_BusLaneGuide, KNVoiceDist.KNVoiceDist_AtPos, busLane, snd), true)
                        }
                    }
                } else if (routeGuide?.busLane != null) {
                    routeGuideUpdated = true
                }
            }
        }

        if (routeGuideUpdated) {
            // Every field is taken from this call. Items that are null here are absent from the
            // new guide, even if the previous guide had them.
            val guideRoute = KNGuide_Route(curDirection, nextDirection, curImgDirection, lane, safetyZones, hipassInfo,
                    hwInfo, multiRoute, roadEvents, busLane)
            // Stored before posting, so the next updateGuide call compares against this guide even
            // if the notification has not run yet.
            routeGuide = guideRoute
            // Notification is posted to the main looper. The local guideRoute is captured so a
            // later reassignment of routeGuide does not change what is delivered.
            Handler(Looper.getMainLooper()).post {
                notifyRouteGuideUpdated(guideRoute)
            }
        }
    }
}
