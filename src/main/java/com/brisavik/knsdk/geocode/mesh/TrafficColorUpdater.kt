/*
 * Recolours the vertices of route segments by traffic level and decides when the next traffic
 * update should be requested. setTrafficState looks up a level for each segment in the given map,
 * resolves a fill colour from the palette and writes its RGB floats into vertexBuffer. It then
 * stores the traffic date, schedules nextUpdateTime and renews cacheKey. shouldRefresh polls
 * against nextUpdateTime and trafficDate and sets refreshRequested. That flag blocks further true
 * results until setTrafficState clears it, so callers are expected to alternate the two calls.
 */
package com.brisavik.knsdk.geocode.mesh

import com.brisavik.knsdk.KNTrafficState
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.ColorType
import com.brisavik.knsdk.common.util.DrawLineType
import com.brisavik.knsdk.layerbuilder.LayerObjectBuilder
import com.brisavik.knsdk.mapgeometry.PoiObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.Locale

class TrafficColorUpdater(private val palette: ColorCache) : GeocodeMesh() {
    /**
     * Set by shouldRefresh when it returns true and cleared by every setTrafficState call, so at
     * most one refresh is signalled per update.
     */
    private var refreshRequested = false

    /**
     * Date of the last traffic data that was applied, or null before the first update; compared by
     * value to skip repeated data.
     */
    private var trafficDate: Calendar? = null
    /**
     * Segments whose vertex ranges are recoloured; each contributes one range, or two when
     * styleIndex is 1.
     */
    val segments: ArrayList<PoiObject> = arrayListOf()

    // Interleaved vertex data: 9 floats per vertex, RGB color at offsets 6..8
    var vertexBuffer: ByteArray? = null

    /**
     * Replaced with a new id-based key after each recolour, so anything keyed on it sees the
     * change.
     */
    override var cacheKey: String = ""

    /**
     * Takes a fresh id from LayerObjectBuilder.nextId and appends the fixed suffix "_41".
     */
    fun updateCacheKey() {
        val buf = LayerObjectBuilder.vtxBuffer

        cacheKey = "${LayerObjectBuilder.nextId()}_41"
    }

    /**
     * Earliest time shouldRefresh may signal again, or null to allow it at once.
     */
    private var nextUpdateTime: Calendar? = null

    /**
     * Three cases: new data with a different date is applied and the next poll is set 30 s from
     * now; data with an unchanged date is ignored and the next poll is 10 s from now; a null map
     * sets the next poll 10 s after aTrafficDate.
     */
    fun setTrafficState(map: Map<Long, Int>?, aTrafficDate: Calendar, night: Boolean) {
        val trafficRgba = floatArrayOf(0f, 0f, 0f)
        synchronized(this) {
            when {
                map != null && aTrafficDate != trafficDate -> {
                    nextUpdateTime = Calendar.getInstance(Locale.getDefault()).apply {
                        timeInMillis += 30 * 1000
                    }
                    segments.forEach { segment ->
                        val level = map[segment.timestamp] ?: 4
                        val state = KNTrafficState.values().first { it.value == level }
                        for (i in 0..2) {
                            trafficRgba[i] = palette.resolve(
                                ColorType.fromCaseType(state.value, DrawLineType.FILL_COLOR, night, false),
                                false
                            )[i]
                        }
                        vertexBuffer?.let {
                            val vtx = ByteBuffer.wrap(it).order(ByteOrder.nativeOrder())
                                .asFloatBuffer()
                            // Vertex range is colorIndex (inclusive) to minZoom (exclusive); for
                            // colorIndex 10 and minZoom 12, vertex 10 gets floats 96..98 and
                            // vertex 11 gets floats 105..107.
                            for (i in segment.colorIndex until segment.minZoom) {
                                val idx = i * 9
                                vtx.put(idx + 6, trafficRgba[0])
                                vtx.put(idx + 7, trafficRgba[1])
                                vtx.put(idx + 8, trafficRgba[2])
                            }
                        }
                        // Segments with styleIndex 1 also colour a second range, maxZoom until
                        // pivot, using the level stored under poiId.
                        if (segment.styleIndex == 1) {
                            val levelEnd = map[segment.poiId] ?: 4
                            val stateEnd = KNTrafficState.values().first { it.value == levelEnd }
                            for (i in 0..2) {
                                trafficRgba[i] = palette.resolve(
                                    ColorType.fromCaseType(stateEnd.value, DrawLineType.FILL_COLOR, night, false),
                                    false
                                )[i]
                            }
                            vertexBuffer?.let {
                                val vtx = ByteBuffer.wrap(it).order(ByteOrder.nativeOrder())
                                    .asFloatBuffer()
                                for (i in segment.maxZoom until segment.pivot) {
                                    val idx = i * 9
                                    vtx.put(idx + 6, trafficRgba[0])
                                    vtx.put(idx + 7, trafficRgba[1])
                                    vtx.put(idx + 8, trafficRgba[2])
                                }
                            }
                        }
                    }
                    // A copy is stored so that later changes to the caller's Calendar cannot
                    // change the stored date.
                    trafficDate = aTrafficDate.clone() as Calendar
                    updateCacheKey()
                }
                map != null -> {
                    nextUpdateTime = Calendar.getInstance(Locale.getDefault()).apply {
                        timeInMillis += 10 * 1000
                    }
                }
                else -> {
                    nextUpdateTime = (aTrafficDate.clone() as Calendar).apply {
                        timeInMillis += 10 * 1000
                    }
                }
            }
            // Cleared in every branch, so shouldRefresh can return true again once its time
            // conditions hold.
            refreshRequested = false
        }
    }

    /**
     * True only if no refresh is pending, aDate is past nextUpdateTime and more than 60 s past
     * trafficDate; a null time counts as passed. With trafficDate 12:00:00 and nextUpdateTime
     * 12:00:30, a call at 12:00:45 returns false and a call at 12:01:05 returns true.
     */
    fun shouldRefresh(aDate: Calendar): Boolean {
        val shouldRefresh = !refreshRequested && ((nextUpdateTime?.let {
            CalendarUtils.diffSeconds(aDate, it) > 0f // 현재 시간이 업데이트 시간보다 크다면
        } ?: true) && (trafficDate?.let {
            CalendarUtils.diffSeconds(aDate, it) > 60f  // 현재 시간이 최신 트래픽 시간으로부터 1분 이상 차이가 난다면
        } ?: true))
        if (shouldRefresh) {
            refreshRequested = true
        }
        return shouldRefresh
    }
}
