/*
 * Reports whether the app's external files directory has more than a given number of free bytes; a
 * missing directory or a failed query gives false.
 */
package com.brisavik.knsdk.download2

import android.os.StatFs

import com.brisavik.knsdk.KNSDK

object StorageUtils {
    @JvmStatic
    fun hasFreeSpace(minAllowedSpace: Long): Boolean {
        val externalDir = KNSDK.appContext.getExternalFilesDir(null)
        externalDir?.absolutePath?.let {
            try {
                val statFs = StatFs(it)
                val availableFreeBytes = statFs.blockSizeLong * statFs.availableBlocksLong
                // The check is strict, so free space exactly equal to the minimum returns false.
                if (availableFreeBytes > minAllowedSpace) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }
}
