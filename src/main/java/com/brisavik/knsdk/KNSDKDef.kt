/*
 * Top-level SDK definitions: constants for directory names, mesh file patterns and gateway API
 * paths, plus helpers that build relative paths, create folders and read or write SDK settings.
 * The directory getters chain from KNSDK.rootDirPath, so KNGetMapConfigDir creates Root, Map and
 * Config in turn. Most settings live in the map-config SharedPreferences file: download progress,
 * per-version backup lists, final map version, map load mode, font factor and building mode. They
 * share that one file, so KNClearDownloadPoint resets all of them together. KNSDK's appContext and
 * rootDirPath must be ready before these helpers are called.
 */
package com.brisavik.knsdk

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.brisavik.knsdk.analytix.AnalytixLog
import com.brisavik.knsdk.analytix.FlagReportMessage
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.KNLogWriter
import com.brisavik.knsdk.download2.DownloadInfo
import com.brisavik.knsdk.download2.RedirectUrlParser
import com.brisavik.knsdk.hash.FormatUtil
import com.brisavik.knsdk.mapdata2.MapCacheService
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.util.Locale
import java.util.UUID

/**
 * SDK 버전
 */
const val KNSDK_VERSION: Int = 25081401

/**
 * 실내 로그 코드
 */
const val KNSDK_INDOOR_LOG_CODE: Int = 23001001

/**
 * KNSDK 버전 이름
 */
const val VERSION_NAME: String = "1.12.7"

/**
 * Shared Pref에 kn_uuid 로 저장 된 변수 사용됨.
 */
const val KNSDK_PREFS_FILENAME: String = "com.brisavik.knsdk.prefs"

/**
 * Shared Pref에 dw_download_process, dw_download_size, ... 등 저장 된 변수 사용 됨.
 */
const val KNSDK_PREFS_MAP_CONF_FILENAME: String = "com.brisavik.knsdk.map.prefs"

/**
 * Shared Pref에 keyword로 저장 된 변수 사용됨.
 */
const val KNSDK_PREFS_SEARCH_KEYWORD_CONF_FILENAME: String = "com.brisavik.knsdk.search.keyword.prefs"

/**
 * 경로 색상 설정용 Shared Pref 파일 이름
 */
const val KNSDK_PREFS_ROUTE_COLOR_CONF_FILENAME: String = "com.brisavik.knsdk.route.color.prefs"

/**
 * SDK에서 사용 되는 경로 설정 필드 값 모음
 */
const val KN_ROOT_DIR: String = "KNSDK"
/**
 * Directory names are joined below the root by the KNGet*Dir functions; the names ending in
 * .sqlite, .info, .metadata or .style are file names inside those directories.
 */
const val KN_ZIP_DIR: String = "Zip"
const val KN_GEOCODE_DIR: String = "Geocode"
const val KN_GEOCODE_DB_FILE: String = "geocode.sqlite"
const val KN_GEOCODE_INFO_PATH: String = "cregeo.info"
const val KN_MAP_DIR: String = "Map"
const val KN_MAP_STYLE_GEOMETRY_SEARCH_PATH: String = "poly/poly_search.style"
const val KN_MAP_STYLE_GEOMETRY_DEFAULT_PATH: String = "poly/poly_default.style"
const val KN_MAP_STYLE_TEXT_KO_SEARCH_PATH: String = "text/ko/text_search.style"
const val KN_MAP_STYLE_TEXT_KO_DEFAULT_PATH: String = "text/ko/text_default.style"
const val KN_MAP_STYLE_TEXT_EN_SEARCH_PATH: String = "text/en/text_search.style"
const val KN_MAP_STYLE_TEXT_EN_DEFAULT_PATH: String = "text/en/text_default.style"
const val KN_MAP_EXTRA_STYLE_GEOMETRY_SEARCH_PATH: String = "extra/poly/poly_search.style"
const val KN_MAP_EXTRA_STYLE_GEOMETRY_DEFAULT_PATH: String = "extra/poly/poly_default.style"
const val KN_MAP_EXTRA_STYLE_TEXT_KO_SEARCH_PATH: String = "extra/text/ko/text_search.style"
const val KN_MAP_EXTRA_STYLE_TEXT_KO_DEFAULT_PATH: String = "extra/text/ko/text_default.style"
const val KN_MAP_EXTRA_STYLE_TEXT_EN_SEARCH_PATH: String = "extra/text/en/text_search.style"
const val KN_MAP_EXTRA_STYLE_TEXT_EN_DEFAULT_PATH: String = "extra/text/en/text_default.style"
const val KN_MAP_FULL_DOWNLOAD_GEOMETRY_PATH_INFO: String = "poly/merge"
/**
 * The positional %1$s takes one string argument; the backslash stops Kotlin from reading the
 * dollar sign as a string template.
 */
const val KN_MAP_FULL_DOWNLOAD_TEXT_PATH_INFO: String = "text/%1\$s/merge"
const val KN_MAP_CONFIG_DIR: String = "Config"
const val KN_MAP_DB_FILE: String = "map.sqlite"
/**
 * %d is filled with an integer, so the pattern gives names such as map_3.sqlite, which differ from
 * KN_MAP_DB_FILE.
 */
