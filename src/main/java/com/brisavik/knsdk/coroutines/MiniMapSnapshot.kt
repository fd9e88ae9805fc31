/*
 * Draws a KNMapImage into a hidden KNMiniMapView to produce a bitmap snapshot. setupView creates
 * the view and, once the map view is initialised, capture copies routes, shapes, markers, themes
 * and visibility settings onto it. attachAndLoad then runs on the main thread: it attaches the
 * view to the activity's content view, fits the camera and calls scheduleRender, which marks the
 * renderer for capture and registers it with the SDK map engine. The bitmap comes back through
 * SnapshotLoadListener, and SnapshotHandler drives a 450 ms fallback render and a timeout. Results
 * go to a MapImageHandler as integer codes; the shared cancelled and renderRequested flags stop
 * stale work, and update restarts the cycle for a new image.
 */
package com.brisavik.knsdk.coroutines

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.camera2.CameraFitter
import com.brisavik.knsdk.camera2.MapCameraFitter
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.engine.MultiRendererMapEngine
import com.brisavik.knsdk.engine.SingleRendererMapEngine
import com.brisavik.knsdk.map.knmapimage.KNMapImage
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmapview.idl.KNMiniMapImageLoadListener
import com.brisavik.knsdk.minimap.KNMiniMapView
import com.brisavik.knsdk.mapimage.MapImageHandler
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicBoolean

class MiniMapSnapshot(mapImage: KNMapImage?, val knSnapShotHandler: MapImageHandler) {
    lateinit var snapShotView: KNMiniMapView
    /**
     * Written by setupView and read inside posted main-thread blocks, so it is volatile; it stays
     * null when the image's context is not an Activity, and then the view is never attached.
     */
    @Volatile
    var parentGroup: ViewGroup? = null
    var mapImage: KNMapImage? = null
    /**
     * capture compares this with the image's routeHashCode and sends routes to the view again only
     * when the two differ.
     */
    var routeHashCode: Int = -1
    /**
     * update sets this during a re-layout so that a capture already in flight stops; the posted
     * block in update clears it again.
     */
    val cancelled = AtomicBoolean(false)
    /**
     * The 450 ms fallback message sets this, so the camera-fit paths in attachAndLoad know a
     * render is already scheduled and skip their own.
     */
    val renderRequested = AtomicBoolean(false)
    /**
     * The "what" value for the 450 ms fallback-render message; what 0 is reserved for the timeout
     * message that postPendingCheck sends.
     */
    val messageWhat = 1
    val timeoutMs = 2500L
    /**
     * When true, scheduleRender waits 25 ms instead of 15 ms; attachAndLoad sets it when the view
     * has to be attached, and each scheduled render clears it.
     */
    var initialDelay: Boolean = true
    var handler: SnapshotHandler? = null

    init {
        this.mapImage = mapImage
        setupView()
        mapImage?.let {
            this.routeHashCode = it.routeHashCode
        }
        this.handler = SnapshotHandler(this, Looper.getMainLooper())
    }

    @Synchronized
    fun update(mapImage: KNMapImage, knSnapShotHandler: MapImageHandler) {
        // Setting cancelled first makes a capture or load result that is already in flight return
        // or be dropped while the view is resized.
        this.cancelled.set(true)
        this.mapImage = mapImage
        val layoutParams = this.snapShotView.layoutParams as ViewGroup.MarginLayoutParams
        mapImage.minRectF?.let {
            this.snapShotView.setMinimumWidth(it.width().toInt())
            this.snapShotView.setMinimumHeight(it.height().toInt())
        }
        if (layoutParams.width != mapImage.rectF.width().toInt() || layoutParams.height != mapImage.rectF.height().toInt()) {
            // The left margin is minus twice the width, for example a width of 200 gives -400,
            // which shifts the view left by two of its own widths.
            layoutParams.leftMargin = mapImage.rectF.width().toInt() * -2
            layoutParams.width = mapImage.rectF.width().toInt()
            layoutParams.height = mapImage.rectF.height().toInt()
            this.snapShotView.requestLayout()
            this.snapShotView.postInvalidate()
        }
        // The capture is posted through the view so it runs after the requested layout; cancelled
        // is cleared only at that point.
        this.snapShotView.post { 
            this.cancelled.set(false)
            this.capture(knSnapShotHandler)
        }
    }

