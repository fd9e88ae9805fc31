/*
 * Holds one label layer's ids and its texts; texts stays null until it is filled.
 */
package com.brisavik.knsdk.layer2

import com.brisavik.knsdk.mapgeometry.TextObject

/** The label texts of one layer of a label mesh, drawn with the layer's style. */
class LabelLayer {
    var layerId = 0
    var styleId = 0
    var texts: ArrayList<TextObject>? = null
}
