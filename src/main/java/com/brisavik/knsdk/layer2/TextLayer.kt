/*
 * Holds one indoor text layer's ids and its texts keyed by language; the map stays null until it
 * is filled.
 */
package com.brisavik.knsdk.layer2

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.mapgeometry.TextObject

/** The texts of one indoor text layer, per language, drawn with the layer's style. */
class TextLayer {
    var layerId = 0
    var styleId = 0
    var textsByLanguage: Map<KNLanguageType, ArrayList<TextObject>>? = null
}