    fun setupView() {
        val image = this.mapImage ?: return
        // setupView needs a context to build the view, so an image without one throws here; with
        // no image it returns early and snapShotView stays uninitialised.
        val context = image.context ?: throw NullPointerException("Need either view or context.")
        
        val window = (context as? Activity)?.window
        this.parentGroup = window?.decorView?.findViewById<ViewGroup>(android.R.id.content)
        
        this.snapShotView = KNMiniMapView(context, null)
        
        // Reserve the current id and advance the shared counter, wrapping back to 1 past 0xFFFFFF
        val atomic = IdGenerator.counter
        var current: Int
        do {
            current = atomic.get()
            var next = current + 1
            // next is declared inside the loop body but is still visible in the while condition;
            // the compare-and-set retries whenever another thread changed the counter first.
            if (next > 16777215) next = 1
        } while (!atomic.compareAndSet(current, next))
        
        this.snapShotView.setId(current)
        
        // The first capture starts only from this callback, and only when initialisation reports
        // no error.
        this.snapShotView.initMapView(image.renderer) { error: KNError? ->
            if (error == null) {
                image.minRectF?.let {
                    this.snapShotView.setMinimumWidth(it.width().toInt())
                    this.snapShotView.setMinimumHeight(it.height().toInt())
                }
                this.capture(this.knSnapShotHandler)
            }
        }
    }

    fun capture(snapShotHandler: MapImageHandler) {
        this.renderRequested.set(false)
        // Any pending fallback-render message from an earlier pass is dropped, so only the new
        // pass can trigger a render.
        this.handler?.removeMessages(this.messageWhat)
        
        val image = this.mapImage ?: return
        if (image.forceCancel) {
            // A force-cancelled image is reported to the handler as code 153 and nothing is drawn.
            snapShotHandler.sendEmptyMessage(153)
            return
        }
        if (this.cancelled.get()) return
        
        this.snapShotView.renderer?.renderStopped?.set(false)
        val routes = image.routeArray
        // Route arrays are sent again only when their hash changed, and the arrow and dirty flags
        // are reset before that; when the image has no routes, any left on the view are removed.
        if (routes.isNotEmpty() && this.routeHashCode != image.routeHashCode) {
            this.routeHashCode = image.routeHashCode
            this.snapShotView.getRenderer()?.routeRenderer?.arrowReady?.set(false)
            this.snapShotView.getRenderer()?.routeRenderer?.routeDirty?.set(true)
            this.snapShotView.setRoutes(routes)
        } else if (routes.isEmpty() && this.snapShotView.routes.isNotEmpty()) {
            this.snapShotView.removeRoutesAll()
        }
        
        // Every marker, shape and user-location overlay is cleared so that only this image's
        // content appears in the snapshot; a failure while clearing is ignored.
        try {
            this.snapShotView.removeMarkersAll()
            this.snapShotView.removeCirclesAll()
            this.snapShotView.removePolygonsAll()
            this.snapShotView.removePolylinesAll()
            this.snapShotView.userLocation?.isVisible = false
            this.snapShotView.userLocation?.isVisibleGuideLine = false
        } catch (ignored: Exception) {}
        
        if (image.markerList.isNotEmpty()) {
            this.snapShotView.addMarkers(image.markerList)
        }
        
        this.snapShotView.anchor.x = image.anchor.x
        this.snapShotView.anchor.y = image.anchor.y
        this.snapShotView.isVisibleTraffic = image.isVisibleTraffic
        this.snapShotView.isVisibleBuilding = image.isVisibleBuilding
        this.snapShotView.poiProperties?.isVisible = image.isVisiblePOI
        
        if (image.polylineList.isNotEmpty()) {
            image.polylineList.forEach { this.snapShotView.addPolyline(it) }
        }
        if (image.polygonList.isNotEmpty()) {
            image.polygonList.forEach { this.snapShotView.addPolygon(it) }
        }
        if (image.circleList.isNotEmpty()) {
            image.circleList.forEach { this.snapShotView.addCircle(it) }
        }
        
        image.mapTheme?.let { this.snapShotView.mapTheme = it }
        image.routeTheme?.let { this.snapShotView.routeTheme = it }
        
        // New layout params are built only when the content view has params of its own; the top
        // margin is minus four times the width, for example 200 gives -800.
        val layoutParams = this.parentGroup?.let {
            it.layoutParams?.let { _ ->
                ViewGroup.MarginLayoutParams(
                    image.rectF.width().toInt(),
                    image.rectF.height().toInt()
                ).apply {
                    topMargin = image.rectF.width().toInt() * -4
                }
            }
        }
        
        Handler(Looper.getMainLooper()).post { 
            this.attachAndLoad(layoutParams, image, snapShotHandler)
        }
    }

