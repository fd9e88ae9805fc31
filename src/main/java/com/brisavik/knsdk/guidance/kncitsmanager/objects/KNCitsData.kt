/*
 * Base of the CITS item types: each subclass names its kind through dataType(), while the shared
 * fields hold the item's state and its place on the route. All of them stay zero, origin or Init
 * until they are set.
 */
package com.brisavik.knsdk.guidance.kncitsmanager.objects

import com.brisavik.knsdk.common.util.IntPoint

/**
 * One CITS item as received and placed on the route: pos, distFromS, linkIdx and polyIdx are set
 * when it is matched to the route polyline.
 */
abstract class KNCitsData {
    var hashKey: Long = 0
    var state: KNCitsDataState = KNCitsDataState.KNCitsDataState_Init
    var pos: IntPoint = IntPoint(0, 0)
    var distFromS: Int = 0
    var linkIdx: Int = 0
    var polyIdx: Int = 0

    abstract fun dataType(): KNCitsDataType
}
