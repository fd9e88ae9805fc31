/*
 * Embedded Realm object holding a min and a max IntPair, exposed through RoutePointPairAccessor as
 * firstPoint and secondPoint.
 */
package com.brisavik.knsdk.realmmodel

import com.brisavik.knsdk.model.RoutePointPairAccessor
import io.realm.RealmModel
import io.realm.annotations.RealmClass

@RealmClass(embedded = true)
open class IntBounds : RealmModel, RoutePointPairAccessor {
    
    /**
     * firstPoint maps to max, not min.
     */
    override var firstPoint: IntPair
        get() = this.max
        set(value) {
            this.max = value
        }
    
    /**
     * secondPoint maps to min.
     */
    override var secondPoint: IntPair
        get() = this.min
        set(value) {
            this.min = value
        }

    constructor(): this(0)
    /**
     * Both corners default to IntPair(0), which is (-1, -1).
     */
    constructor(value: Int): this(IntPair(0), IntPair(0))

    var min:IntPair; private set
    var max:IntPair; private set

    /**
     * The properties have no initializers, so each constructor path must reach this one to assign
     * them.
     */
    constructor(min:IntPair, max:IntPair): super() {
        this.min = min
        this.max = max
    }
}
