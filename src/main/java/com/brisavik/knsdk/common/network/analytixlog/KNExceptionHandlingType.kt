package com.brisavik.knsdk.common.network.analytixlog

/**
 * The value codes run 0 to 4 in declaration order; the trailing comments give each case's meaning.
 */
enum class KNExceptionHandlingType(val value: Int) {
    MediaPlayerException(0), // 미디어 플레이어 exception
    MediaPlayerCreateFailed(1), // 미디어 플레이어 생성 실패
    KNAbsRetrofitClientResponseNull(2), // 서버 응답 null
    KNRouteParseError(3), // 경로 파싱 에러
    KNSoundParseError(4); // 사운드 파싱 에러
}
