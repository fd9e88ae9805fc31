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
    val extra: Any? = aExtra

    /**
     * All four fields must match. extra is compared with its own equals.
     */
    override fun equals(other: Any?): Boolean =
        other is KNError && code == other.code && msg == other.msg && tagMsg == other.tagMsg && other.extra == extra

    /**
     * Built from the same fields as equals, with 31 as the multiplier. A null field adds 0.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = result * 31 + (msg?.hashCode() ?: 0)
        result = result * 31 + (tagMsg?.hashCode() ?: 0)
        result = result * 31 + (extra?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "KNError(code=$code, msg=$msg, tagMsg=$tagMsg, extra=$extra)"
}
