/*
 * Holds one-slot id buffers for a framebuffer, a renderbuffer and a texture, and binds either the
 * stored framebuffer or the default one (id 0) to GL_FRAMEBUFFER.
 */
package com.brisavik.knsdk.gl

import android.opengl.GLES30
import java.nio.IntBuffer

class FramebufferSet {

    class DefaultFramebufferBinder {
        companion object {
            @JvmStatic
            fun bindDefault() {
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0)
            }
        }
    }

    val framebufferIds = IntBuffer.allocate(1)
    val renderbufferIds = IntBuffer.allocate(1)
    val textureIds = IntBuffer.allocate(1)

    fun bindFramebuffer() {
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebufferIds.get(0))
    }

}
