/*
 * Holds app and service ids plus a mutable auth token, and reports token replacements to one
 * listener set from inside the module.
 */
package com.brisavik.location.library.api

data class KMAuth(
    val appId: String = "",
    val serviceId: String = "",
) {
    private var listener : KMAuthValueListener? = null
    private var _authToken : String = ""

    var authToken : String
        get() = _authToken
        set(value) {
            // Silent when the old token is empty or equals the new one; "a" to "b" notifies. The
            // callback runs before storing, so it still sees the old token.
            val isChanged = _authToken == value
                    || (_authToken == "")
            if (isChanged.not()) {
                listener?.onAuthTokenChanged(value)
            }
            _authToken = value
        }

    var userId = ""

    internal fun setListener(kmAuthValueListener: KMAuthValueListener) {
        listener = kmAuthValueListener
    }
}
