/*
 * Ties a safety zone type to a replaceable route section, which is also readable as position.
 */
package com.brisavik.knsdk.route

import com.brisavik.knsdk.KNSafetyZoneType
import com.brisavik.knsdk.download2.IntSection

class SafetyZoneSection(val safetyZoneType: KNSafetyZoneType, aSection: IntSection) {
    var section: IntSection = aSection
    val position get() = section
}