const val KN_MAP_BACKUP_DB_FILE: String = "map_%d.sqlite"
const val KN_MAP_REALM_DB_FILE: String = "map.realm"
const val KN_MAP_REALM_BACKUP_DB_FILE: String = "map_%d.realm"
const val KN_NETWORKLINK_DIR: String = "NetworkLink"
const val KN_NETWORKLINK_DB_FILE: String = "network.sqlite"
const val KN_NETWORKLINK_INDOORINFO_PATH: String = "indoor.metadata"
const val KN_NETWORKLINK_NETWORKINFO_PATH: String = "network.info"
const val KN_SAFETY_DIR: String = "Safety"
const val KN_SAFETY_DB_FILE: String = "safety.sqlite"
const val KN_SAFETY_FILE_PATH: String = "safety.info"
const val KN_RESOURCE_DIR: String = "Resource"
const val KN_RESOURCE_DB_FILE: String = "resource.sqlite"
const val KN_MAP_INFO_TRAFFIC_PATH: String = "ctlmap.info"
const val KN_MAP_INFO_GEOMETRY_PATH: String = "poly/poly.info"
const val KN_MAP_INFO_TEXT_PATH: String = "text/text.info"
const val KN_MAP_INFO_PARKING_PATH: String = "parkinglot.metadata"
const val KN_MAP_STYLE_PARKING_PATH: String = "parkinglot.style"

/**
 *  GW 서버 도메인 및 URL Path : KNGetUrlForGWServer() 에서 GW URL 뒤에 붙여 사용
 */
const val KN_GW_DOMAIN_REAL: String = "https://navisdk-api.example"
/**
 * KNGetUrlForGWServer joins KNSDK.gwUrl, a separator and one of the relative api/ paths below,
 * e.g. gwUrl + "/api/v8/route-plan".
 */
const val KN_GW_DOMAIN_SANDBOX: String = "https://sandbox-navisdk-api.example"
const val KN_GW_URL_CONFIG: String = "api/v2/config"
const val KN_GW_URL_FIN_GPS: String = "api/v1/fin/gps"
const val KN_GW_URL_FIN_DEBUG: String = "api/v1/fin/debug"
const val KN_GW_URL_FIN_LTES: String = "api/v1/fin/ltes"
const val KN_GW_URL_ROUTE: String = "api/v8/route-plan"
const val KN_GW_URL_TRAFFIC_INFO: String = "api/v1/traffic-info"
const val KN_GW_URL_TRAFFIC_CHECK: String = "api/v1/traffic-check"
const val KN_GW_URL_POI_SEARCH: String = "api/v1/poi-search"
const val KN_GW_URL_POI_SEARCH_AROUND: String = "api/v1/poi-search-around"
const val KN_GW_URL_POI_DETAIL: String = "api/v1/poi-detail"
const val KN_GW_URL_RESOURCE_CONFIG: String = "api/v1/resource-config"
const val KN_GW_URL_ROUTE_ETA: String = "api/v1/route-eta"
const val KN_GW_URL_LOG_ROUTE_START: String = "api/v1/route-start"
const val KN_GW_URL_LOG_ROUTE_END: String = "api/v1/route-end"
const val KN_GW_URL_LOG_ROUTE_CANCEL: String = "api/v1/route-cancel"
const val KN_GW_URL_LOG_ROUTE_CHANGE: String = "api/v1/route-change"
const val KN_GW_URL_LOG_ROUTE_GPS: String = "api/v1/route-gps"
const val KN_GW_URL_LOG_ROUTE_100M: String = "api/v1/route-100"
const val KN_GW_URL_LOG_CLIENT_INDICATOR: String = "api/v1/client-indicator"
const val KN_GW_URL_LOG_LTE_CELL: String = "api/v1/lte-cell"
const val KN_GW_URL_LOG_REPORT_ISSUE: String = "api/v1/report-issue"
const val KN_GW_URL_TOKEN_AUTH: String = "api/v3/token-auth"
const val KN_GW_URL_SDK_LOGIN: String = "api/v2/sdk-login"
const val KN_GW_URL_HOLIDAY: String = "api/v1/holiday"
const val KN_GW_URL_CONNECTION_CONFIG: String = "api/v1/conn-server-info"

/**
 * URL Requeest 호출 시 timeout
 */
const val KN_NETWORK_REQUEST_TIMEOUT: Double = 15.0

/**
 * 교통 정보 업로드 주기
 */
const val KN_TRAFFIC_UPLOAD_INTERVAL: Int = 300

/**
 * 교통 정보 업로드 재시도 주기
 */
const val KN_TRAFFIC_UPLOAD_INTERVAL_FOR_RETRY: Int = KN_TRAFFIC_UPLOAD_INTERVAL / 10 // 30초 마다

/**
 * 교통 정보 업로드 정지 확인 주기
 */
const val KN_TRAFFIC_UPLOAD_STOP_CHK_INTERVAL: Int = 300

/**
 * 교통 정보 업로드 최소 거리
 */
const val KN_TRAFFIC_UPLOAD_MIN_DIST: Int = 0

/**
 * KNSDK file names
 */
const val KN_CONFIGURATION_FILE: String = "configuration.dat"
const val KN_ENCRYPTION_CONFIGURATION_FILE: String = "encryption_configuration.dat"
const val KN_UNFINISHED_TRIP_FILE: String = "unfinished.trip"
const val KN_MAPMATCHING_TEST: Boolean = false
const val KN_MAPMATCHING_ANALIZE: Boolean = false

