/*
 * Draws a road-safety sign for the current hazard, which is a camera, a speed-enforcement section,
 * a caution point or a child protection zone, supplied through the safety and safetyZone
 * properties. Each change to either property runs refreshSafety. That method recomputes
 * visibility, picks the main image, speed limit, height or weight limit and auxiliary style for
 * the code, and ends in setComponentValue, which fills distances, section timers and the bus-lane
 * and backward-camera marks. Violation blinking is shared with other sign views through NaviState:
 * a view sets its order bit in stepCount, and a timer toggling bookmarkVisible every 500 ms starts
 * only when stepCount was zero. Tapping the main info area builds a JSON report for the shown
 * hazard and hands it to the delegate.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.KNLocationType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KN_DEBUG_MODE
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.SignAccessibilityDelegate
import com.brisavik.knsdk.binding.SignBinding
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.guidance.knguidance.KNGuideState
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNBusLane
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNSafetyZone
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyType
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_Camera
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_Caution
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_Section
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_SectionSegment
import com.brisavik.knsdk.helper.DebouncedClickListener
import com.brisavik.knsdk.helper.loadDrawable
import com.brisavik.knsdk.carapp.NavigationSession
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.utils.getMeterToStr
import com.brisavik.knsdk.ui.utils.getRemainDist
import com.brisavik.knsdk.ui.utils.getTonToStr
import com.brisavik.knsdk.ui.utils.roundOfDist
import com.brisavik.knsdk.ui.view.KNNaviViewState
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Timer
import org.json.JSONObject

class KNComponentSignView : KNComponentView {

    /**
     * The three overloads serve Java callers and layout inflation; when attrs is null the style
     * index keeps its field default of 0b10.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The layout is inflated with this view as parent, so the binding's views become this
        // view's children; binding has no initializer, so it must be assigned here.
        binding = SignBinding.inflate(LayoutInflater.from(context), this)

        if (attrs != null) {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.KNComponentSignView)
            // A missing index attribute and a RuntimeException while reading it both give 0b10;
            // only 0b00 later makes checkVisibility publish to alertVisible.
            styleIndex = try {
                typedArray.getInt(
                    R.styleable.KNComponentSignView_index,
                    0b10
                )
            } catch (exception: RuntimeException) {
                0b10
            }
            // The value is already copied into styleIndex, so the TypedArray can be recycled right
            // after the read.
            typedArray.recycle()
        }

        // A tap on the main info area turns the shown hazard into an issue report for the
        // delegate.
        binding.signMainInfoRl.setOnClickListener(object :
            DebouncedClickListener() {
            override fun onDebouncedClick() {
                // While NaviState.paused is set, the simulation guidance is consulted instead of
                // the live one; either may be null, which skips the report below.
                val guidance =
                    if (!NaviState.paused) KNSDK.sharedGuidance() else KNSDK.sharedSimulGuidance()

                var params: JSONObject? = null

                // Reporting happens only during route guidance; in any other state, including a
                // null guidance, the delegate is not called at all.
                if (guidance?.guideState == KNGuideState.KNGuideState_OnRouteGuide) {
                    var sendPos: KNLocation? = null
                    var code: KNSafetyCode? = null

                    var safety: KNSafety? = this@KNComponentSignView.safety
                    var safetyZone: KNSafetyZone? = this@KNComponentSignView.safetyZone

                    // A located safety takes priority, and the zone is used only when there is no
                    // such safety and both its ends are known. For a zone, the end nearer to
                    // curLocation is reported: with the to end 80 away and the from end 300 away,
                    // toLocation is sent, and a tie sends fromLocation.
                    if (safety != null && safety.location != null) {
                        sendPos = safety.location
                        code = safety.code
                    } else if (safetyZone != null && safetyZone.toLocation != null && safetyZone.fromLocation != null) {
                        sendPos = if (curLocation!!.distToLocation(safetyZone.toLocation) < curLocation!!.distToLocation(
                                safetyZone.fromLocation
                            )
                        ) {
                            safetyZone.toLocation
                        } else {
                            safetyZone.fromLocation
                        }
                        // A zone is always reported with the children protection code.
                        code = KNSafetyCode.KNSafetyCode_ChildrenProtectionZone
                    }

                    // A report is built only when both x and y differ from the last sent position,
                    // so tapping again on the same hazard builds nothing new; before the first
                    // report lastPos is null and any position passes.
                    if (sendPos != null && code != null && lastPos?.x != sendPos.pos.x && lastPos?.y != sendPos.pos.y) {
                        try {
                            // x, y and dist describe the vehicle from curLocation, truncated to
                            // Int for x and y, while dataType comes from the hazard. Any exception
                            // while building, such as a null certification or trip, leaves params
                            // null.
                            params = JSONObject().apply {
                                put("cid", KNSDK.certification!!.csId)
                                put("dataType", code.value)
                                put("dist", curLocation!!.distToLocation(sendPos))
                                put("service", JSONObject.NULL)
                                // timestamp is the local time written as the digits yyyyMMddHHmmss
                                // and parsed into a Long, not epoch milliseconds.
                                put(
                                    "timestamp",
                                    SimpleDateFormat(
                                        "yyyyMMddHHmmss",
                                        Locale.getDefault()
                                    ).format(System.currentTimeMillis()).toLong()
                                )
                                put("transId", guidance.trip!!.transId)
                                put("type", 1)
                                put("x", curLocation!!.pos.x.toInt())
                                put("y", curLocation!!.pos.y.toInt())
                            }
                        } catch (e: Exception) {
                        }

                        // lastPos is recorded even when building the JSON failed, so the same
                        // hazard is not tried again on the next tap.
                        lastPos = DoublePoint(sendPos.pos.x, sendPos.pos.y)
                    }
                    // The delegate is called on every on-route tap; params is null when nothing
                    // new was built, so the delegate must accept null.
                    delegate?.signViewSendReportIssue(params)
                }
            }
        })
    }

    /**
     * Receives the issue report from a tap on the main info area; with no delegate the report is
     * dropped.
     */
    var delegate: KNComponentSignViewDelegate? = null

    val binding: SignBinding

    /**
     * The blinking timer this view started, or null; it is cleared by setOnViolation(false) once
     * no bit remains, by the timer task after detaching, and by onDetachedFromWindow.
     */
    private var timer: Timer? = null

    /**
     * Position of the hazard last reported, used to suppress repeated reports for the same spot.
     */
    private var lastPos: DoublePoint? = null

    /**
     * Shows the backward-camera icon for codes that are not backward codes themselves; it is read
     * only in setComponentValue, so a change takes effect on the next value update.
     */
    var backwardCamera = false

    /**
     * Setting a different safety restyles the whole sign through refreshSafety; assigning an equal
     * value does nothing.
     */
    var safety: KNSafety? = null
        set(value) {
            if (field != value) {
                field = value
                refreshSafety()
            }
        }

    /**
     * When set, checkVisibility hides this view even with a hazard, yet a Second-order view may
     * still blink for camera violations.
     */
    var secondFlags = false

    var curSpeed = 0

    /**
     * Styled only when safety is neither a camera nor a section; against a caution safety the zone
     * wins the main image and style.
     */
    var safetyZone: KNSafetyZone? = null
        set(value) {
            if (field != value) {
                field = value
                refreshSafety()
            }
        }

    /**
     * Read only by setComponentValue; setting it does not refresh the view by itself.
     */
    var busLane: KNBusLane? = null

    /**
     * Its value is the bit this view owns in NaviState.stepCount, and it also decides whether
     * camera and section violations blink here.
     */
    private var order = KNSignViewOrder.KNSignView_First

    /**
     * Style index from the layout attribute, defaulting to 0b10.
     */
    private var styleIndex = 0b10

    /**
     * Set the order before blinking starts, because updateTimerState tests and clears only the bit
     * of the current order.
     */
    fun setOrder(aIdx: KNSignViewOrder) {
        order = aIdx
    }

    /**
     * Visibility is computed first, then an accessibility delegate bound to this view is attached
     * to the binding root.
     */
    override fun initialize() {
        checkVisibility()
        ViewCompat.setAccessibilityDelegate(
            binding.root,
            SignAccessibilityDelegate(this)
        )
    }

    override fun setStatusBarHeight() {
    }

    override fun setDarkMode() {

    }

    /**
     * A view-state change only reruns checkVisibility; values and styles are not refreshed here.
     */
    override fun setViewState() {
        checkVisibility()
    }

    /**
     * Fills the dynamic parts for the current safety and the vehicle position in curLocation; with
     * no location, the distance and section texts keep their old values. Each refreshSafety path
     * ends here, and it can also be called alone for value updates.
     */
    override fun setComponentValue() {
            safety?.let {
                curLocation?.let { location ->
                    var distance = location.distToLocation(it.location)
                    // Straight-line distance is the default; a location on a virtual route uses
                    // distFromS instead, and in the SafetyNormal view a section segment uses its
                    // remainDist.
                    if (it.location.locationType == KNLocationType.KNLocationType_VirtualRoute) {
                        distance = it.location.distFromS
                    }
                    if (NaviState.viewState == KNNaviViewState.SafetyNormal) {
                        if (it is KNSafety_SectionSegment) {
                            distance = it.remainDist
                        }
                    }

                    // This branch needs the auxiliary background visible, which setAuxiliaryStyle
                    // turns off for parking and lane-and-speed cameras, so those cameras show no
                    // distance.
                    if (it.safetyType() == KNSafetyType.KNSafetyType_Camera && binding.signAuxiliary.background.visibility == VISIBLE) {
                        // A passed camera shows the passing text with an empty unit instead of a
                        // distance.
                        if (it.passed) {
                            binding.signAuxiliary.distance.text = "통과중"
                            binding.signAuxiliary.distanceUnit.text = ""
                        } else {
                            // roundOfDist rounds the distance first, then getRemainDist splits it
                            // into the value and unit shown in two text views.
                            val (valueStr, unitStr) = getRemainDist(roundOfDist(distance))
                            binding.signAuxiliary.distance.text = valueStr
                            binding.signAuxiliary.distanceUnit.text = unitStr

                            // The cast holds because safetyType is Camera here; in debug mode the
                            // speed limit and the numeric distance go to the dispatcher, with 0
                            // when the value text is not an integer.
                            val speedLimit = (it as KNSafety_Camera).speedLimit
                            if (KN_DEBUG_MODE()) {
                                NavigationSession.dispatcher.onRouteError(
                                    speedLimit,
                                    valueStr.toIntOrNull() ?: 0, unitStr
                                )
                            }

                        }
                        // Only the First view blinks for a camera, or the Second view while
                        // secondFlags is set; other cases leave the blink state unchanged.
                        if (order == KNSignViewOrder.KNSignView_First || (order == KNSignViewOrder.KNSignView_Second && secondFlags)) {
                            setOnViolation((it as KNSafety_Camera).onViolation)
                        }

                    } else if (it.safetyType() == KNSafetyType.KNSafetyType_Section && binding.signAuxiliary.sectionUnit.visibility == VISIBLE) {

                        // A remaining cutline time of zero or below shows the time-exceeded text.
                        if ((it as KNSafety_Section).remainTimeToCutline <= 0) {
                            binding.signAuxiliary.sectionTime.text = "시간초과"
                        } else {

                            // Under a minute is shown as 00:ss, so 45 gives 00:45.
                            if(it.remainTimeToCutline in 1..59){
                                val timeTosection = String.format("00:%02d 남음",it.remainTimeToCutline)
                                binding.signAuxiliary.sectionTime.text = timeTosection
                            } else {
                                // Longer times are split into minutes and seconds: 125 gives
                                // 02:05, and 3700 gives 61 minutes, capped to 59 and shown as
                                // 59:40.
                                var min = (it.remainTimeToCutline) / 60
                                val sec = ((it.remainTimeToCutline) % 60)

                                if(min > 59) {
                                    min = 59 // 분은 최대 59로 제한한다.
                                }

                                val timeTosection = String.format("%02d:%02d 남음", min, sec)
                                binding.signAuxiliary.sectionTime.text = timeTosection
                            }
                        }

                        // Average speed and the rounded distance are refreshed in this branch even
                        // after the time has run out.
                        binding.signAuxiliary.sectionSpeed.text = it.sectionAvrSpeed.toString()
                        binding.signAuxiliary.sectionTime.visibility = View.VISIBLE

                        val (valueStr, unitStr) = getRemainDist((roundOfDist(distance)))
                        binding.signAuxiliary.distance.text = valueStr
                        binding.signAuxiliary.distanceUnit.text = unitStr

                        // Section violations blink only on the First view, unlike cameras, which
                        // also allow a flagged Second view.
                        if (order == KNSignViewOrder.KNSignView_First) {
                            setOnViolation((it as KNSafety_Section).onViolation)
                        }
                    } else {
                        // Any other safety type, or a camera or section whose auxiliary views are
                        // hidden, stops blinking.
                        setOnViolation(false)
                    }
                }
            }
            // With no safety at all, blinking is stopped even when a zone is shown.
            if (safety == null) {
                setOnViolation(false)
            }

            safety?.let {
                // These six backward-camera codes always show the backward icon; every other code
                // follows backwardCamera, and no safety hides it.
                if (it.code == KNSafetyCode.KNSafetyCode_SpeedViolationBackwardCamera || it.code == KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationBackwardCamera || it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInBackwardCamera || it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutBackwardCamera || it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyBackwardCamera || it.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyBackwardCamera) {
                    binding.signAuxiliary.backwardIcon.visibility = View.VISIBLE
                } else {
                    binding.signAuxiliary.backwardIcon.visibility =
                        if (backwardCamera) View.VISIBLE else View.GONE
                }
            } ?: run {
                binding.signAuxiliary.backwardIcon.visibility = View.GONE
            }
            // The bus-lane mark is updated last, from the busLane field.
            setBusAuxiliary(busLane)


    }

    /**
     * The view is visible only in the drive, highway and safety view states, only when a safety or
     * zone exists, and only while secondFlags is clear; every other case gives GONE.
     */
    override fun checkVisibility() {
        NaviState.viewState.let { viewState ->
            var newVisibility = View.GONE

            // When both safety and zone are null, or the view state is outside the three listed,
            // blinking is stopped as well as the view hidden.
            when (viewState) {
                KNNaviViewState.DriveNormal, KNNaviViewState.DriveHighwayMode, KNNaviViewState.SafetyNormal ->
                    safety?.let {
                        if (secondFlags) {
                            newVisibility = GONE
                        } else {
                            newVisibility = VISIBLE
                        }
                    } ?: run {
                        safetyZone?.let {
                            if (secondFlags) {
                                newVisibility = GONE
                            } else {
                                newVisibility = VISIBLE
                            }
                        } ?: setOnViolation(false)
                    }


                else -> setOnViolation(false)
            }
            visibility = newVisibility
            // Only the 0b00 style publishes its visibility to NaviState.alertVisible; other styles
            // leave alertVisible alone.
            if (styleIndex == 0b00) {
                NaviState.alertVisible.update(visibility == VISIBLE)
            }
        }
    }

    /**
     * A layout pass also only reruns checkVisibility.
     */
    override fun layoutSubViews() {
        checkVisibility()
    }

    /**
     * Restyles for the current safety or zone. The paths are tried in order, and each ends in
     * setComponentValue: live fog or frozen road during safety guidance, then camera, then
     * section, then zone or caution.
     */
    fun refreshSafety() {
        checkVisibility()

        safety?.let {
            // During safety guidance these two live codes skip restyling and only update values,
            // so the image and limits from the previous style remain; sharedGuidance must be
            // non-null here.
            if (it.code == KNSafetyCode.KNSafetyCode_FogAreaLive || it.code == KNSafetyCode.KNSafetyCode_FrozenRoadLive) {
                val guidance = KNSDK.sharedGuidance()!!
                if (guidance.guideState == KNGuideState.KNGuideState_OnSafetyGuide) {
                    setComponentValue()
                    return@refreshSafety
                }
            }
        }

        safety?.let {
            // 0 is passed as the limit because setDistanceView hides the limit for camera codes.
            if (it.safetyType() == KNSafetyType.KNSafetyType_Camera) {
                setSafetyRgBackground(it.code)
                setSpeedLimitView(it.code, (it as KNSafety_Camera).speedLimit)
                setDistanceView(it.code, 0)
                setAuxiliaryStyle(it.code, KNSafetyType.KNSafetyType_Camera)
                setComponentValue()
                return@refreshSafety
            }
        }

        safety?.let {
            // A section uses its own speed limit, and its auxiliary style shows the section time
            // and unit views that setComponentValue requires.
            if (it.safetyType() == KNSafetyType.KNSafetyType_Section) {
                setSafetyRgBackground(it.code)
                setSpeedLimitView(it.code, (it as KNSafety_Section).speedLimit)
                setDistanceView(it.code, 0)
                setAuxiliaryStyle(it.code, KNSafetyType.KNSafetyType_Section)
                setComponentValue()
                return@refreshSafety
            }
        }

        // A zone is shown with the children protection sign, no speed limit and the caution style.
        // A safety reaching the fallback is treated as a KNSafety_Caution, whose limit feeds the
        // height or weight text.
        safetyZone?.let {
            setSafetyRgBackground(KNSafetyCode.KNSafetyCode_ChildrenProtectionZone)
            setSpeedLimitView(KNSafetyCode.KNSafetyCode_ChildrenProtectionZone, 0)
            setDistanceView(KNSafetyCode.KNSafetyCode_ChildrenProtectionZone, 0)
            setAuxiliaryStyle(
                KNSafetyCode.KNSafetyCode_ChildrenProtectionZone,
                KNSafetyType.KNSafetyType_Caution
            )
        } ?: run {
            safety?.let {
                setSafetyRgBackground(it.code)
                setSpeedLimitView(it.code, 0)
                setDistanceView(it.code, (it as KNSafety_Caution).limit)
                setAuxiliaryStyle(it.code, KNSafetyType.KNSafetyType_Caution)
            }
        }

        // Also runs when both safety and zone are null; it then only stops blinking and hides the
        // backward and bus-lane marks.
        setComponentValue()
    }

    /**
     * Picks a drawable by name and sets it as the main image. The listed codes share or own fixed
     * images, and any other code uses img_sign_ followed by 1000 plus code.value, so a value of 5
     * gives img_sign_1005.
     */
    private fun setSafetyRgBackground(code: KNSafetyCode) {
        var str = ""
        when (code) {
            KNSafetyCode.KNSafetyCode_FogArea, KNSafetyCode.KNSafetyCode_FogAreaLive -> str =
                "img_sign_1000"

            KNSafetyCode.KNSafetyCode_ChildrenAccidentPos -> str = "img_sign_1022"

            KNSafetyCode.KNSafetyCode_FrozenRoad, KNSafetyCode.KNSafetyCode_FrozenRoadLive -> str =
                "img_sign_1005"

            KNSafetyCode.KNSafetyCode_SpeedViolationSectionInCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSection, KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionHalf, KNSafetyCode.KNSafetyCode_SpeedViolationSectionInBackwardCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutBackwardCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyBackwardCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyBackwardCamera -> str =
                "img_sign_1093"

            KNSafetyCode.KNSafetyCode_LandChangeViolationSectionOutCamera -> str = "img_sign_1098"
            KNSafetyCode.KNSafetyCode_SpeedViolationBackwardCamera -> str = "img_sign_1082"
            KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationBackwardCamera -> str = "img_sign_1086"
            else -> str = "img_sign_${1000 + (code.value)}"
        }

        binding.signMainImg.setImageBitmap(context.loadDrawable(str))
    }

    /**
     * Shows the speed limit only for speed-enforcement codes; the zone and caution paths pass 0,
     * which stays hidden for any code outside this list.
     */
    private fun setSpeedLimitView(code: KNSafetyCode, speedLimit: Int) {
        val value = when (code) {
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionInCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSection, KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionHalf, KNSafetyCode.KNSafetyCode_SpeedViolationSectionInBackwardCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutBackwardCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyBackwardCamera, KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyBackwardCamera, KNSafetyCode.KNSafetyCode_SpeedViolationBackwardCamera, KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationBackwardCamera, KNSafetyCode.KNSafetyCode_MovableSpeedViolationCamera, KNSafetyCode.KNSafetyCode_SpeedViolationCamera, KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationCamera, KNSafetyCode.KNSafetyCode_BuslaneAndSpeedViolationCamera, KNSafetyCode.KNSafetyCode_BoxedSpeedViolationCamera -> VISIBLE
            else -> GONE
        }

        value.let {
            if (it == VISIBLE) {
                binding.signMainSpeed.text = "$speedLimit"
                (binding.signMainSpeed.layoutParams as ConstraintLayout.LayoutParams).apply {
                    // The boxed camera gets no top margin and every other speed code gets size_8;
                    // assigning the params back makes the view take the new margin.
                    topMargin =
                        resources.getDimension(
                            if (code == KNSafetyCode.KNSafetyCode_BoxedSpeedViolationCamera) R.dimen.size_0 else R.dimen.size_8
                        ).toInt()
                    binding.signMainSpeed.layoutParams = this
                }
            }
            binding.signMainSpeed.visibility = it
        }
    }

    /**
     * Shows a limit only for height and weight codes, formatting value with getMeterToStr or
     * getTonToStr into value and unit text; for every other code the layout is hidden and its
     * texts keep their old values.
     */
    private fun setDistanceView(code: KNSafetyCode, value: Int) {
        val visibility = when (code) {
            KNSafetyCode.KNSafetyCode_HeightLimitPos, KNSafetyCode.KNSafetyCode_WeightLimitPos -> VISIBLE
            else -> GONE
        }

        if (visibility == VISIBLE) {
            val (distanceValue, distanceUnit) = when (code) {
                KNSafetyCode.KNSafetyCode_HeightLimitPos -> getMeterToStr(value)
                KNSafetyCode.KNSafetyCode_WeightLimitPos -> getTonToStr(value)
                else -> Pair("", "")
            }

            binding.signMainLimit.text = distanceValue
            binding.signMainLimitUnit.text = distanceUnit
            (binding.signMainLimitLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin =
                    resources.getDimension(
                        if (code == KNSafetyCode.KNSafetyCode_BoxedSpeedViolationCamera) R.dimen.size_0 else R.dimen.size_8
                    ).toInt()
                binding.signMainLimitLayout.layoutParams = this
            }
        }
        binding.signMainLimitLayout.visibility = visibility
    }

    /**
     * The auxiliary image height is set first, size_42 for live fog and frozen road and size_34
     * otherwise, and then which auxiliary parts show for the type; setComponentValue later reads
     * these visibilities to choose its branch.
     */
    private fun setAuxiliaryStyle(code: KNSafetyCode, type: KNSafetyType) {

        binding.signAuxiliary.image.layoutParams.apply {
            height = (resources.getDimension(
                when (code) {
                    KNSafetyCode.KNSafetyCode_FogAreaLive, KNSafetyCode.KNSafetyCode_FrozenRoadLive -> R.dimen.size_42
                    else -> R.dimen.size_34
                }
            ).toInt())
            binding.signAuxiliary.image.layoutParams = this
        }

        when (type) {
            KNSafetyType.KNSafetyType_Camera -> {
                when (code) {
                    // Parking and lane-and-speed cameras hide the whole auxiliary area, so no
                    // distance is shown for them.
                    KNSafetyCode.KNSafetyCode_ParkingViolationCamera, KNSafetyCode.KNSafetyCode_LaneAndSpeedViolationCamera -> {
                        binding.signAuxiliary.background.visibility = View.GONE
                        binding.signAuxiliary.image.visibility = View.GONE
                        binding.signAuxiliary.sectionUnit.visibility = View.GONE
                    }

                    // Mobile speed and traffic collection cameras use the default background,
                    // while all other cameras get the red one.
                    KNSafetyCode.KNSafetyCode_MovableSpeedViolationCamera, KNSafetyCode.KNSafetyCode_TrafficCollectionCamera -> {
                        binding.signAuxiliary.background.setBackgroundResource(R.drawable.shape_sign_auxiliary_default)
                        binding.signAuxiliary.background.visibility = View.VISIBLE
                        binding.signAuxiliary.image.visibility = View.GONE
                        binding.signAuxiliary.sectionUnit.visibility = View.GONE
                    }

                    else -> {
                        binding.signAuxiliary.background.setBackgroundResource(R.drawable.shape_sign_auxiliary_red)
                        binding.signAuxiliary.background.visibility = View.VISIBLE
                        binding.signAuxiliary.image.visibility = View.GONE
                        binding.signAuxiliary.sectionUnit.visibility = View.GONE
                    }
                }
            }

            // Only sections show the auxiliary image and the section unit.
            KNSafetyType.KNSafetyType_Section ->  {
                binding.signAuxiliary.background.setBackgroundResource(R.drawable.shape_sign_auxiliary_red)
                binding.signAuxiliary.background.visibility = View.VISIBLE
                binding.signAuxiliary.image.visibility = View.VISIBLE
                binding.signAuxiliary.sectionUnit.visibility = View.VISIBLE
            }

            KNSafetyType.KNSafetyType_Caution -> {
                when (code) {
                    // Only the four fog and frozen road codes get an auxiliary image, named from
                    // 1000 plus code.value like the main image fallback.
                    KNSafetyCode.KNSafetyCode_FogArea, KNSafetyCode.KNSafetyCode_FogAreaLive, KNSafetyCode.KNSafetyCode_FrozenRoad, KNSafetyCode.KNSafetyCode_FrozenRoadLive -> {
                        binding.signAuxiliary.image.setImageBitmap(
                            context.loadDrawable("img_sign_${1000 + (code.value)}"
                            )
                        )
                        binding.signAuxiliary.image.visibility = VISIBLE
                    }

                    else -> {
                        binding.signAuxiliary.image.visibility = GONE
                    }
                }
                binding.signAuxiliary.background.visibility = View.GONE
                binding.signAuxiliary.sectionUnit.visibility = View.GONE
            }
        }
    }

    /**
     * Starts or stops the blinking of NaviState.bookmarkVisible. A start needs the view attached
     * and either a visible speed limit or a Second view with secondFlags; it creates a timer only
     * when no view holds a bit in stepCount, and it sets this view's bit first.
     */
    private fun setOnViolation(onViolation: Boolean) {
        if (onViolation) {
            if (binding.signMainSpeed.visibility == View.VISIBLE && isAttachedToWindow || order == KNSignViewOrder.KNSignView_Second && secondFlags && isAttachedToWindow) {
                // While any bit is set, no further timer starts and this view's bit stays clear,
                // so a second view does not add its own timer.
                if (timer == null && NaviState.stepCount == 0) {
                    updateTimerState(true)

                    // Flips bookmarkVisible every 500 ms, starting at once. If the view has left the
                    // window, the timer clears this view's bit, stops itself and leaves the
                    // bookmark hidden.
                    timer = kotlin.concurrent.timer(initialDelay = 0, period = 500) {
                        if (isAttachedToWindow) {
                            NaviState.bookmarkVisible.update(!NaviState.bookmarkVisible.value)
                        } else {
                            updateTimerState(false)
                            timer?.purge()
                            timer?.cancel()
                            timer = null
                            NaviState.bookmarkVisible.update(false)
                        }
                    }
                }
            }
        } else {
            // Stopping always clears this view's bit, but the timer is cancelled and
            // bookmarkVisible hidden only when no bit remains; if another view's bit is still set,
            // a timer held here keeps running.
            updateTimerState(false)
            if (NaviState.stepCount == 0) {
                timer?.purge()
                timer?.cancel()
                timer = null
                NaviState.bookmarkVisible.update(false)
            }
        }
    }


    /**
     * Detaching clears this view's bit and stops any timer this view holds. bookmarkVisible is left
     * unchanged here.
     */
    override fun onDetachedFromWindow() {
        // Clearing the bit on detach lets another view start blinking later.
        super.onDetachedFromWindow()
        updateTimerState(false)
        timer?.purge()
        timer?.cancel()
        timer = null
    }

    // stepCount에 이 뷰 순서의 비트를 켜거나 끈다.
    private fun updateTimerState(enable: Boolean) {
        // Enabling sets the bit only when it is clear, and disabling clears it with xor only when
        // it is set, so repeated calls leave stepCount as is: with stepCount 3 and a bit of 2,
        // enable leaves 3 and disable gives 1.
        val selfState = (NaviState.stepCount and order.value) == order.value
        if (enable && !selfState) {
            NaviState.stepCount = NaviState.stepCount or order.value
        } else if (!enable && selfState) {
            NaviState.stepCount = NaviState.stepCount xor order.value
        }
    }

    /**
     * Shows the bus-lane mark only for the two bus-lane camera codes, and only when a busLane is
     * given and usable; for any other safety the parameter is ignored.
     */
    private fun setBusAuxiliary(busLane: KNBusLane?) {
        safety.let {
            if(it == null || !(it.code == KNSafetyCode.KNSafetyCode_BuslaneViolationCamera || it.code == KNSafetyCode.KNSafetyCode_BuslaneAndSpeedViolationCamera)) {
                binding.signAuxiliary.busLane.visibility = GONE
                return
            }
            busLane?.let {
                if(it.usable) {
                    binding.signAuxiliary.busLane.visibility = VISIBLE
                } else {
                    binding.signAuxiliary.busLane.visibility = GONE
                }
            } ?: run {
                binding.signAuxiliary.busLane.visibility = GONE
            }
        }
    }

    /**
     * Gives a Korean label for every KNSafetyCode; the when has no else, so a new enum constant
     * will not compile until it gets a branch here.
     */
    internal fun getSafetyName(safetyCode: KNSafetyCode): String {
        return when (safetyCode) {
            KNSafetyCode.KNSafetyCode_FogAreaLive -> "안개 주의구간(Live)"
            KNSafetyCode.KNSafetyCode_FogArea -> "안개지역"
            KNSafetyCode.KNSafetyCode_ChildrenAccidentPos -> "어린이보호구역 내 어린이사고 다발"
            KNSafetyCode.KNSafetyCode_FrozenRoadLive -> "결빙 주의구간(Live)"
            KNSafetyCode.KNSafetyCode_FrozenRoad -> "상습결빙구간"
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionInCamera -> "구간단속시점 카메라"
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutCamera -> "구간단속종점 카메라"
            KNSafetyCode.KNSafetyCode_SpeedViolationSection -> "구간단속 구간"
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyCamera -> "구간단속시점 카메라(종점 확인 불가)"
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyCamera -> "구간단속종점 카메라(시점 확인 불가)"
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionHalf -> "구간단속 구간 (시점 통과정보 존재)"
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionInBackwardCamera -> "구간단속시점 카메라 (후면)"
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutBackwardCamera -> "구간단속종점 카메라 (후면)"
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionInOnlyBackwardCamera -> "구간단속시점 카메라(종점 확인 불가) (후면)"
            KNSafetyCode.KNSafetyCode_SpeedViolationSectionOutOnlyBackwardCamera -> "구간단속종점 카메라(시점 확인 불가) (후면)"
            KNSafetyCode.KNSafetyCode_LandChangeViolationSectionOutCamera -> "차로변경 구간단속종점 카메라"
            KNSafetyCode.KNSafetyCode_SpeedViolationBackwardCamera -> "과속단속카메라(후면)"
            KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationBackwardCamera -> "신호/과속단속카메라(후면)"
            KNSafetyCode.KNSafetyCode_MovableSpeedViolationCamera -> "이동식 과속단속 카메라"
            KNSafetyCode.KNSafetyCode_SpeedViolationCamera -> "고정식 과속단속 카메라"
            KNSafetyCode.KNSafetyCode_SignalAndSpeedViolationCamera -> "신호 및 과속단속 카메라"
            KNSafetyCode.KNSafetyCode_BuslaneAndSpeedViolationCamera -> "버스전용차로 및 신호위반 단속 카메라"
            KNSafetyCode.KNSafetyCode_BoxedSpeedViolationCamera -> "박스형 과속단속 카메라"
            KNSafetyCode.KNSafetyCode_HeightLimitPos -> "높이제한"
            KNSafetyCode.KNSafetyCode_WeightLimitPos -> "중량제한"
            KNSafetyCode.KNSafetyCode_ParkingViolationCamera -> "주정차 위반단속 카메라"
            KNSafetyCode.KNSafetyCode_LaneAndSpeedViolationCamera -> "차로 및 과속단속 카메라"
            KNSafetyCode.KNSafetyCode_TrafficCollectionCamera -> "정보수집 카메라"
            KNSafetyCode.KNSafetyCode_TrafficAccidentPos -> "교통사고 다발"
            KNSafetyCode.KNSafetyCode_SharpTurnSection -> "급회전"
            KNSafetyCode.KNSafetyCode_FallingRocksArea -> "낙석위험(데이터 없음)"
            KNSafetyCode.KNSafetyCode_FallingCaution -> "추락위험(데이터 없음)"
            KNSafetyCode.KNSafetyCode_SlippingRoad -> "미끄럼주의(데이터 없음)"
            KNSafetyCode.KNSafetyCode_Hump -> "과속방지턱"
            KNSafetyCode.KNSafetyCode_RailroadCrossing -> "철도건널목"
            KNSafetyCode.KNSafetyCode_ChildrenProtectionZone -> "어린이보호구역"
            KNSafetyCode.KNSafetyCode_RoadNarrows -> "좁아지는 도로(데이터 없음)"
            KNSafetyCode.KNSafetyCode_SteepDownhillSection -> "급경사(내리막) 지역"
            KNSafetyCode.KNSafetyCode_AnimalsAppearingCaution -> "야생동물보호지역"
            KNSafetyCode.KNSafetyCode_RestArea -> "졸음쉼터"
            KNSafetyCode.KNSafetyCode_DrowsyDrivingAccidentPos -> "졸음운전사고 다발(데이터 없음)"
            KNSafetyCode.KNSafetyCode_UphillSection -> "오르막차로 구간(데이터 없음)"
            KNSafetyCode.KNSafetyCode_CautionSignals -> "주의신호등(데이터 없음)"
            KNSafetyCode.KNSafetyCode_OneTollingGate -> "무정차 톨게이트"
            KNSafetyCode.KNSafetyCode_CarAccidentPos -> "차대차사고 다발"
            KNSafetyCode.KNSafetyCode_PedestrianAccidentPos -> "보행자사고 다발"
            KNSafetyCode.KNSafetyCode_IntentTrfficAccident -> "고의성 교통사고 다발지점"
            KNSafetyCode.KNSafetyCode_UnderPassFlood -> "지하차도 침수주의 구간"
            KNSafetyCode.KNSafetyCode_ViolationCamera -> "기타단속(데이터 없음)"
            KNSafetyCode.KNSafetyCode_BuslaneViolationCamera -> "버스전용차로 위반단속 카메라"
            KNSafetyCode.KNSafetyCode_OverloadViolationCamera -> "과적단속 카메라"
            KNSafetyCode.KNSafetyCode_CargoViolationCamera -> "적재불량단속 카메라"
            KNSafetyCode.KNSafetyCode_SignalViolationCamera -> "신호 위반단속 카메라"
            KNSafetyCode.KNSafetyCode_ShoulderLaneViolationCamera -> "갓길단속 카메라"
            KNSafetyCode.KNSafetyCode_CutInViolationCamera -> "끼어들기 위반단속 카메라"
            KNSafetyCode.KNSafetyCode_DrivingLaneViolationCamera -> "지정차로단속 카메라"
            KNSafetyCode.KNSafetyCode_LandChangeViolationSectionInCamera -> "차로변경 구간단속시점 카메라"
            KNSafetyCode.KNSafetyCode_SeatBeltViolationCamera -> "안전띠 미착용단속 카메라"
            KNSafetyCode.KNSafetyCode_OldDieselCamera -> "노후경유차 운행제한 단속"
        }
    }
}
