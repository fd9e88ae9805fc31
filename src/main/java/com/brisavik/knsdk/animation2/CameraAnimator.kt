/*
 * Moves the map camera from its current state to a requested KNMapCameraUpdate in small timed
 * steps on a private HandlerThread. start records the target, interval and options and returns the
 * animator. scheduleAnimation then takes a snapshot of the live camera and vehicle angle, splits
 * the remaining difference into per-frame deltas and posts them as one AnimationSplitInfo. Each
 * START message applies one delta, re-queues itself after one frame time and pushes the stepped
 * camera to the control manager; when the count runs out, an END message sets the final values and
 * notifies the finish listener. A FORCE_STOP message, sent while the renderer's job is still
 * active, drops queued steps and ends the animation without its vehicle flag.
 */
package com.brisavik.knsdk.animation2

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.knmaprenderer.MoveAnimationPoint
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Every step runs on the handler thread created below, while start, scheduleAnimation, cancel and
 * release run on whatever thread calls them. The two sides meet through currentAnimation,
 * frameSkipCount and the message queue.
 */
class CameraAnimator(private val controlManager: KNMapControlManager) {
    companion object {
        /**
         * START applies one step and re-queues itself, END sets the final values and notifies, and
         * FORCE_STOP removes queued steps and turns the current animation into a forced END.
         */
        const val MSG_START_CAMERA_ANIM = 0
        const val MSG_END_CAMERA_ANIM = 1
        const val MSG_FORCE_STOP_CAMERA_ANIM = 2
    }

    /**
     * Last info handled by START or END. FORCE_STOP acts only on it, and scheduleAnimation sets
     * its cancelFinish so that a leftover END of an older animation skips its final camera move. A
     * forced END resets it to null.
     */
    private var currentAnimation: AnimationSplitInfo? = null

    // 아래의 값은 CameraAnimator 내에서 최초 카메라 위치로 사용
    private var renderCameraState: RenderCameraState = RenderCameraState(FloatPoint(), 0f, 0f, 0f, 0f, 0f)
    /**
     * START steps angle toward animationAngle, and END uses animationAngle as the final value.
     */
    private var renderVehicleState: RenderVehicleState = RenderVehicleState(0f, 0f)

    /**
     * Counts scheduleAnimation calls made while animator messages were still queued. END and
     * cancel reset it to zero, and together with hasMessage it lets a step pass the vehicle flag
     * through.
     */
    private var frameSkipCount = 0

    internal var startCameraUpdate: KNMapCameraUpdate? = null
    internal var targetCameraUpdate: KNMapCameraUpdate? = null
    private var animationPoint: MoveAnimationPoint? = null
    internal var finishListener: OnAnimationFinishListener? = null
    internal var smoothMove = false

    /**
     * Time of the last start call with withVehicle true. A second such call within 60 ms cancels
     * instead of configuring.
     */
    private var lastStartTime = 0L
    /**
     * Total length of one animation in ms. It is divided by the frame time to get the step count
     * and is also copied into every MapCamera timestamp.
     */
    private var updateIntervalMs: Long = 500L
    /**
     * When true, END passes finishType 2 instead of 1 to moveToCamera.
     */
    private var stopOnFinish = false

    private val moveCameraListener: OnKNMoveCameraListener?

    interface OnAnimationFinishListener {
        fun onFinish()
    }

    /**
     * Reads finishListener at the moment of the call, so the listener set by the latest completed
     * start is the one notified.
     */
    private val finishCallback = object : OnAnimationFinishListener {
        override fun onFinish() {
            finishListener?.onFinish()
        }
    }

    init {
        // Fetched once at construction and passed to every moveToCamera call.
        moveCameraListener = controlManager.getMbrCheckCallBack()
    }

    /**
     * Must stay declared above handlerThread. Property initializers run in order and the apply
     * block below assigns this field, so a later declaration's null initializer would overwrite
     * the handler.
     */
    private var animationHandler: Handler? = null

