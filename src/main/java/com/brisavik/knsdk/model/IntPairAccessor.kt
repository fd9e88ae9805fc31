/*
 * Nothing here orders firstInt against secondInt or bounds either value.
 */
package com.brisavik.knsdk.model

/**
 * Two int values, first and second, each with its own getter and setter.
 */
interface IntPairAccessor {
    var firstInt: Int
    var secondInt: Int
}
