/*
 * Wraps the GLES20 calls that compile shader source and link two compiled shaders into a program,
 * logging the driver's info log at each step. Handles from compileShader are meant to be passed to
 * linkProgram. Both return 0 on failure, after deleting the failed object, so callers must check
 * for 0 before using the handle. validateProgram changes nothing and only logs a status and the
 * log. All calls need a GL context current on the calling thread.
 */
package com.brisavik.knsdk.animation2

import android.opengl.GLES20
import com.brisavik.knsdk.KNLog2

object GlShaderUtil {
    fun compileShader(shaderType: Int, aShaderCode: String): Int {
        val shader = GLES20.glCreateShader(shaderType)
        if (shader == 0) { KNLog2("Could not create new shader")
            return shader
        }
        GLES20.glShaderSource(shader, aShaderCode)
        GLES20.glCompileShader(shader)
        val array = IntArray(1)
        // The status query writes one int into array[0]. Zero is treated as a compile failure
        // below, which deletes the shader and returns 0.
        GLES20.glGetShaderiv(shader, 35713, array, 0)
        KNLog2("Result of compiling source:\n$aShaderCode:\n" + GLES20.glGetShaderInfoLog(shader))
        if (array[0] == 0) {
            GLES20.glDeleteShader(shader)
            KNLog2("Compilation of shader failed.")
            return 0
        }
        return shader
    }

    fun linkProgram(vertexShader: Int, fragmentShader: Int): Int {
        val glCreateProgram = GLES20.glCreateProgram()
        if (glCreateProgram == 0) { KNLog2("Could not create new program")
            return glCreateProgram
        }
        GLES20.glAttachShader(glCreateProgram, vertexShader)
        GLES20.glAttachShader(glCreateProgram, fragmentShader)
        GLES20.glLinkProgram(glCreateProgram)
        val array = IntArray(1)
        GLES20.glGetProgramiv(glCreateProgram, 35714, array, 0)
        KNLog2("Result of linking program:\n" + GLES20.glGetProgramInfoLog(glCreateProgram))
        if (array[0] == 0) {
            GLES20.glDeleteProgram(glCreateProgram)
            KNLog2("Linking of program failed")
            return 0
        }
        // Only after a successful link are the shaders marked for deletion. They live on while
        // attached, so the program still works, but callers must not reuse these handles. On link
        // failure the shaders are left for the caller to delete.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
        return glCreateProgram
    }

    fun validateProgram(program: Int) {
        GLES20.glValidateProgram(program)
        val array = IntArray(1)
        GLES20.glGetProgramiv(program, 35715, array, 0)
        KNLog2("Result of validating program: " + array[0] + "\nLog:" + GLES20.glGetProgramInfoLog(program))
    }
}
