/*
 * Shows a blinking popup with the upcoming turn image, a lane-colored arrow and the remaining
 * distance, but only in DriveNormal or DriveHighwayMode and only when the distance from
 * curLocation to the direction's location is within a road-type limit. Assigning direction filters
 * out start, goal and via codes, and on a change it re-runs visibility and content. initialize
 * inflates and binds the views and subscribes to three NaviState flags. Each flag change re-runs
 * layoutSubViews, which sets padding and a margin inside the parent ConstraintLayout. direction
 * should only be set after initialize, because updateContent reads the lateinit views.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings
import com.brisavik.knsdk.KNFacilityType
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNRGLaneColor
import com.brisavik.knsdk.KNRoadType
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.CurDirectionPopupBinding
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNDirection
import com.brisavik.knsdk.helper.loadDrawable
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.ui.utils.getRemainDist
import com.brisavik.knsdk.ui.utils.getRgImgIdxWithRgCode
import com.brisavik.knsdk.ui.utils.roundOfDist
import com.brisavik.knsdk.ui.view.KNNaviViewState
import com.brisavik.knsdk.ui.view.KNTextView

class KNComponentCurDirectionPopupView: KNComponentView {

    private var binding: CurDirectionPopupBinding? = null
    /**
     * Throws if read before initialize succeeds or after onDetachedFromWindow has cleared binding.
     */
    private val _binding get() = binding!!

    lateinit var imgView: AppCompatImageView
    lateinit var arrow_imgView : AppCompatImageView
    lateinit var distanceView : KNTextView

    private var distanceMeters: Int = 0
    var direction: KNDirection? = null
        set(value) {
            // Start, goal and via points are not shown in the popup
            val candidate = value.takeIf {
                // Null passes through. Start, Goal, and any code whose value is at or above Via's
                // value become null. So assigning a Goal direction clears the popup instead of
                // showing it.
                it == null || (it.rgCode == KNRGCode.KNRGCode_Start || it.rgCode == KNRGCode.KNRGCode_Goal || it.rgCode.value >= KNRGCode.KNRGCode_Via.value).not()
            }

            // Equal values do nothing, so repeated assignments of the same direction do not
            // restart visibility or content work.
            if (field != candidate) {
                field = candidate
                checkVisibility()
                updateContent()
            }
        }

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0): super(context, attributeSet, defStyle)

    override fun initialize() {
        val view = LayoutInflater.from(context).inflate(R.layout.view_cur_direction_popup, this, false)
        addView(view)

        // Bind the popup views; the first id missing from the layout is reported
        var missingId = R.id.cur_direction_arrow_img
        val curDirectionArrowImg = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId)
        if (curDirectionArrowImg != null) {
            missingId = R.id.cur_direction_img_layout
            if (ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) != null) {
                missingId = R.id.cur_direction_popup_distance
                val curDirectionPopupDistance = ViewBindings.findChildViewById<KNTextView>(view, missingId)
                if (curDirectionPopupDistance != null) {
                    missingId = R.id.cur_direction_popup_guideline
                    if (ViewBindings.findChildViewById<Guideline>(view, missingId) != null) {
                        missingId = R.id.cur_direction_popup_img
                        val curDirectionPopupImg = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId)
                        if (curDirectionPopupImg != null) {
                            // The layout root must be a ConstraintLayout, or this cast throws.
                            binding = CurDirectionPopupBinding(view as ConstraintLayout, curDirectionArrowImg, curDirectionPopupDistance, curDirectionPopupImg)

                            imgView = _binding.curDirectionPopupImg
                            arrow_imgView = _binding.curDirectionArrowImg

                            distanceView = _binding.curDirectionPopupDistance

                            // Each of the three observers only calls layoutSubViews, so a change
                            // to any of these flags recomputes padding and margin.
                            NaviState.compassVisible.addObserver(laneObserver)
                            NaviState.routeVisible.addObserver(hipassObserver)
                            NaviState.alertVisible.addObserver(safetyObserver)

                            checkVisibility()
                            updateContent()
                            return
                        }
                    }
                }
            }
        }
        // Reached only when one of the five lookups returns null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    var animating = false
    var blinkAnimation: AlphaAnimation? = null

    private fun setComponentAnimation(isStart: Boolean) {
        if (isStart) {
            // Any running blink is cancelled before a new one replaces it, so two animations never
            // stack on the child.
            blinkAnimation?.cancel()
            // Fades from 0 to 1 over 1000 ms and back, forever, which gives one full blink every 2
            // seconds.
            blinkAnimation = AlphaAnimation(0f, 1f).apply {
                duration = 1000L
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            }
            getChildAt(0).startAnimation(blinkAnimation)
        }
        else {
            blinkAnimation?.cancel()
            getChildAt(0).clearAnimation()
        }
        animating = isStart
    }

    override fun layoutSubViews() {
        // Top padding is 0 while tracking, otherwise twice statusBarHeight; bottom padding is size_10.
        getChildAt(0).setPadding(0,
            if (NaviState.tracking) {
                0
            } else {
                NaviState.statusBarHeight * 2
            },
            0, resources.getDimension(R.dimen.size_10).toInt()
        )

        // This view is captured here because inside apply, this refers to the ConstraintSet.
        val refView = this
        ConstraintSet().apply {
            // Copies the parent's current constraints, changes only this view's margin, and writes
            // them back. The parent must be a ConstraintLayout.
            clone(parent as ConstraintLayout)

            // The margin is set on side 7. It is nonzero only in DriveNormal while not tracking.
            // With routeVisible true it is size_138 when alertVisible is true, otherwise size_224.
            // With routeVisible false it is size_160 when compassVisible is true, otherwise 0.
            setMargin(refView.id, 7,
                if (NaviState.viewState == KNNaviViewState.DriveNormal && NaviState.tracking.not())
                {
                    if (NaviState.routeVisible.value) {
                        if (NaviState.alertVisible.value) {
                            resources.getDimension(R.dimen.size_138)
                        } else {
                            resources.getDimension(R.dimen.size_224)
                        }
                    } else {
                        if (NaviState.compassVisible.value) {
                            resources.getDimension(R.dimen.size_160)
                        } else {
                            0
                        }
                    }.toInt()
                } else {
                    0
                }
            )
        }.apply {
            applyTo(parent as ConstraintLayout)
        }

        checkVisibility()
    }

    fun updateArrow() {
        if (direction != null) {
            // With no lane color the arrow overlay is hidden. Every other color tints the arrow,
            // and unlisted colors use the else branch.
            if (direction!!.laneColor == KNRGLaneColor.KNRGLaneColor_None) {
                arrow_imgView.visibility = View.GONE
            } else {
                val color = when (direction!!.laneColor) {
                    KNRGLaneColor.KNRGLaneColor_Pink ->
                        if (NaviState.running) 0xFFF57EB9 else 0xFFF15B9F
                    KNRGLaneColor.KNRGLaneColor_LightGreen ->
                        0xFF8AD949
                    KNRGLaneColor.KNRGLaneColor_Green ->
                        if (NaviState.running) 0xFF02C764 else 0xFF0AA056
                    else ->
                        if (NaviState.running) 0xFF03AFFC else 0xFF0498FA
                }
                arrow_imgView.setImageBitmap(context.loadDrawable("img_arrow_direction_${getRgImgIdxWithRgCode(direction!!.rgCode)}_arrow"))
                // The colors are written as Long ARGB literals because they exceed Int range.
                // toInt keeps the same 32-bit pattern.
                arrow_imgView.imageTintList = ColorStateList.valueOf(color.toInt())
                arrow_imgView.visibility = View.VISIBLE
            }
        } else {
            arrow_imgView.visibility = View.GONE
        }
    }

    fun updateContent() {
        if (direction != null) {
            // The main image uses the same index as the arrow but without the _arrow suffix.
            imgView.setImageBitmap(context.loadDrawable("img_arrow_direction_${getRgImgIdxWithRgCode(direction!!.rgCode)}"))
            updateArrow()

            // Without a location, the distance and its text keep their previous values.
            if (curLocation != null) {
                distanceMeters = curLocation!!.distToLocation(direction!!.location)
                updateDistanceText()
            }
        }

        // The text color is set even when direction is null, and it depends on NaviState.running.
        distanceView.setTextColor(if(NaviState.running) 0xFFFF0000.toInt() else 0xFF000000.toInt())
    }

    override fun setComponentValue() {
        // Visibility is decided before the distance is refreshed, so it uses the distanceMeters
        // stored by the previous update.
        checkVisibility()
        if (curLocation != null && direction != null) {
            distanceMeters = curLocation!!.distToLocation(direction!!.location)
            updateDistanceText()
        }
    }

    override fun setDarkMode() {
        updateContent()
    }

    override fun setStatusBarHeight() { }

    override fun setViewState() {
        layoutSubViews()
    }

    override fun checkVisibility() {
        val visibility: Int
        when(NaviState.viewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveHighwayMode -> {
                // The limit is 550 m on highways and 350 m elsewhere. For example, 500 m shows the
                // popup on a highway but hides it on another road. A distance of 0 always hides
                // it.
                if (curLocation != null && direction != null && distanceMeters > 0 &&
                    distanceMeters <= if (curLocation!!.roadType == KNRoadType.KNRoadType_Highway) 550 else 350) {
                    // The blink starts only when it is not already running, so repeated updates
                    // inside the range do not restart it.
                    if (blinkAnimation == null || animating.not()) {
                        setComponentAnimation(true)
                    }
                    visibility = View.VISIBLE
                } else {
                    setComponentAnimation(false)
                    visibility = View.GONE
                }

                this.visibility = visibility
            }
            else -> {
                setComponentAnimation(false)
                this.visibility = View.GONE
            }
        }
    }

    private val laneObserver = object: ValueObserver<Boolean> {
        override fun onChanged(newValue: Boolean) {
            layoutSubViews()
        }
    }

    private val hipassObserver = object: ValueObserver<Boolean> {
        override fun onChanged(newValue: Boolean) {
            layoutSubViews()
        }
    }

    private val safetyObserver = object: ValueObserver<Boolean> {
        override fun onChanged(newValue: Boolean) {
            layoutSubViews()
        }
    }

    fun updateDistanceText() {
        // On indoor floor-change facilities the text shows a distance of 0 instead of the measured
        // one. curLocation must be non-null, which both callers check first.
        val dist = if (curLocation!!.facilityType == KNFacilityType.KNFacilityType_IndoorToUpFloor ||
            curLocation!!.facilityType == KNFacilityType.KNFacilityType_IndoorToDownFloor) {
            0
        } else {
            distanceMeters
        }

        getRemainDist(roundOfDist(dist)).also {
            // The displayed text joins the two parts of the pair from getRemainDist, built from
            // the rounded distance.
            distanceView.text = it.first + it.second
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NaviState.compassVisible.removeObserver(laneObserver)
        NaviState.routeVisible.removeObserver(hipassObserver)
        NaviState.alertVisible.removeObserver(safetyObserver)
        // Clears only binding. The lateinit view fields keep their references.
        binding = null
    }
}
