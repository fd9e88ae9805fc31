/*
 * Ties a section type to a replaceable section and to optional time tables that map nullable keys
 * to nullable Calendars.
 */
package com.brisavik.knsdk.route

import com.brisavik.knsdk.download2.IntSection
import java.util.Calendar

class SectionTimes(
    val sectionType: Byte,
    aSection: IntSection,
    timeTables: ArrayList<MutableMap<String?, Calendar?>>?
) {
    val timeTables: MutableList<MutableMap<String?, Calendar?>>? = timeTables
    var section: IntSection = aSection
}
