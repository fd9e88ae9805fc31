/*
 * A parking-lot group with a minimum scale, an id, a name and its areas keyed by name.
 */
package com.brisavik.knsdk.camera

import com.brisavik.knsdk.map.KNMapParkingLotArea

class ParkingLotGroup internal constructor(val minScale: Float, val groupId: Int, val name:String){
    internal val areasByName: HashMap<String, KNMapParkingLotArea> = hashMapOf()
}
