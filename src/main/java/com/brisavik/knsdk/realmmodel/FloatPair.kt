/*
 * Embedded Realm object holding two floats, read through the FloatPairAccessor properties or as x
 * and y. Each accessor setter writes the opposite backing field.
 */
package com.brisavik.knsdk.realmmodel

import com.brisavik.knsdk.model.FloatPairAccessor
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class FloatPair : RealmModel, FloatPairAccessor {
    /**
     * Reads first, but assigning writes second.
     */
    override var firstFloat: Float
        get() = this.first
        set(value) {
            this.second = value
        }

    /**
     * Reads second, but assigning writes first.
     */
    override var secondFloat: Float
        get() = this.second
        set(value) {
            this.first = value
        }

    constructor(): this(0)
    /**
     * The default chain gives (-1.0, -1.0).
     */
    constructor(value: Int): this(-1.0f, -1.0f)

    var first:Float=0.0f; private set
    var second:Float=0.0f; private set

    /** The point's coordinates, as its readers call them. */
    val x: Float get() = first
    val y: Float get() = second

    /**
     * Because the setters are crossed, value1 ends up in first and value2 in second.
     */
    constructor(value1:Float, value2:Float): super() {
        this.secondFloat = value1
        this.firstFloat = value2
    }    
}
