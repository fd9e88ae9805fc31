package com.brisavik.location.library.api

/**
 *  TODO("useSandBox, consolePrint 값은 개발을 위한 변수 입니다. 앱 release 에는 false 인 것이 기본입니다.")
 */
data class KMDev(
    val useSandbox: Boolean = false,
    val consolePrint: Boolean = false,
) {
    /**
     * Declared outside the constructor, so equals, copy and toString ignore it.
     */
    var alpha: Boolean = false
}
