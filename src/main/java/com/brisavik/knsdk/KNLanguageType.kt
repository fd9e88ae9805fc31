/*
 * Language options with integer codes, plus fromValue to turn a code back into a constant.
 */
package com.brisavik.knsdk

enum class KNLanguageType(
        val value: Int
) {

    KNLanguageType_KOREAN(0),
    KNLanguageType_ENGLISH(1),
    KNLanguageType_JAPANESE(2),
    KNLanguageType_CHINESE(3),
    /**
     * UNKNOWN shares code 0 with KOREAN, so the value alone cannot tell them apart.
     */
    KNLanguageType_UNKNOWN(0);

    companion object {
        /**
         * Codes 0 to 3 return the matching language, and any other code gives UNKNOWN; for
         * example, 7 gives UNKNOWN, while 0 matches KOREAN first.
         */
        fun fromValue(value : Int) : KNLanguageType {
            return when (value) {
                KNLanguageType_KOREAN.value -> KNLanguageType_KOREAN
                KNLanguageType_ENGLISH.value -> KNLanguageType_ENGLISH
                KNLanguageType_JAPANESE.value -> KNLanguageType_JAPANESE
                KNLanguageType_CHINESE.value -> KNLanguageType_CHINESE
                else -> KNLanguageType_UNKNOWN
            }
        }
    }
}
