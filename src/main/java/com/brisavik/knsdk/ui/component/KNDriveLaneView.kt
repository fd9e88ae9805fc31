/*
 * Shows the lane icons and the distance to the lane point, and turns a tap on the lanes into an
 * issue report handed to the delegate. Setting lane pushes the lane codes and distance text into
 * the binding, then lays the view out again. The NaviState observers are added in initialize and
 * removed in onDetachedFromWindow, and they redo the layout when the compass, route or alert
 * panels toggle. layoutSubViews edits two constraint sets: one places the distance text inside
 * this view, and the other sets this view's end margin in its parent. The click handler and
 * observers only work after initialize has run.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.DriveLaneBinding
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.KNGuideState
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNLane
import com.brisavik.knsdk.helper.DebouncedClickListener
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.ui.utils.getRemainDist
import com.brisavik.knsdk.ui.utils.roundOfDist
import com.brisavik.knsdk.ui.view.KNNaviViewState
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

class KNDriveLaneView: KNComponentView {

    /**
     * Nothing runs unless the new lane differs from the current one. Lane codes and distance are
     * refreshed only when laneInfos is non-null, but visibility and layout are updated in every
     * case, including when lane is set to null.
     */
    var lane: KNLane? = null
        set(value) {
            if(field != value) {
                field = value
                checkVisibility()
                field?.run {
                    laneInfos?.run {
                        binding.laneView.setLaneCodes(this)
                        setComponentValue()
                    }
                }
                layoutSubViews()
            }
        }

    var delegate: KNDriveLaneViewDelegate? = null
    /**
     * Position of the lane that a tap last reported. It is null until the first report, so the
     * first tap passes the position check.
     */
    var reportedPoint: DoublePoint? = null

    private val binding: DriveLaneBinding
    /**
     * All three observers only redo the layout. They are registered in initialize and removed in
     * onDetachedFromWindow.
     */
    private val driveStateObserver = object : ValueObserver<Boolean> {
        override fun onChanged(value: Boolean) {
            layoutSubViews()
        }
    }
    private val routeStateObserver = object : ValueObserver<Boolean> {
        override fun onChanged(value: Boolean) {
            layoutSubViews()
        }
    }
    private val laneVisibilityObserver = object : ValueObserver<Boolean> {
        override fun onChanged(value: Boolean) {
            layoutSubViews()
        }
    }

    constructor(context: Context): this(context, null, 0)
    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int): super(context, attributeSet, defStyle) {
        binding = DriveLaneBinding.inflate(LayoutInflater.from(context), this)
    }

    override fun checkVisibility() {
        // Visible only in the DriveNormal view state with a lane set; otherwise the view is GONE
        // and takes no layout space.
        val visible = NaviState.viewState == KNNaviViewState.DriveNormal && lane != null
        visibility = if(visible) View.VISIBLE else View.GONE
    }

    override fun initialize() {
        NaviState.compassVisible.addObserver(driveStateObserver)
        NaviState.routeVisible.addObserver(routeStateObserver)
        NaviState.alertVisible.addObserver(laneVisibilityObserver)
        binding.laneView.setOnClickListener(object: DebouncedClickListener() {
            override fun onDebouncedClick() {
                // Simulation mode reads the simulation guidance instead of the live one. A tap
                // does nothing unless that guidance is in on-route guidance.
                val guidance: KNGuidance? = if(!NaviState.isSimulMode) KNSDK.sharedGuidance() else KNSDK.sharedSimulGuidance()
                if(guidance != null && guidance.guideState == KNGuideState.KNGuideState_OnRouteGuide) {
                    var reportReq: JSONObject? = null
                    // A report is built only when the lane position differs from the last reported one
                    if(reportedPoint?.x != lane!!.location.pos.x && reportedPoint?.y != lane!!.location.pos.y) {
                        // Any exception while building, such as a null certification, location or
                        // trip hit by !!, leaves reportReq null.
                        try {
                            reportReq = JSONObject().apply {
                                put("cid", KNSDK.certification!!.csId)
                                put("dataType", JSONObject.NULL)
                                put("dist", curLocation!!.distToLocation(lane!!.location))
                                put("service", JSONObject.NULL)
                                // The current local time formatted as yyyyMMddHHmmss digits and
                                // read back as a single 14-digit Long.
                                put("timestamp", SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(System.currentTimeMillis()).toLong())
                                put("transId", guidance.trip!!.transId)
                                put("type", 2)
                                // Coordinates are the current location cut down to Int, while dist
                                // is measured from that location to the lane location.
                                put("x", curLocation!!.pos.x.toInt())
                                put("y", curLocation!!.pos.y.toInt())
                            }
                        } catch (e: Exception) {
                            reportReq = null
                        }
                        // Recorded whether or not building succeeded. Later taps at the same lane
                        // position skip building and pass null.
                        reportedPoint = DoublePoint(lane!!.location.pos.x, lane!!.location.pos.y)
                    }
                    // The delegate is called on every tap during route guidance, with null when no
                    // report was built.
                    delegate?.laneViewSendReportIssue(reportReq)
                }
            }
        })
        checkVisibility()
    }

    override fun layoutSubViews() {
        checkVisibility()

        ConstraintSet().apply {
            // The first child, the inflated root, must be a ConstraintLayout or the cast throws.
            clone(getChildAt(0) as ConstraintLayout)
            val margin = resources.getDimension(R.dimen.size_57).toInt()

            // Width of the lane icons: the lane count times size_30 pixels, or 0 with no lane or
            // no laneInfos. For example, 4 lanes give 4 × size_30.
            val itemSize = lane?.laneInfos?.run { size }?.let { it * resources.getDimensionPixelSize(R.dimen.size_30) } ?: 0
            val lineSize = resources.getDimension(R.dimen.size_52).toInt()
            // When the lane row is narrow, the text sits between the parent start and
            // trailingView, and bias 1 pushes it against trailingView.
            if(itemSize < margin * 2 + lineSize) {
                connect(binding.distanceText.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(binding.distanceText.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(binding.distanceText.id, ConstraintSet.END, binding.trailingView.id, ConstraintSet.START)
                connect(binding.distanceText.id, ConstraintSet.RIGHT, binding.trailingView.id, ConstraintSet.LEFT)
                setHorizontalBias(binding.distanceText.id, 1f)
            } else {
                // When the lane row is wide, the text starts at the lane view's start and spans to
                // the parent end, and bias 0 keeps it left.
                connect(binding.distanceText.id, ConstraintSet.START, binding.laneView.id, ConstraintSet.START)
                connect(binding.distanceText.id, ConstraintSet.LEFT, binding.laneView.id, ConstraintSet.LEFT)
                connect(binding.distanceText.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(binding.distanceText.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                setHorizontalBias(binding.distanceText.id, 0f)
            }
            applyTo(getChildAt(0) as ConstraintLayout)
        }
        ConstraintSet().apply {
            // Sets this view's end margin in its parent, which must also be a ConstraintLayout.
            clone(parent as ConstraintLayout)
            // The margin applies only in DriveNormal when not tracking. A visible route panel
            // gives size_138 with an alert showing or size_224 without; otherwise a visible
            // compass gives size_160; otherwise 0.
            val margin = if(NaviState.viewState == KNNaviViewState.DriveNormal && !NaviState.tracking) {
                if(NaviState.routeVisible.value) {
                    resources.getDimension(if(NaviState.alertVisible.value) R.dimen.size_138 else R.dimen.size_224).toInt()
                } else if(NaviState.compassVisible.value) {
                    resources.getDimension(R.dimen.size_160).toInt()
                } else { 0 }
            } else { 0 }
            setMargin(this@KNDriveLaneView.id, ConstraintSet.END, margin)
            applyTo(parent as ConstraintLayout)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NaviState.compassVisible.removeObserver(driveStateObserver)
        NaviState.routeVisible.removeObserver(routeStateObserver)
        NaviState.alertVisible.removeObserver(laneVisibilityObserver)
    }

    override fun setViewState() {
        layoutSubViews()
    }

    override fun setComponentValue() {
        // The distance text updates only with a non-empty lane list and a known current location;
        // otherwise the previous text stays.
        lane?.laneInfos?.takeIf { it.isNotEmpty() }?.run {
            curLocation?.run {
                // The distance to the lane location is rounded, then split into a value and a unit
                // joined by a space.
                val pair = getRemainDist(roundOfDist(distToLocation(lane!!.location)))
                binding.distanceText.setText("${pair.first} ${pair.second}")
            }
        }
    }

    override fun setDarkMode() {

    }

    override fun setStatusBarHeight() {
    }

}
