/*
 * Realm model for a cached byte payload, held under an integer primary key with a revision and an
 * md5 string, and exposed through CachedFileAccessor.
 */
package com.brisavik.knsdk.realmmodel

import com.brisavik.knsdk.model.CachedFileAccessor
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import io.realm.annotations.RealmField

@RealmClass
open class CachedFile : RealmModel, CachedFileAccessor {

    /**
     * Realm needs a no-argument constructor; this chain yields key -1, revision -1, an empty md5
     * and null data.
     */
    constructor(): this(0)
    constructor(value: Int): this(-1, -1, "", null)

    /**
     * Stored in the Realm column named "id"; as the primary key it must be unique per record.
     */
    @PrimaryKey
    @RealmField("id")
    override var key:Int=0
    
    override var revision:Int=0
    
    override var md5:String=""
    
    override var data:ByteArray?=null

    constructor(key:Int, revision:Int, md5:String, data:ByteArray?): super() {
        this.key = key
        this.revision = revision
        this.md5 = md5
        this.data = data
    }
}
