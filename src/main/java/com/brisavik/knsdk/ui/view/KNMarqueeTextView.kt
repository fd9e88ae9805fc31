/*
 * Shows one line of text that scrolls left in a loop when it is wider than the view. Setting the
 * text, or a change in visibility or configuration, calls refreshViews, which stops any scroll
 * thread, rebuilds a single label and attaches a one-shot layout listener. One second after
 * layout, that listener measures the text and, if it overflows, starts a background thread. The
 * thread posts advanceScroll to the UI thread every 20 ms while scrolling stays true, and
 * advanceScroll moves the labels and adds or drops a trailing copy. The scrolling, scrollWidth and
 * scrollThread fields are shared between the UI and scroll threads, and they are changed under
 * LOCK whenever a thread is started or stopped.
 */
package com.brisavik.knsdk.ui.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView

import com.brisavik.knsdk.R

import kotlin.math.abs

class KNMarqueeTextView : RelativeLayout {
    /**
     * A value of -1 in either text size field means unset, and createLabel then leaves the
     * TextView's default size.
     */
    internal var textSizeUnit: Int = -1
    internal var textSizeValue: Float = -1.0f
    /**
     * Line spacing is applied only when the unit is not -1; the value is in that unit and is
     * converted through TypedValue.applyDimension.
     */
    private var lineSpacingUnit: Int = -1
    private var lineSpacingValue: Float = 1.0f
    /**
     * Read by the scroll thread and by advanceScroll; once it becomes false, the thread loop ends
     * at its next check.
     */
    private var scrolling = false
    private val scrollStep = Runnable{ this.advanceScroll() }
    /**
     * Text width minus view width in px, set by measureAndStart; the thread keeps posting only
     * while this is positive.
     */
    private var scrollWidth = 0
    private var scrollThread: Thread? = null


    /**
     * Scrolling is stopped before the children are removed, so a posted advanceScroll finds no
     * label. A new label and listener are added only when withLabel is true and the text is
     * non-empty, so hiding the view leaves it empty.
     */
    @Synchronized private fun refreshViews(withLabel: Boolean) {
        synchronized(LOCK) {
            this.scrolling = false
            this.scrollThread?.let {
                it.interrupt()
                scrollThread = null
            }
        }
        this.removeAllViews()
        if(withLabel) {
            if (!TextUtils.isEmpty(this.text)) {
                val label = this.createLabel()
                this.addView(label, this.childCount)
                label.viewTreeObserver.addOnGlobalLayoutListener(MarqueeLayoutListener(label, this))
            }
        }
    }

    fun loadDefaultFont() {
        context.resources.getFont(R.font.notosanskr_regular)
    }

    /**
     * Only a real change rebuilds the label, so assigning the same string does not restart
     * scrolling.
     */
    var text: String = ""
        set(value) {
            if (value != field) {
                field = value
                this.refreshViews(true)
            }
        }

    /**
     * Every child added in this class comes from createLabel, so the cast holds; the new colour
     * reaches existing labels here and later labels through createLabel.
     */
    var textColor: Int = Color.BLACK
        set(value){
            if(value != field) {
                field = value
                for (index in 0 until this.childCount) {
                    (this.getChildAt(index) as TextView).setTextColor(value)
                }
            }
        }

    var typeface: Typeface? = null
        set(value) {
            // Compares by reference, so only a different Typeface instance is pushed to the
            // labels.
            if(value !== field){
                field = value
                for (index in 0 until this.childCount) {
                    (this.getChildAt(index) as TextView).typeface = field
                }
            }
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        this.refreshViews(this.visibility == View.VISIBLE)
    }

