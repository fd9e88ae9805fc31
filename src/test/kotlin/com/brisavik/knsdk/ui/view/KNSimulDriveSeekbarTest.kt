/*
 * Drives the speed bar with real touch events after a layout and a draw, and records every value
 * it hands to its delegate's onEvent. A tap on the thumb with no movement must add nothing. A drag
 * that ends half way along the span must report 50, once, on release.
 */
package com.brisavik.knsdk.ui.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import com.brisavik.knsdk.ui.events.NaviViewCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The simulated drive's speed bar: a release reports the dragged value, and a tap on the thumb reports nothing. */
@RunWith(RobolectricTestRunner::class)
class KNSimulDriveSeekbarTest {
    @Test
    fun onlyADragReportsItsValueOnRelease() {
        val bar = KNSimulDriveSeekbar(RuntimeEnvironment.getApplication())
        // Collects every onEvent value in call order; duringTouch calls are ignored.
        val reported = mutableListOf<Int>()
        bar.delegate = object : NaviViewCallback {
            override fun duringTouch(isTouch: Boolean) = Unit
            override fun onEvent(type: Int) {
                reported += type
            }
        }
        // 400 px high at density 1: the thumb starts at the bottom, and y = 186 is half way along the drag span.
        bar.layout(0, 0, 100, 400)
        bar.draw(Canvas(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)))
        // Every event is sent at x = 50, the bar's horizontal middle, so only y differs between
        // touches.
        fun touch(action: Int, y: Float) = bar.onTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y, 0))

        // A down and an up at the same point are a tap on the thumb, which must leave reported
        // empty.
        touch(MotionEvent.ACTION_DOWN, 380f)
        touch(MotionEvent.ACTION_UP, 380f)
        // The second gesture starts on the thumb and moves to the middle of the span before it is
        // released.
        touch(MotionEvent.ACTION_DOWN, 380f)
        touch(MotionEvent.ACTION_MOVE, 186f)
        touch(MotionEvent.ACTION_UP, 186f)
        // A single 50 shows that the tap reported nothing and the drag reported once, on its
        // release.
        assertEquals(listOf(50), reported)
    }
}
