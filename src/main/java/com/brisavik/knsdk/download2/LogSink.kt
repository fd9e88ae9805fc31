package com.brisavik.knsdk.download2

import com.brisavik.knsdk.map.knmaprenderer.objects.KNCarCanvas

/** The canvas that the map's debug log overlay is drawn on. */
typealias LogSink = KNCarCanvas
