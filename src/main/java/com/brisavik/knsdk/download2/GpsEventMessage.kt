package com.brisavik.knsdk.download2

import kotlinx.coroutines.CompletableDeferred

/**
 * A request to the GPS actor about one of the GPS manager's lists. type 0 adds item (answers true)
 * or, with no item, answers a copy of the list; type 1 removes item (answers true) or, with no
 * item, answers the list's GPS data as a JSON history; type 2 clears the list; type 5 only answers
 * once every earlier message is handled.
 */
class GpsEventMessage(val type: Int, val list: MutableList<*>, val item: Any?, val response: CompletableDeferred<*>)
