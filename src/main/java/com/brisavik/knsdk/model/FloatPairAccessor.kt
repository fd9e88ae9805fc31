/*
 * Nothing here relates firstFloat to secondFloat or limits their range.
 */
package com.brisavik.knsdk.model

/**
 * Two float values, each read and written through its own accessor pair.
 */
interface FloatPairAccessor {
    var firstFloat: Float
    var secondFloat: Float
}
