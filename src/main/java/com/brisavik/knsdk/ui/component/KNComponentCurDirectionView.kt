/*
 * Shows the next guidance maneuver on the navigation screen: an arrow image picked from the
 * guidance code, a name line, and the remaining distance from the current location to the maneuver
 * point. Assigning `direction` calls refreshDirection, which updates the image, both name views
 * and the distance. setComponentValue refreshes the distance and fills the name for outdoor or
 * indoor guidance. layoutSubViews reads NaviState.viewState and NaviState.tracking to pick one of
 * two constraint layouts, text sizes and a width. The child views are lateinit fields assigned
 * only in initialize, so any path that touches them needs initialize to have run first.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBindings
import com.brisavik.knsdk.KNDirNameType
import com.brisavik.knsdk.KNFacilityType
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.CurDirectionAccessibilityDelegate
import com.brisavik.knsdk.binding.CurDirectionBinding
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNDirection
import com.brisavik.knsdk.helper.setTextNoBreak
import com.brisavik.knsdk.helper.loadDrawable
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.ui.utils.getRemainDist
import com.brisavik.knsdk.ui.utils.getRgImgIdxWithRgCode
import com.brisavik.knsdk.ui.utils.roundOfDist
import com.brisavik.knsdk.ui.view.KNMarqueeTextView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import com.brisavik.knsdk.ui.view.KNTextView

/**
 * KNComponentCurDirectionView
 * 현재 도로명 또는 교차로 명 그리고 가까운 방향에 대한 안내를 보여주기 위한 View.
 * <br/>
 * <i>** ko **</i><br/>
 * 경로 진출명 혹은 상세명과 연관된 패턴 이미지를 안내하는 View
 */
@Suppress("unused")
class KNComponentCurDirectionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : KNComponentView(context, attrs, defStyleAttr) {

    /**
     * 현재 연관된 경로 정보
     */
    internal var direction: KNDirection? = null
        set(value) {
            // The refresh is skipped when the new value equals the stored one. The field is
            // assigned before refreshDirection so the refresh reads the new value. Setting null
            // still refreshes, but that only hides the view; old image and texts stay in place.
            if (field != value) {
                field = value

                refreshDirection()
            }
        }

    /**
     * Only its nullness is read here: setComponentValue uses it to choose between the road-name
     * fallback and the indoor name handling.
     */
    internal var indoorRoute: KNRoute? = null

    /**
     * Null until initialize assigns it through bindView; the non-null accessor below throws if
     * read before that.
     */
    private var binding: CurDirectionBinding? = null
    private val _binding: CurDirectionBinding
        get() = binding!!
    private lateinit var layout: ConstraintLayout
    private lateinit var imgView: AppCompatImageView
    internal lateinit var distanceView: KNTextView
    internal lateinit var unitView: KNTextView
    private lateinit var directionNameView: KNTextView
    private lateinit var directionMarqueeNameView: KNMarqueeTextView

    /**
     * These hold color resource IDs, not ARGB values; setDarkMode resolves them with
     * ContextCompat.getColor, so replacements passed to setBackgroundColor must also be resource
     * IDs.
     */
    private var bgColor = R.color.primary_800
    private var bgDarkColor = R.color.primary_dark_800

