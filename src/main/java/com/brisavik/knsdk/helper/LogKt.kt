package com.brisavik.knsdk.helper

// Logging is disabled; the message is ignored.
internal fun log(aMsg: String) {
}

internal object LogUtils {
    fun log(aMsg: String) = com.brisavik.knsdk.helper.log(aMsg)
}
