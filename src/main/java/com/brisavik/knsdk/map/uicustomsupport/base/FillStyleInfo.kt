/*
 * Fill style for closed shapes: an outline style plus a hex fill color.
 */
package com.brisavik.knsdk.map.uicustomsupport.base

data class FillStyleInfo(
    val lineStyleInfo: LineStyleInfo,
    var fillColor: String = "ffffff"
)