    /**
     * 안내 코드에 해당하는 방향 설명 문구
     */
    internal fun directionDescription(rgCode: KNRGCode): String = when (rgCode) {
        // The when has no else branch, so it must cover every KNRGCode entry; adding an entry to
        // KNRGCode without adding a branch here stops compilation.
        KNRGCode.KNRGCode_Start -> "\ucd9c\ubc1c\uc9c0"
        KNRGCode.KNRGCode_Goal -> "\ubaa9\uc801\uc9c0"
        KNRGCode.KNRGCode_Via -> "\uacbd\uc720\uc9c0"
        KNRGCode.KNRGCode_Straight -> "\uc9c1\uc9c4"
        KNRGCode.KNRGCode_LeftTurn -> "\uc88c\ud68c\uc804"
        KNRGCode.KNRGCode_RightTurn -> "\uc6b0\ud68c\uc804"
        KNRGCode.KNRGCode_UTurn -> "\uc720\ud134"
        KNRGCode.KNRGCode_LeftDirection -> "\uc67c\ucabd \uc9c1\uc9c4"
        KNRGCode.KNRGCode_RightDirection -> "\uc624\ub978\ucabd \uc9c1\uc9c4"
        KNRGCode.KNRGCode_OutHighway -> "\uace0\uc18d\ub3c4\ub85c \ucd9c\uad6c"
        KNRGCode.KNRGCode_LeftOutHighway -> "\uc67c\ucabd \uace0\uc18d\ub3c4\ub85c \ucd9c\uad6c"
        KNRGCode.KNRGCode_RightOutHighway -> "\uc624\ub978\ucabd \uace0\uc18d\ub3c4\ub85c \ucd9c\uad6c"
        KNRGCode.KNRGCode_InHighway -> "\uace0\uc18d\ub3c4\ub85c \uc785\uad6c"
        KNRGCode.KNRGCode_LeftInHighway -> "\uc67c\ucabd \uace0\uc18d\ub3c4\ub85c \uc785\uad6c"
        KNRGCode.KNRGCode_RightInHighway -> "\uc624\ub978\ucabd \uace0\uc18d\ub3c4\ub85c \uc785\uad6c"
        KNRGCode.KNRGCode_OverPath -> "\uace0\uac00\ub3c4\ub85c \uc9c4\uc785"
        KNRGCode.KNRGCode_UnderPath -> "\uc9c0\ud558\ucc28\ub3c4 \uc9c4\uc785"
        KNRGCode.KNRGCode_OverPathSide -> "\uace0\uac00\ub3c4\ub85c \uc606\uae38"
        KNRGCode.KNRGCode_UnderPathSide -> "\uc9c0\ud558\ucc28\ub3c4 \uc606\uae38"
        KNRGCode.KNRGCode_Direction_1 -> "\ud55c\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_2 -> "\ub450\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_3 -> "\uc138\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_4 -> "\ub124\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_5 -> "\ub2e4\uc12f\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_6 -> "\uc5ec\uc12f\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_7 -> "\uc77c\uacf1\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_8 -> "\uc5ec\ub35f\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_9 -> "\uc544\ud649\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_10 -> "\uc5f4\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_11 -> "\uc5f4\ud55c\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_Direction_12 -> "\uc5f4\ub450\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_1 -> "\ub85c\ud130\ub9ac \ud55c\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_2 -> "\ub85c\ud130\ub9ac \ub450\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_3 -> "\ub85c\ud130\ub9ac \uc138\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_4 -> "\ub85c\ud130\ub9ac \ub124\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_5 -> "\ub85c\ud130\ub9ac \ub2e4\uc12f\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_6 -> "\ub85c\ud130\ub9ac \uc5ec\uc12f\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_7 -> "\ub85c\ud130\ub9ac \uc77c\uacf1\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_8 -> "\ub85c\ud130\ub9ac \uc5ec\ub35f\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_9 -> "\ub85c\ud130\ub9ac \uc544\ud649\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_10 -> "\ub85c\ud130\ub9ac \uc5f4\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_11 -> "\ub85c\ud130\ub9ac \uc5f4\ud55c\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RotaryDirection_12 -> "\ub85c\ud130\ub9ac \uc5f4\ub450\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_OutCityway -> "\ub3c4\uc2dc\uace0\uc18d\ub3c4\ub85c \ucd9c\uad6c"
        KNRGCode.KNRGCode_LeftOutCityway -> "\uc67c\ucabd \ub3c4\uc2dc\uace0\uc18d\ub3c4\ub85c \ucd9c\uad6c"
        KNRGCode.KNRGCode_RightOutCityway -> "\uc624\ub978\ucabd \ub3c4\uc2dc\uace0\uc18d\ub3c4\ub85c \ucd9c\uad6c"
        KNRGCode.KNRGCode_InCityway -> "\ub3c4\uc2dc\uace0\uc18d\ub3c4\ub85c \uc785\uad6c"
        KNRGCode.KNRGCode_LeftInCityway -> "\uc67c\ucabd \ub3c4\uc2dc\uace0\uc18d\ub3c4\ub85c \uc785\uad6c"
        KNRGCode.KNRGCode_RightInCityway -> "\uc624\ub978\ucabd \ub3c4\uc2dc\uace0\uc18d\ub3c4\ub85c \uc785\uad6c"
        KNRGCode.KNRGCode_ChangeLeftHighway -> "\uc67c\ucabd \uace0\uc18d\ub3c4\ub85c \uc9c4\uc785"
        KNRGCode.KNRGCode_ChangeRightHighway -> "\uc624\ub978\ucabd \uace0\uc18d\ub3c4\ub85c \uc9c4\uc785"
        KNRGCode.KNRGCode_InFerry -> "\ud398\ub9ac\ud56d\ub85c \uc785\uad6c"
        KNRGCode.KNRGCode_OutFerry -> "\ud398\ub9ac\ud56d\ub85c \ucd9c\uad6c"
        KNRGCode.KNRGCode_UnprotectedLeftTurn -> "\ube44\ubcf4\ud638 \uc88c\ud68c\uc804"
        KNRGCode.KNRGCode_Tunnel -> "\ud130\ub110 \uc9c4\uc785"
        KNRGCode.KNRGCode_TunnelSide -> "\ud130\ub110 \uc606\uae38"
        KNRGCode.KNRGCode_LeftTunnel -> "\uc67c\ucabd \ud130\ub110 \uc9c4\uc785"
        KNRGCode.KNRGCode_LeftTunnelSide -> "\uc67c\ucabd \ud130\ub110 \uc606\uae38"
        KNRGCode.KNRGCode_RightTunnel -> "\uc624\ub978\ucabd \ud130\ub110 \uc9c4\uc785"
        KNRGCode.KNRGCode_RightTunnelSide -> "\uc624\ub978\ucabd \ud130\ub110 \uc606\uae38"
        KNRGCode.KNRGCode_RoundaboutDirection_1 -> "\ud68c\uc804\uad50\ucc28\ub85c \ud55c\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_2 -> "\ud68c\uc804\uad50\ucc28\ub85c \ub450\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_3 -> "\ud68c\uc804\uad50\ucc28\ub85c \uc138\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_4 -> "\ud68c\uc804\uad50\ucc28\ub85c \ub124\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_5 -> "\ud68c\uc804\uad50\ucc28\ub85c \ub2e4\uc12f\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_6 -> "\ud68c\uc804\uad50\ucc28\ub85c \uc5ec\uc12f\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_7 -> "\ud68c\uc804\uad50\ucc28\ub85c \uc77c\uacf1\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_8 -> "\ud68c\uc804\uad50\ucc28\ub85c \uc5ec\ub35f\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_9 -> "\ud68c\uc804\uad50\ucc28\ub85c \uc544\ud649\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_10 -> "\ud68c\uc804\uad50\ucc28\ub85c \uc5f4\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_11 -> "\ud68c\uc804\uad50\ucc28\ub85c \uc5f4\ud55c\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_RoundaboutDirection_12 -> "\ud68c\uc804\uad50\ucc28\ub85c \uc5f4\ub450\uc2dc \ubc29\ud5a5"
        KNRGCode.KNRGCode_LeftStraight -> "\uc67c\ucabd\uc73c\ub85c \uc9c1\uc9c4"
        KNRGCode.KNRGCode_RightStraight -> "\uc624\ub978\ucabd\uc73c\ub85c \uc9c1\uc9c4"
        KNRGCode.KNRGCode_Tollgate -> "\ud1a8\uac8c\uc774\ud2b8 \uc694\uae08\uc18c"
        KNRGCode.KNRGCode_NonstopTollgate -> "\ubb34\uc815\ucc28 \ud1a8\uac8c\uc774\ud2b8"
        KNRGCode.KNRGCode_JoinAfterBranch -> "\ubd84\uae30 \ud6c4 \ud569\ub958"
        KNRGCode.KNRGCode_LeftOverPath -> "\uc67c\ucabd \uace0\uac00\ub3c4\ub85c \uc9c4\uc785"
        KNRGCode.KNRGCode_LeftOverPathSide -> "\uc67c\ucabd \uace0\uac00\ub3c4\ub85c \uc606\uae38"
        KNRGCode.KNRGCode_RightOverPath -> "\uc624\ub978\ucabd \uace0\uac00\ub3c4\ub85c \uc9c4\uc785"
        KNRGCode.KNRGCode_RightOverPathSide -> "\uc624\ub978\ucabd \uace0\uac00\ub3c4\ub85c \uc606\uae38"
        KNRGCode.KNRGCode_LeftUnderPath -> "\uc67c\ucabd \uc9c0\ud558\ucc28\ub3c4 \uc9c4\uc785"
        KNRGCode.KNRGCode_LeftUnderPathSide -> "\uc67c\ucabd \uc9c0\ud558\ucc28\ub3c4 \uc606\uae38"
        KNRGCode.KNRGCode_RightUnderPath -> "\uc624\ub978\ucabd \uc9c0\ud558\ucc28\ub3c4 \uc9c4\uc785"
        KNRGCode.KNRGCode_RightUnderPathSide -> "\uc624\ub978\ucabd \uc9c0\ud558\ucc28\ub3c4 \uc606\uae38"
        KNRGCode.KNRGCode_IndoorEnterance -> "\uc8fc\ucc28\uc7a5 \uc9c4\uc785"
        KNRGCode.KNRGCode_IndoorExit -> "\uc8fc\ucc28\uc7a5 \uc9c4\ucd9c"
        KNRGCode.KNRGCode_IndoorToUpFloor -> "\uc8fc\ucc28\uc7a5 \uc0c1\uce35\uc774\ub3d9"
        KNRGCode.KNRGCode_IndoorToDownFloor -> "\uc8fc\ucc28\uc7a5 \ud558\uce35\uc774\ub3d9"
        KNRGCode.KNRGCode_IndoorToAdjacentParkingLot -> "\uc8fc\ucc28\uc7a5 \uc778\uc811\uc8fc\ucc28\uc7a5\uc73c\ub85c \uc9c4\ucd9c"
        // These two codes share one label.
        KNRGCode.KNRGCode_IndoorFromAdjacentParkingLot,
        KNRGCode.KNRGCode_IndoorRotationPoint -> "\uc8fc\ucc28\uc7a5 \uc778\uc811\uc8fc\ucc28\uc7a5\uc5d0\uc11c \uc9c4\uc785"
    }

