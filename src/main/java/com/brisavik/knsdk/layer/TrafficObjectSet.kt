/*
 * Realm-stored record keyed by an integer in the "id" column. It holds a revision, an md5 string,
 * optional bounds, a SpanData list of traffic objects and an optional raw byte array, exposed
 * through TrafficObjectSetRealm.
 */
package com.brisavik.knsdk.layer

import com.brisavik.knsdk.model.TrafficObjectSetRealm
import com.brisavik.knsdk.realmmodel.IntBounds
import com.brisavik.knsdk.text.SpanData
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import io.realm.annotations.RealmClass

@RealmClass
open class TrafficObjectSet(
    @PrimaryKey @RealmField("id") override var key: Int,
    override var revision: Int,
    override var md5: String,
    override var bounds: IntBounds?,
    override var trafficObjects: RealmList<SpanData>,
    override var data: ByteArray?
): RealmModel, TrafficObjectSetRealm{
    // Empty placeholder instance; the argument is not used.
    constructor(key: Int) : this(-1, -1, "", null,RealmList<SpanData>(),null)
    /**
     * The no-argument form Realm requires; it gives key and revision -1, null bounds and data, and
     * an empty SpanData list.
     */
    constructor() : this(0)
}
