package com.brisavik.knsdk.realmmesh

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/** A POI mesh stored by id, with its objects and its properties text. */
@RealmClass
open class RealmPoiMesh(
    @PrimaryKey
    var id: Int = -1,
    var version: Int = -1,
    var expireTime: Int = 0,
    var mbr: RealmMeshMbr? = null,
    var objects: RealmList<RealmPoiObject> = RealmList(),
    var properties: String? = null
) : RealmModel
