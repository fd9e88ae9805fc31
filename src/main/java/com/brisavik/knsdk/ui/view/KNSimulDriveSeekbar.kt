/*
 * Vertical speed slider drawn as a line with a car icon as its thumb. Progress 0..100 maps onto
 * thumbY, so 100 puts the thumb at the top and 0 at the bottom. onSizeChanged sets the width and
 * trackLength, and setProgress or a drag moves thumbY. onDraw then paints a blue segment above the
 * thumb, a grey one below it, and the icon on top. A drag starts only on a press inside the
 * thumb's horizontal span, reports its start and end through delegate.duringTouch, and sends the
 * final value through delegate.onEvent on release.
 */
package com.brisavik.knsdk.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.brisavik.knsdk.R
import com.brisavik.knsdk.ui.events.NaviViewCallback

class KNSimulDriveSeekbar : View {

  /*
   SDK_USAGE 모의운행에 필요한 속도 조절 바 클래스입니다.
     */

  constructor(context: Context) : super(context)

  constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
    applyAttributes(attr)
    loadCarBitmap()
  }

  constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attr,
    defStyleAttr
  ) {
    applyAttributesWithStyle(attr, defStyleAttr)
    loadCarBitmap()
  }

  /* viewWidth(View의 Width)
   * trackLength(바 길이)
   * thumb(car icon)
   *
   * */
  private var viewWidth = 0f
  /**
   * Range of the thumb's top edge: the view height minus the 28dp icon height, so thumbY runs from
   * 0 to trackLength.
   */
  private var trackLength = 0f
  /**
   * Top of the thumb rectangle in px; the track line meets the icon at thumbY plus 14dp, the
   * icon's vertical centre.
   */
  private var thumbY = 0f

  /**
   * Its colour is overwritten before each of the two lines in onDraw.
   */
  private val paint: Paint = Paint().apply {
    isAntiAlias = true
    style = Paint.Style.STROKE
    strokeWidth = dpToPx(8f)
    color = context.getColor(R.color.purple_700)
    strokeCap = Paint.Cap.ROUND
  }
  private var carBitmap: Bitmap? = null
  /**
   * Rebuilt on each draw and used for ACTION_DOWN hit-testing, so no drag can start before the
   * first draw.
   */
  private var thumbRect: RectF? = null
  private var initialized = false
  private var drawnProgress = 0

  internal var delegate: NaviViewCallback? = null
  private var duringTouch = false
  /**
   * Value from the latest drag move in the current touch, or -1 when there has been none;
   * ACTION_UP uses -1 to skip reporting.
   */
  private var progress: Int = -1

  /**
   * Resets progress when a drag starts and when it ends, so a press and release without movement
   * sends no onEvent.
   */
  private fun setDuringTouch(sel: Boolean) {
    duringTouch = sel
    progress = -1
    delegate?.duringTouch(sel)
  }

  private fun setTypeArray(typeArray: TypedArray) {
    // Defaults to 100. trackLength is still 0 here, and the first draw places the thumb from the
    // stored progress.
    val progress = typeArray.getInteger(R.styleable.simulDriveProgress_value, 100)
    setProgress(progress.toFloat().toInt())
    typeArray.recycle()
  }

  fun loadCarBitmap() {
    carBitmap =
      BitmapFactory.decodeResource(context.resources, R.drawable.ic_simul_drive_car)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    carBitmap?.recycle()
    carBitmap = null
    thumbRect = null
  }

  override fun onDraw(canvas: Canvas) {
    if (!initialized) {
      initialized = true
      thumbY = trackLength * ((100 - drawnProgress).toFloat() * 1.0E-2F)

    }

    canvas.drawColor(0x00000000)

    /** 유효속도 트랙을 그린다. */
    paint.color = 0xFF4079F3.toInt()  // 유효속도 트랙의 Color를 정한다.
    canvas.drawLine(
      viewWidth / 2,
      dpToPx(14f),
      viewWidth / 2,
      thumbY + dpToPx(14f),
      paint
    )

    /** 모의운행속도 트랙을 그린다. */
    paint.color = 0xFFB2B6BE.toInt()    // 모의 운행속도 트랙의 컬러를 정한다.
    canvas.drawLine(
      viewWidth / 2,
      thumbY + dpToPx(14f),
      viewWidth / 2,
      trackLength + dpToPx(14f),
      paint
    )  // 모의 운행속도 트랙을 그린다.

    /** thumb(자동차모양 아이콘) */
    thumbRect = RectF(
      viewWidth / 2 - dpToPx(14f),
      thumbY,
      viewWidth / 2 + dpToPx(14f),
      thumbY + dpToPx(28f)
    )  // thumb가 차지하는 rectangle을 정한다.
    carBitmap?.let {
      // The icon is scaled into the 28dp square just built around the track centre.
      canvas.drawBitmap(it, null, thumbRect!!, null)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    viewWidth = w.toFloat()
    // Leaves room for the 28dp icon, so at thumbY = trackLength the icon's bottom lands exactly at
    // h.
    trackLength = h - dpToPx(28f)
  }

  /**
   * Returns true for every event, even ignored ones, so the view keeps receiving the rest of the
   * gesture.
   */
  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    if (event != null) {
      val point = PointF(event.x, event.y)

      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          thumbRect?.run {
            // Checks x against the thumb's edges but y against the whole view height, so a press
            // anywhere in the thumb's column starts a drag.
            if (event.x >= this.left && event.x <= this.right && event.y >= 0.0f && event.y <= trackLength + dpToPx(
                28f
              )
            ) {
              setDuringTouch(true)
            }
          }
        }
        MotionEvent.ACTION_MOVE -> {
          if (this.duringTouch) {
            // Example at density 2 (14dp = 28px, 28dp = 56px): trackLength 300 gives barLength
            // 244, and y = 150 gives 100 - 122 / 244 * 100 = 50.
            val barLength = trackLength - dpToPx(28f)

            // The stored value is kept within 0..100.
            progress = (100 - ((point.y - dpToPx(14f)) / barLength * 100).toInt()).coerceIn(0, 100)
            setProgress(progress)
          }
        }
        MotionEvent.ACTION_UP -> {
          // Fires on release only when a drag set a value in this touch.
          if (progress != -1) delegate?.onEvent(progress)
          // Must follow the onEvent call, because it resets progress to -1.
          setDuringTouch(false)
        }
        MotionEvent.ACTION_CANCEL -> {
          setDuringTouch(false)
        }
      }
    }
    return true
  }

  fun applyAttributes(attrs: AttributeSet?) {
    val typedArray =
      context.obtainStyledAttributes(
        attrs,
        R.styleable.simulDriveProgress
      )
    setTypeArray(typedArray)
  }

  fun applyAttributesWithStyle(attrs: AttributeSet?, defaultStyle: Int) {
    val typedArray =
      context.obtainStyledAttributes(
        attrs,
        R.styleable.simulDriveProgress,
        defaultStyle,
        0
      )
    setTypeArray(typedArray)
  }

  /** dp를 px로 변형한다. */
  fun dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
  }

  /**
   * Clamps to 0..100, so 150 becomes 100 and -5 becomes 0. Example: with trackLength 300px, a
   * value of 25 gives thumbY = 300 * 0.75 = 225.
   */
  fun setProgress(value: Int) {
    var clamped = value
    if (value > 100) {
      clamped = 100
    } else if (value < 0) {
      clamped = 0
    }
    drawnProgress = clamped
    thumbY = trackLength * ((100 - clamped).toFloat() * 1.0E-2F)
    invalidate()

  }
}