    /**
     * Chooses the name by precedence. With no directionNames, it uses nodeName, then
     * curLocation.roadName, then "". With names and a type of RGTypeName or GoalName, it joins the
     * names directly. For any other type, it wraps them in a string resource template. Only the
     * first two names are used. Example: names ["A","B"] with RGTypeName give "A, B". Names ["A"]
     * with another type give cur_direction_name_single formatted with "A". It dereferences
     * direction with !!, so it may only be read while direction is set.
     */
    private val directionName: String
        get() {
            return if (direction!!.directionNames.isNullOrEmpty()) {
                if (direction!!.nodeName.isNullOrEmpty()) {
                    if (curLocation?.roadName.isNullOrEmpty()) ""
                    else curLocation!!.roadName!!
                } else direction!!.nodeName!!
            } else if (direction!!.dirNameType == KNDirNameType.KNDirNameType_RGTypeName || direction!!.dirNameType == KNDirNameType.KNDirNameType_GoalName) {
                // An empty list was already caught by isNullOrEmpty above, so index 0 always
                // exists in the branches below.
                if (direction!!.directionNames!!.size > 1) {
                    "%s, %s".format(direction!!.directionNames!![0], direction!!.directionNames!![1])
                } else {
                    "%s".format(direction!!.directionNames!![0])
                }
            } else if (direction!!.directionNames!!.size > 1) {
                // The resource string provides the surrounding wording; the first two names fill
                // its placeholders in order.
                context.getString(R.string.cur_direction_name_multiple).format(
                    direction!!.directionNames!![0],
                    direction!!.directionNames!![1]
                )
            } else {
                context.getString(R.string.cur_direction_name_single).format(
                    direction!!.directionNames!![0]
                )
            }
        }

