/*
 * Declares an int index with two Float values, first and second.
 */
package com.brisavik.knsdk.model

/** The stored fields of IndexedPair. */
interface IndexedPairAccessor {
    var index: Int
    var first: Float
    var second: Float
}
