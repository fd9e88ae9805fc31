/*
 * Holds one process-wide switch, volatile so that every thread sees changes to it.
 */
package com.brisavik.knsdk.download2

/** Switches the map's debug log overlay; off unless a debugging caller turns it on. */
object DebugFlags {
    @Volatile
    var enabled = false

    fun isEnabled() = enabled
}
