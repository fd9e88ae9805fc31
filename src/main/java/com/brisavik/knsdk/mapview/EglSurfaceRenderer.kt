/*
 * Runs OpenGL ES drawing for one Android Surface on a dedicated render thread, using EGL to pick a
 * config, create a context and window surface, call the renderer's callbacks and swap buffers.
 * Callers on other threads (requestRender, resize, setRenderMode) only write flags on RenderThread
 * while holding the shared glLock monitor, then notify it. RenderThread.runLoop waits on glLock
 * until work is ready, records its decisions in local flags, and does the EGL and renderer work
 * after releasing the lock. EglHelper owns the EGL objects for one run of the loop, and
 * ConfigChooser supplies the attribute spec and sizes used to pick a config. When the thread ends,
 * EglMonitor.markExited sets exited and notifies, so callers blocked in resize are released.
 */
package com.brisavik.knsdk.mapview

import android.content.Context
import android.util.Log
import android.view.Surface
import androidx.car.app.SurfaceCallback
import com.brisavik.knsdk.animation2.GlEsVersion
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import java.lang.ref.WeakReference
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL
import javax.microedition.khronos.opengles.GL10

class EglSurfaceRenderer(val surface: Surface) {
    var renderThread: RenderThread? = null
    var renderer: AbstractMapRenderer? = null
    var configChooser: Depth16ConfigChooser? = null
    var contextFactory: EglContextFactory? = null
    var windowSurfaceFactory: EglWindowSurfaceFactory? = null
    var surfaceHelper: DisplayMetricsHelper? = null
    var surfaceCallback: SurfaceCallback? = null
    /**
     * Maps the detected GL ES level to a context client version: 30 or 31 gives 3, and any other
     * level (for example 20) gives 2.
     */
    val eglContextVersion = GlEsVersion.glEsLevel.let { if (it == 30 || it == 31) 3 else 2 }
    /**
     * Same type that RenderThread and EglHelper take as their viewRef.
     */
    val weakSelf = WeakReference(this)

    /**
     * Holds the config attribute spec and the sizes that createContext matches candidate configs
     * against. The color sizes must match exactly, while depth and stencil are minimums.
     */
    open class ConfigChooser(configSpec: IntArray, eglContextVersion: Int) {
        var alphaSize: Int = 0
        var blueSize: Int = 0
        // Scratch array for eglGetConfigAttrib; only index 0 is read.
        var buffer: IntArray = IntArray(1000)
        // Built once at construction, so the spec always carries the renderable-type pair when the
        // version is 2 or 3.
        val configSpec: IntArray = appendRenderableType(configSpec, eglContextVersion)
        var depthSize: Int = 0
        var greenSize: Int = 0
        var redSize: Int = 0
        var stencilSize: Int = 0

        companion object {
            // Inserts EGL_RENDERABLE_TYPE (ES2 or ES3 bit) before the terminating EGL_NONE
            fun appendRenderableType(configSpec: IntArray, eglContextVersion: Int): IntArray {
                // Any other version leaves the spec unchanged, without a renderable-type pair.
                if (eglContextVersion != 2 && eglContextVersion != 3) {
                    return configSpec
                }
                // Example: a 13-element spec becomes 15 elements. The first 12 are copied, index
                // 12 gets the key, 13 gets the bit value and 14 the terminator.
                val newConfigSpec = IntArray(configSpec.size + 2)
                // Copies size-1 elements so the original terminator is dropped and can be re-added
                // at the end.
                System.arraycopy(configSpec, 0, newConfigSpec, 0, configSpec.size - 1)
                newConfigSpec[configSpec.size - 1] = 12352
                if (eglContextVersion == 2) {
                    newConfigSpec[configSpec.size] = 4
                } else {
                    newConfigSpec[configSpec.size] = 64
                }
                newConfigSpec[configSpec.size + 1] = 12344
                return newConfigSpec
            }
        }

        fun setRedBits() {
            this.redSize = 8
        }

        fun setGreenBits() {
            this.greenSize = 8
        }

        fun setBlueBits() {
            this.blueSize = 8
        }

        // Zero here means only configs reporting exactly zero alpha are accepted, because the
        // color check uses equality.
        fun setAlphaBits() {
            this.alphaSize = 0
        }

