/*
 * Both points are non-null IntPair values; there is no optional side.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.realmmodel.IntPair

/**
 * Two IntPair points, first and second, each with a getter and setter.
 */
interface RoutePointPairAccessor {
    var firstPoint: IntPair
    var secondPoint: IntPair
}
