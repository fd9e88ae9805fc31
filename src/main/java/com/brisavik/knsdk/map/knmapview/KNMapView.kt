package com.brisavik.knsdk.map.knmapview

import android.content.Context
import android.util.AttributeSet

/**
 * The map view that apps place in their layouts (view_map.xml) and bind with
 * KNSDK.bindingMapView; all its behaviour is in KNBaseMapView.
 */
class KNMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : KNBaseMapView(context, attrs)
