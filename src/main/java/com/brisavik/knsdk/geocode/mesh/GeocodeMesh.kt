/*
 * Holds one geocode mesh's coverage rectangle, level, layer items, done and valid flags and any
 * load error. It also holds values derived from these on first access.
 */
package com.brisavik.knsdk.geocode.mesh

import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.layer2.LayerItem
import java.util.Calendar
import java.util.Locale

open class GeocodeMesh {
    var coverage: MBR? = null
    var error: KNError? = null
    var done = false
    var valid = false
    var level = -1
    var areas: List<LayerItem> = emptyList()
    open var cacheKey: String = ""
    /**
     * Computed once on first access. A null coverage gives four points at the origin, and later
     * changes to coverage are not reflected. The order runs min-min, max-min, max-max, min-max.
     */
    val cornerPoints: List<FloatPoint> by lazy {
        val minX = coverage?.min?.x?.toFloat() ?: 0f
        val minY = coverage?.min?.y?.toFloat() ?: 0f
        val maxX = coverage?.max?.x?.toFloat() ?: 0f
        val maxY = coverage?.max?.y?.toFloat() ?: 0f
        listOf(
            FloatPoint(minX, minY),
            FloatPoint(maxX, minY),
            FloatPoint(maxX, maxY),
            FloatPoint(minX, maxY)
        )
    }

    var timestamp = -1L

    /**
     * Captures the current time on first access, but only if an error is set at that moment.
     * Otherwise it stays null for good.
     */
    val calendarAtCreation: Calendar? by lazy {
        if (error != null) Calendar.getInstance(Locale.getDefault()) else null
    }

    val isRecent: Boolean
        get() {
            val diffSecs = calendarAtCreation?.let {
                CalendarUtils.diffSeconds(
                    Calendar.getInstance(
                        Locale.getDefault()
                    ), it
                )
            }
                ?: 0f
            // A mesh without an error is always recent. With an error, it is recent when no error
            // time was captured or when the seconds difference is at most 0.15.
            return error == null || diffSecs <= 0.15f
        }

    fun markDone() {
        done = true
    }

    fun clearError () {
        error = null
    }
}
