/*
 * Draws two triangles that cover clip space from -1 to 1 with the given program, sampling
 * sourceTexture on texture unit 0, then switches back to previousProgram. drawQuad reads attribute
 * 0 from the GL buffer whose id is in vertexBuffer, so that buffer must already hold the
 * positions.
 */
package com.brisavik.knsdk.gl

import android.opengl.GLES30
import java.nio.FloatBuffer
import java.nio.IntBuffer

class FullScreenQuad {

    val quadVertices = FloatBuffer.allocate(12)
    val vertexBuffer = IntBuffer.allocate(1)
    var program = 0
    var previousProgram = 0

    var sourceTexture = 0

    var overlayTexture = 0
    var overlayProgram = 0

    init {
        // Six 2D vertices of two floats each: (-1,-1), (1,1), (-1,1) and (-1,-1), (1,-1), (1,1),
        // which form two triangles tiling the square.
        quadVertices.apply {
            this.put(0, -1f)
            this.put(1, -1f)
            this.put(2, 1f)
            this.put(3, 1f)
            this.put(4, -1f)
            this.put(5, 1f)
            this.put(6, -1f)
            this.put(7, -1f)
            this.put(8, 1f)
            this.put(9, -1f)
            this.put(10, 1f)
            this.put(11, 1f)
        }
    }

    fun drawQuad() {
        GLES30.glUseProgram(program)

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, sourceTexture)

        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer.get(0))
        // Attribute 0 takes two floats per vertex, tightly packed (stride 0), from offset 0 of the
        // bound buffer.
        GLES30.glVertexAttribPointer(0, 2, GLES30.GL_FLOAT, false, 0, 0)
        GLES30.glEnableVertexAttribArray(0)

        // 6 vertices make 2 triangles of 3 each.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 6)

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0)
        GLES30.glUseProgram(previousProgram)
    }

}
