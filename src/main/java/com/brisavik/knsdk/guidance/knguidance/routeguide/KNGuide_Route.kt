package com.brisavik.knsdk.guidance.knguidance.routeguide

import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNBusLane
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNDirection
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHipassInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNImageDirection
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNLane
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNSafetyZone

/**
 * Every field is nullable with no default, so callers must pass each one, even as null. Generated
 * equals compares the lists by content, and a null list is not equal to an empty one.
 */
data class KNGuide_Route(
    val curDirection: KNDirection?, // 현재 방향 가이드
    val nextDirection: KNDirection?, // 다음 방향 가이드
    val imgDirection: KNImageDirection?, // 이미지 방향 가이드
    val lane: KNLane?, // 차선 안내 가이드
    val safetyZones: List<KNSafetyZone>?, // 안전표지
    val hipassInfo: KNHipassInfo?, // 하이패스 정보
    val hwInfo: KNHighwayInfo?, // 고속도로 정보
    val multiRouteInfo: KNMultiRouteInfo?, // 멀티경로 정보
    val roadEvents: List<KNRoadEvent>?, // 도로 이벤트
    val busLane: KNBusLane?, // 버스전용도로 정보
)
