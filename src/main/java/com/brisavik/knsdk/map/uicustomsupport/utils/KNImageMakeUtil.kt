/*
 * Yields a bitmap for imageId, reusing the map manager's cached one (public or not, per isPublic)
 * and otherwise capturing the view with ViewSnapshot.
 */
package com.brisavik.knsdk.map.uicustomsupport.utils

import android.graphics.Bitmap
import android.view.View
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.download2.ViewSnapshot
import com.brisavik.knsdk.map.KNMapManager

object KNImageMakeUtil {

    fun makeViewToImage(objView: View, imageId: Int, isPublic: Boolean = false): Bitmap? {
        // 맵 매니저에 같은 imageId 의 비트맵이 있으면 그것을 쓰고, 없으면 뷰로부터 만듦
        val manager: KNMapManager? = KNSDK.mapManager
        if (manager != null) {
            val bitmap = manager.getCachedBitmap(imageId, isPublic)
            if (bitmap != null) {
                return bitmap
            }
        }
        // Reached when there is no manager or it holds no bitmap for imageId.
        return ViewSnapshot.capture(objView, imageId)
    }

}