/**
 * KNLogToFile and KNLogToTag write only when this returns true; it returns a constant false, so
 * neither writer reaches KNLogWriter.
 */
fun KN_ERROR_LOGGING(): Boolean {
    return false
}

fun KN_DEBUG_MODE(): Boolean {
    return false
}

/**
 * With useExtraPath the pattern gets the "extra/" prefix. %02d and %06d zero-pad level and id, so
 * under standard format rules level 3 and id 1234 give extra/poly/03/001234.mesh. The count 2
 * passed to FormatUtil matches the two-element argument array, as in the sibling builders.
 */
fun KN_MAP_MESH_GEOMETRY_PATH(aLevel: Int, aId: Int, useExtraPath: Boolean): String {
    var extraPath: String = ""
    if (useExtraPath)
        extraPath = "extra/"
    return FormatUtil.format(arrayOf(aLevel, aId), 2, extraPath + "poly/%02d/%06d.mesh", "format(format, *args)")
}

/**
 * Same layout as the geometry path under text/ko, e.g. level 3, id 1234 without extra gives
 * text/ko/03/001234.mesh.
 */
fun KN_MAP_MESH_TEXT_KO_PATH(aLevel: Int, aId: Int, useExtraPath: Boolean): String {
    var extraPath: String = ""
    if (useExtraPath)
        extraPath = "extra/"
    return FormatUtil.format(arrayOf(aLevel, aId), 2, extraPath + "text/ko/%02d/%06d.mesh", "format(format, *args)")
}

/**
 * Same layout as the Korean text path under text/en.
 */
fun KN_MAP_MESH_TEXT_EN_PATH(aLevel: Int, aId: Int, useExtraPath: Boolean): String {
    var extraPath: String = ""
    if (useExtraPath)
        extraPath = "extra/"
    return FormatUtil.format(arrayOf(aLevel, aId), 2, extraPath + "text/en/%02d/%06d.mesh", "format(format, *args)")
}

/**
 * The level uses plain %d, so only the id is padded: level 3, id 1234 gives lv_3/tl_001234.mesh.
 */
fun KN_MAP_MESH_TRAFFIC_PATH(aLevel: Int, aId: Int): String {
    return FormatUtil.format(arrayOf(aLevel, aId), 2, "lv_%d/tl_%06d.mesh", "format(format, *args)")
}

/**
 * Plain concatenation with no padding: id 42 gives 42.mesh.
 */
fun KN_MAP_MESH_PARKING_PATH(parkingLotId: Int): String {
    return "" + parkingLotId + ".mesh"
}

/**
 * The icon name is uppercased with the device's default locale before formatting, so "park" gives
 * PARK.png.
 */
fun KN_MAP_POI_ICON_PATH(aIconName: String): String {
    return FormatUtil.format(arrayOf(aIconName.uppercase(Locale.getDefault())), 1, "%s.png", "format(format, *args)")
}

/**
 * path and imageType become part of the pattern itself, not arguments. Name "park", path "2" and
 * type "webp" give x2/PARK.webp.
 */
fun KN_MAP_SCALES_POI_ICON_PATH(aIconName: String, imageType: String, path: String): String {
    return FormatUtil.format(arrayOf(aIconName.uppercase(Locale.getDefault())), 1, "x" + path + "/%s." + imageType, "format(format, *args)")
}

fun KN_GEOCODE_MESH_PATH(aId: Int): String {
    return FormatUtil.format(arrayOf(aId), 1, "mesh/regeo_%06d.mesh", "format(format, *args)")
}

fun KN_NETWORKLINK_MESH_PATH(aId: Int): String {
    return FormatUtil.format(arrayOf(aId), 1, "mesh/network_%06d.mesh", "format(format, *args)")
}

/**
 * Unpadded id, e.g. 7 gives 7.mesh, unlike the zero-padded network mesh paths.
 */
fun KN_NETWORKLINK_INDOORMESH_PATH(id: Int): String {
    return FormatUtil.format(arrayOf(id), 1, "%d.mesh", "format(format, *args)")
}

/**
 * Produces the same string as KN_NETWORKLINK_MESH_PATH for the same id.
 */
fun KN_NETWORKLINK_NETWORKMESH_PATH(id: Int): String {
    return FormatUtil.format(arrayOf(id), 1, "mesh/network_%06d.mesh", "format(format, *args)")
}

/**
 * Returns a relative path, e.g. lot 7 gives api/v1/parking/7/available.
 */
fun KN_GW_URL_PARKING_AVAILABLE_PATH(parkingLotId: Int): String {
    return FormatUtil.format(arrayOf(parkingLotId), 1, "api/v1/parking/%d/available", "format(format, *args)")
}

/**
 * KN_ERROR_LOGGING(): Boolean 이 리턴 false 이기 때문에 이 함수는 KNLogWriter 를 처리하지 않게 됩니다.
 *
 */
fun KNLogToFile(throwable: Throwable) {
    // Turns the throwable's stack trace into one string and sends it through the string overload,
    // so the same KN_ERROR_LOGGING gate applies.
    KNLogToFile(Log.getStackTraceString(throwable))
}

