/*
 * Defines the SDK error value type and a catalog of code and message string constants used to
 * build it. KNError holds a code, an optional message, a tag message and an extra payload, and its
 * equality and hashing cover all four fields. The top-level factories wrap the constructor:
 * error() gives the generic C000 error, and the errorWithCode overloads take a code and a message
 * plus optional tag and extra. The constants are grouped by letter prefix, with the D and G blocks
 * headed as server errors and the R block as route errors.
 */
package com.brisavik.knsdk.common.objects

/**
 * KNSDK 에러객체
 *
 * @param aCode [String] 에러코드
 * @param aMsg [String?] 메세지
 * @param aTagMsg [String?] 추가 태그 메세지
 * @param aExtra [Any?] 부가정보
 */
class KNError(aCode: String, aMsg: String? = null, aTagMsg: String? = null, aExtra: Any? = null) {
    val code: String = aCode
    val msg: String? = aMsg
    val tagMsg: String? = aTagMsg
    /**
     * Typed Any? so any payload can be attached; its own equals and hashCode take part in
     * KNError's.
     */
    val extra: Any? = aExtra

    /**
     * Two errors are equal only when all four fields match; extra is compared with ==, so it
     * relies on the payload type's equals.
     */
    override fun equals(other: Any?): Boolean =
        other is KNError && code == other.code && msg == other.msg && tagMsg == other.tagMsg && other.extra == extra

    /**
     * Hashes the same four fields as equals, so equal errors give equal hashes, and a null field
     * counts as 0. Example: code "C000" with every other field null gives h*29791, where h is
     * "C000".hashCode(), wrapping on Int overflow.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = result * 31 + (msg?.hashCode() ?: 0)
        result = result * 31 + (tagMsg?.hashCode() ?: 0)
        result = result * 31 + (extra?.hashCode() ?: 0)
        return result
    }

    /**
     * Every field is printed, and null fields appear as the text "null".
     */
    override fun toString(): String = "KNError(code=$code, msg=$msg, tagMsg=$tagMsg, extra=$extra)"
}


/**
 * Used by error() below as the generic fallback code.
 */
const val KNError_Code_C000 = "C000"
const val KNError_Msg_C000 = "Unknown Error"

const val KNError_Code_C010 = "C010"
const val KNError_Msg_C010 = "Application Context not Initialized, must be called Install()"

const val KNError_Code_C020 = "C020"
const val KNError_Msg_C020 = "Network Request Failed"

const val KNError_Code_C100 = "C100"
const val KNError_Msg_C100 = "경로데이터가 없습니다."

const val KNError_Code_C101 = "C101"
const val KNError_Msg_C101 = "API Key Missed"

const val KNError_Code_C103 = "C103"
const val KNError_Msg_C103 = "SDK Certification Failed"

const val KNError_Code_C104 = "C104"
const val KNError_Msg_C104 = "SDK Configuration initialize Failed"

const val KNError_Code_C105 = "C105"
const val KNError_Msg_C105 = "SDK GPS initialize Failed"

const val KNError_Code_C106 = "C106"
const val KNError_Msg_C106 = "SDK Map initialize Failed"

const val KNError_Code_C107 = "C107"
const val KNError_Msg_C107 = "SDK Reverse Geocoder initialize Failed"

const val KNError_Code_C108 = "C108"
const val KNError_Msg_C108 = "SDK Route initialize Failed"

const val KNError_Code_C109 = "C109"
const val KNError_Msg_C109 = "SDK Guide initialize Failed"

const val KNError_Code_C110 = "C110"
const val KNError_Msg_C110 = "Crashed occurred during initialization"

const val KNError_Code_C111 = "C111"
const val KNError_Msg_C111 = "SDK On Initializing"

const val KNError_Code_C112 = "C112"
const val KNError_Msg_C112 = "Failed to remove local map data"

const val KNError_Code_C116 = "C116"
const val KNError_Msg_C116 = "SDK has not been initialized"

const val KNError_Code_C200 = "C200"
const val KNError_Msg_C200 = "File not Found"

const val KNError_Code_C201 = "C201"
const val KNError_Msg_C201 = "File not Found on Redirection position"

const val KNError_Code_C202 = "C202"
const val KNError_Msg_C202 = "MD5 Checking Failed"

const val KNError_Code_C203 = "C203"
const val KNError_Msg_C203 = "Out of memory"

const val KNError_Code_C204 = "C204"
/**
 * The message ends in ' : ', so text appended after it reads as the detail, and used alone it ends
 * mid-sentence.
 */
const val KNError_Msg_C204 = "Sqlite Error : "

const val KNError_Code_C302 = "C302"
const val KNError_Msg_C302 = "GPS permission not GRANTED"

const val KNError_Code_C303 = "C303"
const val KNError_Msg_C303 = "Storage permission not GRANTED"

const val KNError_Code_C304 = "C304"
const val KNError_Msg_C304 = "Specified storage path is invalid."

const val KNError_Code_C500 = "C500"
/**
 * C500 carries almost the same meaning as C010, but under a different code, so KNError equality
 * tells them apart.
 */
