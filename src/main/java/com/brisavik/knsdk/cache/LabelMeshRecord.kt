package com.brisavik.knsdk.cache

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Raw label mesh bytes stored under the mesh id, kept until they are decoded, with their version
 * and expiry.
 */
@RealmClass
open class LabelMeshRecord(
    @PrimaryKey
    var id: Int = -1,
    var version: Int = -1,
    var expireTime: Int = 0,
    var data: ByteArray? = null
) : RealmModel
