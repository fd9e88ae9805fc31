/*
 * Creates map renderers: GL3MapRenderer when GlEsVersion.glEsLevel is 30 or 31, and
 * MapLayerRenderer otherwise. Each renderer gets its id from the shared nextId counter. Creator
 * reads and advances the counters of the enclosing object.
 */
package com.brisavik.knsdk.render

import android.content.Context
import com.brisavik.knsdk.animation2.GlEsVersion
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.scene.MapStyle
import java.util.concurrent.atomic.AtomicInteger

object RouteObjectFactory {
    object Creator {
        val idBase: AtomicInteger get() = RouteObjectFactory.idBase
        fun create(
            style: MapStyle?,
            subStyle: MapStyle?,
            aContext: Context, scale: Float, kndipUtils: DisplayMetricsHelper,
        ): AbstractMapRenderer? {
            // A null style returns null and leaves both counters untouched.
            if (style == null) return null
            return run {
                when (GlEsVersion.glEsLevel) {
                    // Both branches get the id as read before the counters move.
                    30, 31 -> GL3MapRenderer(style, subStyle, nextId.get(), aContext, scale, kndipUtils)
                    else -> MapLayerRenderer(style, subStyle, nextId.get(), aContext, scale, kndipUtils)
                }
            }.also {
                // Every renderer after the first moves the id base forward by 1000
                if(nextId.get() != 100000000) idBase.set(idBase.get() + 1000)
                // For example, the first call passes 100000000 and keeps idBase at 10000, and the
                // second passes 100000001 and raises idBase to 11000.
                nextId.incrementAndGet()
            }
        }
    }
    val nextId = AtomicInteger(100_000_000)
    val idBase = AtomicInteger(10_000)
}
