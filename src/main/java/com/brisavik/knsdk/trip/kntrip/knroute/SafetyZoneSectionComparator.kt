/*
 * Sorts safety zone sections by ascending position.order; equal orders compare as zero.
 */
package com.brisavik.knsdk.trip.kntrip.knroute

import com.brisavik.knsdk.route.SafetyZoneSection

class SafetyZoneSectionComparator: Comparator<SafetyZoneSection> {
    override fun compare(section0: SafetyZoneSection, section1: SafetyZoneSection): Int {
        return compareValues(section0.position.order, section1.position.order)
    }
}
