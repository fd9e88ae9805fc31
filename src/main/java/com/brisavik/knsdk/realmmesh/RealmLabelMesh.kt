package com.brisavik.knsdk.realmmesh

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/** A label mesh stored by id, with its label layers and secondary label layers. */
@RealmClass
open class RealmLabelMesh(
    @PrimaryKey
    var id: Int = -1,
    var version: Int = -1,
    var expireTime: Int = 0,
    var mbr: RealmMeshMbr? = null,
    var layers: RealmList<RealmLabelLayer?> = RealmList(),
    var secondaryLayers: RealmList<RealmLabelLayer?> = RealmList()
) : RealmModel
