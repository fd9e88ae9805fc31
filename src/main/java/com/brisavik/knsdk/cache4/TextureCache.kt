/*
 * Turns compressed atlases from AtlasCache into OpenGL ES textures on demand and remembers the
 * texture name for each atlas id, so each TextureCache instance uploads an atlas once. Calls need
 * a current GL context on the calling thread.
 */
package com.brisavik.knsdk.cache4

import android.opengl.GLES30
import java.nio.ByteBuffer

class TextureCache {
    /**
     * Maps an atlas id to its GL texture name.
     */
    private val textureIds: HashMap<Int, Int> = HashMap()

    // Uploads the compressed atlas as a GL texture on first request
    fun getTexture(id: Int): Int? {
        val textureId = textureIds[id]
        if (textureId != null)
            return textureId

        val atlasBufferList = AtlasCache.atlasBufferList

        val compressed = atlasBufferList[id] ?: return null

        // This local array shadows the field, so the final store goes through this.
        val textureIds = IntArray(1)

        GLES30.glGenTextures(1, textureIds, 0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureIds[0])
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)

        val inputBuffer = ByteBuffer.wrap(compressed.data)
        // Uploads only level 0, which the LINEAR min filter allows without mipmaps; the image size
        // is the whole data array.
        GLES30.glCompressedTexImage2D(GLES30.GL_TEXTURE_2D,
                0,
                compressed.internalFormat,
                compressed.imgWidth,
                compressed.imgHeight,
                0,
                inputBuffer.capacity(),
                inputBuffer)

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)

        this.textureIds[id] = textureIds[0]
        return textureIds[0]
    }
}