fun KNLogToFile(aMsg: String) {
    KN_DEBUG_MODE()
    if (KN_ERROR_LOGGING())
        KNLogWriter.write(aMsg, null)
}

/**
 * 의미없는 함수입니다.
 */
fun KNLog(throwable: Throwable) {
    KN_DEBUG_MODE()
}

fun KNLog(aMsg: String) {
}

fun KNLog2(aMsg: String, tag: String? = null) {
}

/**
 * Like KNLogToFile but hands a tag to KNLogWriter instead of null.
 */
fun KNLogToTag(aTag: String, aMsg: String) {
    KN_DEBUG_MODE()
    if (KN_ERROR_LOGGING()) {
        KNLogWriter.write(aMsg, aTag)
    }
}

fun KNLog3(aMsg: String) {
}

/**
 * KNSDK 고유 UUID를 Shared Pref로 부터 가져오고, 없으면 생성해 저장합니다.
 */
fun KNGetUUID(aContext: Context): String {
    // Prefs keep the id under "kn_uuid" in the general SDK prefs file. The first call creates a
    // random UUID string and stores it. Later calls return the same value until the app's data is
    // cleared.
    val prefs: SharedPreferences = aContext.getSharedPreferences(KNSDK_PREFS_FILENAME, Context.MODE_PRIVATE)
    var uuID: String? = prefs.getString("kn_uuid", null)
    if (uuID == null) {
        uuID = UUID.randomUUID().toString()
        // apply() updates the in-memory prefs at once and writes to disk in the background, so a
        // second call in the same process already sees the stored id.
        prefs.edit().putString("kn_uuid", uuID).apply()
    }
    // uuID is non-null here in both branches, either read or just generated.
    return uuID!!
}

/**
 *  KNSDK 루트 디렉토리 경로
 */
fun KNGetRootDir(): String {
    // Every call checks the filesystem through KNMakeDirIfNotExist, so the root is created on
    // first use. KNSDK.rootDirPath must be set before any getter below runs.
    val rootDir: String = KNSDK.rootDirPath
    KNMakeDirIfNotExist(rootDir)
    return rootDir
}

/**
 * KNSDK Map 디렉토리 경로 : KNGetRootDir() + "/Map"
 */
fun KNGetMapDir(): String {
    // Calls KNGetRootDir first, so the root exists before Map is created under it, giving
    // <root>/Map.
    val dirPath: String = KNGetRootDir() + File.separator + KN_MAP_DIR
    KNMakeDirIfNotExist(dirPath)
    return dirPath
}

/**
 * KNSDK MapConfig 디렉토리 경로 : KNGetMapDir() + "/Config"
 */
fun KNGetMapConfigDir(): String {
    // Chains through KNGetMapDir, so one call makes sure Root, Map and Config all exist, giving
    // <root>/Map/Config.
    val dirPath: String = KNGetMapDir() + File.separator + KN_MAP_CONFIG_DIR
    KNMakeDirIfNotExist(dirPath)
    return dirPath
}

/**
 * KNSDK Safety 디렉토리 경로 : KNGetRootDir() + "/Safety"
 */
fun KNGetSafetyDir(): String {
    val dirPath: String = KNGetRootDir() + File.separator + KN_SAFETY_DIR
    KNMakeDirIfNotExist(dirPath)
    return dirPath
}

/**
 * KNSDK Geocode 디렉토리 경로 : KNGetRootDir() + "/Geocode"
 */
fun KNGetGeocodeDir(): String {
    val dirPath: String = KNGetRootDir() + File.separator + KN_GEOCODE_DIR
    KNMakeDirIfNotExist(dirPath)
    return dirPath
}

/**
 * KNSDK NetworkLink 디렉토리 경로 : KNGetRootDir() + "/NetworkLink"
 */
fun KNGetNetworkLinkDir(): String {
    val dirPath: String = KNGetRootDir() + File.separator + KN_NETWORKLINK_DIR
    KNMakeDirIfNotExist(dirPath)
    return dirPath
}

/**
 * KNSDK Resource 디렉토리 경로 : KNGetRootDir() + "/Resource"
 */
fun KNGetResourceDir(): String {
    val dirPath: String = KNGetRootDir() + File.separator + KN_RESOURCE_DIR
    KNMakeDirIfNotExist(dirPath)
    return dirPath
}

/**
 * KNSDK Zip 디렉토리 경로 : KNGetRootDir() + "/Zip"
 */
fun KNGetZipDir(): String {
    val dirPath: String = KNGetRootDir() + File.separator + KN_ZIP_DIR
    KNMakeDirIfNotExist(dirPath)
    return dirPath
}

/**
 * 지정한 경로의 디렉토리가 없다면 생성하는 함수
 */
fun KNMakeDirIfNotExist(aPath: String) {
    // isDirectory is false both when nothing exists and when a regular file sits at aPath. In the
    // second case mkdirs returns false, so no directory or .nomedia is made and no error is
    // raised.
    val path: File = File(aPath)
    if (!path.isDirectory) {
        // 디렉토리를 새로 만들었으면 .nomedia 파일도 함께 생성
        if (path.mkdirs())
            // createNewFile can throw IOException, which reaches the caller of the directory
            // getter.
            File(aPath, ".nomedia").createNewFile()
    }
}

