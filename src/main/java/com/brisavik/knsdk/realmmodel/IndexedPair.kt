/*
 * Embedded Realm object pairing two floats with an integer index, exposed through
 * IndexedPairAccessor.
 */
package com.brisavik.knsdk.realmmodel

import com.brisavik.knsdk.model.IndexedPairAccessor
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class IndexedPair : RealmModel, IndexedPairAccessor {
    
    override var index: Int = 0
    
    override var first: Float = 0.0f
    
    override var second: Float = 0.0f

    constructor(): this(0)
    /**
     * The default instance has index -1 and both floats at 0.0.
     */
    constructor(value: Int): this(0.0f, 0.0f, -1)

    
    constructor(value1: Float, value2: Float, index: Int): super() {
        this.index = index
        this.first = value1
        this.second = value2
    } 
}
