/*
 * Realm-stored image cache entry keyed by an Int primary key, holding a version, an md5 string and
 * optional bytes. The defaults let Realm construct it with no arguments.
 */
package com.brisavik.knsdk.cache

import com.brisavik.knsdk.model.ImageCacheEntry

import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class ImageCacheRecord(
    @PrimaryKey
    override var key: Int = -1,

    override var version: Int = -1,

    override var md5: String = "",

    override var data: ByteArray? = null
) : RealmModel, ImageCacheEntry
