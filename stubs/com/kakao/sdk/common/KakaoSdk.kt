// Stand-in for the maker's common SDK (not served): the SDK type AuthManager names.
package com.kakao.sdk.common

object KakaoSdk {
  enum class Type { KOTLIN }
}
