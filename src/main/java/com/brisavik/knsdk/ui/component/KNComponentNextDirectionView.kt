/*
 * Shows the upcoming route-guidance maneuver as an arrow icon plus a remaining-distance number and
 * unit, and hides itself unless the drive view state is DriveNormal or DriveHighwayMode and both
 * curLocation and direction are set. initialize inflates the layout as child 0, binds the icon and
 * two text views, and prebuilds four backgrounds; it must run before updateDistance,
 * setComponentValue, updateBackground or setBackgroundColor, which use those lateinit fields and
 * that child. Assigning a different direction runs updateDistance, which rechecks visibility,
 * reloads the icon and recomputes the distance from curLocation. updateBackground picks one of the
 * prebuilt backgrounds from the NaviState tracking and running flags, and setBackgroundColor
 * rebuilds all four before reapplying one.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.graphics.drawable.PaintDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBindings
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.NextDirectionDelegate
import com.brisavik.knsdk.binding.ViewNextDirectionBinding
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNDirection
import com.brisavik.knsdk.helper.loadDrawable
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.utils.getRemainDist
import com.brisavik.knsdk.ui.utils.getRgImgIdxWithRgCode
import com.brisavik.knsdk.ui.utils.roundOfDist
import com.brisavik.knsdk.ui.view.KNNaviViewState
import com.brisavik.knsdk.ui.view.KNTextView

/** 다음 경로안내 화면 */
internal class KNComponentNextDirectionView
    /**
     * Generates the (Context), (Context, AttributeSet) and (Context, AttributeSet, Int)
     * constructors for Java callers, so the view can be inflated from XML with just a context and
     * attributes.
     */
    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    KNComponentView(context, attributeSet, defStyle) {

    /** view binding */
    private var binding: ViewNextDirectionBinding? = null

    /** 다음 경로안내 정보 */
    internal var direction: KNDirection? = null
        set(newValue) {
            // Only a value that differs by equals triggers a refresh, so assigning the same
            // direction again does not reload the icon or recompute the distance.
            if (field != newValue) {
                field = newValue
                this.updateDistance()
            }
        }

    /** non-null view binding */
    val _binding: ViewNextDirectionBinding
        get() = binding!!

    /** 방향 아이콘 */
    private lateinit var imgView: AppCompatImageView

    /** 거리 */
    private lateinit var distanceView: KNTextView

    /** 단위 */
    private lateinit var unitView: KNTextView

    /** 배경 변수 */
    private var backgroundColor = R.color.primary_900
    // Both color fields hold color resource IDs, not ARGB values; createBackground resolves them
    // with ContextCompat.getColor, using the dark one when isDarkMode is true.
    private var backgroundDarkColor = R.color.primary_dark_900

    /** 배경과 모서리가 둥근 배경 */
    private lateinit var rootBgPortraitBright: PaintDrawable
    // One drawable per combination of rounded/square corners and bright/dark color; they are built
    // in initialize and setBackgroundColor, and reading one earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var rootBgPortraitDark: PaintDrawable
    private lateinit var rootBgLandscapeBright: PaintDrawable
    private lateinit var rootBgLandscapeDark: PaintDrawable

    /** 안내 코드에 대한 방향 설명 */
    internal fun directionDescription(code: KNRGCode): String =
        when (code) {
            // Each guidance code maps to one fixed description string; the when is an exhaustive
            // expression with no else branch, so adding a KNRGCode constant fails compilation
            // until it gets a branch here.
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
            // These two codes share a single description string.
            KNRGCode.KNRGCode_IndoorFromAdjacentParkingLot,
            KNRGCode.KNRGCode_IndoorRotationPoint,
            -> "\uc8fc\ucc28\uc7a5 \uc778\uc811\uc8fc\ucc28\uc7a5\uc5d0\uc11c \uc9c4\uc785"
        }

    /** 배경 만들기 */
    fun createBackground(
        isPortrait: Boolean,
        isDarkMode: Boolean,
    ): PaintDrawable {
        // Child 0 is the root added in initialize, so this must only run after initialize has
        // inflated and added it.
        val parent = getChildAt(0)
        val color =
            if (isDarkMode) {
                backgroundDarkColor
            } else {
                backgroundColor
            }
        val background = PaintDrawable(ContextCompat.getColor(parent.context, color))
        // A value of -1 gives the drawable no intrinsic size, so it stretches to whatever bounds
        // the root view has instead of influencing its measurement.
        background.intrinsicWidth = -1
        background.intrinsicHeight = -1
        if (isPortrait) {
            val radius = parent.context.resources.getDimension(R.dimen.size_4)
            // The array holds x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the bottom-right corner is rounded; with isPortrait false all
            // corners stay square.
            background.setCornerRadii(
                floatArrayOf(0F, 0F, 0F, 0F, radius, radius, 0F, 0F),
            )
        }
        return background
    }

    /** 방향 아이콘과 거리 업데이트 */
    fun updateDistance() {
        // Visibility is refreshed first, so setting direction to null still hides the view even
        // though the rest of the method is skipped.
        this.checkVisibility()
        direction?.let { direction ->
            val imgIdx = getRgImgIdxWithRgCode(direction.rgCode)
            // The drawable key is built from the image index, e.g. index 3 gives "arrow_main_2_3".
            val bitmap =
                context.loadDrawable(
                    key = "arrow_main_2_$imgIdx",
                )
            imgView.setImageBitmap(bitmap)
            // Without a current location the icon is updated but the distance and unit texts keep
            // their previous values.
            curLocation?.let { cur ->
                val dist =
                    getRemainDist(
                        remainDist = roundOfDist(cur.distToLocation(direction.location)),
                    )
                // The distance to the maneuver location is first passed through roundOfDist, then
                // getRemainDist splits it into a pair whose first part is the number text and
                // second part is the unit text.
                distanceView.text = dist.first
                unitView.text = dist.second
            }
        }
    }

    /** 현재 화면 상태에 맞는 배경 적용 */
    fun updateBackground() {
        val background =
            when {
                // Tracking selects the rounded drawables and non-tracking the square ones, while
                // running selects the dark color; e.g. tracking with running false gives
                // rootBgPortraitBright, and not tracking while running falls to the else branch,
                // rootBgLandscapeDark.
                NaviState.tracking && NaviState.running.not() -> rootBgPortraitBright
                NaviState.tracking && NaviState.running -> rootBgPortraitDark
                NaviState.tracking.not() && NaviState.running.not() -> rootBgLandscapeBright
                else -> rootBgLandscapeDark
            }
        // The background goes on the inflated root rather than on this wrapper view, matching
        // where createBackground read its context.
        this.getChildAt(0).background = background
    }

    /** 현재 뷰상태를 체크하고 표시 여부를 업데이트 하는 함수 */
    override fun checkVisibility() {
        // The view starts hidden and becomes visible only when the view state is one of the two
        // drive states and curLocation and direction are both non-null; any other view state hides
        // it regardless of data.
        var isVisible = false
        val session = NaviState.session
        val direction = this.direction
        val viewState = NaviState.viewState
        if (when (viewState) {
                KNNaviViewState.DriveNormal, KNNaviViewState.DriveHighwayMode -> true
                else -> false
            }
        ) {
            if (curLocation != null && direction != null) {
                isVisible = true
            }
        }
        // GONE rather than INVISIBLE, so the hidden component also gives up its layout space.
        this.visibility =
            when (isVisible) {
                true -> View.VISIBLE
                else -> View.GONE
            }
    }

    /** 레이아웃을 inflate 하고 뷰를 초기화 */
    override fun initialize() {
        // Inflating with attachToRoot false and then calling addView makes the layout root child
        // 0, which createBackground, updateBackground and layoutSubViews all rely on.
        val root = LayoutInflater.from(context).inflate(R.layout.view_next_direction, this, false)
        addView(root)
        // missingId always holds the ID being looked up, so the exception below names the first
        // required view not found; e.g. if the distance view exists but the end line does not, the
        // message names next_direction_end_line.
        var missingId = R.id.next_direction_distance
        val distance = ViewBindings.findChildViewById<KNTextView>(root, missingId)
        if (distance != null) {
            missingId = R.id.next_direction_end_line
            if (ViewBindings.findChildViewById<View>(root, missingId) != null) {
                missingId = R.id.next_direction_img
                val img = ViewBindings.findChildViewById<AppCompatImageView>(root, missingId)
                if (img != null) {
                    ViewBindings.findChildViewById<View>(root, R.id.next_direction_mid_line)
                    ViewBindings.findChildViewById<View>(root, R.id.next_direction_top_line)
                    missingId = R.id.next_direction_unit
                    val unit = ViewBindings.findChildViewById<KNTextView>(root, missingId)
                    if (unit != null) {
                        binding = ViewNextDirectionBinding(root as ConstraintLayout, distance, img, unit)
                        // These fields must be set before checkVisibility or any update method
                        // runs, since those read them without checks.
                        this.imgView = _binding.nextDirectionImg
                        this.distanceView = _binding.nextDirectionDistance
                        this.unitView = _binding.nextDirectionUnit
                        this.rootBgPortraitBright = this.createBackground(true, false)
                        this.rootBgPortraitDark = this.createBackground(true, true)
                        this.rootBgLandscapeBright = this.createBackground(false, false)
                        this.rootBgLandscapeDark = this.createBackground(false, true)
                        this.isClickable = true
                        this.checkVisibility()
                        // 접근성
                        ViewCompat.setAccessibilityDelegate(this._binding.root, NextDirectionDelegate(this))
                        // Returning here is the only way out on success; falling through means a
                        // required child was missing.
                        return
                    }
                }
            }
        }
        // Reached only when one of the four checked IDs is absent from the inflated layout.
        throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    }

    /** 레이아웃 제약과 배경을 다시 적용 */
    override fun layoutSubViews() {
        this.checkVisibility()
        // Reloads the constraints defined in the layout resource and applies them to the root,
        // replacing any constraints changed at runtime.
        ConstraintSet().also {
            it.clone(this.context, R.layout.view_next_direction)
            it.applyTo(this.getChildAt(0) as ConstraintLayout)
        }
        // The background is reapplied after the constraints so it reflects the current tracking
        // and running flags.
        this.updateBackground()
    }

    // This component needs no status bar offset.
    override fun setStatusBarHeight() {
        // do nothing
    }

    /** 바인딩 해제 */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detach, _binding throws a NullPointerException, while the lateinit view fields
        // still refer to the old children.
        this.binding = null
    }

    /** 배경 컬러 설정 */
    fun setBackgroundColor(
        aBgColor: Int,
        aBgDarkColor: Int,
    ) {
        // Only resource IDs are stored; the four drawables capture the resolved color when built,
        // so all of them are rebuilt and one is reapplied. This requires initialize to have run,
        // because createBackground reads child 0.
        backgroundColor = aBgColor
        backgroundDarkColor = aBgDarkColor
        this.rootBgPortraitBright = this.createBackground(true, false)
        this.rootBgPortraitDark = this.createBackground(true, true)
        this.rootBgLandscapeBright = this.createBackground(false, false)
        this.rootBgLandscapeDark = this.createBackground(false, true)
        this.updateBackground()
    }

    /** 이 함수를 여러번 호출해도 문제가 생기지 않도록 만들어져 있어야 하는 함수 */
    override fun setComponentValue() {
        // Repeated calls only recheck visibility and rewrite the two texts from the current
        // location and direction; unlike updateDistance the icon is not reloaded, and nothing
        // changes when either value is null.
        this.checkVisibility()
        val cur = this.curLocation
        val direction = this.direction
        if (cur != null && direction != null) {
            val dist =
                getRemainDist(
                    remainDist = roundOfDist(cur.distToLocation(direction.location)),
                )
            distanceView.text = dist.first
            unitView.text = dist.second
        }
    }

    /** 다크모드 관련 설정 */
    override fun setDarkMode() = updateBackground()

    /** 화면 모드 변경 설정 */
    override fun setViewState() = this.layoutSubViews()
}