    /**
     * Visibility is checked first so that a null direction hides the view without touching the
     * child views.
     */
    fun refreshDirection() {
        checkVisibility()

        if (direction != null) {
            // The drawable name is "arrow_main_1_" followed by the index from
            // getRgImgIdxWithRgCode; for example, an index of 3 loads "arrow_main_1_3".
            imgView.setImageBitmap(
                context.loadDrawable("arrow_main_1_${getRgImgIdxWithRgCode(direction!!.rgCode)}"
                )
            )

            // The same text goes to both the plain and the marquee name view, so whichever one the
            // current layout shows holds the current name.
            directionName.apply {
                directionNameView.setTextNoBreak(this)
                directionMarqueeNameView.text = this
            }

            refreshDistance()
        }
    }

    /**
     * Does nothing unless both curLocation and direction are set, so the previous distance text
     * stays on screen until both are available.
     */
    fun refreshDistance() {
        if (curLocation != null && direction != null) {

            /**
             * 실내 층 이동 중에는 거리계산을 하지 않음
             */
            val dist =
                if (curLocation!!.facilityType == KNFacilityType.KNFacilityType_IndoorToUpFloor || curLocation!!.facilityType == KNFacilityType.KNFacilityType_IndoorToDownFloor) {
                    // While the location is on an up-floor or down-floor facility, the distance is
                    // forced to 0 instead of being measured to the maneuver point.
                    0
                } else {
                    curLocation!!.distToLocation(direction!!.location)
                }

            // The distance is rounded by roundOfDist, then split by getRemainDist into a pair:
            // first is the number text and second is the unit text, each written to its own view.
            val distResult = getRemainDist(roundOfDist(dist))
            distanceView.text = distResult.first
            unitView.text = distResult.second
        }
    }

