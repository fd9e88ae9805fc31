/*
 * A theme fixed by two read-only choices: night or day, and drive or search.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal.theme

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme

/** A preset theme: night or day, and the display type (drive or search) whose styles it uses. */
class KNMapThemePreset(val isNight: Boolean, val displayType: KNDisplayType) : KNMapTheme() {
    companion object {
        /**
         * A getter, not a stored value: each read builds a new instance, so two reads never give
         * the same object.
         */
        val driveDayPreset: KNMapThemePreset
            get() = KNMapThemePreset(false, KNDisplayType.KNDisplayType_DRIVE)
    }
}
