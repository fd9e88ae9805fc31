/*
 * Line appearance: hex colors, dash style and widths; an empty border color means no border.
 */
package com.brisavik.knsdk.map.uicustomsupport.base

data class LineStyleInfo(
    val lineColor: String = "ffffff",
    val borderLineColor: String = "",
    val lineDotType: DotType = DotType.NORMAL_LINE,
    val lineWidth: Float = 0f,
    val borderLineWidth: Float = 0f
)