    /**
     * NONE, SafetyNormal and SafetyTouch always hide the view. Every other state shows it only
     * when both curLocation and direction are non-null.
     */
    override fun checkVisibility() {
        val result = when (NaviState.viewState) {
            KNNaviViewState.NONE, KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch -> View.GONE
            else -> if (curLocation == null || direction == null) View.GONE else View.VISIBLE
        }

        visibility = result
    }

    override fun initialize() {
        val layoutInflater = LayoutInflater.from(context)
        // The view is inflated with attachToRoot false and then added, so the inflated
        // ConstraintLayout becomes child 0. setDarkMode, setStatusBarHeight and layoutSubViews all
        // reach it through getChildAt(0).
        val view = layoutInflater.inflate(R.layout.view_cur_direction, this, false)
        addView(view)
        // Throws if any required child view is missing from the inflated layout.
        binding = bindView(view)
        layout = _binding.curDirectionLayout
        imgView = _binding.curDirectionImg
        distanceView = _binding.curDirectionDistance
        unitView = _binding.curDirectionUnit
        directionNameView = _binding.curDirectionName
        directionMarqueeNameView = _binding.curDirectionMarqueeName

        /**
         * 폰트 설정
         */
        directionMarqueeNameView.apply {
            loadDefaultFont()
            val size = resources.getDimensionPixelSize(R.dimen.size_17).toFloat()
            // Font size is set to the size_17 dimension in pixels. It is only rewritten, and
            // pushed to each child, when the unit or value differs. Every child of the marquee
            // view is cast to TextView, so a non-TextView child would throw here.
            if (textSizeUnit != TypedValue.COMPLEX_UNIT_PX || textSizeValue != size) {
                textSizeUnit = TypedValue.COMPLEX_UNIT_PX
                textSizeValue = size
                for (index in 0 until childCount) {
                    (getChildAt(index) as TextView).setTextSize(textSizeUnit, textSizeValue)
                }
            }
            textColor = Color.WHITE
        }

        isClickable = true

        // Direction and location are usually not set yet at this point; if either is null, the
        // view starts hidden.
        checkVisibility()

        // Accessibility delegate 설정
        ViewCompat.setAccessibilityDelegate(_binding.root, CurDirectionAccessibilityDelegate(this))
        // Enable focus this component
        requestFocus()
    }

