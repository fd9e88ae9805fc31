/*
 * Holds at most one simulated and one driving guidance reference, and either may be null.
 */
package com.brisavik.knsdk.guidancestate

import com.brisavik.knsdk.guidance.knguidance.KNDriveGuidance
import com.brisavik.knsdk.guidance.knguidance.KNSimulGuidance

class GuidanceHolder() {
    var simulGuidance: KNSimulGuidance? = null
    var driveGuidance: KNDriveGuidance? = null
}
