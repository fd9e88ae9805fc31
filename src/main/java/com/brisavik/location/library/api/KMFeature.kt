/*
 * Feature switches, all off by default; provider and kmStopFlag stay outside equals and copy.
 */
package com.brisavik.location.library.api

data class KMFeature(
    var useRapidChangedEvent: Boolean = false,
    var useMotionActivity : Boolean = false,
    var useIndoorLocation : Boolean = false,
) {
    var provider : String = ""
    var kmStopFlag : Boolean = false
}
