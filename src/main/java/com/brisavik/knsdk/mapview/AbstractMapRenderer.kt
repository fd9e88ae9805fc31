package com.brisavik.knsdk.mapview

import android.content.Context
import android.opengl.GLSurfaceView
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.scene.MapStyle

/**
 * The map renderer: holds the camera, the overlays (markers, circles, polylines, polygons, car
 * canvases), the routes and the themes that the map view and the control manager hand it, and
 * draws them on the GL thread when a surface exists.
 */
abstract class AbstractMapRenderer(
    var colorFilter: MapStyle?,
    var subColorFilter: MapStyle?,
    val rendererId: Int,
    context: Context,
    scale: Float,
    dipUtils: DisplayMetricsHelper,
) : MapRenderer(context, scale, dipUtils), GLSurfaceView.Renderer {
}
