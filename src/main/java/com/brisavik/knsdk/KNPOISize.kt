/*
 * Scale steps for POI icons and labels, each naming its icon folder.
 */
package com.brisavik.knsdk

/**
 * POI icon and font scale. Each size covers the ratios from its value up to the next one.
 */
enum class KNPOISize(
    val value: Float
) {
    SMALL(0.5f),
    SMALL_TO_MEDIUM(0.75f),
    MEDIUM(1.0f),
    MEDIUM_TO_LARGE(1.25f),
    LARGE(1.5f),
    /**
     * XLARGE gives prefix "3.5" and SMALL_TO_MEDIUM gives "1.5"; only a trailing ".0" is cut.
     */
    XLARGE(1.75f);

    /**
     * The folder of the icons drawn at this size, "x" + prefix: twice the ratio, so MEDIUM is "2".
     */
    val prefix: String get() = (value * 2).toString().removeSuffix(".0")
}
