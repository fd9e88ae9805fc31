package com.brisavik.knsdk.realmmesh

import com.brisavik.knsdk.lte.realm.LteCellGroup
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/** A vector mesh stored by id, with its version, expiry, bounds and geometry layers. */
@RealmClass
open class RealmVectorMesh(
    @PrimaryKey
    var id: Int = -1,
    var version: Int = -1,
    var expireTime: Int = 0,
    var mbr: RealmMeshMbr? = null,
    var layers: RealmList<LteCellGroup?> = RealmList()
) : RealmModel
