/*
 * Turns a guidance session and its found routes into map pins, then hands them to the map. The
 * trip's goal, start and via points go into routeEndpointMarkers. Enforcement cameras, school
 * zones, safety points, U-turns and the multi-route branch point from the first route go into
 * safetyMarkers. Road events go into extraMarkers. Each list is nullable, so a null list silently
 * drops its pins, and nothing here clears a list before appending. Only after every list is filled
 * are they passed to mapView in one pass, after which the visibility updater runs on the main
 * dispatcher.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNSafetyZoneType
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.helper.SafetyGuideChecks
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.ui.manager.KNMapObjectFactory
import com.brisavik.knsdk.ui.manager.KNMapObjectFactory.createRoutePinMarker
import com.brisavik.knsdk.ui.manager.KNMapObjectFactory.createViaPinMarker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 경로 마커(출발/도착/경유지, 교통정보 카메라 등)를 로딩하는 함수입니다.
 *
 * @param guidance KNGuidance 객체. 경로 정보(출발/경유지/목적지)를 담고 있으며, 높이/무게 제한 마커의 표출 여부 판단에도 사용됩니다.
 * @param routes 찾은 전체 경로 정보.
 * @param multiRouteInfo 경로를 갈리는 분기점 정보
 */
internal suspend fun KNComponentMapView.loadRouteMarkers(
    guidance: KNGuidance,
    routes: List<KNRoute>,
    multiRouteInfo: KNMultiRouteInfo?
) {
    // 출발, 도착, 경유지 마커
    guidance.trip?.goal?.run {
        // The goal pin is added before the start pin, and both use the indoor position when
        // indoorInfo has one, falling back to pos otherwise.
        routeEndpointMarkers?.add(
            createRoutePinMarker(
                context, KNMapObjectFactory.KNRouteObjType.ROUTE_END, this.indoorInfo?.position ?: this.pos, this
            )
        )

    }
    // With no trip, both endpoint blocks are skipped and no endpoint pin is made.
    guidance.trip?.start?.run {
        routeEndpointMarkers?.add(
            createRoutePinMarker(
                context, KNMapObjectFactory.KNRouteObjType.ROUTE_START, this.indoorInfo?.position ?: this.pos, this
            )
        )

    }
    // 기 통과된 경유지는 KNTrip에서 분리되어 관리되므로, 따로 불러옵니다.
    val passedVias = guidance.trip?.passedVias()
    // Passed vias come first and the remaining trip vias are appended after them, so the order,
    // and therefore the numbering below, follows the whole trip. For example, one passed via plus
    // two remaining ones gives labels 1, 2 and 3.
    var combinedVias: MutableList<KNPOI>? = passedVias?.toMutableList()

    // KNTrip에서 가져온 경유지가 있는 경우, 위에서 불러온 passedVias의 뒤쪽에 이어 붙여줍니다.
    guidance.trip?.vias?.let { tripVias ->
        if (combinedVias == null)
            // passedVias can be null while the trip still has vias; a fresh list is created here
            // so those vias are not lost.
            combinedVias = mutableListOf()
        // If both sources are null, combinedVias stays null and no via pin is drawn.
        combinedVias?.addAll(tripVias)
    }

    // An empty combined list is dropped here, so zero vias draw nothing.
    combinedVias?.takeIf { it.size > 0 }
            ?.run {
                // Two or more vias get numbered via pins labelled from index + 1. A single via
                // instead gets an unnumbered ROUTE_VIA pin.
                if (this.size > 1)
                    forEachIndexed { index, poi ->
                        routeEndpointMarkers?.add(
                                createViaPinMarker(context, "${index + 1}", poi.pos, poi)
                        )
                    }
                else
                    routeEndpointMarkers?.add(
                            createRoutePinMarker(context, KNMapObjectFactory.KNRouteObjType.ROUTE_VIA, this[0].pos, this[0])
                    )

            }


    // Only the first route feeds the safety, zone, U-turn and road event pins, so routes must be
    // non-empty or this index throws.
    val safeties = routes[0].safetyList()

    // 단속 카메라 마커
    safeties?.run {
        /// 버스전용도로 등 특수 단속 카메라.
        val specialCams = filter {
            // Each filter scans the whole safety list again. An entry appears in a group only if
            // its code is listed there, and each group maps to its own marker type.
            it.code == KNSafetyCode.KNSafetyCode_BuslaneViolationCamera
                    || it.code == KNSafetyCode.KNSafetyCode_OverloadViolationCamera
                    || it.code == KNSafetyCode.KNSafetyCode_CargoViolationCamera
                    || it.code == KNSafetyCode.KNSafetyCode_BuslaneAndSpeedViolationCamera
                    || it.code == KNSafetyCode.KNSafetyCode_SignalViolationCamera
                    || it.code == KNSafetyCode.KNSafetyCode_LaneAndSpeedViolationCamera
                    || it.code == KNSafetyCode.KNSafetyCode_ShoulderLaneViolationCamera
                    || it.code == KNSafetyCode.KNSafetyCode_CutInViolationCamera
        }
        // The isNotEmpty checks only skip an empty addAll, and a null safetyMarkers drops the pins
        // either way.
        if (specialCams.isNotEmpty()) {
            safetyMarkers?.addAll(specialCams.map {
                createRoutePinMarker(context, KNMapObjectFactory.KNRouteObjType.ROUTE_CAM, it.location.pos)
            })
        }

        /**
         * 고정형 과속/신호위반 단속, 과속차선 단속 카메라 마커.
         * 차량과의 거리와 관계 없이 전부 표출함.
         */
        val regularCams = filter {
            // Regular fixed cameras become ROUTE_SPEEDCAM pins placed at each entry's
            // location.pos, as every group here is.
            it.code == KNSafetyCode.KNSafetyCode_SpeedViolationCamera
                    || it.code == KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationCamera
                    || it.code == KNSafetyCode.KNSafetyCode_BoxedSpeedViolationCamera
                    || it.code == KNSafetyCode.KNSafetyCode_SeatBeltViolationCamera

        }
        if (regularCams.isNotEmpty()) {
            safetyMarkers?.addAll(regularCams.map {
                createRoutePinMarker(context, KNMapObjectFactory.KNRouteObjType.ROUTE_SPEEDCAM, it.location.pos)
            })
        }
        /**
         * 고정형 과속 단속(후방) 마커
         */
        val regularSubCams = filter {
            // Rear-facing fixed cameras are kept apart so they get the ROUTE_BACK_CAM icon.
            it.code == KNSafetyCode.KNSafetyCode_SpeedViolationBackwardCamera
                    || it.code == KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationBackwardCamera
        }
        if (regularSubCams.isNotEmpty()) {
            safetyMarkers?.addAll(regularSubCams.map {
                createRoutePinMarker(context, KNMapObjectFactory.KNRouteObjType.ROUTE_BACK_CAM, it.location.pos)
            })
        }

        /**
         * 구간 단속 시작 지점 마커
         */
        val sectionStartCams = filter {
            // Section entry codes, including the backward and "only" variants, all share the
            // section start icon.
            it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInCamera
                    || it.code == KNSafetyCode.KNSafetyCode_LandChangeViolationSectionInCamera
                    || it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyCamera
                    || it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInBackwardCamera
                    || it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyBackwardCamera
        }
        if (sectionStartCams.isNotEmpty()) {
            safetyMarkers?.addAll(sectionStartCams.map {
                createRoutePinMarker(
                    context, KNMapObjectFactory.KNRouteObjType.ROUTE_SECTION_CAM_START, it.location.pos
                )
            })
        }
        /**
         * 구간 단속 종료 지점 마커
         */
        val sectionEndCams = filter {
            // Section exit codes mirror the entry list and share the section end icon.
            it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutCamera
                    || it.code == KNSafetyCode.KNSafetyCode_LandChangeViolationSectionOutCamera
                    || it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyCamera
                    || it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutBackwardCamera
                    || it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyBackwardCamera
        }
        if (sectionEndCams.isNotEmpty()) {
            safetyMarkers?.addAll(sectionEndCams.map {
                createRoutePinMarker(
                    context,
                    KNMapObjectFactory.KNRouteObjType.ROUTE_SECTION_CAM_END,
                    it.location.pos
                )
            })
        }
        /**
         * 노후 경유차 단속 대상 카메라 마커
         */
        val camsForDiesel = filter { it.code == KNSafetyCode.KNSafetyCode_OldDieselCamera }
        if (camsForDiesel.isNotEmpty()) {
            safetyMarkers?.addAll(camsForDiesel.map {
                createRoutePinMarker(
                    context, KNMapObjectFactory.KNRouteObjType.ROUTE_OLD_DIESELCAM, it.location.pos
                )
            })
        }

        /**
         * 교통정보수집용 카메라 마커
         */
        val camsForEventAcquisition =
            filter { it.code == KNSafetyCode.KNSafetyCode_TrafficCollectionCamera }
        if (camsForEventAcquisition.isNotEmpty()) {
            safetyMarkers?.addAll(camsForEventAcquisition.map {
                createRoutePinMarker(
                    context, KNMapObjectFactory.KNRouteObjType.ROUTE_INFOCAM, it.location.pos
                )
            })
        }

        /**
         * 이동식 단속 카메라 마커
         */
        val camsForMobileCamera = filter { it.code == KNSafetyCode.KNSafetyCode_MovableSpeedViolationCamera }
        if (camsForMobileCamera.isNotEmpty()) {
            safetyMarkers?.addAll(camsForMobileCamera.map {
                createRoutePinMarker(
                    context, KNMapObjectFactory.KNRouteObjType.ROUTE_MOVECAM, it.location.pos
                )
            })
        }
    }

    // 보호구간 마커
    routes[0].safetyZoneList()?.run {
        // 어린이 보호구간 마커.
        val schoolzones = filter { it.safetyZoneType == KNSafetyZoneType.KNSafetyZoneType_SchoolZone }
        // A school zone pin is placed at the zone's fromLocation, where the zone begins, not along
        // its whole length.
        if (schoolzones.isNotEmpty()) {
            safetyMarkers?.addAll(schoolzones.map {
                createRoutePinMarker(
                    context, KNMapObjectFactory.KNRouteObjType.ROUTE_SCHOOLZONE, it.fromLocation.pos
                )
            })
        }
    }

    // 기타 안전운전 가이드 마커
    safeties?.run {
        // 과속방지턱 마커.
        val speedBumpsOrHumps = filter { it.code == KNSafetyCode.KNSafetyCode_Hump }
        // Speed bumps come from the same safety list as the cameras but are added after the school
        // zones, so they follow them in safetyMarkers.
        if (speedBumpsOrHumps.isNotEmpty()) {
            safetyMarkers?.addAll(speedBumpsOrHumps.map {
                createRoutePinMarker(
                    context, KNMapObjectFactory.KNRouteObjType.ROUTE_HUMP, it.location.pos
                )
            })
        }

        // 높이제한 가드레일 마커.
        val heightRestrictedPoles =
            filter { it.code == KNSafetyCode.KNSafetyCode_HeightLimitPos }.filter {
                // A height limit point only gets a pin when SafetyGuideChecks.isHeightLimitOk
                // returns true for it with this guidance.
                SafetyGuideChecks.isHeightLimitOk(it, guidance)
            }
        if (heightRestrictedPoles.isNotEmpty()) {
            val markers = heightRestrictedPoles.map {
                createRoutePinMarker(
                    context, KNMapObjectFactory.KNRouteObjType.ROUTE_HEIGHT_LIMIT_POS, it.location.pos
                )
            }
            safetyMarkers?.addAll(markers)
        }

        // 무게제한 가드레일 마커.
        val weightRestrictedPoles =
            filter { it.code == KNSafetyCode.KNSafetyCode_WeightLimitPos }.filter {
                // Weight limit points are filtered the same way through isWeightLimitOk.
                SafetyGuideChecks.isWeightLimitOk(it, guidance)
            }
        if (weightRestrictedPoles.isNotEmpty()) {
            val markers = weightRestrictedPoles.map {
                createRoutePinMarker(
                    context, KNMapObjectFactory.KNRouteObjType.ROUTE_WEIGHT_LIMIT_POS, it.location.pos
                )
            }
            safetyMarkers?.addAll(markers)
        }
    }

    // 유턴 주의 구간 마커
    safetyMarkers?.addAll(routes[0].mainDirectionList().filter {
        // U-turn pins come from the first route's direction guidance list, picking entries whose
        // rgCode is the U-turn code.
        it.rgCode == KNRGCode.KNRGCode_UTurn
    }.map {
        createRoutePinMarker(
            context, KNMapObjectFactory.KNRouteObjType.ROUTE_UTURN, it.location.pos
        )
    })


    // 복수경로 안내 마커
    this.multiRouteInfo = multiRouteInfo

    // The branch info was already stored on the view just above. A branch point pin is added only
    // when it is non-null, at its fromLocation.
    multiRouteInfo?.run {
        safetyMarkers?.add(
            createRoutePinMarker(
                context, KNMapObjectFactory.KNRouteObjType.ROUTE_MULTIROUTE, this.fromLocation.pos
            )
        )
    }

    // 도로 이벤트(사고/공사/행사/규제/날씨) 마커
    routes[0].roadEventList()?.run {
        // Holds the events that will become pins, either deduplicated by infoId or copied as is.
        val filteredRoadEvents = mutableListOf<KNRoadEvent>()

        // Dedup rule: an event is dropped or swapped only when an earlier kept event has the same
        // infoId and that kept event's type is 2.
        if (removeDuplicates) {
            forEach { newEvent ->
                val existingEventIndex =
                    filteredRoadEvents.indexOfFirst { it.infoId == newEvent.infoId }
                // indexOfFirst returns -1 when no kept event shares the infoId.
                val doExist = existingEventIndex >= 0
                val index = if (doExist) existingEventIndex else filteredRoadEvents.lastIndex
                // Appended when the infoId is new, or when the first kept match has a type other
                // than 2, so repeats of those types stay in the list.
                if (!doExist || filteredRoadEvents[index].type != 2) {
                    filteredRoadEvents.add(newEvent)
                    return@forEach
                } else if (filteredRoadEvents[index].location.polyIdx > newEvent.location.polyIdx) {
                    // The winner is removed and re-appended, so it moves to the end of the list.
                    filteredRoadEvents.removeAt(index)
                    filteredRoadEvents.add(newEvent)
                }
            }
        } else {
            // this.filteredRoadEvents의 예외처리 하지 않음.
            filteredRoadEvents.addAll(this)
        }

        // The pin type is chosen by event.code, not by the type field used for dedup. Codes 0 to 3
        // map to accident, construction, festival and regulation.
        extraMarkers?.addAll(filteredRoadEvents.map { event ->
            when (event.code) {
                0 -> {
                    createRoutePinMarker(
                        context, KNMapObjectFactory.KNRouteObjType.ROUTE_YUGO_ACCIDENT, event.location.pos, event
                    )
                }

                1 -> {
                    createRoutePinMarker(
                        context,
                        KNMapObjectFactory.KNRouteObjType.ROUTE_YUGO_CONSTRUCTION,
                        event.location.pos, event
                    )
                }

                2 -> {
                    createRoutePinMarker(
                        context,
                        KNMapObjectFactory.KNRouteObjType.ROUTE_YUGO_FESTIVAL,
                        event.location.pos,
                        event
                    )
                }

                3 -> {
                    createRoutePinMarker(
                        context,
                        KNMapObjectFactory.KNRouteObjType.ROUTE_YUGO_REGULATION,
                        event.location.pos,
                        event
                    )
                }

                else -> {
                    createRoutePinMarker(
                            context,
                            KNMapObjectFactory.KNRouteObjType.ROUTE_YUGO_WEATHER,
                            event.location.pos,
                            event
                    )
                }
            }
        })
    }

    mapView.apply {
        // All three lists go to the map only here, in this order, so none of the pins built above
        // is on the map before this step.
        this@loadRouteMarkers.routeEndpointMarkers?.let { addMarkers(it) }
        this@loadRouteMarkers.safetyMarkers?.let { addMarkers(it) }
        this@loadRouteMarkers.extraMarkers?.let { addMarkers(it) }
    }

    // setMarkersUseLongPressed is called with false once all markers are added.
    setMarkersUseLongPressed(false)

    // Only NaviStateVisibilityUpdater is switched to the main dispatcher. Every step above,
    // including addMarkers, runs on the caller's context.
    withContext(Dispatchers.Main) {
        NaviStateVisibilityUpdater()
    }
}