    /**
     * Interrupting makes the thread's sleep throw, which ends its loop; the scrolling flag is left
     * as it is.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.scrollThread?.interrupt()
        this.scrollThread = null
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        this.refreshViews(visibility == View.VISIBLE)
    }

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle)

    private fun advanceScroll() {
        // The flag is captured before the move, so scrolling stays true only if it was already
        // true and a label actually moved; with no children it drops to false and the thread
        // stops.
        val scrolling = this.scrolling
        var moved = false
        if (this.childCount != 0) {
            val label: TextView? = if(this.scrolling) {
                this.getChildAt(0) as TextView
            } else { null }

            label?.let {
                val labelParam: RelativeLayout.LayoutParams = label.layoutParams as RelativeLayout.LayoutParams
                // Each step moves the label 2 px left, which at 20 ms per step is about 100 px per
                // second.
                labelParam.leftMargin = labelParam.leftMargin - 2
                label.layoutParams = labelParam
                if (this.childCount == 1) {
                    // Once the first label has moved scrollWidth + 300 px, a copy is appended
                    // starting at the right edge. E.g. with a 400 px view and 700 px of text,
                    // scrollWidth is 300, so after 300 steps (margin -600) the copy appears at
                    // margin 400.
                    if (abs(labelParam.leftMargin) >= this.scrollWidth + 300) {
                        val innerLabel = this.createLabel()
                        val params = RelativeLayout.LayoutParams(-1, -2)
                        params.leftMargin = this.width
                        innerLabel.layoutParams = params
                        this.addView(innerLabel, this.childCount)
                    }
                } else {

                    val innerLabel = this.getChildAt(1) as TextView
                    val innerLabelParam =
                        innerLabel.layoutParams as RelativeLayout.LayoutParams
                    innerLabelParam.leftMargin = innerLabelParam.leftMargin - 2
                    innerLabel.layoutParams = innerLabelParam
                    // The first label is dropped once the copy's margin is within 300 px of zero,
                    // after which the copy becomes child 0 and the cycle repeats; in the example
                    // above that happens 51 steps later, at margin 298.
                    if (abs(innerLabelParam.leftMargin) < 300) {
                        this.removeView(label)
                    }
                }
                moved = true
            }
        }
        this.scrolling = scrolling && moved
    }

    //LayoutListener
    class MarqueeLayoutListener(private val textView: TextView
                                , private val marquee: KNMarqueeTextView
    ): ViewTreeObserver.OnGlobalLayoutListener {

        companion object {
            /**
             * Measures the text with a copy of the label's paint. Then, under LOCK, it stops any
             * running thread and starts a new one only if the view has a positive width narrower
             * than the text; otherwise the label stays still.
             */
            fun measureAndStart(textView: TextView, marquee: KNMarqueeTextView) {
                val width = Paint(textView.paint).measureText(marquee.text).toInt()
                synchronized(LOCK) {
                    marquee.scrolling = false
                    val scrollThread = marquee.scrollThread
                    if (scrollThread != null) {
                        scrollThread.interrupt()
                        marquee.scrollThread = null
                    }

                    if (1 <= marquee.width && marquee.width < width) {
                        marquee.scrollWidth = width - marquee.width
                        marquee.scrolling = true
                        val thread = marquee.createScrollThread()
                        marquee.scrollThread = thread
                        thread.start()
                    }
                }
            }
        }

        override fun onGlobalLayout() {
            // The listener is removed first so it fires once per label; the 1000 ms delay holds
            // the text still before scrolling, and the attach check skips views that are already
            // detached.
            marquee.viewTreeObserver.removeOnGlobalLayoutListener(this)
            marquee.postDelayed({
                if (marquee.isAttachedToWindow) {
                    measureAndStart(textView, marquee)
                }
            }, 1000)
        }
    }

    private fun createScrollThread(): Thread {
        // Sleeps 20 ms per cycle; an interrupt during sleep, a zero scrollWidth or scrolling
        // turning false ends the loop.
        return Thread({
            run breaking@{
                while (this.scrolling) {
                    try {
                        Thread.sleep(20)
                    } catch (e: Exception) {
                        return@breaking
                    }
                    if (this.scrollWidth > 0 && this.scrolling) {
                        this.post(this.scrollStep)
                    } else {
                        return@breaking
                    }
                }
            }
        }, "marque_thread")
    }

    /**
     * Each new label copies the current typeface, text size, line spacing (with multiplier 1.2),
     * text and colour, and is single-line so the text lays out as one row.
     */
    private fun createLabel(): TextView {
        val label = TextView(this.context)
        val typeface = this.typeface
        if (typeface != null) {
            label.typeface = typeface
        }
        val textSizeUnit = this.textSizeUnit
        if (textSizeUnit != -1) {
            val textSizeValue = this.textSizeValue
            if (textSizeValue != -1.0f) {
                label.setTextSize(textSizeUnit, textSizeValue)
            }
        }
        val lineSpaceUnit = this.lineSpacingUnit
        if (lineSpaceUnit != -1) {
            val lineSpaceValue = this.lineSpacingValue
            if (lineSpaceValue != -1.0f) {
                label.setLineSpacing(
                    TypedValue.applyDimension(
                        lineSpaceUnit,
                        lineSpaceValue,
                        this.resources.displayMetrics
                    ), 1.2f
                )
            }
        }
        if (!TextUtils.isEmpty(this.text)) {
            label.text = this.text
        }
        label.setTextColor(this.textColor)
        label.isSingleLine = true
        return label
    }

    companion object {
        /**
         * Shared by all instances, so starting and stopping the thread in any marquee are
         * serialised against each other.
         */
        private val LOCK = Any()

    }
}
