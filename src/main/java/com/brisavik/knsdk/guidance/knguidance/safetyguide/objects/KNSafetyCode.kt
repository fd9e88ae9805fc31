package com.brisavik.knsdk.guidance.knguidance.safetyguide.objects

/**
 * KNSafety타입
 */
enum class KNSafetyCode(val value: Int) {
    /**
     * Values are not contiguous (there is no 7, 19, 25, 27, 30, 33-39 or 41-79) and are not
     * declared in value order. Lookups scan by value, so never rely on ordinal.
     */
    KNSafetyCode_TrafficAccidentPos(0),     // 교통사고다발지점
    KNSafetyCode_SharpTurnSection(1),       // 급커브 구간
    KNSafetyCode_FallingRocksArea(2),       // 낙석지역
    KNSafetyCode_FogArea(3),                // 안개지역
    KNSafetyCode_FallingCaution(4),         // 추락주의
    KNSafetyCode_SlippingRoad(5),           // 미끄럼도로
    KNSafetyCode_Hump(6),                   // 험프
    KNSafetyCode_RailroadCrossing(10),      // 철길건널목
    KNSafetyCode_ChildrenProtectionZone(11),// 어린이보호구역
    KNSafetyCode_RoadNarrows(12),           // 도로폭 좁아짐
    KNSafetyCode_SteepDownhillSection(13),  // 급내리막구간
    KNSafetyCode_AnimalsAppearingCaution(14),// 동물출현주의
    KNSafetyCode_RestArea(15),              // 졸음쉼터
    KNSafetyCode_DrowsyDrivingAccidentPos(16),//졸음운전 다발지점
    KNSafetyCode_UphillSection(17),         // 오르막 구간
    KNSafetyCode_CautionSignals(18),        // 주의신호등
    KNSafetyCode_OneTollingGate(20),        // 하이패스 단일차로 톨게이트
    KNSafetyCode_CarAccidentPos(21),        // 승용차 사고 다발지역
    KNSafetyCode_PedestrianAccidentPos(22), // 보행자 사고 다발지역
    KNSafetyCode_ChildrenAccidentPos(23),   // 어린이 교통사고 다발지역
    KNSafetyCode_FrozenRoad(24),            // 결빙도로
    KNSafetyCode_IntentTrfficAccident(26),  // 고령자교통사고다발지역
    KNSafetyCode_HeightLimitPos(28),        // 낮은 교량 제한 높이
    KNSafetyCode_WeightLimitPos(29),        // 교량 무게 제한
    KNSafetyCode_FogAreaLive(31),           // 실시간 안개 지역
    KNSafetyCode_FrozenRoadLive(32),        // 실시간 결빙 도로
    KNSafetyCode_UnderPassFlood(40),        // 지하차도 침수
    KNSafetyCode_ViolationCamera(80),       // 과속카메라
    KNSafetyCode_MovableSpeedViolationCamera(81),   // 이동식 과속카메라
    KNSafetyCode_SpeedViolationCamera(82),
    KNSafetyCode_TrafficCollectionCamera(83),       // 교통정보수집 카메라
    KNSafetyCode_BuslaneViolationCamera(84),        // 버스전용차로 위반 카메라
    KNSafetyCode_OverloadViolationCamera(85),       // 과적(과중량) 단속카메라
    KNSafetyCode_SignalAndSpeedViolationCamera(86), // 신호 + 과속 단속카메라
    KNSafetyCode_ParkingViolationCamera(87),        // 주차위반 단속카메라
    KNSafetyCode_CargoViolationCamera(88),          // 화물차 전용 단속 카메라
    KNSafetyCode_BuslaneAndSpeedViolationCamera(89),// 버스전용차로 + 과속 단속카메라
    KNSafetyCode_SignalViolationCamera(90),         // 신호 위반 단속카메라
    KNSafetyCode_LaneAndSpeedViolationCamera(91),   // 차선 + 과속 단속카메라
    KNSafetyCode_SpeedViolationSectionInCamera(92), // 구간과속구간진입
    KNSafetyCode_SpeedViolationSectionOutCamera(93),// 구간과속구간진출
    KNSafetyCode_ShoulderLaneViolationCamera(94),   // 갓길차로 위반 단속 카메라
    KNSafetyCode_CutInViolationCamera(95),          // 끼어들기 위반 단속 카메라
    /**
     * 96 is built only as KNSafety_Section, from route data; 97 falls in no converter range, so
     * every converter returns null for it.
     */
    KNSafetyCode_SpeedViolationSection(96),         // (구간)과속구간
    KNSafetyCode_DrivingLaneViolationCamera(97),    // 주행차로제한 위반 단속카메라
    KNSafetyCode_LandChangeViolationSectionInCamera(98), // 차로변경금지구간 진입
    KNSafetyCode_LandChangeViolationSectionOutCamera(99),// 차로변경금지구간 진출
    KNSafetyCode_BoxedSpeedViolationCamera(100),
    KNSafetyCode_SeatBeltViolationCamera(101),          // 안전띠미착용 단속 카메라
    KNSafetyCode_SpeedViolationBackwardCamera(102),     // 후방 과속 카메라
    KNSafetyCode_SignalAndSpeedViolationBackwardCamera(103),// 신호 + 과속 후방 카메라
    KNSafetyCode_OldDieselCamera(104),                  // 노후경유차량 단속카메라
    /**
     * 692, 693, 705 and 706 are converted only by safetyWithRouteSafety; the other converters
     * return null for them.
     */
    KNSafetyCode_SpeedViolationSectionInOnlyCamera(692),// 구간과속 진입만
    KNSafetyCode_SpeedViolationSectionOutOnlyCamera(693),// 구간과속 진출만
    /**
     * 696 is built only as KNSafety_SectionHalf, from a route checkpoint that must be a
     * TimedCheckpoint.
     */
    KNSafetyCode_SpeedViolationSectionHalf(696),        // 반 구간 과속
    KNSafetyCode_SpeedViolationSectionInBackwardCamera(105),
    KNSafetyCode_SpeedViolationSectionOutBackwardCamera(106),
    KNSafetyCode_SpeedViolationSectionInOnlyBackwardCamera(705),        // 후방 구간과속 진입만
    KNSafetyCode_SpeedViolationSectionOutOnlyBackwardCamera(706)        // 후방 구간과속 진출만
}
