/*
 * Wraps a bitmap with one GL texture name. uploadTexture creates the name, sets the filter and
 * wrap modes, copies the pixels and builds mipmaps. deleteTexture frees the name and zeroes the
 * id. recycleBitmap frees the bitmap's own pixels once they are on the GPU.
 */
package com.brisavik.knsdk.texture

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

class BitmapTexture @JvmOverloads constructor(val bitmap: Bitmap, private val repeat: Boolean = false) {
    /**
     * Read once at construction, so a bitmap that is already recycled gives (-1, -1), and
     * recycling it later leaves the stored size as it was.
     */
    val size = if (!bitmap.isRecycled) {
        Pair(bitmap.width, bitmap.height)
    } else {
        Pair(-1, -1)
    }
    val textureId = IntArray(1)

    fun isRecycled() = bitmap.isRecycled

    fun recycleBitmap() {
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    fun deleteTexture() {
        GLES20.glDeleteTextures(1, textureId, 0)
        textureId[0] = 0
    }

    fun uploadTexture(linearFilter: Boolean) {
        GLES20.glGenTextures(1, textureId, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, if (linearFilter) GLES20.GL_LINEAR else GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, if (linearFilter) GLES20.GL_LINEAR else GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, if (repeat) GLES20.GL_REPEAT else GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, if (repeat) GLES20.GL_REPEAT else GLES20.GL_CLAMP_TO_EDGE)
        // Level 0 is filled from the bitmap, so the bitmap must not be recycled before this call.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }
}
