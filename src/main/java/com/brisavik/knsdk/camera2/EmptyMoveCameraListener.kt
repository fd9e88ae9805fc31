/*
 * A move-camera listener that does nothing when the move finishes.
 */
package com.brisavik.knsdk.camera2

import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener

class EmptyMoveCameraListener : OnKNMoveCameraListener {
    override fun onMoveFinish() {
    }
}
