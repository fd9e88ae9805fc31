/*
 * Wraps a tile bitmap and an optional error; an error result records its creation time, and
 * isFresh stays true while diffSeconds from then to now is at most 2.
 */
package com.brisavik.knsdk.mapdata2

import android.graphics.Bitmap
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.common.objects.KNError
import java.util.Calendar
import java.util.Locale

class TileResult(
	val bitmap: Bitmap?,
	@JvmField val error: KNError?
) {

	/**
	 * Both sizes are 0 when the bitmap is null.
	 */
	val height: Int = bitmap?.height ?: 0
	val width: Int = bitmap?.width ?: 0

	private val timestamp: Calendar? = if (error != null) {
		Calendar.getInstance(Locale.getDefault())
	} else {
		null
	}

	constructor(bitmap: Bitmap?) : this(bitmap, null)

	fun isFresh(): Boolean {
		val diff = timestamp
			?.let { CalendarUtils.diffSeconds(Calendar.getInstance(Locale.getDefault()), it) }
			?: 0f
		return error == null || diff <= 2.0f
	}

}
