/*
 * Declares an icon's ordering, enabled and selected flags, menu index, level, count limit, type
 * code, file name, scale and alpha.
 */
package com.brisavik.knsdk.model

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface IconModel {
    var sortOrder: Int
    var enabled: Boolean
    var selected: Boolean
    var menuIndex: Int
    var level: Int
    var maxCount: Int
    var iconType: Short
    var iconFileName: String
    var scale: Float
    var alpha: Float
}
