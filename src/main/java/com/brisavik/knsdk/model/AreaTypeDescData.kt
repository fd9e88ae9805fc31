/*
 * Declares one stored area type together with its description string.
 */
package com.brisavik.knsdk.model

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface AreaTypeDescData {
    /**
     * The area type code that description belongs to.
     */
    var areaType: Int
    var description: String
}
