package com.brisavik.knsdk.helper

// Logging is disabled; the message is ignored.
internal fun log(aMsg: String) {
}