    /**
     * 필수 하위 뷰를 찾아 바인딩을 만든다. 없는 뷰가 있으면 예외를 던진다.
     */
    private fun bindView(view: View): CurDirectionBinding {
        // missingId is advanced before each lookup. When a lookup returns null, the run block
        // exits with missingId naming the view that was absent, and the exception below reports
        // that view's resource name. The bottom line is only checked for presence and is not kept.
        var missingId = R.id.cur_direction_bottom_line
        run {
            ViewBindings.findChildViewById<View>(view, missingId) ?: return@run
            missingId = R.id.cur_direction_distance
            val distance = ViewBindings.findChildViewById<KNTextView>(view, missingId) ?: return@run
            missingId = R.id.cur_direction_img
            val img = ViewBindings.findChildViewById<AppCompatImageView>(view, missingId) ?: return@run
            // The inflated root must be a ConstraintLayout; the cast throws otherwise.
            val rootLayout = view as ConstraintLayout
            missingId = R.id.cur_direction_marquee_name
            val marqueeName = ViewBindings.findChildViewById<KNMarqueeTextView>(view, missingId) ?: return@run
            missingId = R.id.cur_direction_name
            val name = ViewBindings.findChildViewById<KNTextView>(view, missingId) ?: return@run
            missingId = R.id.cur_direction_unit
            val unit = ViewBindings.findChildViewById<KNTextView>(view, missingId) ?: return@run
            // On success, this returns from bindView itself, not just from the run block, so the
            // throw is reached only when a lookup failed.
            return CurDirectionBinding(rootLayout, distance, img, rootLayout, marqueeName, name, unit)
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * The order of steps is status-bar padding, then visibility, then the constraint set and
     * width. The constraints are rebuilt from a layout resource each time, so earlier changes are
     * not carried over.
     */
    override fun layoutSubViews() {
        /**
         * 상태바 높이만큼 상단 여백을 설정한다.
         */
        setStatusBarHeight()

        /**
         * Visibility를 확인하면서 상태 변화에 따라 visibility를 안보여주면서 뷰를 Layout 할수 있도록 한다.
         */
        checkVisibility()

        val set = ConstraintSet()

        when (NaviState.viewState) {
            // In the drive touch, full-route and section states, tracking selects the touch
            // layout. Without tracking, the default layout is used with a marquee height of
            // size_69 and up to 3 name lines. Distance and unit text use the size_25 and size_21
            // dimensions.
            KNNaviViewState.DriveTouch, KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection -> {
                if (NaviState.tracking)
                    // maxLines is only assigned in the non-tracking branches, so while tracking
                    // the name view keeps whatever maxLines it last had.
                    set.clone(context, R.layout.view_cur_direction_touch)
                else {
                    set.clone(context, R.layout.view_cur_direction)
                    set.constrainHeight(
                        R.id.cur_direction_marquee_name,
                        resources.getDimensionPixelSize(R.dimen.size_69)
                    )
                    directionNameView.maxLines = 3
                }

                distanceView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_25).toFloat()
                )

                unitView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_21).toFloat()
                )
            }
            else -> {
                /**
                 * 그외 상태는 기본적인 UI constraint를 적용해
                 */
                set.clone(context, R.layout.view_cur_direction)
                // In all other states, the default layout is used. Without tracking, the marquee
                // height becomes size_17 and the name is capped at 2 lines. Distance and unit text
                // are larger here, using size_40 and size_32.
                if (!NaviState.tracking) {
                    set.constrainHeight(
                        R.id.cur_direction_marquee_name,
                        resources.getDimensionPixelSize(R.dimen.size_17)
                    )
                    directionNameView.maxLines = 2
                }

                distanceView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_40).toFloat()
                )

                unitView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_32).toFloat()
                )
            }
        }

        // clone copies every constraint from the chosen layout resource, and applyTo then replaces
        // the constraints on the inflated child.
        set.applyTo(getChildAt(0) as ConstraintLayout)

        val layoutParams = layout.layoutParams
        // Width follows the same state split: when not tracking, it is a fixed size_96 in the
        // drive states and size_140 otherwise; when tracking, it matches the parent.
        when (NaviState.viewState) {
            KNNaviViewState.DriveTouch,KNNaviViewState.DriveFullRoute,KNNaviViewState.DriveSection -> {
                if (!NaviState.tracking) {
                    layoutParams.width = resources.getDimensionPixelSize(R.dimen.size_96)
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
            else -> {
                if (!NaviState.tracking) {
                    layoutParams.width = resources.getDimensionPixelSize(R.dimen.size_140)
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
        }
        // Reassigning layoutParams makes the view request a new layout pass so the width change
        // takes effect.
        layout.layoutParams = layoutParams
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * 사용객체에서 뷰 세팅을 위한 함수
     * @param aBgColor Dark 모드가 아닐 경우 사용될 색상
     * @param aBgDarkColor Dark 모드 일 경우 사용될 색상
     */
    fun setBackgroundColor(aBgColor: Int, aBgDarkColor: Int) {
        // This two-argument overload does not replace View.setBackgroundColor(Int). It stores
        // resource IDs and applies them at once through setDarkMode.
        bgColor = aBgColor
        bgDarkColor = aBgDarkColor

        setDarkMode()
    }

    /**
     * Runs only when both curLocation and direction are set. After the distance refresh, the name
     * handling splits on whether indoorRoute is present.
     */
    override fun setComponentValue() {
        /**
         * Rg 안내 영역 보임 상태 변경
         */
        checkVisibility()

        if (curLocation != null && direction != null) {

            /**
             * Rg Distance refresh
             */
            refreshDistance()

            /**
             * 실내 안내가 아닐 경우
             */
            if (indoorRoute == null) {
                // For outdoor guidance, the road name is only a fallback. It is written only when
                // the name view is empty and a road name exists, so it never replaces a name set
                // by refreshDirection.
                if (directionNameView.text.isEmpty() && !curLocation?.roadName.isNullOrEmpty()) {
                    curLocation?.roadName?.let { roadName ->
                        directionNameView.setTextNoBreak(roadName
                        )
                        directionMarqueeNameView.text = roadName
                    }
                }
            } else {
                /**
                 * 실내 안내 영역 처리
                 */
                val indoorDirName = directionName
                // For indoor guidance, the name is recomputed on each call, and it is blanked for
                // the indoor entrance and entry-from-adjacent-parking-lot codes.
                var indoorTextStr = indoorDirName

                if (direction!!.rgCode == KNRGCode.KNRGCode_IndoorEnterance || direction!!.rgCode == KNRGCode.KNRGCode_IndoorFromAdjacentParkingLot) {
                    indoorTextStr = ""
                }

                directionNameView.setTextNoBreak(indoorTextStr
                )
                directionMarqueeNameView.text = indoorTextStr
            }
        }
    }

    /**
     * The dark color is chosen from NaviState.running, not from a system night-mode setting. The
     * color is applied to the inflated child.
     */
    override fun setDarkMode() {
        getChildAt(0).setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (NaviState.running) bgDarkColor else bgColor
            )
        )
    }

    override fun setStatusBarHeight() {
        // Sets top padding to NaviState.statusBarHeight and resets the other three sides to 0.
        getChildAt(0).setPadding(0, NaviState.statusBarHeight, 0, 0)
    }

    /**
     * Any view state change re-runs the whole layoutSubViews path: padding, visibility,
     * constraints, text sizes and width.
     */
    override fun setViewState() {
        layoutSubViews()
    }
}
