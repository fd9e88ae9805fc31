/*
 * Records a log message on the manager and, in debug mode with debug flags on, draws its latest
 * lines into an overlay image for the renderer's car canvas. It runs on the logger dispatcher;
 * outside debug mode it posts a redraw to the main looper instead.
 */
package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.common.util.KNLogWriter
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.DebugFlags
import com.brisavik.knsdk.download2.LogSink
import com.brisavik.knsdk.map.knmaprenderer.objects.KNCarCanvas
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

suspend fun logOverlayLauncher(
    draw: Boolean, 
    manager: KNMapControlManager, 
    log: String
): Unit = withContext(CoroutineScope(CoroutineDispatchers.autoLogger).coroutineContext) {
    if (draw) {
        // When draw is true the message is appended as a new line; when it is false it replaces
        // the whole buffer.
        manager.logTag += (log + "\n")
        KNLogWriter.write(true, log + "\n", manager.tag)
    }
    else {
        manager.logTag = log
        KNLogWriter.write(false, log, manager.tag)
    }

    if (!manager.localDipUtils.isDebugMode()) {
        Handler(Looper.getMainLooper()).post { dispatchLogRedraw(null, manager) }
    } else if(!DebugFlags.isEnabled()) {
        return@withContext
    } else {
        val canvas = KNCarCanvas(250, 250, true)
        val cv = canvas.canvas
        if (cv != null) {
            val logs = ArrayList<String>()
            val logToken = manager.logTag.split("\n")
            logToken.forEach {
                logs.add(it)
            }
            val bound = Rect()
            cv.drawColor(Color.parseColor("#aa333333"))
            val maxLogLength = 6
            // The newest lines come first, and at most six are kept.
            val printingLogs = logs.asReversed().filterIndexed { index, _ ->
                index < maxLogLength
            }
            var startTop = 0.0f
            for ((i, str) in printingLogs.withIndex()) {
                val log = "[${logs.size - 6 + i}] $str"
                val paint = manager.renderer?.paint
                if (paint != null) {
                    var token = 0
                    while (token < log.length) {
                        // breakText returns how many characters fit the canvas width (250 here),
                        // so each pass draws one wrapped chunk and then moves down by its height
                        // plus 2 px.
                        val breakTextCount = paint.breakText(log.substring(token), true, canvas.canvas?.width?.toFloat() ?: 800f, null)
                        val subText = log.substring(token, token + breakTextCount)
                        paint.getTextBounds(log, token, token + breakTextCount, bound)
                        cv.drawText(subText, 5f, startTop, paint)
                        startTop += bound.height() + 2.0f
                        token += breakTextCount
                    }
                }
            }
            canvas.setDrawPosition(400f, 50f)
            // Both ids come from the hash of the log parameter, because the loop's log variable is
            // out of scope here.
            canvas.setId(log.hashCode(), log.hashCode())
            val imgInfo = canvas.getMakeInfo()
            if (imgInfo != null) {
                // y is 32 plus half the image height, so a 250 px tall image gives 32 + 125 = 157.
                manager.renderer?.carCanvas?.setDrawPosition(400f, 32 + (imgInfo.height / 2.0f))
                manager.renderer?.carCanvas?.updateImage(imgInfo, canvas.imageId)
            }
        }
    }
}

fun dispatchLogRedraw(
    sink: LogSink?, 
    manager: KNMapControlManager
) {
}
