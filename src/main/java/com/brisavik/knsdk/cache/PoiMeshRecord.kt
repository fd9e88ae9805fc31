package com.brisavik.knsdk.cache

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Raw POI mesh bytes stored under the mesh id, kept until they are decoded, with their version
 * and expiry.
 */
@RealmClass
open class PoiMeshRecord(
    @PrimaryKey
    var id: Int = -1,
    var version: Int = -1,
    var expireTime: Int = 0,
    var data: ByteArray? = null
) : RealmModel
