/*
 * Stores an indoor mesh as a Realm object keyed by id; its floors are embedded entries pairing a
 * floor number with an embedded floor mesh of geometry and text layers. Every constructor argument
 * has a default, which also gives Realm a no-argument constructor.
 */
package com.brisavik.knsdk.realmmesh

import com.brisavik.knsdk.lte.realm.LteCellSet
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/** An indoor mesh stored by id: one floor mesh per floor number, in stored order. */
@RealmClass
open class RealmIndoorMesh(
    @PrimaryKey
    var id: Int = -1,
    var version: Int = -1,
    var expireTime: Int = 0,
    var floors: RealmList<RealmIndoorFloor> = RealmList()
) : RealmModel

@RealmClass(embedded = true)
open class RealmFloorMesh(
    var floorName: String? = null,
    var floorCode: Int? = null,
    var layers: RealmList<LteCellSet> = RealmList(),
    var textLayers: RealmList<RealmTextLayer> = RealmList(),
    var overlayTextLayers: RealmList<RealmTextLayer> = RealmList()
) : RealmModel

@RealmClass(embedded = true)
open class RealmIndoorFloor(
    var floor: Int = 0,
    var floorMesh: RealmFloorMesh = RealmFloorMesh()
) : RealmModel