const val KNError_Msg_C500 = "ApplicationContext has not been initialized."

const val KNError_Code_C501 = "C501"
/**
 * C501 to C503 messages open a '[' that none of these constants closes, so any closing bracket
 * must come from appended text.
 */
const val KNError_Msg_C501 = "Style load fail : ["

const val KNError_Code_C502 = "C502"
const val KNError_Msg_C502 = "Realm In Style load fail : ["

const val KNError_Code_C503 = "C503"
const val KNError_Msg_C503 = "Realm In Extra Style load fail : ["

/**
 * Server Error
 */

const val KNError_Code_D720 = "D720"
const val KNError_Msg_D720 = "사용자의 유효한 경로 없음"

const val KNError_Code_D722 = "D722"
const val KNError_Msg_D722 = "사용자 경로와 서버의 네트워크데이터 버전 상이"

/**
 * Server Error
 */

const val KNError_Code_G400 = "G400"
const val KNError_Msg_G400 = "잘못된 요청입니다."

const val KNError_Code_G401 = "G401"
const val KNError_Msg_G401 = "인증에 실패하였습니다."

const val KNError_Code_G404 = "G404"
const val KNError_Msg_G404 = "파일이 존재하지 않습니다."

const val KNError_Code_G500 = "G500"
const val KNError_Msg_G500 = "서버오류 입니다."

const val KNError_Code_G502 = "G502"
const val KNError_Msg_G502 = "서버오류(Bad Gateway) 입니다."

const val KNError_Code_G503 = "G503"
const val KNError_Msg_G503 = "서버오류(Service Unavailable) 입니다."

const val KNError_Code_G504 = "G504"
const val KNError_Msg_G504 = "서버오류(Gateway Timeout) 입니다."

/**
 *
 * Route
 *
 * */
const val KNError_Code_R106 = "R106"
const val KNError_Msg_R106 = "목적지 근처에 적합한 도로 데이터가 없습니다."

const val KNError_Code_R123 = "R123"
const val KNError_Msg_R123 = "경유지 근처에 적합한 도로 데이터가 없습니다."

const val KNError_Code_R124 = "R124"
const val KNError_Msg_R124 = "출발지 근처에 적합한 도로 데이터가 없습니다."

const val KNError_Code_R125 = "R125"
/**
 * Shares its message text with R106, so only the code separates the two errors.
 */
const val KNError_Msg_R125 = "목적지 근처에 적합한 도로 데이터가 없습니다."

const val KNError_Code_R126 = "R126"
const val KNError_Msg_R126 = "자동차전용 경로만 존재합니다."

const val KNError_Code_R127 = "R127"
const val KNError_Msg_R127 = "무료로 갈 수 있는 경로가 없습니다."

const val KNError_Code_R128 = "R128"
/**
 * Same text as R127, just as R129 repeats R126; callers must compare codes, not messages, to tell
 * these apart.
 */
const val KNError_Msg_R128 = "무료로 갈 수 있는 경로가 없습니다."

const val KNError_Code_R129 = "R129"
const val KNError_Msg_R129 = "자동차전용 경로만 존재합니다."

const val KNError_Code_R240 = "R240"
const val KNError_Msg_R240 = "출발지와 목적지가 너무 가까워서 길안내를 시작할 수 없습니다."

const val KNError_Code_R402 = "R402"
const val KNError_Msg_R402 = "출발지 주변의 유고 정보로 인해 경로 제공이 불가능합니다."

const val KNError_Code_R404 = "R404"
const val KNError_Msg_R404 = "목적지 주변의 유고 정보로 인해 경로 제공이 불가능합니다."

const val KNError_Code_R500 = "R500"
const val KNError_Msg_R500 = "유효한 경로 폴리 포인트 정보가 없습니다."

const val KNError_Code_R501 = "R501"
const val KNError_Msg_R501 = "경로 생성시에 맵 인포가 정상적으로 초기화 되어 있지 않습니다."

const val KNError_Code_R502 = "R502"
const val KNError_Msg_R502 = "경로의 폴리 포인트 정보의 인덱스 정보가 정상적이지 않습니다."

/**
 * S999 has no paired message constant, so whoever builds this error must supply the message.
 */
const val KNError_Code_S999 = "S999"

/**
 * Returns a new instance on each call, and all of them are equal to each other under equals.
 */
fun error() = KNError(KNError_Code_C000, KNError_Msg_C000)

fun errorWithCode(aCode: String, aMsg: String) = KNError(aCode = aCode, aMsg = aMsg, aTagMsg = null, aExtra = null)

/**
 * With three arguments, the third always binds to extra, never to tagMsg, even when a String is
 * passed.
 */
fun errorWithCode(aCode: String, aMsg: String, aExtra: Any?) = KNError(aCode = aCode, aMsg = aMsg, aTagMsg = null, aExtra = aExtra)

/**
 * The only factory that sets tagMsg, and it also requires extra, which may be passed as null.
 */
fun errorWithCode(aCode: String, aMsg: String, aTagMsg: String?, aExtra: Any?) = KNError(aCode = aCode, aMsg = aMsg, aTagMsg = aTagMsg, aExtra = aExtra)
