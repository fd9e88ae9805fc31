package com.brisavik.location.library.api

/**
 * Codes are declared explicitly, 0 to 47, and currently match declaration order. Reordering
 * constants leaves each code unchanged, but codes must stay unique. value is a var, so an
 * assignment changes that constant's code for every caller in the process.
 */
enum class KMStatus(var value: Int) {
  SUCCESS(0),                  // 성공
  FAIL(1),                    // 실패

  CONFIG_SUCCESS(2),              // configuration 성공
  CONFIG_FAIL(3),              // configuration 실패

  GPS_BEFORE_CONFIG(4),
  INTERVAL_ERROR(5),              // GPS_Interval Error
  NO_LOCATION_PERMISSION(6),          // Location Permission 없음

  ACTIVITY_PERMISSION_OK(7),          // activity 권한 요청 승인
  ACTIVITY_PERMISSION_NOK(8),          // activity 권한 요청 거부

  OK_BLE_PERMISSION(9),            // BLE Permission 획득 여부 확인
  NO_BLE_PERMISSION(10),            // BLE Permission 없음

  ABNORMAL_GPS_TIME(11),            // 아주 이상한 값의 GPS Time
  ABNORMAL_GPS_VALUE(12),            // 이상한 GPS 값들이 들어오는 경우

  SENSOR_INVALID(13),                        // Sensor 적합성 여부

  FIN_RESPONSE_COUNT(14),            // Fin callback Count
  FIN_JUMP(15),                        // Fin Jump 발생
  FIN_OUT_OF_SERVICES(16),                    // Fin 이용불가지역
  FIN_ROUTE_CHANGE(17),                    // Fin 노선이변경
  FIN_ABNORMAL_RES(18),                    // Fin 비정상 결과값
  FIN_REQ(19),                        // Fin 요청 Count
  FIN_RES(20),                        // Fin 응답 Count
  FIN_ODD_RES(21),

  FIN_FAIL(22),                    // Fin FAIL

  FIN_REGION_IN(23),                        // Fin_Region in
  FIN_REGION_OUT(24),                        // Fin_Region out


  // Indoor
  INDOOR_AVAILABLE(25),
  INDOOR_UNAVAILABLE(26),
  INDO_POS_MODE_CHANGE_COUNT(27),
  INDOOR_DATA_INVALID_10SEC(28),

  INDOOR_DELT_OVER_1SEC(29),
  INDOOR_START_SERVICE_NOK(30),        // Indoor Position Mode Start 실패

  INDOOR_CALLBACK_COUNT(31),            // Indoor Callback Count

  // Indoor POI
  INDOOR_REGION_IN(32),        // indoor Region in
  INDOOR_REGION_OUT(33),        // indoor Region out

  IN_OUT_CHANGE_CNT(34),        // In <-> Out 변경 횟수
  AUTH_POS_DETAIL(35),        // auth pos detail


  FLP_START_SUCCESS(36),            // FLP Start Success
  NETWORK_FAILURE(37),            // Network failure 발생

  GPS_RESTART_COUNT(38),            // gps request restart count
  CHECK_LOG_UPLOAD(39),            // log upload 여부
  CHECK_REMAIN_LOG_UPLOAD(40),

  DATA_UPLOAD(41),
  DATA_DOWNLOAD(42),

  RAW_GPS_COUNT(43),
  RAW_FLP_COUNT(44),

  LOGGING_ERROR(45),
  B02_LOGGING_ERROR(46),

  /**
   * This is the highest code, 47. The trailing comma lets a new constant follow without editing
   * this line.
   */
  UNKNOWN_INIT(47),
}
