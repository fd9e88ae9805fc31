/*
 * Holds a floor's number, name and float x value as a Realm embedded object nested in
 * ParkingLotInfo.floorInfos.
 */
package com.brisavik.knsdk.mapdata

import com.brisavik.knsdk.model.FloatPointItem

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class FloorInfo : RealmModel, FloatPointItem {
    override var floorNumber: Int = -1
    override var x: Float = 0f
    override var name: String = ""

    /**
     * Takes x before floorNumber, unlike the field order, so FloorInfo(1.5f, 3, "B1") sets x to
     * 1.5 and floorNumber to 3.
     */
    constructor(x: Float, floorNumber: Int, name: String) {
        this.floorNumber = floorNumber
        this.x = x
        this.name = name
    }

    // Builds an instance with default values; the argument is ignored.
    constructor(@Suppress("UNUSED_PARAMETER") flags: Int) : this(0f, -1, "")

    @Suppress("unused", "UNUSED")
    constructor() : this(0)
}
