/*
 * When a camera move finishes, this listener passes the manager's lastDrawMbr to the optional
 * function, if one was given.
 */
package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener

class MoveFinishCallback(
    private val function: ((MBR) -> Unit)?, 
    private val manager: KNMapControlManager
) : OnKNMoveCameraListener {
    override fun onMoveFinish() {
        function?.invoke(this.manager.lastDrawMbr)
    }
}