        // Used as a lower bound: any config whose depth is at least this value passes.
        fun setDepthBits(depthSize: Int) {
            this.depthSize = depthSize
        }

        fun setStencilBits() {
            this.stencilSize = 0
        }
    }

    /**
     * The spec's attribute values (8, 8, 8, 0, depthSize, 0) mirror the sizes set in init, so
     * eglChooseConfig and the exact-match loop in createContext look for the same config.
     */
    open class Rgb888DepthConfigChooser(depthSize: Int, eglContextVersion: Int) : ConfigChooser(intArrayOf(12324, 8, 12323, 8, 12322, 8, 12321, 0, 12325, depthSize, 12326, 0, 12344), eglContextVersion) {
        init {
            // Shrinks the scratch buffer to one element, since eglGetConfigAttrib writes a single
            // value.
            this.buffer = IntArray(1)
            setRedBits()
            setGreenBits()
            setBlueBits()
            setAlphaBits()
            setDepthBits(depthSize)
            setStencilBits()
        }
    }

    fun initSurfaceHelper(context: Context, is3DMode: Boolean) {
        this.surfaceHelper = DisplayMetricsHelper(context, is3DMode)
    }

    /**
     * Precondition: renderThread must be assigned. Setting the flag and notifying wakes runLoop's
     * wait, and the ready check there then allows one frame even in mode 0.
     */
    fun requestRender() {
        val thread = renderThread!!
        synchronized(glLock) {
            thread.renderRequested = true
            glLock.notifyAll()
        }
    }

    fun currentRenderer(): AbstractMapRenderer? {
        return renderer
    }

