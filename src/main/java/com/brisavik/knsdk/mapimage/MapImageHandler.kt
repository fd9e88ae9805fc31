/*
 * Runs on the main looper and turns messages into mini-map snapshot work. A busy flag marks work
 * in progress. A single MiniMapSnapshot renderer is kept and reused while incoming images share a
 * context.
 */
package com.brisavik.knsdk.mapimage

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.brisavik.knsdk.coroutines.MiniMapSnapshot
import com.brisavik.knsdk.map.knmapimage.KNMapImage
import java.util.concurrent.atomic.AtomicBoolean

class MapImageHandler : Handler(Looper.getMainLooper()) {
    val imageMessageType = 2
    /**
     * Codes 0 and 2 set busy, and only codes 1 and 152 clear it.
     */
    val busy = AtomicBoolean(false)
    var renderer: MiniMapSnapshot? = null
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // Rewriting what before the recursive call sends the same message into the image
            // branch.
            0 -> { busy.set(true); msg.what = imageMessageType; handleMessage(msg) }
            1 -> busy.set(false)
            imageMessageType -> {
                if (!busy.get()) busy.set(true)
                val image: KNMapImage = (msg.obj as? KNMapImage) ?: return
                // Images that are not a KNMapImage, or that have no context, are dropped and the
                // renderer is left as it is.
                if (image.context == null) return
                // Reuse the renderer only while it draws for the same context
                if (renderer == null || renderer?.mapImage?.context != image.context) {
                    renderer?.release()
                    renderer = MiniMapSnapshot(image, this)
                } else renderer?.update(image, this)
            }
            151 -> { renderer?.release() }
            152 -> { busy.set(false) }
        }
    }
}
