/*
 * Callback that the close panel's end button uses to end simulated driving.
 */
package com.brisavik.knsdk.ui.component

interface KNComponentSimulDriveCloseViewDelegate {
    fun simulDriveClose()
}
