package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 *  CallbackDispatcher
 *
 *  ▷ 동작
 *     호출한 CoroutineScope 의 CoroutineContext 에서
 *     callback 에 serial 과 payload 를 전달
 */
class CallbackDispatcher(
	private val callback: AreaAvailability.AreaStatus,
	private val serial: Int,
	private val payload: JSONObject
) {


	/**
	 * withContext with the scope's own context keeps the same dispatcher, so the callback runs
	 * where the caller runs.
	 */
	suspend fun CoroutineScope.dispatch() {
		withContext(coroutineContext) {
			callback.updateAvailability(
				serial,
				payload
			)
		}
	}

}
