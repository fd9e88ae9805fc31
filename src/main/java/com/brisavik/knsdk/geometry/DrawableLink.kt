package com.brisavik.knsdk.geometry

import com.brisavik.knsdk.route.RouteLink

/**
 * Whether an indoor link is drawn as a line on its floor: floor changes (1 up, 2 down), exits (5)
 * and entrances (6) are not.
 */
fun isDrawableLink(link: RouteLink): Boolean = link.linkKind.toInt() !in intArrayOf(1, 2, 5, 6)
