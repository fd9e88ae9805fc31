/*
 * Base of every map theme. Its constructor is internal, so code outside the module gets themes
 * only from the companion factories, each of which returns a KNMapThemePreset.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.KNMapThemePreset

/**
 * The look of the map: day or night, for driving or for searching. The presets are made by the
 * companion's factories.
 */
open class KNMapTheme internal constructor() {
    /** A stand-in theme that a map holds until a real one is set. */
    internal var isDummy: Boolean = false

    companion object {
        /**
         * Each call makes a fresh instance, and driveDay builds the same pair of choices as
         * KNMapThemePreset.driveDayPreset.
         */
        fun driveDay(): KNMapTheme = KNMapThemePreset(false, KNDisplayType.KNDisplayType_DRIVE)
        fun driveNight(): KNMapTheme = KNMapThemePreset(true, KNDisplayType.KNDisplayType_DRIVE)
        fun searchDay(): KNMapTheme = KNMapThemePreset(false, KNDisplayType.KNDisplayType_SEARCH)
        fun searchNight(): KNMapTheme = KNMapThemePreset(true, KNDisplayType.KNDisplayType_SEARCH)
    }
}
