package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.objects.KNError

/**
 * Receives the link path that RouteSearcher.searchRouteAsync found, or its error.
 */
internal typealias RouteSearchCallback = (KNError?, RouteResult?) -> Unit
