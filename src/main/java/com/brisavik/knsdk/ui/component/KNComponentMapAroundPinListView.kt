/*
 * Shows a floating list of nearby POIs placed above a tapped map point and reports the picked item
 * to a delegate. Assigning poiAroundDataList drives everything: it posts a layout pass that sizes
 * the view and keeps it inside the screen edges and below the header, fills the adapter, and
 * re-checks visibility, which starts the hide timer whenever the list is shown. Setting the
 * property to null hides the list. View-state changes, relayouts, the hide timer and a tap on an
 * item all clear it. Each row hides its divider when it is the last row.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.binding.AroundPinListBinding
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.popup.BaseAdapter
import com.brisavik.knsdk.popup.BaseViewHolder
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.manager.KNCategoryPoiCode
import com.brisavik.knsdk.ui.view.KNHideTimerView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import com.brisavik.knsdk.ui.view.KNTextView
import java.util.Timer
import java.util.TimerTask

class KNComponentMapAroundPinListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : KNComponentView(context, attributeSet, defStyle), KNHideTimerView {
    companion object {

        // 터치 지점 위에 목록을 배치하고 화면 안에 들어오도록 위치를 보정한다
        private fun layoutPopup(
            thisView: KNComponentMapAroundPinListView,
            pinAnchor: IntPoint,
            items: List<KNPoiAroundData>
        ) {
            val width = thisView.resources.getDimensionPixelSize(R.dimen.size_182)
            val height = thisView.resources.getDimensionPixelSize(R.dimen.size_40)

            val screenW = thisView.resources.displayMetrics.widthPixels
            val margin = thisView.resources.getDimensionPixelSize(R.dimen.size_5)
            val safetyTop = thisView.resources.getDimensionPixelSize(R.dimen.size_70)
            val driveTop = thisView.resources.getDimensionPixelSize(R.dimen.size_102)

            // The list must stay below this limit. Safety states use a fixed header height. Other
            // states use NaviState.statusBarHeight while not tracking and the fixed drive header
            // height while tracking.
            val topLimit = when (NaviState.viewState) {
                KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch -> safetyTop + margin
                else -> {
                    val headerHeight = if (NaviState.tracking.not()) NaviState.statusBarHeight else driveTop
                    headerHeight + margin
                }
            }

            val halfWidth = width / 2
            // maxHeight is the bottom edge of the list, two margins above the anchor point, so the
            // list starts out clear of the pin.
            val maxHeight = pinAnchor.y - (margin * 2)

            // The list grows by one row per item, plus the padding dimension, for up to four
            // items. Five or more items use a fixed height, and the RecyclerView scrolls. Example:
            // with 40 px rows and 2 px padding, three items give 3*40+2 = 122 px.
            val dpList = (thisView.resources.getDimensionPixelSize(R.dimen.size_2_5)).let {
                if (items.size < 5) items.size * height + it else thisView.resources.getDimensionPixelSize(R.dimen.size_180)
            }
            val popupRect =
                Rect(pinAnchor.x - halfWidth, maxHeight - dpList, pinAnchor.x + halfWidth, maxHeight)

            val maxX = screenW - margin

            // The list shifts right if it passes the left margin, then left if it passes the
            // screen width minus the margin. The right check runs last, so it wins when the list
            // is wider than the screen.
            if (popupRect.left < margin) {
                popupRect.offset(margin - popupRect.left, 0)
            }

            if (popupRect.right > maxX) {
                popupRect.offset(-(popupRect.right - maxX), 0)
            }

            // Pushing the list down to topLimit can make it cover the pin. In that case it moves
            // again so its top sits at the anchor's y, which places the list below the pin.
            if (popupRect.top < topLimit) {
                popupRect.offset(0, topLimit - popupRect.top)

                if (popupRect.contains(pinAnchor.x, pinAnchor.y)) {
                    popupRect.offset(0, pinAnchor.y - popupRect.top)
                }
            }

            // The cast requires a ConstraintLayout parent. The final rect is applied as left and
            // top margins from the parent's origin, and the view height adds the padding twice to
            // the list height.
            val layoutParams = thisView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.width = width
            layoutParams.height = dpList + thisView.resources.getDimension(R.dimen.size_2_5).toInt() * 2

            layoutParams.leftToLeft = ConstraintSet.PARENT_ID
            layoutParams.topToTop = ConstraintSet.PARENT_ID

            layoutParams.leftMargin = popupRect.left
            layoutParams.topMargin = popupRect.top
            thisView.layoutParams = layoutParams
        }
    }

    override var timer: Timer? = null
    override var timerTask: TimerTask? = null

    // delegate
    var delegate: KNComponentMapAroundPinListViewDelegate? = null

    // view
    private val binding = AroundPinListBinding.inflate(LayoutInflater.from(context), this)

    // property
    private var poiAdapter: PoiAdapter? = null
    /**
     * Holds the anchor point, the items and the category that is reported back on a tap. An
     * assignment equal to the current value is ignored, so it neither relays out the list nor
     * restarts the hide timer. Null skips the layout and adapter updates and only hides the view.
     */
    var poiAroundDataList: Triple<IntPoint, List<KNPoiAroundData>, KNCategoryPoiCode>? = null
        set(value) {
            if (field == value) return
            field = value

            value?.let { dataList ->
                showAroundPinList(dataList.first, dataList.second)
                poiAdapter?.run {
                    setItems(dataList.second)
                    notifyDataSetChanged()
                }
            }
            checkVisibility()
        }

    /**
     * Value given to the hide timer; when the timer fires, hideAction clears the list.
     */
    override val hideDelaySeconds: Long = 5000L

    override fun setComponentValue() = Unit

    /**
     * Any view-state change dismisses an open list rather than moving it.
     */
    override fun setViewState() {
        poiAroundDataList = null
    }

    override fun setStatusBarHeight() = Unit

    override fun setDarkMode() = Unit

    override fun hideAction() {
        poiAroundDataList = null
    }

    override fun initialize() {
        poiAdapter = PoiAdapter().apply {
            // The category comes from the data that is current at tap time. Clearing the data
            // afterwards hides the list once the delegate has been told.
            onItemClick = { poiAroundData ->
                delegate?.mapAroundPinListViewAroundPoiTouched(poiAroundData, poiAroundDataList!!.third)
                poiAroundDataList = null
            }
        }
        binding.pinList.run {
            layoutManager = LinearLayoutManager(this@KNComponentMapAroundPinListView.context)
            adapter = poiAdapter
        }
        checkVisibility()
    }

    /**
     * A relayout also dismisses the list; it is placed again only on the next non-null assignment.
     */
    override fun layoutSubViews() {
        poiAroundDataList = null
    }

    override fun checkVisibility() {
        // The list is visible only in drive and safety states while data is set. Every call that
        // ends visible starts the hide timer again.
        val isShown = when (NaviState.viewState) {
            KNNaviViewState.DriveNormal, KNNaviViewState.DriveTouch,
            KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch -> poiAroundDataList != null
            else -> false
        }
        visibility = if (isShown) {
            startHideTimer()
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the hide timer so it cannot fire for a detached view.
        stopHideTimer()
    }

    fun showAroundPinList(pinAnchor: IntPoint, items: List<KNPoiAroundData>) {
        // The layout is posted to the main thread's queue, so it runs on the UI thread after the
        // current call returns.
        Handler(Looper.getMainLooper()).post {
            layoutPopup(this, pinAnchor, items)
        }
    }

    // Adapter
    class PoiAdapter : BaseAdapter() {
        var onItemClick: ((KNPoiAroundData) -> Unit)? = null
        /**
         * Reads items when called, so it follows the adapter's current list after setItems.
         */
        private val lastPositionChecker: ((Int) -> Boolean) = { position -> position == items.size - 1 }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The click handler maps the position to that item's value and ignores values that are
            // not KNPoiAroundData.
            val poiViewHolder: PoiViewHolder = PoiViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_map_around_poi_list, parent, false),
                lastPositionChecker,
                { position -> (items[position].value as? KNPoiAroundData)?.let { onItemClick?.invoke(it) } }
            )
            return poiViewHolder
        }
    }

    class PoiViewHolder(
        root: View,
        val isLastPositionChecker: ((Int) -> Boolean),
        itemClick: (Int) -> Unit
    ) : BaseViewHolder<Any>(root, itemClick) {
        private val titleView: KNTextView = root.requireViewById(R.id.item_map_around_poi_list_title)
        private val bottomLine: View = root.requireViewById(R.id.item_map_around_poi_list_bottom_line)

        override fun bind(item: Any) {
            val poiData = item as KNPoiAroundData
            // Spaces, hyphens and slashes are replaced with a no-break space, a non-breaking
            // hyphen and a division slash, so line wrapping does not split the name at those
            // characters.
            titleView.text = if (poiData.name.isNotEmpty()) {
                poiData.name.replace(" ", "\u00A0")
                    .replace("-", "\u2011")
                    .replace("/", "\u2215")
            } else {
                poiData.name
            }
            // The divider separates rows, so it is hidden on the last row.
            bottomLine.visibility = if (isLastPositionChecker(layoutPosition).not()) View.VISIBLE else View.GONE
        }
    }
}
