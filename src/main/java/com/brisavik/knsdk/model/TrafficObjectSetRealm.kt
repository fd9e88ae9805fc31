/*
 * Declares key, revision, md5 and nullable bounds, a non-null list of SpanData traffic objects and
 * an optional byte payload.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.realmmodel.IntBounds
import com.brisavik.knsdk.text.SpanData
import io.realm.RealmList

/** The stored fields of TrafficObjectSet. */
interface TrafficObjectSetRealm {
    var key: Int
    var revision: Int
    var md5: String
    var bounds: IntBounds?
    var trafficObjects: RealmList<SpanData>
    var data: ByteArray?
}
