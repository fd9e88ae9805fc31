/*
 * Embedded Realm time span; start and end default to -1, and payload bytes are optional.
 */
package com.brisavik.knsdk.text

import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class SpanData(
        var startTime: Long = -1L,
        var endTime: Long = -1L,
        var payload: ByteArray? = null
) : RealmModel
