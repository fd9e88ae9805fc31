/*
 * Holds only the vertex array of a text quad, which stays null until it is assigned.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal

/**
 * A plain debug text on the map: TextBitmapMaker draws its lines into a texture and stores the
 * quad it is drawn on here, as (x, y) pairs from the bottom-left corner round.
 */
class KNMapSimpleText {
    var vtx: FloatArray? = null
}
