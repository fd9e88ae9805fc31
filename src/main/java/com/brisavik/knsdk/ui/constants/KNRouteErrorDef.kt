package com.brisavik.knsdk.ui.constants

/// API 경로 오류 코드
const val KNRouteError_Code_20010 = "20010"             // 20010 - 현재 위치와 목적지의 위치가 너무 가까워 경로 탐색이 불가능합니다.
/**
 * Codes are strings, so matching needs exact string equality; the number 20011 or a padded
 * "020011" will not match.
 */
const val KNRouteError_Code_20011 = "20011"            // 20011 - 출발지 주변의 유고 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20012 = "20012"            // 20012 - 목적지 주변의 유고 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20013 = "20013"            // 20013 - 경유지 주변의 유고 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20014 = "20014"            // 20014 - 출발지 주변의 화물차 제한 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20015 = "20015"            // 20015 - 도착지 주변의 화물차 제한 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20016 = "20016"            // 20016 - 경유지 주변의 화물차 제한 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20017 = "20017"            // 20017 - 출발지 주변의 상수원보호구역 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20018 = "20018"            // 20018 - 도착지 주변의 상수원보호구역 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20019 = "20019"            // 20019 - 경유지 주변의 상수원보호구역 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20020 = "20020"            // 20020 - 출발지 주변의 도심권통행제한 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20021 = "20021"            // 20021 - 도착지 주변의 도심권통행제한 정보로 인해 경로 제공이 불가능합니다.
const val KNRouteError_Code_20022 = "20022"            // 20022 - 경유지 주변의 도심권통행제한 정보로 인해 경로 제공이 불가능합니다.
/**
 * Codes 20410 to 20415 pair with the message below that has the same suffix: no guidable road near
 * a point, or no route under an avoidance option.
 */
const val KNRouteError_Code_20410 = "20410"
const val KNRouteError_Code_20411 = "20411"
const val KNRouteError_Code_20412 = "20412"
const val KNRouteError_Code_20413 = "20413"
const val KNRouteError_Code_20414 = "20414"
const val KNRouteError_Code_20415 = "20415"
const val KNRouteError_Code_20416 = "20416"
const val KNRouteError_Code_20417 = "20417"
const val KNRouteError_Code_20418 = "20418"

/// API 경로 오류 메시지
const val KNRouteError_Msg_20010 = "<b>현재 위치</b>와 <b>목적지의 위치</b>가<br>너무 가까워 경로 탐색이<br>불가능합니다."
/**
 * Messages contain <b> and <br> markup, so they need an HTML-aware renderer; shown as plain text,
 * the tags appear literally.
 */
const val KNRouteError_Msg_20011 = "<b>출발지 주변</b>의 유고 정보로 인해<br>경로 제공이 불가능합니다."
const val KNRouteError_Msg_20012 = "<b>목적지 주변</b>의 유고 정보로 인해<br>경로 제공이 불가능합니다."
const val KNRouteError_Msg_20013 = "<b>경유지 주변</b>의 유고 정보로 인해<br>경로 제공이 불가능합니다."
const val KNRouteError_Msg_20014 = "<b>출발지 주변</b>의 <b>화물차 제한</b> 정보로 인해<br>경로 제공이 불가능합니다"
const val KNRouteError_Msg_20015 = "<b>도착지 주변</b>의 <b>화물차 제한</b> 정보로 인해<br>경로 제공이 불가능합니다"
const val KNRouteError_Msg_20016 = "<b>경유지 주변</b>의 <b>화물차 제한</b> 정보로 인해<br>경로 제공이 불가능합니다"
const val KNRouteError_Msg_20017 = "<b>출발지 주변</b>의 <b>상수원보호구역</b> 정보로 인해<br>경로 제공이 불가능합니다"
const val KNRouteError_Msg_20018 = "<b>도착지 주변</b>의 <b>상수원보호구역</b> 정보로 인해<br>경로 제공이 불가능합니다"
const val KNRouteError_Msg_20019 = "<b>경유지 주변</b>의 <b>상수원보호구역</b> 정보로 인해<br>경로 제공이 불가능합니다"
const val KNRouteError_Msg_20020 = "<b>출발지 주변</b>의 <b>도심권통행제한</b> 정보로 인해<br>경로 제공이 불가능합니다"
const val KNRouteError_Msg_20021 = "<b>도착지 주변</b>의 <b>도심권통행제한</b> 정보로 인해<br>경로 제공이 불가능합니다"
const val KNRouteError_Msg_20022 = "<b>경유지 주변</b>의 <b>도심권통행제한</b> 정보로 인해<br>경로 제공이 불가능합니다"
const val KNRouteError_Msg_20410 = "<b>출발지 주변</b>에<br>안내 가능한 도로가 없습니다."
const val KNRouteError_Msg_20411 = "<b>목적지 주변</b>에<br>안내 가능한 도로가 없습니다."
const val KNRouteError_Msg_20412 = "<b>경유지 주변</b>에<br>안내 가능한 도로가 없습니다."
const val KNRouteError_Msg_20413 = "<b>자동차 전용 제외 경로</b>가<br>존재하지 않습니다."
const val KNRouteError_Msg_20414 = "<b>무료 도로 경로</b>가<br>존재하지 않습니다."
const val KNRouteError_Msg_20415 = "<b>페리 제외 경로</b>가<br>존재하지 않습니다."
/**
 * Message with no code suffix, asking the user to retry after a temporary error.
 */
const val KNRouteError_Msg_Default = "일시적 오류로<br>경로 탐색이 불가합니다.<br>잠시 후 다시 시도해주세요."
const val KNRouteError_Code_50001 = "50001"
