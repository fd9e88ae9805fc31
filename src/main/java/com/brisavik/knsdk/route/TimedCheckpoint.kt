/*
 * Extends RouteCheckpoint with an entry time inTime and a second index index2, and always passes
 * type 696; the inherited serialize and deSerialize neither write nor read either added field.
 */
package com.brisavik.knsdk.route

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.IntSection

import java.util.Calendar

class TimedCheckpoint(
    aIndex: Int,
    aPos: IntPoint,
    aSection: IntSection,
    aAfterSection: IntSection,
    aLimit: Short,
    aDist: Int,
    aTime: Int,
    aInTime: Calendar,
    val index2: Int
) : RouteCheckpoint(aIndex, 696, aPos, aSection, aAfterSection, aLimit, aDist, aTime) {

    val inTime: Calendar = aInTime

    /**
     * The after-section becomes the empty range at aSection.to, so a section from 100 to 250 gives
     * 250 to 250.
     */
    internal constructor(aIndex: Int,
                         aPos: IntPoint,
                         aSection: IntSection,
                         aLimit: Short,
                         aDist: Int,
                         aTime: Int,
                         aInTime: Calendar,
                         aIndex2: Int
    ) : this(aIndex, aPos, aSection, IntSection(aSection.to,aSection.to), aLimit, aDist, aTime, aInTime, aIndex2) {
    }
}
