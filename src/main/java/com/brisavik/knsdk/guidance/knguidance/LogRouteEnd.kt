/*
 * Callback taking a byte payload and an error, which writes a route end result under the checkin
 * tag with the payload decoded as JSON.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError
import kotlin.jvm.internal.Lambda

internal object LogRouteEnd : Lambda<Unit>(2), Function2<ByteArray?, KNError?, Unit> {
	fun logRouteEnd(error: KNError?, bytes: ByteArray?) {
		val stringBuilder = StringBuilder()
		stringBuilder.append("===> logRouteEnd : ")
		stringBuilder.append(bytes?.let { JsonUtils2.bytesToJSONObject(it) })
		stringBuilder.append(", ")
		// A null error is written as the text null.
		stringBuilder.append(error)
		KNLogToTag("checkin", stringBuilder.toString())
	}

	/**
	 * Takes bytes before error, the reverse of logRouteEnd, so the arguments are swapped on the
	 * way through.
	 */
	override fun invoke(bytes: ByteArray?, error: KNError?) {
		logRouteEnd(error, bytes)
	}
}