    private fun attachAndLoad(layoutParams: ViewGroup.MarginLayoutParams?, mapImage: KNMapImage, snapShotHandler: MapImageHandler) {
        // The view is attached at index 0 only on the first pass or after release; attaching sets
        // initialDelay, so the next render waits 25 ms.
        if (!this.snapShotView.isAttachedToWindow()) {
            this.initialDelay = true
            try {
                this.parentGroup?.addView(this.snapShotView, 0, layoutParams)
            } catch (e: Exception) {}
        }
        
        this.snapShotView.setMiniMapImageLoadListener(SnapshotLoadListener(this, snapShotHandler, mapImage))
        // This is the fallback: if no camera-fit callback cancels it within 450 ms,
        // SnapshotHandler sets renderRequested and renders with no extra delay.
        this.handler?.sendEmptyMessageDelayed(this.messageWhat, 450)
        
        // When the image has neither a camera update nor a region, MapCameraFitter derives the
        // camera from the image contents, and the cancelled flag lets it stop early.
        if (mapImage.kNMapCameraUpdate == null && mapImage.kNMapCameraRegion == null) {
            MapCameraFitter(this.snapShotView).fitCamera(mapImage, this.cancelled) { _ ->
                this.handler?.removeMessages(this.messageWhat)
                kotlinx.coroutines.runBlocking {
                    delay((if (this@MiniMapSnapshot.initialDelay) 25L else 15L) + 0L)
                }
                if (!this.renderRequested.get()) {
                    this.scheduleRender(0L)
                    this.renderRequested.set(false)
                }
            }
            return
        }
        
        // When the image has only a region, a camera update is built from it, with the image
        // rectangle as bounds.
        if (mapImage.kNMapCameraUpdate == null && mapImage.kNMapCameraRegion != null) {
            mapImage.knMapCameraUpdate = KNMapCameraUpdate().apply {
                camera.bounds = mapImage.rectF
            }
            mapImage.knMapCameraUpdate?.camera?.region = mapImage.kNMapCameraRegion
        } else if (mapImage.kNMapCameraRegion == null && mapImage.kNMapCameraUpdate != null) {
            // When the image has only a camera update, the image rectangle becomes the bounds if
            // none are set and both sides are positive; when the image has both, neither branch
            // runs and the update is used as it is.
            mapImage.kNMapCameraUpdate?.camera?.let { camera ->
                if (camera.bounds == null && mapImage.rectF.width() > 0.0f && mapImage.rectF.height() > 0.0f) {
                    camera.bounds = mapImage.rectF
                }
                val region = camera.region
                if (region == null) {
                    camera.region = mapImage.kNMapCameraRegion
                } else {
                    mapImage.kNMapCameraRegion?.let { region.mergeWithRegion(it) }
                }
            }
        }
        
        this.snapShotView.userLocation?.isVisible = false
        this.snapShotView.userLocation?.isVisibleGuideLine = false
        
        // The fitter receives a clone and the original update together with the auto-scale flag;
        // the !! calls assume a control manager exists and that the update was set above.
        CameraFitter(this.snapShotView.knMapControlManager!!).fitCamera(
            mapImage.kNMapCameraUpdate!!.clone(),
            mapImage.kNMapCameraUpdate!!,
            mapImage.getIsAutoScale()
        )
        
        if (!this.renderRequested.get()) {
            // An explicit camera gets an extra 300 ms before capture, for example 15 + 300 = 315
            // ms once the view has rendered before.
            this.scheduleRender(300L)
            this.renderRequested.set(false)
        }
    }

