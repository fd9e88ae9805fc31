/*
 * Renders an Android View into a Bitmap, and returns the map manager's cached bitmap for the key
 * when there is one. Otherwise it measures and lays out the view at its preferred size and draws
 * it onto a new ARGB_4444 bitmap or onto its drawing cache. Any failure gives a 1x1 bitmap.
 */
package com.brisavik.knsdk.download2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.brisavik.knsdk.KNSDK

internal object ViewSnapshot {
    /*
     * View -> Bitmap
     */
    fun capture(view: View, aCacheKey: Int): Bitmap = try {
        val v_bitmap = KNSDK.mapManager?.getCachedBitmap(aCacheKey, false)
        if (v_bitmap != null) {
            // 기존에 만들어진 비트맵이 있다면 다시 만들지 않고 그대로 리턴
            v_bitmap
        } else {
            val v_canvas: Canvas = Canvas()

            // 사실상 이 단계에서 View 크기가 정해지는 듯함
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)

            // 크기가 0이면 drawing cache에서 비트맵을 얻고, 아니면 측정된 크기로 비트맵 생성
            val v_snapShot: Bitmap? = view.let {
                val v_width: Int = View.MeasureSpec.getSize(it.measuredWidth)
                val v_height: Int = View.MeasureSpec.getSize(it.measuredHeight)

                // createBitmap rejects a zero width or height, so a view that measures to zero
                // falls back to its drawing cache.
                if (v_width == 0 || v_height == 0) {
                    it.setDrawingCacheEnabled(true)
                    it.buildDrawingCache(true)
                    it.getDrawingCache(true)
                } else {
                    Bitmap.createBitmap(v_width, v_height, Bitmap.Config.ARGB_4444)
                }
            }

            if (v_snapShot != null) {
                if (v_canvas.getSaveCount() < 0)
                    v_canvas.restoreToCount(1)

                v_canvas.setBitmap(v_snapShot)
                view.draw(v_canvas)

                v_snapShot
            } else {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444)
    } catch (e: Error) {
        // Catching Error as well turns allocation failures such as OutOfMemoryError into the 1x1
        // result.
        e.printStackTrace()
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444)
    }
}
