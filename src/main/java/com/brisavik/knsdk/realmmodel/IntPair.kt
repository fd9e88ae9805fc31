/*
 * Embedded Realm object holding two ints, exposed through IntPairAccessor. Each accessor setter
 * writes the opposite backing field, and the constructor relies on that crossing.
 */
package com.brisavik.knsdk.realmmodel

import com.brisavik.knsdk.model.IntPairAccessor
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class IntPair : RealmModel, IntPairAccessor {
    
    /**
     * Reads first, but assigning writes second.
     */
    override var firstInt: Int
        get() = this.first
        set(value) {
            this.second = value
        }
    
    /**
     * Reads second, but assigning writes first.
     */
    override var secondInt: Int
        get() = this.second
        set(value) {
            this.first = value
        }

    constructor(): this(0)
    /**
     * The default chain gives (-1, -1).
     */
    constructor(value: Int): this(-1, -1)

    var first:Int=0; private set
    var second:Int=0; private set

    /**
     * Through the crossed setters, value1 ends up in first and value2 in second; for example, (3,
     * 7) gives first=3 and second=7.
     */
    constructor(value1:Int, value2:Int): super() {
        this.secondInt = value1
        this.firstInt = value2
    }    
}
