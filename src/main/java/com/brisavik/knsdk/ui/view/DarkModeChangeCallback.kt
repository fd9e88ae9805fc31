/*
 * Copies the Float passed along with the settings dialog into the view's sndVolume field.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.dialog.DriveSettingsDialog

internal class DarkModeChangeCallback(
    private val view: KNNaviView
): Function2<DriveSettingsDialog, Float, Unit>{
  override fun invoke(dialog: DriveSettingsDialog, volume: Float, ) {
    view.sndVolume = volume
  }
}