    /**
     * The capture steps run on the main thread after 25 ms on the first render after attaching and
     * 15 ms afterward, plus delayMs; for example, 25 + 300 = 325 ms.
     */
    fun scheduleRender(delayMs: Long) {
        this.snapShotView.getRenderer()?.renderStopped?.set(false)
        this.snapShotView.requestRender()
        
        val waitMs = (if (this.initialDelay) 25L else 15L) + delayMs
        Handler(Looper.getMainLooper()).postDelayed({
        
        this.snapShotView.getRenderer()?.renderStopped?.set(false)
        this.snapShotView.getRenderer()?.captureRequested?.set(true)
        
        // The renderer is registered with whichever engine type the SDK uses, in the
        // multi-renderer map under its renderer id or else the view id; the finish and timeout
        // paths remove it again.
        if (KNSDK.mapManager?.mapEngine is SingleRendererMapEngine) {
            (KNSDK.mapManager?.mapEngine as? SingleRendererMapEngine)?.snapshotRenderer = this.snapShotView.getRenderer()
        } else if (KNSDK.mapManager?.mapEngine is MultiRendererMapEngine) {
            MultiRendererMapEngine.renderers?.put(this.snapShotView.getRenderer()?.rendererId ?: this.snapShotView.getId(), this.snapShotView.getRenderer())
        }
        
        this.snapShotView.setRenderMode(1)
        this.snapShotView.requestRender()
        
        // The timeout check is armed only for an uncancelled pass, and it is posted rather than
        // sent right away.
        if (!this.cancelled.get()) {
            Handler(Looper.getMainLooper()).post {
                this.postPendingCheck(delayMs)
            }
        }
        this.initialDelay = false
        }, waitMs)
    }

    private fun postPendingCheck(delayMs: Long) {
        this.handler?.let {
            // The timeout message carries knSnapShotHandler as its object and fires timeoutMs plus
            // delayMs later, for example 2500 + 300 = 2800 ms.
            it.sendMessageDelayed(it.obtainMessage(0, this.knSnapShotHandler), this.timeoutMs + delayMs)
        }
    }

    /**
     * Stops rendering, clears both message kinds and detaches the listener before the code is
     * sent, so no timeout or duplicate result can follow.
     */
    fun finishWithCode(snapShotHandler: MapImageHandler, code: Int) {
        this.snapShotView.renderer?.renderStopped?.set(true)
        this.handler?.removeMessages(0)
        this.handler?.removeMessages(this.messageWhat)
        this.snapShotView.setMiniMapImageLoadListener(null)
        snapShotHandler.sendEmptyMessage(code)
    }

    fun release() {
        this.handler?.removeMessages(0)
        this.handler?.removeMessages(this.messageWhat)
        // After this, every handler?. call is a no-op, so later timeouts and fallbacks cannot
        // fire.
        this.handler = null
        this.snapShotView.setMiniMapImageLoadListener(null)
        
        (this.mapImage?.context as? Activity)?.runOnUiThread {
            this.snapShotView.setMiniMapImageLoadListener(null)
            this.mapImage = null
            if (this.snapShotView.isAttachedToWindow()) {
                try {
                    this.parentGroup?.removeView(this.snapShotView)
                } catch (ignored: Exception) {}
            }
        }
    }

