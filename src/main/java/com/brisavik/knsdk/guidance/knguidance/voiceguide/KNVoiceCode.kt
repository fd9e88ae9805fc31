package com.brisavik.knsdk.guidance.knguidance.voiceguide

/**
 * Values run from 0 to 17 in declaration order, so each value equals the ordinal. Append new codes
 * at the end with the next number.
 */
enum class KNVoiceCode(val value: Int) {
    KNVoiceCode_Turn(0), /* 방향 안내 */
    KNVoiceCode_Safety(1), /* 고정 카메라, 구간 단속구간 안내 */
    KNVoiceCode_StartGuide(2), /* 안내 시작 */
    KNVoiceCode_EndGuide(3), /* 안내 종료 */
    KNVoiceCode_DetailDir(4), /* 방면명 안내 */
    KNVoiceCode_MultiRoute(5),
    KNVoiceCode_SchoolZone(6), /* 스쿨존 */
    KNVoiceCode_Hipass(7), /* 하이패스로 진입하도록 안내 */
    KNVoiceCode_StrateToNext(8), /* 다음 회전 교차로까지 직진 안내용 */
    KNVoiceCode_CheckingRouteChange(9), /* 실시간 경로 변경 확인중 안내용 */
    KNVoiceCode_RouteChanged(10), /* 실시간 경로 변경 안내용 */
    KNVoiceCode_RouteUnchanged(11), /* 실시간 경로 변경 안함 */
    KNVoiceCode_OutOfRoute(12), /* 경로 이탈 시 안내 */
    KNVoiceCode_GPSConnected(13), /* GPS 재수신 시 안내 */
    KNVoiceCode_Alram(14), /* 알람 사운드 */
    KNVoiceCode_Alert(15), /* 안내 위험 */

    KNVoiceCode_LinkSound(16),     /* 지정된 지점의 Voice Event용 */
    KNVoiceCode_BusLaneGuide(17); /* 버스 전용 차로 안내 */

}
