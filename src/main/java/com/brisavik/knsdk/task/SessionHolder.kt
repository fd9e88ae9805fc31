/*
 * Mutable holder for one SafetySection, null until something assigns it.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.safety.SafetySection

internal class SessionHolder {

    var session: SafetySection? = null
}