/**
 * 리소스 디렉토리에서 리소스 파일의 Stream 반환하기.
 */
fun KNPathForResource(aResource: String): InputStream {
    val sdkSession: KNBaseSDK = KNSDK

    // getIdentifier looks up a raw resource by name without extension and returns 0 when none
    // exists. openRawResource(0) then throws Resources.NotFoundException, so callers get an
    // exception, not null.
    val resId: Int = sdkSession.appContext.resources.getIdentifier(aResource, "raw", sdkSession.appContext.packageName)
    return sdkSession.appContext.resources.openRawResource(resId)
}

/**
 * SharedPref에 keyword로 저장된 내부 변수 불러옴
 */
fun getSearchKeywordHistory(): String? {
    val prefs: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_SEARCH_KEYWORD_CONF_FILENAME, Context.MODE_PRIVATE)
    // Returns the whole comma-joined history, or null when no keyword was ever stored.
    return prefs.getString("keyword", null)
}

/**
 * SharedPref에 keyword로 저장된 쉼표 구분 목록에 keyword 추가 (이미 있으면 그대로 저장)
 */
fun storeSearchKeywordHistory(keyword: String) {
    val prefs: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_SEARCH_KEYWORD_CONF_FILENAME, Context.MODE_PRIVATE)
    val list: String? = prefs.getString("keyword", null)
    var listStr: String = keyword
    if (list != null) {
        // Duplicates are found by splitting on commas. With stored "a,b", keyword "c" gives
        // "a,b,c" and keyword "b" keeps "a,b". The list is never trimmed or reordered.
        if (list.split(",").contains(keyword))
            listStr = list
        else
            listStr = list + "," + keyword
    }

    prefs.edit().putString("keyword", listStr).apply()
}

/**
 * KNRouteAvoidOption , KNRoutePriority 대한 String들 모아놓은 콜렉션.
 */
fun getRouteOptionText(): HashMap<String, HashMap<Any, String>> {
    // LinkedHashMap keeps insertion order, so callers iterating the result see the options in the
    // order written. Keys are typed Any so both enum types fit in one map shape.
    val routeOptions: LinkedHashMap<Any, String> = linkedMapOf<Any, String>(KNRouteAvoidOption.KNRouteAvoidOption_Fare to "무료도로"
            , KNRouteAvoidOption.KNRouteAvoidOption_MotorWay to "자동차전용제외"
            , KNRouteAvoidOption.KNRouteAvoidOption_SZone to "어린이안심"
            , KNRouteAvoidOption.KNRouteAvoidOption_RoadEvent to "유고무시"
            , KNRouteAvoidOption.KNRouteAvoidOption_Farries to "페리제외"
            , KNRouteAvoidOption.KNRouteAvoidOption_UTurn to "유턴제외")
    val routetypes: LinkedHashMap<Any, String> = linkedMapOf<Any, String>(KNRoutePriority.KNRoutePriority_Recommand to "내비추천"
            , KNRoutePriority.KNRoutePriority_Time to "최소시간"
            , KNRoutePriority.KNRoutePriority_Distance to "거리 우선"
            , KNRoutePriority.KNRoutePriority_WideWay to "큰길 우선"
            , KNRoutePriority.KNRoutePriority_HighWay to "고속도로 우선"
            , KNRoutePriority.KNRoutePriority_Preferred to "선호 우선"
    )
    // The outer map is also a LinkedHashMap, so the avoid group comes before the priority group
    // even though the return type says HashMap.
    return linkedMapOf<String, HashMap<Any, String>>("Avoid 옵션" to routeOptions
            , "경로 옵션" to routetypes)
}

/**
 * 내부 변수 fontFactor로 fontFactor 대입함
 */
fun setFontScaleFactor(fontFactor: Float) {
    val mapPref: SharedPreferences.Editor = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME,
        Context.MODE_PRIVATE).edit()

    // Stored in the map-config file, so KNClearDownloadPoint also removes it and
    // getFontScaleFactor then falls back to KNPOISize.MEDIUM.value.
    mapPref.putFloat("font_factor", fontFactor)
    mapPref.apply()
}

/**
 * 저장된 내부 변수 """font_factor""" 불러옮
 */
fun getFontScaleFactor(): Float {
    val mapPref: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME,
        Context.MODE_PRIVATE)

    return mapPref.getFloat("font_factor", KNPOISize.MEDIUM.value)
}

/**
 * 저장된 내부 변수 """dw_map_mode_state""" 불러와서 KNMapMode type으로 변환함
 */
fun getMapLoadMode(): KNMapMode {
    val mapPref: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME,
        Context.MODE_PRIVATE)
    // A missing key reads as 0, which maps to cloud mode. The literals 0 and 1 must match the
    // KNMapMode type values that setMapLoadModeInternal and setMapLoadMode store; any other stored
    // value maps to KNETC_Map.
    val state: Int = mapPref.getInt("dw_map_mode_state", 0)

    return when(state) {
        0 -> KNMapMode.KNCloude_Map
        1 -> KNMapMode.KNLocal_Map
        else -> KNMapMode.KNETC_Map
    }
}

/**
 * 내부 변수 """dw_map_mode_state""" 관련 변수값 set 하는데 편의성이 없음
 */
