package com.brisavik.knsdk.common.network.http

import com.brisavik.knsdk.common.objects.KNError

/**
 * Gets a request's reply body, or its error.
 */
typealias KNHttpCallback = (ByteArray?, KNError?) -> Unit