    /**
     * Publishes the new size and blocks the caller until a frame at that size has been swapped and
     * reported through drawFinished. Precondition: renderThread is assigned.
     */
    fun resize(width: Int, height: Int) {
        val thread = renderThread!!
        synchronized(glLock) {
            thread.width = width
            thread.height = height
            thread.sizeChanged = true
            thread.renderRequested = true
            thread.drawFinished = false
            // When the render thread calls this itself, waiting would block on a frame only it can
            // draw, so it only sets the flags.
            if (Thread.currentThread() !== thread) {
                glLock.notifyAll()
                // Wait until the render thread has drawn a frame at the new size
                while (!thread.exited && !thread.drawFinished && thread.surfaceReady && thread.renderStarted && thread.hasSurface && !thread.renderFailed && thread.width > 0 && thread.height > 0 && (thread.renderRequested || thread.renderMode == 1)) {
                    try {
                        glLock.wait()
                    } catch (e: InterruptedException) {
                        // Restores the interrupt flag and keeps waiting; the loop condition alone
                        // decides when to return.
                        Thread.currentThread().interrupt()
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no thread exists, and in that case an out-of-range mode is not rejected.
     * Mode 1 draws every pass; mode 0 draws only after requestRender or resize.
     */
    fun setRenderMode(renderMode: Int) {
        val thread = renderThread ?: return
        require(!(renderMode < 0 || renderMode > 1)) { "renderMode" }
        synchronized(glLock) {
            thread.renderMode = renderMode
            glLock.notifyAll()
        }
    }

    /**
     * Asks for at least 16 bits of depth.
     */
    class Depth16ConfigChooser(eglContextVersion: Int) : Rgb888DepthConfigChooser(16, eglContextVersion)

    /**
     * Has no members. createContext and destroyEglContext only check whether the renderer's
     * contextFactory is non-null.
     */
    class EglContextFactory

    /**
     * Has no members. createSurface and destroySurface only check whether the renderer's
     * windowSurfaceFactory is non-null.
     */
    class EglWindowSurfaceFactory

    companion object {
        /**
         * One monitor shared by every instance in the process. All reads and writes of
         * RenderThread state, and all waits and notifies, go through it.
         */
        @JvmField
        val glLock: EglMonitor = EglMonitor()
    }

    /**
     * Its state fields are shared with caller threads and are changed only while holding glLock,
     * except in runLoop's initial reset before the loop starts.
     */
    class RenderThread(val viewRef: WeakReference<EglSurfaceRenderer>) : Thread() {
        var eglHelper: EglHelper? = null
        var exited: Boolean = false
        /**
         * While false, runLoop destroys any window surface and enters the paused state.
         */
        var hasSurface: Boolean
        var renderFailed: Boolean
        var paused: Boolean
        var surfaceReady: Boolean = false
        var renderStarted: Boolean = false
        /**
         * Set after each window surface creation attempt, whether it succeeded or failed.
         */
        var glReleased: Boolean = false
        var width: Int = 0
        var height: Int = 0
        var drawFinished: Boolean = false
        /**
         * Starts true, so the first drawable pass copies width and height and leads to
         * drawFinished being reported.
         */
        var sizeChanged: Boolean = true
        var renderMode = 1
        /**
         * Set when a new size is consumed; it makes the frame drawn at that size report
         * drawFinished.
         */
        var sizeSent: Boolean = false
        var renderRequested: Boolean = true
        val eventQueue: ArrayList<Runnable> = ArrayList()

        init {
            this.hasSurface = false
            this.renderFailed = false
            this.paused = false
            priority = Thread.MAX_PRIORITY
        }

        @Throws(InterruptedException::class)
        fun runLoop() {
            // Each outer pass takes one of two paths. It either waits under glLock until an event
            // or a drawable state appears, or it does GL work outside the lock as decided by the
            // local flags.
            this.eglHelper = EglHelper(this.viewRef)
            this.surfaceReady = false
            this.renderStarted = false
            this.sizeSent = false
            try {
                var gl10: GL10? = null
                var createEglContext = false
                var createSurface = false
                var createGlInterface = false
                var eglContextLost = false
                // This local shadows the field: the field means resize stored a new size, and the
                // local means onSurfaceChanged is still due.
                var sizeChanged = false
                // Reporting takes two stages. For example, after resize(800, 600) the next pass
                // copies 800x600 and sets prepare; after the swap it becomes reportDrawFinished,
                // and the following locked pass sets drawFinished, which releases resize.
                var prepareToReportDrawFinished = false
                var reportDrawFinished = false
                var skipCreatingContext = false
                var curW = 0
                var curH = 0
                var event: Runnable? = null
                var finishDrawingTask: Runnable? = null
                while (true) {
                    synchronized(glLock) {
                        while (true) {
                            // Events win over drawing: one is taken per pass, and it runs after
                            // the lock is released.
                            if (!this.eventQueue.isEmpty()) {
                                event = this.eventQueue.removeAt(0)
                                break
                            }
                            // After a lost context, both surface and context are torn down, so the
                            // ready check below recreates them.
                            if (eglContextLost) {
                                if (this.renderStarted) {
                                    this.renderStarted = false
                                    this.eglHelper!!.destroySurface()
                                }
                                destroyEglContext()
                                eglContextLost = false
                            }
                            // Losing the surface also clears renderFailed, so a later surface gets
                            // a fresh attempt.
                            if (!this.hasSurface && !this.paused) {
                                if (this.renderStarted) {
                                    this.renderStarted = false
                                    this.eglHelper!!.destroySurface()
                                }
                                this.paused = true
                                this.renderFailed = false
                                glLock.notifyAll()
                            }
                            if (this.hasSurface && this.paused) {
                                this.paused = false
                                glLock.notifyAll()
                            }
                            // Published here, under the lock, after the previous pass swapped the
                            // frame with the new size.
                            if (reportDrawFinished) {
                                this.sizeSent = false
                                reportDrawFinished = false
                                this.drawFinished = true
                                glLock.notifyAll()
                            }
                            // Ready to draw: a surface, no failure, a non-zero size, and either a
                            // pending request or continuous mode.
                            if (this.hasSurface && !this.renderFailed && this.width > 0 && this.height > 0 && (this.renderRequested || this.renderMode == 1)) {
                                if (!this.surfaceReady) {
                                    if (skipCreatingContext) {
                                        skipCreatingContext = false
                                    } else {
                                        // Waiters are notified before the failure propagates. The
                                        // exception leaves runLoop through the finally teardown,
                                        // and run then marks the thread exited.
                                        try {
                                            this.eglHelper!!.createContext()
                                        } catch (e: RuntimeException) {
                                            glLock.notifyAll()
                                            throw e
                                        }
                                        this.surfaceReady = true
                                        createEglContext = true
                                        glLock.notifyAll()
                                    }
                                }
                                // A new context needs a new window surface, a new GL interface and
                                // an onSurfaceChanged call.
                                if (this.surfaceReady && !this.renderStarted) {
                                    this.renderStarted = true
                                    createSurface = true
                                    createGlInterface = true
                                    sizeChanged = true
                                }
                                if (this.renderStarted) {
                                    // Copies the size into curW and curH, so the GL work outside
                                    // the lock uses a fixed snapshot even if resize runs again.
                                    if (this.sizeChanged) {
                                        sizeChanged = true
                                        curW = this.width
                                        curH = this.height
                                        this.sizeSent = true
                                        createSurface = true
                                        this.sizeChanged = false
                                    }
                                    // Clearing the request makes mode 0 draw once per request.
                                    this.renderRequested = false
                                    glLock.notifyAll()
                                    if (this.sizeSent) {
                                        prepareToReportDrawFinished = true
                                    }
                                    break
                                }
                            } else if (finishDrawingTask != null) {
                                Log.w("TEST", "Warning, !readyToDraw() but waiting for draw finished! Early reporting draw finished.")
                                finishDrawingTask!!.run()
                                finishDrawingTask = null
                            }
                            // Sleeps until any flag change is signalled through glLock.
                            glLock.wait()
                        }
                    }
                    // A pass that runs an event draws nothing.
                    if (event != null) {
                        event!!.run()
                        event = null
                    } else {
                        if (createSurface) {
                            // On failure, renderFailed stops drawing until the surface is lost and
                            // regained. createSurface stays true, so the next drawable pass tries
                            // again.
                            if (!this.eglHelper!!.createSurface()) {
                                synchronized(glLock) {
                                    this.glReleased = true
                                    this.renderFailed = true
                                    glLock.notifyAll()
                                }
                                continue
                            }
                            synchronized(glLock) {
                                this.glReleased = true
                                glLock.notifyAll()
                            }
                            createSurface = false
                        }
                        if (createGlInterface) {
                            gl10 = this.eglHelper!!.createGl() as GL10
                            createGlInterface = false
                        }
                        // The order is fixed: onSurfaceCreated, then onSurfaceChanged, then
                        // onDrawFrame. If the renderer has been garbage-collected, these calls are
                        // skipped.
                        if (createEglContext) {
                            val view = this.viewRef.get()
                            view?.renderer?.onSurfaceCreated(gl10, this.eglHelper!!.eglConfig)
                            createEglContext = false
                        }
                        if (sizeChanged) {
                            val view = this.viewRef.get()
                            view?.renderer?.onSurfaceChanged(gl10, curW, curH)
                            sizeChanged = false
                        }
                        val view = this.viewRef.get()
                        if (view != null) {
                            view.renderer?.onDrawFrame(gl10)
                            if (finishDrawingTask != null) {
                                finishDrawingTask!!.run()
                                finishDrawingTask = null
                            }
                        }
                        val helper = this.eglHelper!!
                        // On failure the EGL error code becomes the result; on success the success
                        // code is substituted.
                        val swapResult = if (!helper.egl!!.eglSwapBuffers(helper.eglDisplay, helper.eglSurface)) {
                            helper.egl!!.eglGetError()
                        } else {
                            12288
                        }
                        // 12288: EGL_SUCCESS, 12302: EGL_CONTEXT_LOST
                        when (swapResult) {
                            12288 -> {
                            }
                            12302 -> {
                                // Teardown happens at the top of the next locked pass, not here.
                                eglContextLost = true
                            }
                            else -> {
                                // Any other swap error stops drawing until the surface is lost and
                                // regained, because that is where renderFailed is cleared.
                                Log.w("TEST", EglHelper.EglErrorFormatter.format(swapResult, "eglSwapBuffers"))
                                synchronized(glLock) {
                                    this.renderFailed = true
                                    glLock.notifyAll()
                                }
                            }
                        }
                        // Promoted only after the swap, so resize returns after the new-size frame
                        // has been submitted.
                        if (prepareToReportDrawFinished) {
                            reportDrawFinished = true
                            prepareToReportDrawFinished = false
                        }
                    }
                }
            } finally {
                // Runs on every exit, normal or exceptional, releasing the surface before the
                // context.
                synchronized(glLock) {
                    if (this.renderStarted) {
                        this.renderStarted = false
                        this.eglHelper!!.destroySurface()
                    }
                    destroyEglContext()
                }
            }
        }

        /**
         * Acts only after a successful createContext. The context is destroyed through EGL only
         * while the renderer is alive and has a contextFactory, but the reference is cleared
         * either way, and the display is then terminated.
         */
        fun destroyEglContext() {
            if (this.surfaceReady) {
                val helper = this.eglHelper!!
                if (helper.eglContext != null) {
                    val data = helper.viewRef.get()
                    if (data != null && data.contextFactory != null) {
                        val egl = helper.egl!!
                        if (!egl.eglDestroyContext(helper.eglDisplay!!, helper.eglContext!!)) {
                            throw RuntimeException(EglHelper.EglErrorFormatter.format(egl.eglGetError(), "eglDestroyContex"))
                        }
                    }
                    helper.eglContext = null
                }
                if (helper.eglDisplay != null) {
                    helper.egl!!.eglTerminate(helper.eglDisplay)
                    helper.eglDisplay = null
                }
                this.surfaceReady = false
                glLock.notifyAll()
            }
        }

        /**
         * The name carries the thread id. InterruptedException from glLock.wait ends the loop;
         * markExited in finally always sets exited and wakes waiters.
         */
        override fun run() {
            name = "EGLThread $id"
            try {
                runLoop()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } finally {
                glLock.markExited(this)
            }
        }
    }

    /**
     * Holds the EGL handles for one runLoop, which creates a fresh instance each time.
     */
    public class EglHelper(val viewRef: WeakReference<EglSurfaceRenderer>) {
        var eglConfig: EGLConfig? = null
        var eglContext: EGLContext? = null
        var eglSurface: EGLSurface? = null
        var egl: EGL10? = null
        var eglDisplay: EGLDisplay? = null

        /**
         * Requires createContext to have succeeded; returns the GL interface of that context.
         */
        fun createGl(): GL {
            val gl = eglContext!!.gl
            viewRef.get()
            return gl
        }

        /**
         * Requires createContext to have succeeded. It replaces any existing surface, and an
         * exception during creation is printed and treated as no surface. The result is
         * eglMakeCurrent's, binding the context for both draw and read.
         */
        fun createSurface(): Boolean {
            if (egl == null) {
                throw RuntimeException("egl not initialized")
            }
            if (eglDisplay == null) {
                throw RuntimeException("eglDisplay not initialized")
            }
            if (eglConfig == null) {
                throw RuntimeException("mEglConfig not initialized")
            }
            destroySurface()
            val data = this.viewRef.get()
            var surface: EGLSurface? = null
            if (data != null && data.windowSurfaceFactory != null) {
                val egl = egl!!
                val display = eglDisplay!!
                val config = eglConfig!!
                try {
                    surface = egl.eglCreateWindowSurface(display, config, data.surface, null)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            this.eglSurface = surface
            if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
                return egl!!.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
            }
            // Reads the pending EGL error, which also clears it, before reporting failure.
            egl!!.eglGetError()
            return false
        }

        /**
         * Unbinds the context first, so the surface is no longer current when it is destroyed;
         * does nothing when no surface exists.
         */
        fun destroySurface() {
            if (this.eglSurface != null && this.eglSurface != EGL10.EGL_NO_SURFACE) {
                egl!!.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
                val data = this.viewRef.get()
                if (data?.windowSurfaceFactory != null) {
                    egl!!.eglDestroySurface(eglDisplay!!, eglSurface!!)
                }
                eglSurface = null
            }
        }

        /**
         * Steps: get EGL, get and initialize the default display, choose a config, then create the
         * context. If the renderer has been collected, config and context stay null and the check
         * at the end throws.
         */
        fun createContext() {
            egl = EGLContext.getEGL() as EGL10
            egl?.let {
                eglDisplay = it.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
                if (eglDisplay === EGL10.EGL_NO_DISPLAY) {
                    throw RuntimeException("eglGetDisplay failed")
                }
                // The array receives the major and minor EGL version, which are not used.
                if (!egl!!.eglInitialize(eglDisplay, IntArray(2))) {
                    throw RuntimeException("eglInitialize failed")
                }
                val data = this.viewRef.get()
                if (data == null) {
                    eglConfig = null
                    eglContext = null
                } else {
                    eglConfig = data.configChooser?.let {
                        val num_config = IntArray(1)
                        // The first call passes no array and only counts matches, so the second
                        // call can allocate the exact size.
                        if (!egl!!.eglChooseConfig(eglDisplay, it.configSpec, null, 0, num_config)) {
                            throw IllegalArgumentException("eglChooseConfig failed")
                        }
                        require(num_config[0] > 0) { "No configs match configSpec" }
                        val configs = arrayOfNulls<EGLConfig>(num_config[0])
                        if (!egl!!.eglChooseConfig(eglDisplay, it.configSpec, configs, configs.size, num_config)) {
                            throw IllegalArgumentException("eglChooseConfig#2 failed")
                        }
                        var config: EGLConfig? = null
                        for (i in 0 until configs.size) {
                            val d = configs[i]
                            if (d != null) {
                                // Example with Depth16ConfigChooser: depth 24, stencil 8 and
                                // colors 8/8/8/0 is accepted; the same with alpha 8 is rejected. A
                                // failed attribute read leaves the value at 0.
                                var depth = 0
                                var s = 0
                                if (egl!!.eglGetConfigAttrib(eglDisplay, d, 12325, it.buffer)) {
                                    depth = it.buffer[0]
                                }
                                if (egl!!.eglGetConfigAttrib(eglDisplay, d, 12326, it.buffer)) {
                                    s = it.buffer[0]
                                }
                                if (depth >= it.depthSize && s >= it.stencilSize) {
                                    var r = 0
                                    var g = 0
                                    var b = 0
                                    var a = 0
                                    if (egl!!.eglGetConfigAttrib(eglDisplay, d, 12324, it.buffer)) {
                                        r = it.buffer[0]
                                    }
                                    if (egl!!.eglGetConfigAttrib(eglDisplay, d, 12323, it.buffer)) {
                                        g = it.buffer[0]
                                    }
                                    if (egl!!.eglGetConfigAttrib(eglDisplay, d, 12322, it.buffer)) {
                                        b = it.buffer[0]
                                    }
                                    if (egl!!.eglGetConfigAttrib(eglDisplay, d, 12321, it.buffer)) {
                                        a = it.buffer[0]
                                    }
                                    if (r == it.redSize && g == it.greenSize && b == it.blueSize && a == it.alphaSize) {
                                        config = d
                                        break
                                    }
                                }
                            }
                        }
                        // Throws IllegalArgumentException when no candidate passes both checks.
                        requireNotNull(config) { "No config chosen" }
                        config
                    }
                    // 12440: EGL_CONTEXT_CLIENT_VERSION
                    eglContext = if (data.contextFactory != null) {
                        egl!!.eglCreateContext(eglDisplay!!, eglConfig!!, EGL10.EGL_NO_CONTEXT, if (data.eglContextVersion == 0) null else intArrayOf(12440, data.eglContextVersion, 12344))
                    } else {
                        null
                    }
                }
            }
            // A null or no-context result clears the field and throws with the EGL error code;
            // runLoop notifies and rethrows.
            val it = eglContext
            if (it == null || it == EGL10.EGL_NO_CONTEXT) {
                this.eglContext = null
                throw RuntimeException("createContext failed: " + egl!!.eglGetError())
            }
            // A new context starts with no window surface until createSurface runs.
            this.eglSurface = null
        }

        public object EglErrorFormatter {
            /**
             * For example, format(12302, "eglSwapBuffers") gives "eglSwapBuffers failed: 12302".
             */
            fun format(error: Int, method: String): String {
                return "$method failed: $error"
            }
        }
    }

    class EglMonitor : java.lang.Object() {
        @Synchronized
        fun markExited(thread: RenderThread) {
            thread.exited = true
            notifyAll()
        }
    }
}