    /**
     * The thread is started before the Handler is built on its looper, so every handleMessage call
     * runs on this thread.
     */
    private var handlerThread: HandlerThread? = HandlerThread("camera_handler_thread-${hashCode()}").apply {
        start()

        animationHandler = object : Handler(looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                // START and END ignore messages without an AnimationSplitInfo; FORCE_STOP reads
                // currentAnimation instead.
                val msgObj = msg.obj as? AnimationSplitInfo
                when (msg.what) {
                    MSG_START_CAMERA_ANIM -> {
                        msgObj?.let {
                            val old = currentAnimation
                            if (old != null) {
                                old.hashCode()
                            }
                            msgObj.hashCode()
                            currentAnimation = it

                            // 애니메이션 중지상태 체크
                            controlManager.activeRenderer()?.job?.let { jb ->
                                if (jb.isActive) {
                                    // While the renderer's job is active, this step is dropped and
                                    // a FORCE_STOP is queued, which ends the animation through a
                                    // forced END.
                                    sendEmptyMessage(MSG_FORCE_STOP_CAMERA_ANIM)
                                    return@handleMessage
                                }
                            }

                            // With no steps left, including a zero count from scheduleAnimation,
                            // the same info is handed to END. The plain return leaves
                            // handleMessage because let is inline.
                            if (it.splitCount <= 0) {
                                sendMessage(Message.obtain(this, MSG_END_CAMERA_ANIM, it))
                                return
                            }

                            // Each step adds its deltas to the info's own state. Example: zoom 10
                            // to 12 over 20 steps gives cameraZoom 0.1, so zoom reads 10.1 after
                            // the first step and 12 after the last, up to float rounding.
                            it.splitCount--
                            it.renderCameraState.coordinate.let { anchor ->
                                anchor.x += it.cameraCoordinate.x
                                anchor.y += it.cameraCoordinate.y
                            }
                            it.renderCameraState.zoom += it.cameraZoom
                            it.renderCameraState.tilt += it.cameraTilt
                            it.renderCameraState.bearing += it.cameraBearing

                            it.renderCameraState.anchorX += it.cameraAnchorX
                            it.renderCameraState.anchorY += it.cameraAnchorY

                            it.renderVehicleState.angle += it.vehicleAngle

                            // The next step is queued before this one is drawn. With a 16.67 ms
                            // frame time, the delay rounds to 17 ms.
                            val splitTime = it.time.roundToLong()
                            sendMessageDelayed(Message.obtain(this, msg.what, it), splitTime)

                            val renderUpdate =
                                MapCamera().apply {
                                    mapPosition.x = it.renderCameraState.coordinate.x
                                    mapPosition.y = it.renderCameraState.coordinate.y
                                    pitch = it.renderCameraState.tilt
                                    yawDegree = it.renderCameraState.bearing
                                    mapScale = it.renderCameraState.zoom
                                    // timestamp carries the whole interval, not the step time.
                                    timestamp = updateIntervalMs
                                    // vehicleAngle 저장
                                    tiltOffset = it.renderVehicleState.angle
                                }

                            // The vehicle flag passes through in three cases: the renderer's
                            // paused state equals it, fewer than 2 steps remain, or the animation
                            // was scheduled over queued messages and frameSkipCount is still
                            // positive. Otherwise the step moves the camera without it.
                            var withVehicle = false
                            if ((controlManager.activeRenderer()?.paused == it.withVehicle) || (it.splitCount < 2) || (it.hasMessage && frameSkipCount > 0)) {
                                withVehicle = it.withVehicle
                            }
                            val coordinate = FloatPoint(it.renderCameraState.anchorX, it.renderCameraState.anchorY)
                            controlManager.onUpdateRenderer(120)
                            // When deliverCamera is present it is passed as the final target;
                            // otherwise destination is passed in both places.
                            controlManager.moveToCamera(
                                renderUpdate, false, null,
                                moveCameraListener, 1L, withVehicle, booleanArrayOf(false), false,
                                animationPoint, false, coordinate,
                                it.destination,
                                if (it.deliverCamera != null) it.deliverCamera else it.destination,
                                smoothMove, 0
                            )
                            controlManager.onDelayedRenderUpdate(1920L)
                        }
                    }

                    MSG_END_CAMERA_ANIM -> {
                        msgObj?.let {
                            // A forced END clears currentAnimation, so a later FORCE_STOP finds
                            // nothing. A normal END keeps it, so the next scheduleAnimation can
                            // set its cancelFinish.
                            currentAnimation = if (it.forceStopState) {
                                null
                            } else {
                                it
                            }

                            // Only a normal END checks the renderer job again; a forced END always
                            // goes on to its final values.
                            if (!it.forceStopState) {
                                controlManager.activeRenderer()?.job?.let { jb ->
                                    if (jb.isActive) {
                                        sendEmptyMessage(MSG_FORCE_STOP_CAMERA_ANIM)
                                        return@handleMessage
                                    }
                                }
                            }

                            // Starts from a copy of the current camera, so fields not set below
                            // keep their live values.
                            val MapCamera = MapCamera()
                            MapCamera.copyFrom(controlManager.getCurrentCamera())

                            val target = it.destination.camera

                            // Here any negative coordinate keeps the stepped position, while
                            // scheduleAnimation treats only values at or below -1 that way.
                            // Example: x = -0.5 is stepped toward by scheduleAnimation but
                            // replaced here by the stepped value.
                            val coordX = if (target.position.x >= 0f) {
                                target.position.x
                            } else {
                                it.renderCameraState.coordinate.x
                            }
                            val coordY = if (target.position.y >= 0f) {
                                target.position.y
                            } else {
                                it.renderCameraState.coordinate.y
                            }
                            // Tilt, bearing and zoom snap to the target only where the per-step
                            // delta was non-zero. A zero delta (equal values, or bearing -999)
                            // keeps the stepped value; for example, a target tilt equal to the
                            // current tilt gives cameraTilt 0, so END keeps
                            // renderCameraState.tilt.
                            val tilt = if (it.cameraTilt == 0f) {
                                it.renderCameraState.tilt
                            } else {
                                target.tilt
                            }
                            val bearing = if (it.cameraBearing == 0f) {
                                it.renderCameraState.bearing
                            } else {
                                target.bearing
                            }
                            val zoom = if (it.cameraZoom == 0f) {
                                it.renderCameraState.zoom
                            } else {
                                target.zoom
                            }

                            MapCamera.apply {
                                mapPosition.x = coordX
                                mapPosition.y = coordY
                                pitch = tilt
                                yawDegree = bearing
                                mapScale = zoom
                                timestamp = updateIntervalMs
                                // The final move uses the target vehicle angle, not the stepped
                                // one.
                                tiltOffset = it.renderVehicleState.animationAngle
                            }

                            // The anchor follows the same rule: the target value is used only
                            // where its per-step delta was non-zero.
                            val coord = FloatPoint(
                                if (it.cameraAnchorX == 0f) it.renderCameraState.anchorX else target.anchor.x,
                                if (it.cameraAnchorY == 0f) it.renderCameraState.anchorY else target.anchor.y
                            )
                            frameSkipCount = 0

                            // An animation superseded by a newer scheduleAnimation has
                            // cancelFinish set. It skips the final move but still notifies the
                            // finish listener below.
                            if (!it.cancelFinish) {
                                controlManager.activeRenderer()?.let { renderer ->
                                    val position = renderer.cameraState?.mapPosition ?: FloatPoint()
                                    val targetCamera = (it.deliverCamera ?: it.destination)
                                    val targetPosition = targetCamera.camera?.position ?: FloatPoint()
                                    position.minus(targetPosition)
                                }
                                controlManager.onUpdateRenderer(120)
                                // finishType (1, or 2 with stopOnFinish) goes only to this final
                                // move; steps pass 0.
                                controlManager.moveToCamera(
                                    MapCamera, false, null,
                                    moveCameraListener, 1L, it.withVehicle, booleanArrayOf(false), false,
                                    animationPoint, false, coord, it.destination,
                                    if (it.deliverCamera != null) it.deliverCamera else it.destination,
                                    smoothMove, it.finishType
                                )
                                controlManager.onDelayedRenderUpdate(2880L)
                            }

                            // Runs for forced, superseded and normal ends alike.
                            finishCallback.onFinish()
                        }
                    }

                    MSG_FORCE_STOP_CAMERA_ANIM -> {
                        // With no current animation, this message does nothing. Queued START and
                        // END messages are removed first so no older step runs after the forced
                        // END, and withVehicle is cleared so the final move leaves out the
                        // vehicle.
                        currentAnimation?.let {
                            removeMessages(MSG_START_CAMERA_ANIM)
                            removeMessages(MSG_END_CAMERA_ANIM)
                            it.forceStopState = true
                            it.withVehicle = false
                            val msg = Message.obtain(animationHandler, MSG_END_CAMERA_ANIM, it)
                            sendMessage(msg)
                        }
                    }
                }
            }
        }
    }

    /**
     * Configures the next animation and returns this for chaining; only scheduleAnimation queues
     * messages. With withVehicle, a call less than 60 ms after the previous such call cancels
     * through onCancel and returns early. By then startCameraUpdate, targetCameraUpdate and
     * updateIntervalMs have been replaced, but smoothMove, animationPoint, finishListener and
     * stopOnFinish keep their earlier values.
     */
    fun start(
        cameraUpdate: KNMapCameraUpdate,
        deliveryCamera: KNMapCameraUpdate? = null,
        withVehicle: Boolean,
        updateInterval: Long,
        animationPoint: MoveAnimationPoint? = null,
        finishListener: OnAnimationFinishListener? = null,
        smoothMove: Boolean = false,
        stopOnFinish: Boolean = false
    ) : CameraAnimator {
        startCameraUpdate = cameraUpdate
        if (cameraUpdate != null) {
            cameraUpdate.withVehicle = withVehicle
        }
        targetCameraUpdate = deliveryCamera
        updateIntervalMs = updateInterval
        if (withVehicle) {
            val delta = System.currentTimeMillis() - lastStartTime
            // Updated even when the call is rejected, so a steady stream of calls under 60 ms
            // apart keeps being rejected.
            lastStartTime = System.currentTimeMillis()
            if (delta < 60L) {
                controlManager.onCancel(if (deliveryCamera != null) deliveryCamera else startCameraUpdate)
                return this
            }
        }

        this.smoothMove = smoothMove
        this.animationPoint = animationPoint
        this.finishListener = finishListener

        controlManager.userLocation.inTouchMode = false
        this.stopOnFinish = stopOnFinish

        return this
    }

    /**
     * Removes queued steps and END but not a queued FORCE_STOP. It cancels the delivery target if
     * one is set, otherwise the start update; a removed END never reaches the finish listener.
     */
    fun cancel() {
        animationHandler?.apply {
            removeMessages(MSG_START_CAMERA_ANIM)
            removeMessages(MSG_END_CAMERA_ANIM)
        }
        controlManager.onCancel(if (targetCameraUpdate != null) targetCameraUpdate else startCameraUpdate)
        frameSkipCount = 0
    }

    /**
     * Needs a prior start to set startCameraUpdate. Without it, or without an active renderer, the
     * method returns after cancelling the renderer job and setting started.
     */
    fun scheduleAnimation() {
        // 기존 작업 취소
        controlManager.activeRenderer()?.job?.cancel()
        controlManager.activeRenderer()?.started?.set(true)

        // True when any animator message is still queued, meaning an earlier animation is
        // unfinished.
        var delayMessage = animationHandler?.let {
            it.hasMessages(MSG_START_CAMERA_ANIM) || it.hasMessages(MSG_END_CAMERA_ANIM) || it.hasMessages(MSG_FORCE_STOP_CAMERA_ANIM)
        } ?: false

        val startUpdate = startCameraUpdate ?: return
        val anchor = startUpdate.camera
        val renderer = controlManager.activeRenderer() ?: return

        // All deltas are measured from this snapshot of the live camera, not from where a previous
        // animation was heading.
        renderCameraState = RenderCameraState(
            coordinate = controlManager.coordinate,
            zoom = controlManager.zoom,
            tilt = controlManager.tilt,
            bearing = controlManager.bearing,
            anchorX = controlManager.anchor.x,
            anchorY = controlManager.anchor.y
        )

        renderVehicleState = RenderVehicleState(
            angle = renderer.userLocation?.angle ?: 0f,
            animationAngle = renderer.userLocation?.animationAngle ?: 0f
        )

        // Step time is the renderer's frame time, or the whole interval when that is not positive,
        // which gives one step. Example: 500 ms over 16.67 ms frames rounds to 30 steps.
        var animFrameDurationMs = renderer.frameDelta
        if (animFrameDurationMs <= 0.0f) {
            animFrameDurationMs = updateIntervalMs.toFloat().coerceAtLeast(1f)
        }

        val segmentCount = (updateIntervalMs / animFrameDurationMs).roundToInt()

        if (delayMessage) {
            frameSkipCount++
        }

        val handler = animationHandler ?: return
        // Only the START chain of a previous animation is removed. Its queued END, if any, still
        // runs but sees cancelFinish.
        handler.removeMessages(MSG_START_CAMERA_ANIM)
        currentAnimation?.cancelFinish = true

        // A position at or below -1, or a negative zoom or tilt, means keep the current value,
        // which makes that delta zero.
        val targetCoordX = if (anchor.position.x <= -1f) renderCameraState.coordinate.x else anchor.position.x
        val targetCoordY = if (anchor.position.y <= -1f) renderCameraState.coordinate.y else anchor.position.y
        val targetCoordinate = FloatPoint(targetCoordX, targetCoordY)

        val targetZoom = if (anchor.zoom < 0f) renderCameraState.zoom else anchor.zoom
        val targetTilt = if (anchor.tilt < 0f) renderCameraState.tilt else anchor.tilt
        val targetBearing = anchor.bearing

        val posDelta = targetCoordinate.minus(renderCameraState.coordinate).div(segmentCount)
        val zoomDelta = (targetZoom - renderCameraState.zoom) / segmentCount.toFloat()
        val tiltDelta = (targetTilt - renderCameraState.tilt) / segmentCount.toFloat()

        // -999 는 방위각 변경 없음
        val bearingDelta = if (targetBearing == -999f) {
            0f
        } else {
            // Only the current bearing is reduced modulo 360 before angleDelta. The per-step share
            // is taken only when the difference is non-zero.
            val baseAngle = renderCameraState.bearing % 360f
            AbstractMapRenderer.angleDelta(targetBearing, baseAngle)
        }
        var angleDelta = bearingDelta
        if (bearingDelta != 0.0f) {
            angleDelta = bearingDelta / segmentCount.toFloat()
        }

        // A negative target anchor component leaves that component unchanged.
        val anchorXDelta = if (anchor.anchor.x < 0f) 0f else (anchor.anchor.x - renderCameraState.anchorX) / segmentCount.toFloat()
        val anchorYDelta = if (anchor.anchor.y < 0f) 0f else (anchor.anchor.y - renderCameraState.anchorY) / segmentCount.toFloat()

        // Steps the vehicle from its current angle toward animationAngle over the same number of
        // segments.
        val vehicleAngle = AbstractMapRenderer.angleDelta(renderVehicleState.animationAngle, renderVehicleState.angle % 360f)
        var vehicleAngleDelta = vehicleAngle
        if (vehicleAngle != 0.0f) {
            vehicleAngleDelta = vehicleAngle / segmentCount.toFloat()
        }

        // 애니메이션 메시지 전송
        handler.sendMessage(
            Message.obtain(
                handler, MSG_START_CAMERA_ANIM,
                AnimationSplitInfo(
                    splitCount = segmentCount,
                    time = animFrameDurationMs,
                    cameraCoordinate = posDelta,
                    cameraZoom = zoomDelta,
                    cameraTilt = tiltDelta,
                    cameraBearing = angleDelta,
                    cameraAnchorX = anchorXDelta,
                    cameraAnchorY = anchorYDelta,
                    vehicleAngle = vehicleAngleDelta,
                    renderCameraState = renderCameraState.copy(),
                    renderVehicleState = renderVehicleState.copy(),
                    destination = startUpdate.clone(),
                    deliverCamera = targetCameraUpdate?.clone(),
                    withVehicle = startUpdate.withVehicle,
                    forceStopState = false,
                    finishType = if (stopOnFinish) 2 else 1,
                    hasMessage = delayMessage,
                    cancelFinish = false
                )
            )
        )
    }

    /**
     * The copy() in scheduleAnimation is shallow, so the queued info and this animator share one
     * coordinate FloatPoint, which each START step moves in place.
     */
    data class RenderCameraState(
        val coordinate: FloatPoint,
        var zoom: Float,
        var tilt: Float,
        var bearing: Float,
        var anchorX: Float,
        var anchorY: Float
    )

    data class RenderVehicleState(
        var angle: Float,
        val animationAngle: Float,
    )

    /**
     * Per-step deltas plus the running state of one animation. START counts splitCount down,
     * FORCE_STOP sets forceStopState and clears withVehicle, and scheduleAnimation sets
     * cancelFinish while the info may still be queued.
     */
    data class AnimationSplitInfo(
        var splitCount: Int,
        val time: Float,
        val cameraCoordinate: FloatPoint,
        val cameraZoom: Float,
        val cameraTilt: Float,
        val cameraBearing: Float,
        val cameraAnchorX: Float,
        val cameraAnchorY: Float,
        val vehicleAngle: Float,
        val renderCameraState: RenderCameraState,
        val renderVehicleState: RenderVehicleState,
        val destination: KNMapCameraUpdate,
        val deliverCamera: KNMapCameraUpdate?,
        var withVehicle: Boolean,
        var forceStopState: Boolean,
        val finishType: Int,
        val hasMessage: Boolean,
        var cancelFinish: Boolean
    )

    /**
     * Afterwards scheduleAnimation stops before posting because animationHandler is null. Quitting
     * the thread's looper discards any message still queued, including FORCE_STOP.
     */
    fun release() {
        animationHandler?.removeMessages(MSG_START_CAMERA_ANIM)
        animationHandler?.removeMessages(MSG_END_CAMERA_ANIM)
        animationHandler = null
        try {
            handlerThread?.interrupt()
        } catch (e: Exception) {
        } finally {
            handlerThread?.quit()
            handlerThread = null
        }
    }
}