fun setMapLoadModeInternal(mapaMode: KNMapMode) {
    val mapPref: SharedPreferences.Editor = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME,
        Context.MODE_PRIVATE).edit()

    // Writes the mode directly, without the resource check, analytics log or callback that
    // setMapLoadMode adds.
    mapPref.putInt("dw_map_mode_state", mapaMode.type)
    mapPref.apply()
}

/**
 * 맵 로드 모드가 바뀌면 리소스 확인 후 모드를 저장하고 callback 호출, 같으면 바로 callback(null) 호출
 */
@Throws(InterruptedException::class)
fun setMapLoadMode(knMapMode: KNMapMode, callback: ((KNError?) -> Unit)?) {
    // When the requested mode equals the stored one, the callback gets null at once on the calling
    // thread. Otherwise the result arrives through checkResource's callback. When mapManager, its
    // application or MapCacheService.provider is null, nothing is stored and the callback is not
    // invoked.
    val knsdkSession: KNBaseSDK = KNSDK
    val prefs: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE)
    val defaultState: Int = KNMapMode.KNCloude_Map.type
    val state: Int = prefs.getInt("dw_map_mode_state", defaultState)

    if (state != knMapMode.type) {
        if (knsdkSession.mapManager?.application != null) {
            MapCacheService.provider?.checkResource { it: KNError? ->
                prefs.edit().putInt("dw_map_mode_state", knMapMode.type).apply()

                if (it == null) {
                        // Only a null error leads to the analytics log below; the callback further
                        // down runs in both cases.
                        val dataSizeSet = knsdkSession.localDataWithUpdateVersion()
                        // apply() on the line above already updated the in-memory prefs, so this
                        // read returns knMapMode.type.
                        val currentState: Int = prefs.getInt("dw_map_mode_state", KNMapMode.KNCloude_Map.type)
                        val isLocalMode: Boolean = (currentState == KNMapMode.KNLocal_Map.type)

                        val logManager = knsdkSession.analytixLogManager
                        if (logManager != null) {
                            val currentTime: Long = System.currentTimeMillis()
                            // Local mode reports the first value of the size pair and any other
                            // mode reports the second. Missing configuration or connection fall
                            // back to icon version 0 and an empty transId.
                            val log: AnalytixLog = FlagReportMessage(isLocalMode, (if (isLocalMode) dataSizeSet.first else dataSizeSet.second).toInt(), knsdkSession.configuration?.poiIconVersion ?: 0, knsdkSession.connection?.transId ?: "")
                            log.timestamp = currentTime
                            logManager.addLog(log)
                        }
                    }

                if (callback != null)
                    callback(it)
            }

            return
        }
    } else {
        if (callback != null)
            callback(null)

        return
    }
}

/**
 * 내부 변수 flingTime 설정해 줌
 */
fun setFlingAnimationTime(time: Long) {
    // Held only in memory on KNSDK, so unlike the settings stored in prefs it is not kept across
    // process restarts.
    KNSDK.flingTime = time
}

/**
 * 내부 변수 flingTime 불러와줌
 */
fun getFlingAnimationTime(): Long {
    return KNSDK.flingTime
}

/**
 * Shared Pref에 rd_building_mode 이름으로 변수 저장함
 * KNBaseSDK 내부 변수 buildingLanding 값에 isPlane 넣어줌.
 */
fun setBuildingLandingMode(isPlane: Boolean) {
    val session: KNBaseSDK = KNSDK
    // Writes the value to prefs and to the in-memory session field. getBuildingLandingMode reads
    // only the prefs, so after KNClearDownloadPoint it returns false while
    // session.isBuildingLanding keeps the old value.
    session.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE).edit().putBoolean("rd_building_mode", isPlane).apply()
    session.isBuildingLanding = isPlane
}

/**
 * 내부 shared pref에 rd_building_mode 값 불러 옴
 */
fun getBuildingLandingMode(): Boolean {
    return KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE).getBoolean("rd_building_mode", false)
}

/**
 * GW 서버 URL + aUrl 합침.
 */
fun KNGetUrlForGWServer(aUrl: String): String {
    return KNSDK.gwUrl + File.separator + aUrl
}

/**
 * SharedPref에 key:"dw_download_process", "dw_download_size"
 */
fun KNSavedProcess(process: Float, size: Long, zipSize: Long, mapVersion: Long = -1) {
    val mapPref: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE)

    // Progress is always written; each put below is its own edit and apply.
    mapPref.edit().putFloat("dw_download_process", process).apply()
    // A value of 0 leaves the stored size unchanged instead of overwriting it.
    if (size != 0L)
        mapPref.edit().putLong("dw_download_size", size).apply()
    if (zipSize != 0L)
        // The zip size key carries the version: mapVersion 3 gives "dw_download_network_size_3",
        // which KNGetDownloadFileSize(3) reads. With the default -1 the key ends in "_-1".
        mapPref.edit().putLong("dw_download_network_size_" + mapVersion, zipSize).apply()

    // Exact float comparison: only a progress of exactly 100.0f records mapVersion as the finished
    // version read by isDbDownloadFinish and getLocalMapVersion.
    if (process == 100.0f)
        mapPref.edit().putLong("dw_final_version", mapVersion).apply()
}

/**
 * 맵 설정 Shared Pref 값을 모두 지웁니다.
 */
