package com.brisavik.knsdk.coroutines

/**
 * Told whether a map image finished loading (true) or was stopped (false).
 */
typealias LoadCompleteCallback = (Boolean) -> Unit
