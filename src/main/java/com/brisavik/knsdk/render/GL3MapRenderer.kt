package com.brisavik.knsdk.render

import android.content.Context
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.scene.MapStyle

/** The renderer for GL ES 3.0 and 3.1 devices. */
class GL3MapRenderer(
    style: MapStyle?,
    subStyle: MapStyle?,
    rendererId: Int,
    context: Context,
    scale: Float,
    dipUtils: DisplayMetricsHelper,
) : AbstractMapRenderer(style, subStyle, rendererId, context, scale, dipUtils)
