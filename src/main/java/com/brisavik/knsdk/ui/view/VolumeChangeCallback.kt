/*
 * Writes the Boolean passed along with the settings dialog into the view's useDarkMode flag.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.dialog.DriveSettingsDialog

internal class VolumeChangeCallback(
    private val view: KNNaviView
): Function2<DriveSettingsDialog, Boolean, Unit>{
  override fun invoke(
      dialog: DriveSettingsDialog,
      isNight: Boolean,
  ) {
    view.useDarkMode = isNight
  }
}
