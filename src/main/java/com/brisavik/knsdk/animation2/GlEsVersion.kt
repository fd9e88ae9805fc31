/*
 * Reads the device's required OpenGL ES version once, on first access of the object, and maps it
 * to a coarse level of 31, 30, 20 or 10.
 */
package com.brisavik.knsdk.animation2

import android.app.ActivityManager
import android.content.Context
import android.opengl.GLES20

object GlEsVersion {
    val glEsLevel: Int

    init {
        GLES20.glGetString(7938)
        val context = com.brisavik.knsdk.KNSDK.appContext
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val reqGlEsVersion = activityManager.deviceConfigurationInfo.reqGlEsVersion
        // The major version is in the high 16 bits and the minor in the low 16, so 0x00030002
        // gives 31.
        glEsLevel = when {
            reqGlEsVersion >= 0x00030001 -> 31
            reqGlEsVersion >= 0x00030000 -> 30
            reqGlEsVersion >= 0x00020000 -> 20
            else -> 10
        }
    }
}
