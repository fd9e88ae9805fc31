package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError
import kotlin.jvm.internal.Lambda

/**
 * Same as LogRouteChange, but tagged as a route end. Keep the two in step.
 */
internal object LogRouteEnd : Lambda<Unit>(2), Function2<ByteArray?, KNError?, Unit> {
	fun logRouteEnd(kNError: KNError?, bArr: ByteArray?) {
		val stringBuilder = StringBuilder()
		stringBuilder.append("===> logRouteEnd : ")
		stringBuilder.append(bArr?.let { JsonUtils2.bytesToJSONObject(it) })
		stringBuilder.append(", ")
		stringBuilder.append(kNError)
		KNLogToTag("checkin", stringBuilder.toString())
	}

	override fun invoke(p1: ByteArray?, p2: KNError?) {
		// The argument order is swapped, as in LogRouteChange. The bytes may be null, and then
		// "null" is logged.
		logRouteEnd(p2, p1)
	}
}
