/*
 * Callback through which KMAuth reports a replaced, non-empty auth token.
 */
package com.brisavik.location.library.api

internal interface KMAuthValueListener {
    fun onAuthTokenChanged(authToken : String)
}
