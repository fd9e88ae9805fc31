// Stand-in for the maker's common SDK (not served): the identifier AuthManager adds to its header.
package com.kakao.sdk.common.model

class SdkIdentifier(val identifier: String)
