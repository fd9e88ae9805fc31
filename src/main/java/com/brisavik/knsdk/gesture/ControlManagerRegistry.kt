/*
 * Keeps one control manager per integer zoom level in a hash map, and registering again at the
 * same level replaces the earlier one.
 */
package com.brisavik.knsdk.gesture

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager

class ControlManagerRegistry(baseLangType: KNLanguageType) {
    val controlManagers = hashMapOf<Int, KNMapControlManager>()

    fun register(controlManager: KNMapControlManager, zoomLevel: Int) {
        controlManagers[zoomLevel] = controlManager
    }
}