    class SnapshotHandler(private val owner: MiniMapSnapshot, looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            // what 0 is the timeout: it sends code 1 to the handler carried in the message,
            // reports loadFailed to the image renderer's listener and unregisters the snapshot
            // renderer.
            if (msg.what == 0) {
                (msg.obj as MapImageHandler?)?.sendEmptyMessage(1)
                
                this.owner.mapImage?.renderer?.miniMapImageLoadListener?.loadFailed()
                
                if (this.owner.mapImage?.knMapManager?.mapEngine is SingleRendererMapEngine) {
                    (this.owner.mapImage?.knMapManager?.mapEngine as? SingleRendererMapEngine)?.snapshotRenderer = null
                } else if (this.owner.mapImage?.knMapManager?.mapEngine is MultiRendererMapEngine) {
                    MultiRendererMapEngine.renderers?.remove(this.owner.snapShotView.renderer?.rendererId ?: this.owner.snapShotView.getId())
                }
            } else if (msg.what == this.owner.messageWhat) {
                this.owner.renderRequested.set(true)
                this.owner.scheduleRender(0L)
            }
        }
    }

    class SnapshotLoadListener(private val owner: MiniMapSnapshot, private val snapShotHandler: MapImageHandler, private val mapImage: KNMapImage) : KNMiniMapImageLoadListener {
        /**
         * Gives one retry: the first failure drops this to 0 and asks for a recapture, and a later
         * failure on an uncancelled pass finishes with code 152.
         */
        var pendingCount: Int = 1

        override fun loadFailed() {
            // Both callbacks post to the main thread, so the owner's state is changed only there.
            Handler(Looper.getMainLooper()).post { this.onLoadFailedPost(this.owner, this, this.snapShotHandler, this.mapImage) }
        }

        override fun loadSuccess(bitmap: Bitmap) {
            Handler(Looper.getMainLooper()).post { this.onLoadSuccessPost(this.owner, this.snapShotHandler, this.mapImage, bitmap) }
        }

        private fun onLoadSuccessPost(owner: MiniMapSnapshot, snapShotHandler: MapImageHandler, mapImage: KNMapImage, bitmap: Bitmap) {
            // Finishing comes first so the timeout cannot fire; the bitmap is delivered only when
            // the pass was not cancelled, and only then is render mode reset to 0.
            owner.finishWithCode(snapShotHandler, 152)
            
            val engine = mapImage.knMapManager.mapEngine
            when (engine) {
                is SingleRendererMapEngine -> engine.snapshotRenderer = null
                is MultiRendererMapEngine -> MultiRendererMapEngine.renderers?.remove(owner.snapShotView.renderer?.rendererId ?: owner.snapShotView.getId())
            }
            
            if (!owner.cancelled.get()) {
                mapImage.imageLoadListener?.loadSuccess(bitmap)
                owner.snapShotView.setRenderMode(0)
            }
        }

        private fun onLoadFailedPost(owner: MiniMapSnapshot, listener: SnapshotLoadListener, snapShotHandler: MapImageHandler, mapImage: KNMapImage) {
            if (!owner.cancelled.get() && listener.pendingCount <= 0) {
                owner.finishWithCode(snapShotHandler, 152)
                
                if (mapImage.knMapManager.mapEngine is SingleRendererMapEngine) {
                    (mapImage.knMapManager.mapEngine as? SingleRendererMapEngine)?.snapshotRenderer = null
                } else if (mapImage.knMapManager.mapEngine is MultiRendererMapEngine) {
                    MultiRendererMapEngine.renderers?.remove(owner.snapShotView.renderer?.rendererId ?: owner.snapShotView.getId())
                }
            } else {
                // A cancelled pass also takes this branch: it asks for capture and recapture again
                // and uses up the retry count.
                mapImage.renderer.captureRequested?.set(true)
                mapImage.renderer.recaptureRequested?.set(true)
                listener.pendingCount--
            }
        }
    }
}
