/*
 * Declares an int floor number, a Float x and a non-null name.
 */
package com.brisavik.knsdk.model

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface FloatPointItem {
    var floorNumber: Int
    var x: Float
    var name: String
}