fun KNClearDownloadPoint(version: Int) {
    val mapPref: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE)
    // Every key in the map-config file is removed, whatever version is passed, including load
    // mode, font factor and building mode. Afterward getMapLoadMode returns cloud and
    // getLocalMapVersion returns -1.
    mapPref.edit().clear().apply()
}

/**
 * 다운로드 목록을 "dw_backup_list_" + 설정 인덱스 키로 SharedPref에 저장
 */
fun KNUpdateDownloadPoint(list: ArrayList<DownloadInfo>) {
    var jsonArray: JSONArray = JSONArray()

    for (info: DownloadInfo in list) {
        // Each entry goes in as a JSON string, not a nested object, and KNGetDownloadPoint relies
        // on that when it casts each element to String.
        jsonArray.put(JSONObject().put("name", info.name).put("tableName", info.tableName).put("md5", info.md5).put("length", info.length).toString())
    }

    var json: JSONObject = JSONObject()
    val sdkSession: KNBaseSDK = KNSDK
    // configuration must be non-null here or the !! throws. The parsed index becomes both the JSON
    // key and the pref key suffix, so it has to equal the version later passed to
    // KNGetDownloadPoint.
    val index: String = RedirectUrlParser.parseIndexFromUrl(sdkSession.configuration!!, "").toString()

    // Stored as {"<index>": [...]}; an empty list stores an empty array, which
    // getDownloadedMapState reports as READY.
    json.put(index, jsonArray)

    val mapPref: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE)
    mapPref.edit().remove("dw_backup_list_" + index).apply()
    // The earlier remove is followed by this put, so the new JSON is the value that remains.
    mapPref.edit().putString("dw_backup_list_" + index, json.toString()).apply()
}

/**
 * key:"dw_backup_list_" + version 으로 저장된 다운로드 목록을 queue에 채움.
 * isRemove 이면 저장된 값은 삭제함.
 */
fun KNGetDownloadPoint(version: Int, queue: HashMap<String, DownloadInfo>, isRemove: Boolean = true) {
    val mapPref: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE)
    val json: String? = mapPref.getString("dw_backup_list_" + version, null)

    if (json != null) {
        val jObj: JSONObject = JSONObject(json)
        // Throws JSONException when the stored object has no array under the version key. Because
        // this happens before any removal, the stored entry then stays.
        val jarray: JSONArray = jObj.getJSONArray(version.toString())
        val length: Int = jarray.length()
        for (i in 0 until length) {
            val entry: String = jarray.get(i) as String
            val obj: JSONObject = JSONObject(entry)
            val name = obj.getString("name")
            val tableName = obj.getString("tableName")
            val md5 = obj.getString("md5")
            val fileLength = obj.getLong("length")
            // Entries are keyed by name, so a repeated name replaces the earlier one and entries
            // already in the queue are overwritten.
            queue.put(name, DownloadInfo(name, tableName, md5, fileLength))
        }

        if(isRemove)
            mapPref.edit().remove("dw_backup_list_" + version).apply()
    }
}

/**
 * SharedPref에 key:"dw_download_network_size"의 value 가져옴
 * @return Float
 */
@Deprecated("Not used.")
fun KNGetDownloadProcessed(): Float {
    val mapPref: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE)
    // Returns 0.0f when the key is absent.
    return mapPref.getFloat("dw_download_network_size", 0.0f)
}

/**
 * SharedPref에 key:"dw_download_network_size_" + version인 value 가져옴
 * @return Long
 */
fun KNGetDownloadFileSize(version: Int): Long {
    val mapPref: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE)
    // Uses the same key form that KNSavedProcess writes, e.g. version 3 reads
    // "dw_download_network_size_3"; it returns 0 when none was saved.
    return mapPref.getLong("dw_download_network_size_" + version, 0)
}

/**
 * path 하위의 모든 파일과 디렉토리를 삭제
 */
fun KNDeleteAllFiles(path: String) {
    // listFiles returns null when path is not a directory or can't be read, and the function then
    // does nothing. The directory at path itself is kept; only its contents go.
    val mapList = File(path).listFiles()
    if (mapList != null) {
        val kLen: Int = mapList.size
        for(k in 0 until kLen) {
            if (mapList[k].isDirectory) {

                /**
                 * Recursively
                 */
                KNDeleteAllFiles(mapList[k].absolutePath)
            }

            KNDeleteFile(mapList[k].absolutePath)
        }
    }

}

/**
 * 타겟 파일이 있으면 삭제 후 삭제 결과 리턴, 없으면 false 리턴
 * @return boolean
 */
fun KNDeleteFile(path: String): Boolean {
    val target = File(path)

    if (target.exists())
        // For a directory this returns false unless it is already empty.
        return target.delete()

    return false
}

/**
 * SharedPref의 dw_final_version 값이 version 과 같으면 true 리턴
 */
fun isDbDownloadFinish(version: Long): Boolean {
    // When nothing is stored the default 0 is compared, so passing 0 returns true even before any
    // download has finished.
    return KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE).getLong("dw_final_version", 0L) == version
}

/**
 * 회전·방향 안내 RG 코드가 아니면 true (직진) 리턴
 */
