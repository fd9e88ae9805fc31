package com.brisavik.knsdk.realmmesh

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/** The Korean label mesh stored by id, with its label layers and secondary label layers. */
@RealmClass
open class RealmKoreanLabelMesh(
    @PrimaryKey
    var id: Int = -1,
    var version: Int = -1,
    var expireTime: Int = 0,
    var mbr: RealmMeshMbr? = null,
    var layers: RealmList<RealmLabelLayer?> = RealmList(),
    var secondaryLayers: RealmList<RealmLabelLayer?> = RealmList()
) : RealmModel
