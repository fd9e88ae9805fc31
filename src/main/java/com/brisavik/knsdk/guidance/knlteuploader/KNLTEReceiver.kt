/*
 * Callback for the positions LTE positioning produces; KNDriveGuidance handles them as GPS fixes.
 */
package com.brisavik.knsdk.guidance.knlteuploader

import com.brisavik.knsdk.common.gps.KNGPSData

/**
 * Receives the positions that LTE positioning computes while it runs.
 */
interface KNLTEReceiver {
    fun didReceiveLteData(aLteData: KNGPSData)
}