fun checkStraightnessWithRGCode(aRgCode: Int): Boolean {
    // Returns false for any listed code, such as KNRGCode_LeftTurn.value, and true for every other
    // code, including values not in KNRGCode.
    return !(aRgCode == KNRGCode.KNRGCode_Start.value || aRgCode == KNRGCode.KNRGCode_Goal.value
            || aRgCode == KNRGCode.KNRGCode_LeftTurn.value || aRgCode == KNRGCode.KNRGCode_RightTurn.value
            || aRgCode == KNRGCode.KNRGCode_UTurn.value
            || aRgCode == KNRGCode.KNRGCode_LeftDirection.value
            || aRgCode == KNRGCode.KNRGCode_RightDirection.value
            || aRgCode == KNRGCode.KNRGCode_Direction_2.value
            || aRgCode == KNRGCode.KNRGCode_Direction_3.value
            || aRgCode == KNRGCode.KNRGCode_Direction_4.value
            || aRgCode == KNRGCode.KNRGCode_Direction_5.value
            || aRgCode == KNRGCode.KNRGCode_Direction_6.value
            || aRgCode == KNRGCode.KNRGCode_Direction_7.value
            || aRgCode == KNRGCode.KNRGCode_Direction_8.value
            || aRgCode == KNRGCode.KNRGCode_Direction_9.value
            || aRgCode == KNRGCode.KNRGCode_Direction_10.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_1.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_2.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_3.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_4.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_5.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_6.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_7.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_8.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_9.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_10.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_11.value
            || aRgCode == KNRGCode.KNRGCode_RotaryDirection_12.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_1.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_2.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_3.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_4.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_5.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_6.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_7.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_8.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_9.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_10.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_11.value
            || aRgCode == KNRGCode.KNRGCode_RoundaboutDirection_12.value
            || aRgCode == KNRGCode.KNRGCode_UnprotectedLeftTurn.value)
}

/**
 * @return Data 존재 여부 및 상태 보여주는 데이터 클래스
 * 1. KN_DOWNLOAD_MAP_PROCESSED
 * 2. KN_DOWNLOAD_MAP_READY
 * 3. KN_DOWNLOAD_MAP_EMPTY
 */
@Throws(JSONException::class)
fun getDownloadedMapState(): KNDownloadMapStateInfo {
    val mapPref: SharedPreferences = KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE)
    val prefs: MutableMap<String, *> = mapPref.all

    val result: KNDownloadMapStateInfo = KNDownloadMapStateInfo.KN_DOWNLOAD_MAP_EMPTY

    // An empty prefs file, for example right after KNClearDownloadPoint, means no download state
    // at all.
    if (prefs.isEmpty()) {
        return KNDownloadMapStateInfo.KN_DOWNLOAD_MAP_EMPTY
    }
    else {
        // Among the writes in this file, only the backup lists store String values in the
        // map-config prefs, so the first String entry found decides the result. getAll has no
        // defined key order, so with several backup lists any one of them may be picked.
        for (itemName in prefs.keys) {
            // 문자열 값(다운로드 목록)만 확인
            val json = prefs[itemName] as? String

            if (json != null) {
                // Stripping the prefix gives the version key used inside the JSON, e.g.
                // "dw_backup_list_3" gives "3". A missing array under that key throws
                // JSONException.
                val ver = itemName.replace("dw_backup_list_", "")
                val jObj = JSONObject(json)
                val jarray = jObj.getJSONArray(ver)

                if (jarray.length() > 0) {
                    return KNDownloadMapStateInfo.KN_DOWNLOAD_MAP_PROCESSED
                } else {
                    return KNDownloadMapStateInfo.KN_DOWNLOAD_MAP_READY
                }
            }
        }
        // Reached when the file holds no String values, which also reports EMPTY.
        return result
    }
}

/**
 * The finished local map's version, as read by getLocalMapVersion.
 */
val localMapVersion: Long
    @JvmName("localMapVersion") get() = getLocalMapVersion()

fun getLocalMapVersion(): Long {
    // -1 means no finished version; dw_final_version is written only when KNSavedProcess gets a
    // progress of 100.0f.
    return KNSDK.appContext.getSharedPreferences(KNSDK_PREFS_MAP_CONF_FILENAME, Context.MODE_PRIVATE).getLong("dw_final_version", -1)
}

/**
 * 자체 다운로드된 맵 정보 유효성 검사 메소드
 */
fun isValidMapDb(): Boolean {
    // KNGetMapDir creates the directory if missing, so listFiles normally returns an empty array
    // rather than null.
    val mapDirectory = File(KNGetMapDir() + File.separator)
    val mapList = mapDirectory.listFiles()
    // 현재 누적 저장된 map version 값 불러옴
    val version = getLocalMapVersion()

    // All three must hold: the Map directory is non-empty, a finished version is stored, and the
    // saved load mode is local.
    val isParentMap = (mapDirectory.listFiles() != null && !mapDirectory.listFiles()!!.isEmpty()) && (version != -1L) && (getMapLoadMode() == KNMapMode.KNLocal_Map)

    if (isParentMap) {
        if (mapList != null) {
            for (k in mapList) {
                // The match uses contains, so a name such as map.sqlite-journal also counts, while
                // map_3.sqlite does not.
                if (k.name.contains(KN_MAP_DB_FILE)) {
                    return true
                }
            }
        }
    }
    return false
}
