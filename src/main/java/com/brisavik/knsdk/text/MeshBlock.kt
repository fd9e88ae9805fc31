/*
 * Embedded Realm geometry block with raw bytes, IntBounds shape, an IndexArray list, extra bytes,
 * flags and two optional MeshVertexData links. The all-default parameters give the no-argument
 * constructor that Realm needs.
 */
package com.brisavik.knsdk.text

import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class MeshBlock(
        var rawData: ByteArray? = null,
        var shape: IntBounds? = null,
        var indices: RealmList<IndexArray>? = null,
        var extra: ByteArray? = null,
        var flags: Int = 0,
        var parentA: MeshVertexData? = null,
        var parentB: MeshVertexData? = null
) : RealmModel
