/*
 * Maps each language type to its text style and renders the pairs in map order for logging.
 */
package com.brisavik.knsdk.styleattr

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.style.StyleAttr

class ParkingTextStyleAttr(
    typeWiseAttrMap : LinkedHashMap<KNLanguageType, TextStyleAttr>

) : StyleAttr() {

    val typeWiseAttrMap : Map<KNLanguageType, TextStyleAttr> = typeWiseAttrMap

    override fun toString(): String {
        val stringBuilder = StringBuilder("KNMapStyleAttr_ParkingText(")
        // Every entry ends with ", ", so one entry gives "KNMapStyleAttr_ParkingText({
        // languageType=…, typeWiseAttr=… }, )" and an empty map gives
        // "KNMapStyleAttr_ParkingText()".
        typeWiseAttrMap.forEach { (languageType, typeWiseAttr) ->
            stringBuilder.append("{ languageType=${languageType}, " +
                    "typeWiseAttr=${typeWiseAttr} }, " +
                    "")
        }
        stringBuilder.append(')')
        return stringBuilder.toString()
    }

}
