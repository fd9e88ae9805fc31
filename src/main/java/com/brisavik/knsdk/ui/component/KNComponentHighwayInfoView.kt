/*
 * Shows up to three stacked highway guidance cells (top, mid, bottom) for upcoming guides such as
 * service areas, toll gates, rest areas, junctions and interchanges, along with gap views and a
 * guide text used as placeholders. initialize inflates the layout, builds the view bindings by
 * hand and caches every child view in lateinit fields, so it must run before any other method here
 * touches a view. setHwInfo stores new highway info and calls updateHighwayViews, which picks one
 * guide per cell, fills it through bindRgItem and decides what is visible. setComponentValue
 * refreshes only live values, and layoutSubViews restyles everything for the current NaviState
 * view state. The companion helpers build accessibility text and rank fuel stations by price.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBindings
import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KNTrafficState
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.HighwayInfoBottomAccessibilityDelegate
import com.brisavik.knsdk.accessibility.HighwayInfoMidAccessibilityDelegate
import com.brisavik.knsdk.accessibility.HighwayInfoTopAccessibilityDelegate
import com.brisavik.knsdk.accessibility.HighwayOilPriceCallback
import com.brisavik.knsdk.api.objects.KNPoiDetailInfo
import com.brisavik.knsdk.api.objects.KNPoiDetailResult
import com.brisavik.knsdk.binding.HighwayBottomBinding
import com.brisavik.knsdk.binding.HighwayInfoBinding
import com.brisavik.knsdk.binding.HighwayMidBinding
import com.brisavik.knsdk.binding.HighwayTopBinding
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNAroundInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNAroundInfoType
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRGType
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_RA
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_SA
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_TG
import com.brisavik.knsdk.helper.loadDrawable
import com.brisavik.knsdk.helper.setHighwayLpgIcon
import com.brisavik.knsdk.helper.setHighwayOilIcon
import com.brisavik.knsdk.helper.setLowPriceIconVisible
import com.brisavik.knsdk.helper.setRepairIconVisible
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.utils.getKNCostStr
import com.brisavik.knsdk.ui.utils.getKNDistStrNotSpacing
import com.brisavik.knsdk.ui.utils.getKNTimeStrInSecond
import com.brisavik.knsdk.ui.utils.getRemainDist
import com.brisavik.knsdk.ui.utils.roundOfDist
import com.brisavik.knsdk.ui.utils.getKNNumToStr
import com.brisavik.knsdk.ui.view.KNNaviViewState
import com.brisavik.knsdk.ui.view.KNTextView

class KNComponentHighwayInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : KNComponentView(context, attrs, defStyleAttr) {
    /**
     * Current highway info. When it is null, updateHighwayViews hides every cell and
     * checkVisibility hides the whole view.
     */
    private var hwInfo: KNHighwayInfo? = null
    /**
     * Assigned once in initialize and set back to null in onDetachedFromWindow. requireBinding,
     * highInfoChildBtnId and getBindingOf all throw a NullPointerException while it is null.
     */
    internal var binding: HighwayInfoBinding? = null

    private fun requireBinding(): HighwayInfoBinding {
        return binding!!
    }

    /**
     * Builds a new list on every read, in top, mid, bottom order. Reading it before initialize or
     * after detach throws, because requireBinding asserts non-null.
     */
    internal val highInfoChildBtnId: ArrayList<Int>
        get() = arrayListOf(
            requireBinding().highwayInfoTop.highwayInfoTopLayout.id,
            requireBinding().highwayInfoMid.highwayInfoMidLayout.id,
            requireBinding().highwayInfoBottom.highwayInfoBottomLayout.id
        )

    fun getHwInfo(): KNHighwayInfo? {
        return hwInfo
    }

    /**
     * The change check uses equals, so passing an info equal to the stored one redraws nothing.
     * setComponentValue refreshes distances and times without needing a new info.
     */
    fun setHwInfo(value: KNHighwayInfo?) {
        if (hwInfo != value) {
            hwInfo = value
            // The cells are rebuilt first, and then checkVisibility reads nearRgs to show or hide
            // the whole component.
            updateHighwayViews()
            checkVisibility()
        }
    }

    /**
     * Chooses which guide fills each cell, binds it with isUpdate true (icon, name, extras and
     * traffic included) and records it in the matching route-guide field. It then writes all six
     * visibilities in one step.
     */
    fun updateHighwayViews() {
        // Only the first three guides are used, and the nearest guide goes to the bottom cell:
        // index 0 fills the bottom slot, 1 the mid slot and 2 the top candidate. Example: nearRgs
        // [TG, IC, JC] gives bottom TG, mid IC and top JC.
        var nearSaFirst: KNHighwayRG? = null
        var floatHwRg: KNHighwayRG? = null
        var shRg: KNHighwayRG? = null
        hwInfo?.nearRgs?.take(3)?.forEachIndexed { index, nearRg ->
            when (index) {
                0 -> floatHwRg = nearRg
                1 -> shRg = nearRg
                2 -> nearSaFirst = nearRg
            }
        }
        // Every flag starts as GONE and is written to the views only at the end, so a null info or
        // a null nearRgs hides all cells, both gaps and the guide text.
        var topVisibility = View.GONE
        var midVisibility = View.GONE
        var bottomVisibility = View.GONE
        var topGapVisibility = View.GONE
        var midGapVisibility = View.GONE
        var guideVisibility = View.GONE
        val info = hwInfo
        if (info != null && info.nearRgs != null) {
            // By default the top candidate is the third guide. It stays null when fewer than three
            // guides exist.
            var nearbySA = nearSaFirst

            // When none of the three upcoming guides is a service area, the nearest service area takes the top cell.
            if (nearSaFirst != null && nearSaFirst!!.highwayRGType() != KNHighwayRGType.KNHighwayRGType_SA && shRg!!.highwayRGType() != KNHighwayRGType.KNHighwayRGType_SA && floatHwRg!!.highwayRGType() != KNHighwayRGType.KNHighwayRGType_SA) {
                // The replacement needs at least one entry in nearSas. Otherwise the third guide
                // stays on top. shRg and floatHwRg can be asserted non-null in the condition above
                // because a third guide implies the first two exist.
                if (!info.nearSas.isNullOrEmpty()) {
                    nearbySA = info.nearSas!![0]
                }
            }

            // The top cell is bound with the mid guide as its floatRg, so its traffic icon covers
            // the stretch from the mid guide to the top guide. In DriveNormal without tracking, an
            // empty top slot shows a gap view instead.
            if (nearbySA != null) {
                bindRgItem(nearbySA, shRg, 0, true)
                topRouteGuide = nearbySA
                topVisibility = View.VISIBLE
            } else if (NaviState.viewState == KNNaviViewState.DriveNormal && !NaviState.tracking) {
                topGapVisibility = View.VISIBLE
            }

            // The mid cell uses the bottom guide as the start of its traffic stretch. When it has
            // no guide, it gets the same gap treatment as the top cell.
            val midRg = shRg
            if (midRg != null) {
                bindRgItem(midRg, floatHwRg, 1, true)
                midRouteGuide = midRg
                midVisibility = View.VISIBLE
            } else if (NaviState.viewState == KNNaviViewState.DriveNormal && !NaviState.tracking) {
                midGapVisibility = View.VISIBLE
            }

            val bottomRg = floatHwRg
            if (bottomRg != null) {
                // The bottom cell has no nearer guide, so bindRgItem measures its traffic from the
                // current location instead.
                bindRgItem(bottomRg, null, 2, true)

                // In highway mode while tracking, the bottom cell width depends on whether a mid
                // cell exists: size_228 with one, size_208 without. Other states keep whatever
                // width the layout gave it.
                if (NaviState.viewState == KNNaviViewState.DriveHighwayMode && NaviState.tracking) {
                    val layoutParam = bottomLayout.layoutParams
                    layoutParam.width = resources.getDimensionPixelSize(
                        if (midRg != null) R.dimen.size_228 else R.dimen.size_208
                    )
                    bottomLayout.layoutParams = layoutParam
                }

                // The bound guides are stored in topRouteGuide, midRouteGuide and
                // bottomRouteGuide. A slot left empty in this pass keeps the value from an earlier
                // pass.
                bottomRouteGuide = bottomRg
                bottomVisibility = View.VISIBLE
            }

            // When both upper slots are empty in DriveNormal without tracking, the top gap is
            // swapped for the guide text. Only the mid gap and the guide text then remain above
            // the bottom cell's placeholders.
            if (NaviState.viewState == KNNaviViewState.DriveNormal && !NaviState.tracking && topGapVisibility == View.VISIBLE && midGapVisibility == View.VISIBLE) {
                topGapVisibility = View.GONE
                guideVisibility = View.VISIBLE
            }
        }

        // All visibilities are applied together here, after every decision above has been made.
        topLayout.visibility = topVisibility
        midLayout.visibility = midVisibility
        bottomLayout.visibility = bottomVisibility
        topGapView.visibility = topGapVisibility
        midGapView.visibility = midGapVisibility
        infoGuideView.visibility = guideVisibility
    }

    /**
     * The whole view shows only in DriveNormal or DriveHighwayMode, and only when nearRgs holds at
     * least one guide. Any other view state hides it even if data exists.
     */
    override fun checkVisibility() {
        val visible = when (NaviState.viewState) {
            KNNaviViewState.DriveNormal, KNNaviViewState.DriveHighwayMode -> if (hwInfo?.nearRgs.isNullOrEmpty()) View.GONE else View.VISIBLE
            else -> View.GONE
        }

        visibility = visible
        // Publishes the outcome to NaviState.compassVisible, so that flag is true exactly when
        // this view ends up VISIBLE.
        NaviState.compassVisible.value = visibility == View.VISIBLE
    }

    /**
     * Runs the same slot selection as updateHighwayViews but binds with isUpdate false. Only
     * distances, remaining times and the bottom cell's traffic icon change; icons, names, extras,
     * visibility and the stored route guides stay as they were.
     */
    override fun setComponentValue() {
        var nearSaFirst: KNHighwayRG? = null
        var floatHwRg: KNHighwayRG? = null
        var shRg: KNHighwayRG? = null
        hwInfo?.nearRgs?.take(3)?.forEachIndexed { index, nearRg ->
            when (index) {
                0 -> floatHwRg = nearRg
                1 -> shRg = nearRg
                2 -> nearSaFirst = nearRg
            }
        }

        val info = hwInfo

        if (info != null && info.nearRgs != null) {
            var nearbySA = nearSaFirst

            // Same rule as in updateHighwayViews. !== on enum constants gives the same result as
            // != because each constant is a single instance.
            if (nearSaFirst != null && nearSaFirst!!.highwayRGType() !== KNHighwayRGType.KNHighwayRGType_SA && shRg!!.highwayRGType() !== KNHighwayRGType.KNHighwayRGType_SA && floatHwRg!!.highwayRGType() !== KNHighwayRGType.KNHighwayRGType_SA) {
                if (!info.nearSas.isNullOrEmpty()) {
                    nearbySA = info.nearSas!![0]
                }
            }

            nearbySA?.let {
                bindRgItem(it, shRg, 0, false)
            }

            shRg?.let {
                bindRgItem(it, floatHwRg, 1, false)
            }

            floatHwRg?.let {
                bindRgItem(it, null, 2, false)
            }
        }
    }

    /**
     * Styles the cell, gap and guide backgrounds for the current view state. Colours depend on
     * NaviState.running, and view states other than the two drive modes leave backgrounds
     * untouched.
     */
    override fun setDarkMode() {
        when (NaviState.viewState) {
            KNNaviViewState.DriveNormal -> {
                val round: Float
                val round2: Float
                // Tracking gives rounded corners (size_2, plus size_4 on one corner of the bottom
                // cell) and a border drawable only while running. Passing 0 to
                // setBackgroundResource removes any border drawable.
                if (NaviState.tracking) {
                    round = resources.getDimensionPixelSize(R.dimen.size_2).toFloat()
                    round2 = resources.getDimensionPixelSize(R.dimen.size_4).toFloat()
                    nightBorderView.setBackgroundResource(
                        if (NaviState.running) R.drawable.shape_highway_info_night_border else 0
                    )
                } else {
                    // Without tracking, the border becomes solid black and every corner stays
                    // square.
                    nightBorderView.setBackgroundColor(
                        ContextCompat.getColor(
                            context, R.color.black
                        )
                    )
                    round = 0f
                    round2 = 0f
                }
                val bgColor = if (NaviState.running) R.color.blue_gray_900 else R.color.blue_gray_700

                topLayout.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    val color = ContextCompat.getColor(context, bgColor)
                    setColor(color)
                    // cornerRadii takes x/y pairs for the top-left, top-right, bottom-right and
                    // bottom-left corners, so the top cell rounds only its bottom-left corner.
                    cornerRadii = floatArrayOf(
                        0f, 0f, 0f, 0f, 0f, 0f, round, round
                    )
                }
                midLayout.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    val color = ContextCompat.getColor(context, bgColor)
                    setColor(color)
                    // The mid cell rounds its top-left and bottom-left corners.
                    cornerRadii = floatArrayOf(
                        round, round, 0f, 0f, 0f, 0f, round, round
                    )
                }
                bottomLayout.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    val color = ContextCompat.getColor(context, bgColor)
                    setColor(color)
                    // The bottom cell rounds its top-left corner with round and its bottom-left
                    // corner with round2, which is larger while tracking.
                    cornerRadii = floatArrayOf(
                        round, round, 0f, 0f, 0f, 0f, round2, round2
                    )
                }

                // The gaps and the guide text share the cells' colour, so they blend in as
                // placeholders.
                topGapView.setBackgroundColor(ContextCompat.getColor(context, bgColor))
                midGapView.setBackgroundColor(ContextCompat.getColor(context, bgColor))
                infoGuideView.setBackgroundColor(ContextCompat.getColor(context, bgColor))
            }

            KNNaviViewState.DriveHighwayMode -> {
                // Highway mode uses one drawable resource for all three cells, chosen by running.
                // Gap and guide backgrounds are left as they were, since layoutSubViews hides
                // those views in this mode.
                val bgColor = if (NaviState.running) R.drawable.shape_highway_info_ext_n
                else R.drawable.shape_highway_info_ext
                topLayout.setBackgroundResource(bgColor)
                midLayout.setBackgroundResource(bgColor)
                bottomLayout.setBackgroundResource(bgColor)
            }

            else -> {}
        }
    }

    /**
     * Sets the top padding of the inflated root, which is child 0. Example: in highway mode
     * without tracking, a 24 px status bar with size_4 resolving to 4 px gives 28 px; in
     * DriveNormal with tracking the padding is 0.
     */
    override fun setStatusBarHeight() {
        val viewPadding = if (NaviState.viewState == KNNaviViewState.DriveHighwayMode) {
            if (NaviState.tracking) resources.getDimensionPixelSize(R.dimen.size_8)
            else NaviState.statusBarHeight + resources.getDimensionPixelSize(R.dimen.size_4)
        } else {
            if (NaviState.tracking) 0 else NaviState.statusBarHeight
        }
        getChildAt(0).setPadding(0, viewPadding, 0, 0)
    }

    /**
     * Must run before any method that reads the lateinit view fields, including setDarkMode,
     * layoutSubViews and bindRgItem.
     */
    override fun initialize() {
        // The layout is inflated without attaching and then added, so it becomes child 0.
        // setStatusBarHeight and layoutSubViews reach it through getChildAt(0).
        val view = LayoutInflater.from(context).inflate(
            R.layout.view_highway_info, this, false
        )
        addView(view)

        // Looks up a required child view and fails the same way a generated view binding does.
        fun <T : View> requireChild(parent: View, id: Int): T =
            ViewBindings.findChildViewById<T>(parent, id)
                ?: throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        // Every lookup below throws with the missing resource name rather than returning null, so
        // a layout that drops an id fails here at once.
        val bgView = requireChild<View>(view, R.id.highway_info_bg)

        val bottomView = requireChild<View>(view, R.id.highway_info_bottom)
        val bottomDistance = requireChild<KNTextView>(bottomView, R.id.highway_info_bottom_distance)
        val bottomIc = requireChild<AppCompatImageView>(bottomView, R.id.highway_info_bottom_ic)
        // Each cell is an included layout whose root must be a ConstraintLayout. The cast throws
        // ClassCastException otherwise, and layoutSubViews applies ConstraintSets to these roots.
        val bottomRoot = bottomView as ConstraintLayout
        // The result is discarded, but the lookup still throws when the id is missing, so the
        // layout is checked for it.
        requireChild<ConstraintLayout>(bottomView, R.id.highway_info_bottom_layout)
        val bottomName = requireChild<KNTextView>(bottomView, R.id.highway_info_bottom_name)
        val bottomNextDist = requireChild<KNTextView>(bottomView, R.id.highway_info_bottom_next_dist)
        val bottomOilBrand = requireChild<AppCompatImageView>(bottomView, R.id.highway_info_bottom_oil_brand)
        val bottomOption = requireChild<AppCompatImageView>(bottomView, R.id.highway_info_bottom_option)
        val bottomRemainTime = requireChild<KNTextView>(bottomView, R.id.highway_info_bottom_remain_time)
        val bottomRepair = requireChild<AppCompatImageView>(bottomView, R.id.highway_info_bottom_repair)
        val bottomTollFare = requireChild<KNTextView>(bottomView, R.id.highway_info_bottom_tollFare)
        val bottomTraffic = requireChild<AppCompatImageView>(bottomView, R.id.highway_info_bottom_traffic)
        val bottomUnit = requireChild<KNTextView>(bottomView, R.id.highway_info_bottom_unit)
        // The cell root is passed in two positions, so the binding's root and one of its views
        // refer to the same ConstraintLayout.
        val bottomBinding = HighwayBottomBinding(
            bottomRoot, bottomDistance, bottomIc, bottomRoot, bottomName, bottomNextDist,
            bottomOilBrand, bottomOption, bottomRemainTime, bottomRepair, bottomTollFare,
            bottomTraffic, bottomUnit
        )

        val guideView = requireChild<KNTextView>(view, R.id.highway_info_guide)

        val midView = requireChild<View>(view, R.id.highway_info_mid)
        val midDistance = requireChild<KNTextView>(midView, R.id.highway_info_mid_distance)
        val midIc = requireChild<AppCompatImageView>(midView, R.id.highway_info_mid_ic)
        val midRoot = midView as ConstraintLayout
        requireChild<ConstraintLayout>(midView, R.id.highway_info_mid_layout)
        val midName = requireChild<KNTextView>(midView, R.id.highway_info_mid_name)
        val midNextDist = requireChild<KNTextView>(midView, R.id.highway_info_mid_next_dist)
        val midOilBrand = requireChild<AppCompatImageView>(midView, R.id.highway_info_mid_oil_brand)
        val midOption = requireChild<AppCompatImageView>(midView, R.id.highway_info_mid_option)
        val midRemainTime = requireChild<KNTextView>(midView, R.id.highway_info_mid_remain_time)
        val midRepair = requireChild<AppCompatImageView>(midView, R.id.highway_info_mid_repair)
        val midTollFare = requireChild<KNTextView>(midView, R.id.highway_info_mid_tollFare)
        val midTraffic = requireChild<AppCompatImageView>(midView, R.id.highway_info_mid_traffic)
        val midUnit = requireChild<KNTextView>(midView, R.id.highway_info_mid_unit)
        val midBinding = HighwayMidBinding(
            midRoot, midDistance, midIc, midRoot, midName, midNextDist,
            midOilBrand, midOption, midRemainTime, midRepair, midTollFare,
            midTraffic, midUnit
        )

        val midGap = requireChild<View>(view, R.id.highway_info_mid_gap)
        val nightBorder = requireChild<View>(view, R.id.highway_info_night_border)

        val topView = requireChild<View>(view, R.id.highway_info_top)
        val topDistance = requireChild<KNTextView>(topView, R.id.highway_info_top_distance)
        val topIc = requireChild<AppCompatImageView>(topView, R.id.highway_info_top_ic)
        val topRoot = topView as ConstraintLayout
        requireChild<ConstraintLayout>(topView, R.id.highway_info_top_layout)
        // Only its presence is checked; nothing here keeps or uses the line view.
        requireChild<View>(topView, R.id.highway_info_top_line)
        val topName = requireChild<KNTextView>(topView, R.id.highway_info_top_name)
        val topNextDist = requireChild<KNTextView>(topView, R.id.highway_info_top_next_dist)
        val topOilBrand = requireChild<AppCompatImageView>(topView, R.id.highway_info_top_oil_brand)
        val topOption = requireChild<AppCompatImageView>(topView, R.id.highway_info_top_option)
        val topRemainTime = requireChild<KNTextView>(topView, R.id.highway_info_top_remain_time)
        val topRepair = requireChild<AppCompatImageView>(topView, R.id.highway_info_top_repair)
        val topTollFare = requireChild<KNTextView>(topView, R.id.highway_info_top_tollFare)
        val topTraffic = requireChild<AppCompatImageView>(topView, R.id.highway_info_top_traffic)
        val topUnit = requireChild<KNTextView>(topView, R.id.highway_info_top_unit)
        val topBinding = HighwayTopBinding(
            topRoot, topDistance, topIc, topRoot, topName, topNextDist,
            topOilBrand, topOption, topRemainTime, topRepair, topTollFare,
            topTraffic, topUnit
        )

        val topGap = requireChild<View>(view, R.id.highway_info_top_gap)

        // The inflated root is cast to ConstraintLayout here, and layoutSubViews relies on that
        // with its getChildAt(0) as ConstraintLayout casts.
        binding = HighwayInfoBinding(
            view as ConstraintLayout, bgView, bottomBinding, guideView, midBinding,
            midGap, nightBorder, topBinding, topGap
        )
        // These cached fields let the rest of the class work without the nullable binding. They
        // keep pointing at the same views even after onDetachedFromWindow clears binding.
        nightBorderView = binding!!.highwayInfoNightBorder
        infoBgView = binding!!.highwayInfoBg
        topLayout = binding!!.highwayInfoTop.root
        topIcView = binding!!.highwayInfoTop.highwayInfoTopIc
        topNameView = binding!!.highwayInfoTop.highwayInfoTopName
        topDistanceView = binding!!.highwayInfoTop.highwayInfoTopDistance
        topDistanceUnitView = binding!!.highwayInfoTop.highwayInfoTopUnit
        topTimeView = binding!!.highwayInfoTop.highwayInfoTopRemainTime
        topTollFareView = binding!!.highwayInfoTop.highwayInfoTopTollFare
        topOilBrandView = binding!!.highwayInfoTop.highwayInfoTopOilBrand
        topOilOptionView = binding!!.highwayInfoTop.highwayInfoTopOption
        topRepairView = binding!!.highwayInfoTop.highwayInfoTopRepair
        topTrafficView = binding!!.highwayInfoTop.highwayInfoTopTraffic
        topNextDistView = binding!!.highwayInfoTop.highwayInfoTopNextDist
        midLayout = binding!!.highwayInfoMid.root
        midIcView = binding!!.highwayInfoMid.highwayInfoMidIc
        midNameView = binding!!.highwayInfoMid.highwayInfoMidName
        midDistanceView = binding!!.highwayInfoMid.highwayInfoMidDistance
        midDistanceUnitView = binding!!.highwayInfoMid.highwayInfoMidUnit
        midTimeView = binding!!.highwayInfoMid.highwayInfoMidRemainTime
        midTollFareView = binding!!.highwayInfoMid.highwayInfoMidTollFare
        midOilBrandView = binding!!.highwayInfoMid.highwayInfoMidOilBrand
        midOilOptionView = binding!!.highwayInfoMid.highwayInfoMidOption
        midRepairView = binding!!.highwayInfoMid.highwayInfoMidRepair
        midTrafficView = binding!!.highwayInfoMid.highwayInfoMidTraffic
        midNextDistView = binding!!.highwayInfoMid.highwayInfoMidNextDist
        bottomLayout = binding!!.highwayInfoBottom.root
        bottomIcView = binding!!.highwayInfoBottom.highwayInfoBottomIc
        bottomNameView = binding!!.highwayInfoBottom.highwayInfoBottomName
        bottomDistanceView = binding!!.highwayInfoBottom.highwayInfoBottomDistance

        bottomDistanceUnitView = binding!!.highwayInfoBottom.highwayInfoBottomUnit
        bottomTimeView = binding!!.highwayInfoBottom.highwayInfoBottomRemainTime
        bottomTollFareView = binding!!.highwayInfoBottom.highwayInfoBottomTollFare
        // The bottom fields are named differently from top and mid: bottomOilOptionView holds the
        // oil-brand image and bottomLpgTypeView the option image. bindRgItem maps them to the same
        // roles as the other cells' brand and option views.
        bottomOilOptionView = binding!!.highwayInfoBottom.highwayInfoBottomOilBrand
        bottomLpgTypeView = binding!!.highwayInfoBottom.highwayInfoBottomOption
        bottomRepairView = binding!!.highwayInfoBottom.highwayInfoBottomRepair
        bottomTrafficView = binding!!.highwayInfoBottom.highwayInfoBottomTraffic
        bottomNextDistView = binding!!.highwayInfoBottom.highwayInfoBottomNextDist
        topGapView = binding!!.highwayInfoTopGap
        midGapView = binding!!.highwayInfoMidGap
        infoGuideView = binding!!.highwayInfoGuide

        // checkVisibility and setDarkMode read the fields cached above, so they must come after
        // them.
        isClickable = true
        checkVisibility()
        setDarkMode()

        // Each cell layout gets its own delegate built with this view, and each delegate is
        // attached to a different cell.
        binding!!.highwayInfoTop.highwayInfoTopLayout.let {
            ViewCompat.setAccessibilityDelegate(
                it, HighwayInfoTopAccessibilityDelegate(this)
            )
        }

        binding!!.highwayInfoMid.highwayInfoMidLayout.let {
            ViewCompat.setAccessibilityDelegate(
                it, HighwayInfoMidAccessibilityDelegate(this)
            )
        }

        binding!!.highwayInfoBottom.highwayInfoBottomLayout.let {
            ViewCompat.setAccessibilityDelegate(
                it, HighwayInfoBottomAccessibilityDelegate(this)
            )
        }
    }

    /**
     * The order matters. Background, padding and overall visibility come first, then per-state
     * ConstraintSets reshape each cell, and updateHighwayViews runs last so cell visibility and
     * contents match the current state and info.
     */
    override fun layoutSubViews() {
        setDarkMode()
        setStatusBarHeight()
        checkVisibility()

        // Show sub views depending on view state.
        when (NaviState.viewState) {
            KNNaviViewState.DriveNormal -> {
                // While tracking, the root is transparent and the backing view uses a shaped
                // drawable. Without tracking, both get solid colours.
                if (NaviState.tracking) {
                    getChildAt(0).setBackgroundColor(
                        ContextCompat.getColor(context, android.R.color.transparent)
                    )
                    infoBgView.setBackgroundResource(R.drawable.shape_highway_info_bg)
                } else {
                    getChildAt(0).setBackgroundColor(
                        ContextCompat.getColor(context, R.color.blue_gray_900)
                    )
                    infoBgView.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.black_88)
                    )
                }

                // Cloning a cell layout resource resets that cell's constraints to its DriveNormal
                // arrangement. The _ext resources in the highway branch do the same for highway
                // mode.
                val topSet = ConstraintSet().apply {
                    clone(context, R.layout.view_highway_info_top)
                }
                topSet.applyTo(topLayout)
                topNameView.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_400))
                topDistanceView.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_400))
                topDistanceUnitView.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.blue_gray_400
                    )
                )
                topTollFareView.setTextColor(ContextCompat.getColor(context, R.color.primary_dark_300))

                val midSet = ConstraintSet().apply {
                    clone(context, R.layout.view_highway_info_mid)
                }
                midSet.applyTo(midLayout)
                // Text sizes and colours are set in both branches, so switching states never
                // leaves the other mode's values behind.
                midDistanceView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_20).toFloat()
                )
                midDistanceUnitView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_18).toFloat()
                )
                midTollFareView.setTextColor(ContextCompat.getColor(context, R.color.primary_dark_300))

                val bottomSet = ConstraintSet().apply {
                    clone(context, R.layout.view_highway_info_bottom)
                }
                bottomSet.applyTo(bottomLayout)
                bottomNameView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_18).toFloat()
                )
                bottomDistanceView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_22).toFloat()
                )
                bottomDistanceUnitView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_18).toFloat()
                )
                bottomTollFareView.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.primary_dark_300
                    )
                )

                // ConstraintSet.applyTo also applies the visibility stored in the set. The current
                // visibilities are therefore copied in first, so cloning the XML does not reset
                // them.
                ConstraintSet().apply {
                    clone(context, R.layout.view_highway_info)
                    setVisibility(R.id.highway_info_top, topLayout.visibility)
                    setVisibility(R.id.highway_info_mid, midLayout.visibility)
                    setVisibility(R.id.highway_info_bottom, bottomLayout.visibility)
                    setVisibility(R.id.highway_info_top_gap, topGapView.visibility)
                    setVisibility(R.id.highway_info_mid_gap, midGapView.visibility)
                    setVisibility(R.id.highway_info_guide, infoGuideView.visibility)
                    applyTo(getChildAt(0) as ConstraintLayout)
                }
            }

            KNNaviViewState.DriveHighwayMode -> {
                // Resource 0 clears the root background that DriveNormal may have set.
                getChildAt(0).setBackgroundResource(0)

                val topSet = ConstraintSet().apply {
                    clone(context, R.layout.view_highway_info_top_ext)
                }
                topSet.applyTo(topLayout)
                topNameView.setTextColor(ContextCompat.getColor(context, R.color.gray_200))
                topDistanceView.setTextColor(ContextCompat.getColor(context, R.color.gray_200))
                topDistanceUnitView.setTextColor(ContextCompat.getColor(context, R.color.gray_200))
                topTollFareView.setTextColor(ContextCompat.getColor(context, R.color.white))

                val midSet = ConstraintSet().apply {
                    clone(context, R.layout.view_highway_info_mid_ext)
                }
                midSet.applyTo(midLayout)
                midDistanceView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_22).toFloat()
                )
                midDistanceUnitView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_20).toFloat()
                )
                midTollFareView.setTextColor(ContextCompat.getColor(context, R.color.white))

                val bottomSet = ConstraintSet().apply {
                    clone(context, R.layout.view_highway_info_bottom_ext)
                }
                bottomSet.applyTo(bottomLayout)
                bottomNameView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(R.dimen.size_22).toFloat()
                )

                // Tracking uses the smaller bottom sizes, 24 and 22, against 26 and 24 without
                // tracking.
                bottomDistanceView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(if (NaviState.tracking) R.dimen.size_24 else R.dimen.size_26).toFloat()
                )

                bottomDistanceUnitView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelOffset(if (NaviState.tracking) R.dimen.size_22 else R.dimen.size_24).toFloat()
                )

                bottomTollFareView.setTextColor(ContextCompat.getColor(context, R.color.white))

                // The gaps and the guide text are forced GONE in highway mode, matching
                // updateHighwayViews, which only shows them in DriveNormal.
                ConstraintSet().apply {
                    clone(context, R.layout.view_highway_info_ext)
                    setVisibility(R.id.highway_info_top, topLayout.visibility)
                    setVisibility(R.id.highway_info_mid, midLayout.visibility)
                    setVisibility(R.id.highway_info_bottom, bottomLayout.visibility)
                    setVisibility(R.id.highway_info_top_gap, View.GONE)
                    setVisibility(R.id.highway_info_mid_gap, View.GONE)
                    setVisibility(R.id.highway_info_guide, View.GONE)
                    applyTo(getChildAt(0) as ConstraintLayout)
                }
            }

            else -> {}
        }

        updateHighwayViews()
    }

    /**
     * Drops the route-guide references and the binding. The lateinit view fields are kept, and
     * requireBinding-based accessors throw while binding stays null.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        topRouteGuide = null
        midRouteGuide = null
        bottomRouteGuide = null
        binding = null
    }

    /**
     * Any view-state change re-runs the full restyle and rebind.
     */
    override fun setViewState() {
        layoutSubViews()
    }

    /**
     * Cached by initialize. Reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var topIcView: AppCompatImageView
    private lateinit var nightBorderView: View
    private lateinit var infoBgView: View

    private lateinit var topLayout: ConstraintLayout
    private lateinit var topNameView: KNTextView
    private lateinit var topDistanceView: KNTextView
    private lateinit var topDistanceUnitView: KNTextView
    private lateinit var topTimeView: KNTextView
    private lateinit var topTollFareView: KNTextView
    private lateinit var topOilBrandView: AppCompatImageView
    private lateinit var topOilOptionView: AppCompatImageView
    private lateinit var topRepairView: AppCompatImageView
    private lateinit var topTrafficView: AppCompatImageView
    private lateinit var topNextDistView: KNTextView
    private lateinit var midLayout: ConstraintLayout
    private lateinit var midIcView: AppCompatImageView
    private lateinit var midNameView: KNTextView
    private lateinit var midDistanceView: KNTextView
    private lateinit var midDistanceUnitView: KNTextView
    private lateinit var midTimeView: KNTextView
    private lateinit var midTollFareView: KNTextView
    private lateinit var midOilBrandView: AppCompatImageView
    private lateinit var midOilOptionView: AppCompatImageView
    private lateinit var midRepairView: AppCompatImageView
    private lateinit var midTrafficView: AppCompatImageView
    private lateinit var midNextDistView: KNTextView
    private lateinit var bottomLayout: ConstraintLayout
    private lateinit var bottomIcView: AppCompatImageView
    private lateinit var bottomNameView: KNTextView
    private lateinit var bottomDistanceView: KNTextView
    private lateinit var bottomDistanceUnitView: KNTextView
    private lateinit var bottomTimeView: KNTextView
    private lateinit var bottomTollFareView: KNTextView
    private lateinit var bottomOilOptionView: AppCompatImageView
    private lateinit var bottomLpgTypeView: AppCompatImageView
    private lateinit var bottomRepairView: AppCompatImageView
    private lateinit var bottomTrafficView: AppCompatImageView
    private lateinit var bottomNextDistView: KNTextView
    private lateinit var topGapView: View
    private lateinit var midGapView: View
    private lateinit var infoGuideView: KNTextView
    /**
     * The guide last bound to each cell by updateHighwayViews. These are internal for readers
     * elsewhere in the module and are nulled on detach.
     */
    internal var topRouteGuide: KNHighwayRG? = null
    internal var midRouteGuide: KNHighwayRG? = null
    internal var bottomRouteGuide: KNHighwayRG? = null

    // Fills the top (0), mid (1) or bottom (other) cell with the given route guide.
    fun bindRgItem(rg: KNHighwayRG, floatRg: KNHighwayRG?, rgIndex: Int, isUpdate: Boolean) {
        // These locals are filled by the when below. Every rgIndex other than 0 and 1 selects the
        // bottom cell, so each local is assigned before use.
        lateinit var icView: AppCompatImageView
        lateinit var nameView: KNTextView
        lateinit var distanceView: KNTextView
        lateinit var distanceUnitView: KNTextView
        lateinit var timeView: KNTextView
        lateinit var tollFareView: KNTextView
        lateinit var oilBrandView: AppCompatImageView
        lateinit var oilOptionView: AppCompatImageView
        lateinit var repairView: AppCompatImageView
        lateinit var trafficView: AppCompatImageView
        lateinit var nextDistView: KNTextView

        when (rgIndex) {
            0 -> {
                icView = topIcView; nameView = topNameView;
                distanceView = topDistanceView; distanceUnitView = topDistanceUnitView;
                timeView = topTimeView; tollFareView = topTollFareView;
                oilBrandView = topOilBrandView; oilOptionView = topOilOptionView;
                repairView = topRepairView; trafficView = topTrafficView;
                nextDistView = topNextDistView
            }
            1 -> {
                icView = midIcView; nameView = midNameView;
                distanceView = midDistanceView; distanceUnitView = midDistanceUnitView;
                timeView = midTimeView; tollFareView = midTollFareView;
                oilBrandView = midOilBrandView; oilOptionView = midOilOptionView;
                repairView = midRepairView; trafficView = midTrafficView;
                nextDistView = midNextDistView
            }
            else -> {
                icView = bottomIcView; nameView = bottomNameView;
                distanceView = bottomDistanceView; distanceUnitView = bottomDistanceUnitView;
                timeView = bottomTimeView; tollFareView = bottomTollFareView;
                oilBrandView = bottomOilOptionView; oilOptionView = bottomLpgTypeView;
                repairView = bottomRepairView; trafficView = bottomTrafficView;
                nextDistView = bottomNextDistView
            }
        }

        // Set remain distance and its unit.
        val remainDist = roundOfDist(curLocation?.distToLocation(rg.location) ?: 0)
        // A missing current location counts as distance 0, so the cell shows zero rather than
        // hiding the value. getRemainDist returns the number text first and the unit text second.
        getRemainDist(remainDist).let {
            distanceView.text = it.first
            distanceUnitView.text = it.second
        }

        // Set remain time by seconds.
        val remainTime = curLocation?.timeToLocation(rg.location) ?: 0
        // The time is in seconds, and a missing location likewise gives 0.
        timeView.text = getKNTimeStrInSecond(remainTime)

        // Bind remain info data if needed.
        rg.takeIf { isUpdate }?.apply {
            // takeIf yields rg only when isUpdate is true; otherwise the run block at the end
            // handles the cell. Inside apply, this is the guide, so nodeName and location refer to
            // it.
            val type = highwayRGType()
            // Only service areas carry the freight-rest flag; every other type counts as false.
            val freightCarRestExist = (this as? KNHighwayRG_SA)?.freightCarRestExist ?: false

            // Set icon.
            val iconName = when (type) {
                KNHighwayRGType.KNHighwayRGType_SA -> {
                    val guide =
                        if (NaviState.paused) KNSDK.sharedSimulGuidance() else KNSDK.sharedGuidance()

                    // The truck icon needs a guide object, an area reporting freight-car rest, and
                    // a route config whose car height or car weight is not -1. Simulation guidance
                    // is consulted while NaviState.paused is set.
                    if (guide != null && (guide.trip?.routeConfig?.carHeight != -1 || guide.trip?.routeConfig?.carWeight != -1) && freightCarRestExist) "ic_highway_box_sa_truck"
                    else "ic_highway_box_sa"
                }

                KNHighwayRGType.KNHighwayRGType_TG -> "ic_highway_box_tg"

                KNHighwayRGType.KNHighwayRGType_RA -> "ic_highway_box_ra"

                KNHighwayRGType.KNHighwayRGType_JC -> "ic_highway_box_jc"

                KNHighwayRGType.KNHighwayRGType_IC -> "ic_highway_box_ic"

            }
            // The icon name is resolved through loadDrawable and shown with setImageBitmap.
            icView.setImageBitmap(icView.context.loadDrawable(iconName))

            // Set name.
            nameView.text = nodeName

            // Set toll gate, service area or rest area details.
            when (highwayRGType()) {
                // The fare text shows in highway mode or in the bottom cell. In the DriveNormal
                // top and mid cells it is empty, and the view is hidden by the isEmpty check. The
                // format adds a fixed label before getKNCostStr of the toll fare.
                KNHighwayRGType.KNHighwayRGType_TG -> {
                    tollFareView.setTextColor(ContextCompat.getColor(context, R.color.yellow))
                    val tollFareText =
                        if (NaviState.viewState == KNNaviViewState.DriveHighwayMode) String.format(
                            "\uc694\uae08 %s",
                            getKNCostStr((this as KNHighwayRG_TG).tollFare)
                        )
                        else if (rgIndex == 2) String.format(
                            "\uc694\uae08 %s",
                            getKNCostStr((this as KNHighwayRG_TG).tollFare)
                        )
                        else ""
                    tollFareView.text = tollFareText
                    if (TextUtils.isEmpty(tollFareView.text.toString())) tollFareView.visibility = View.GONE
                    else tollFareView.visibility = View.VISIBLE
                    nextDistView.text = ""

                    // Fuel brand, low-price and repair indicators are reset here, since only the
                    // service-area branch sets them.
                    oilBrandView.setHighwayOilIcon(-1)
                    oilOptionView.setLowPriceIconVisible(false)
                    repairView.setRepairIconVisible(false)
                }

                KNHighwayRGType.KNHighwayRGType_SA -> {
                    // The second entry of nearSas, or null when fewer than two exist. It is used
                    // for the distance to the following service area.
                    val nextSa = hwInfo?.nearSas?.take(2)?.getOrNull(1)

                    (this as KNHighwayRG_SA).let {
                        // The fare view shows in highway mode or in the bottom cell; in
                        // DriveNormal the top and mid cells hide it. Its text is set further down.
                        if (NaviState.viewState == KNNaviViewState.DriveHighwayMode || (rgIndex != 0 && rgIndex != 1)) tollFareView.visibility =
                            View.VISIBLE
                        else tollFareView.visibility = View.GONE
                        // The fuel type chooses which station id list and brand code apply.
                        // Electric, LPG and everything else each take their own branch.
                        val fuelType = NaviState.fuelType.value
                        val stIds: List<String>?
                        if (fuelType == KNCarFuel.KNCarFuel_Electric) {
                            // Electric cars use charger station ids. Icon code 0 is passed only in
                            // highway mode with chargers present, and -1 otherwise.
                            stIds = it.elecChargerStIds
                            if (stIds.isNullOrEmpty()) oilBrandView.setHighwayOilIcon(
                                -1
                            )
                            else oilBrandView.setHighwayOilIcon(
                                if (NaviState.viewState == KNNaviViewState.DriveHighwayMode) 0
                                else -1

                            )
                        } else if (fuelType == KNCarFuel.KNCarFuel_LPG) {
                            // LPG and the other fuels pass the area's brand code through toInt()
                            // in highway mode when station ids exist. Otherwise they pass -1.
                            val brand = it.lpgBrand
                            stIds = it.lpgStIds
                            if (stIds.isNullOrEmpty()) oilBrandView.setHighwayLpgIcon(-1)
                            else oilBrandView.setHighwayLpgIcon(
                                if (NaviState.viewState == KNNaviViewState.DriveHighwayMode) brand.toInt() else -1
                            )
                        } else {
                            val brand = it.gasBrand
                            stIds = it.gasStIds

                            if (stIds.isNullOrEmpty()) oilBrandView.setHighwayOilIcon(-1)
                            else oilBrandView.setHighwayOilIcon(
                                if (NaviState.viewState == KNNaviViewState.DriveHighwayMode) brand.toInt() else -1
                            )
                        }

                        // The low-price icon starts hidden; only the price callback below can turn
                        // it on. Repair shows only in highway mode.
                        oilOptionView.setLowPriceIconVisible(false)
                        repairView.setRepairIconVisible(
                            if (NaviState.viewState == KNNaviViewState.DriveHighwayMode) it.repairExist else false
                        )

                        // Both text views are reset first, so text from a guide bound earlier to
                        // this cell does not stay when the branches below write nothing.
                        tollFareView.text = ""
                        tollFareView.setTextColor(ContextCompat.getColor(context, R.color.white))
                        nextDistView.text = ""
                        // Only the bottom cell with a known second service area gets this text: a
                        // fixed label plus the rounded distance from this area to the next.
                        // Example: areas 12,400 m apart produce the label followed by
                        // getKNDistStrNotSpacing of roundOfDist(12400).
                        val nextSaText = if (rgIndex == 2 && nextSa != null) String.format(
                            "\ub2e4\uc74c %s",
                            getKNDistStrNotSpacing(roundOfDist(location.distToLocation(nextSa.location)))
                        )
                        else ""
                        // Outside highway mode the next-area text goes into the fare view in
                        // yellow. In highway mode it goes into the next-distance view, and the
                        // fare view is left for the price.
                        if (NaviState.viewState != KNNaviViewState.DriveHighwayMode) {
                            tollFareView.setTextColor(ContextCompat.getColor(context, R.color.yellow))
                            tollFareView.text = nextSaText
                        } else {
                            nextDistView.text = nextSaText
                            // The price lookup runs only in highway mode, only when the area lists
                            // station ids, and only for non-electric fuel.
                            if (!stIds.isNullOrEmpty()) {
                                if (NaviState.fuelType.value != KNCarFuel.KNCarFuel_Electric) {
                                    // The cast throws if the fuel type value is null, so a fuel
                                    // type must be set before this branch runs.
                                    val currentFuel = NaviState.fuelType.value as KNCarFuel
                                    // The lambdas capture this cell's views, so a price result is
                                    // written into the cell that made the request.
                                    val setFareText: (String) -> Unit = { fareText -> tollFareView.text = fareText }
                                    val setLowPriceIcon: (Boolean) -> Unit = { visible -> oilOptionView.setLowPriceIconVisible(visible) }

                                    // Oil stations on the current route.
                                    val list = KNSDK.sharedGuidance()?.routesOnGuide?.get(0)?.aroundInfoList()
                                        ?.filterTo(ArrayList<KNAroundInfo>()) { aroundInfo -> aroundInfo.infoType == KNAroundInfoType.KNAroundInfoType_OilStation }
                                        ?: ArrayList<KNAroundInfo>()

                                    // oilStationList is replaced on every such request and later
                                    // gives isNearestPoi the station locations for distance
                                    // tie-breaks. It becomes empty when there is no guidance or no
                                    // route.
                                    oilStationList = list
                                    // The ids of every oil station along the first route, in list
                                    // order.
                                    val nearIdListInRange = ArrayList<String>()

                                    oilStationList?.forEach { station ->
                                        nearIdListInRange.add(station.infoId)
                                    }

                                    // Requests details for the route's oil stations, or for the
                                    // area's own station ids when the route lists none. The
                                    // callback receives stIds and the fuel type, can toggle the
                                    // low-price icon, and sets the fare text to the fuel label
                                    // plus the formatted price, or clears it when the price is
                                    // null.
                                    KNSDK.reqPoiDetail(
                                        if (nearIdListInRange.isEmpty()) stIds else nearIdListInRange,
                                        HighwayOilPriceCallback(
                                            setLowPriceIcon, this@KNComponentHighwayInfoView, stIds, currentFuel,
                                            { price -> setFareText(price?.let { withFuelLabel(getKNNumToStr(it)) } ?: "") }
                                        )
                                    )
                                } else oilBrandView.setHighwayOilIcon(-1)
                            }
                        }
                    }

                }

                // The text appears only in highway mode or in the bottom cell, and only when
                // restRoomExist is false; it is then a fixed label. When a restroom exists the
                // text is empty.
                KNHighwayRGType.KNHighwayRGType_RA -> {
                    tollFareView.setTextColor(ContextCompat.getColor(context, R.color.yellow))
                    tollFareView.text =
                        if (NaviState.viewState == KNNaviViewState.DriveHighwayMode || rgIndex == 2) {
                            (this as KNHighwayRG_RA).restRoomExist.takeIf { it }?.let { "" }
                                ?: "\ud654\uc7a5\uc2e4 \uc5c6\uc74c"
                        } else ""

                    nextDistView.text = ""
                    oilBrandView.setHighwayOilIcon(-1)
                    oilOptionView.setLowPriceIconVisible(false)
                    repairView.setRepairIconVisible(false)
                }

                else -> {
                    // Junctions, interchanges and any other type clear every extra, so nothing
                    // from an earlier guide remains in the cell.
                    nextDistView.text = ""
                    tollFareView.text = ""
                    oilBrandView.setHighwayOilIcon(-1)
                    oilOptionView.setLowPriceIconVisible(false)
                    repairView.setRepairIconVisible(false)
                }
            }

            // The traffic average runs from floatRg's location to this guide, or from the current
            // location when floatRg is null. Without either it is 0. % 10 keeps the last decimal
            // digit, so a raw 23 becomes 3 before it is matched against the KNTrafficState values.
            val trafficState = (floatRg?.let {
                it.location.avrTrafStToLocation(location) % 10
            } ?: if (curLocation != null) {
                curLocation!!.avrTrafStToLocation(location) % 10
            } else 0)
            // The four named states each have their own image; any other value falls through to
            // img_highway_traffic_5.
            val imgTrafIcon = when {
                trafficState == KNTrafficState.KNTrafficState_Red.value -> R.drawable.img_highway_traffic_1
                trafficState == KNTrafficState.KNTrafficState_Orange.value -> R.drawable.img_highway_traffic_2
                trafficState == KNTrafficState.KNTrafficState_Yellow.value -> R.drawable.img_highway_traffic_3
                trafficState == KNTrafficState.KNTrafficState_Blue.value -> R.drawable.img_highway_traffic_4
                else -> R.drawable.img_highway_traffic_5
            }

            trafficView.setImageResource(imgTrafIcon)
        } ?: run {
            // Without isUpdate, only the bottom cell's traffic icon is refreshed. It is measured
            // from the current location even when a floatRg was passed.
            if (rgIndex == 2) {
                val trafficState = (if (curLocation != null) {
                    curLocation!!.avrTrafStToLocation(rg.location) % 10
                } else 0)
                val imgTrafIcon = when {
                    trafficState == KNTrafficState.KNTrafficState_Red.value -> R.drawable.img_highway_traffic_1
                    trafficState == KNTrafficState.KNTrafficState_Orange.value -> R.drawable.img_highway_traffic_2
                    trafficState == KNTrafficState.KNTrafficState_Yellow.value -> R.drawable.img_highway_traffic_3
                    trafficState == KNTrafficState.KNTrafficState_Blue.value -> R.drawable.img_highway_traffic_4
                    else -> R.drawable.img_highway_traffic_5
                }
                trafficView.setImageResource(imgTrafIcon)
            }
        }
    }

    /**
     * Written by bindRgItem before each oil-price request and read by isNearestPoi to attach
     * distances to the returned stations.
     */
    private var oilStationList: ArrayList<KNAroundInfo>? = null

    /**
     * Despite the name, ranks by price. It keeps stations with a price for the current fuel, sorts
     * them with compareByFuelPrice and returns true only when stId comes first. Example: A at
     * 1,650 and B at 1,700 with stId A gives true. A null or empty detailList gives false.
     */
    fun isNearestPoi(
        stId: String,
        oilPriceList: KNPoiDetailResult,
    ): Boolean {
        val list = ArrayList<KNPoiDetailInfo>()
        oilPriceList.detailList?.takeIf { it.isNotEmpty() }?.forEach {
            it.info?.let { info ->
                if (hasFuelPrice(info)) {
                    // The distance is from the current location to the matching route station, or
                    // -1 when the station is not in oilStationList or no location exists. The info
                    // object from the result is changed in place.
                    info.distance =
                        oilStationList?.find { gasStation -> gasStation.infoId == info.poiId }
                            ?.let {
                                if (curLocation != null) curLocation!!.distToLocation(it.location)
                                else -1
                            } ?: -1
                    list.add(info) // 가격정보가 존재하는 주유소 정보를 수집
                }
            }
        }

        // sortWith on an ArrayList is stable, so stations that compare equal keep the order of the
        // response.
        list.sortWith(Comparator { oilSt1, oilSt2 -> compareByFuelPrice(oilSt1, oilSt2) })

        return if (list.isEmpty()) false else list[0].poiId == stId
    }

    /**
     * Precondition: the fuel type value must be set, because the cast throws on null.
     */
    fun hasFuelPrice(info: KNPoiDetailInfo): Boolean {
        val fuelType = NaviState.fuelType.value as KNCarFuel
        val evInfo = info.placeType?.chargerConnector
        val oilPrice = when (fuelType) {
            KNCarFuel.KNCarFuel_Diesel -> info.oilPrice?.priceD
            KNCarFuel.KNCarFuel_Gasoline -> info.oilPrice?.priceG
            KNCarFuel.KNCarFuel_LPG -> info.oilPrice?.priceL
            KNCarFuel.KNCarFuel_Premium_Gasoline -> info.oilPrice?.priceP
            else -> null
        }
        // A missing price counts as 0, so it fails the non-zero test below.
        val safeOilPrice = oilPrice ?: 0

        return when (fuelType) {
            // An electric car needs a non-null, non-empty charger connector; a null placeType or
            // connector gives false.
            KNCarFuel.KNCarFuel_Electric -> evInfo?.isNullOrEmpty() == false
            KNCarFuel.KNCarFuel_LPG, KNCarFuel.KNCarFuel_Gasoline, KNCarFuel.KNCarFuel_Diesel, KNCarFuel.KNCarFuel_Premium_Gasoline -> safeOilPrice != 0
            else -> false
        }
    }

    companion object {
        const val INITIAL_VALUE: Int = 0

        /**
         * Static accessor for callers outside the instance. It throws while the binding is null.
         */
        @JvmStatic
        fun getBindingOf(view: KNComponentHighwayInfoView): HighwayInfoBinding {
            return view.requireBinding()
        }

        /**
         * Joins name, distance with a spoken unit, and the fare, all comma-separated. Example: a
         * toll gate named X with "3.2", "km" and "1,200" gives "X, 3.2 kilometer, 1,200". Other
         * types end in ", " with nothing after it.
         */
        @JvmStatic
        fun buildShortDesc(
            view: KNComponentHighwayInfoView,
            rg: KNHighwayRG,
            remainDistStr: String,
            distUnit: String,
            tollFareStr: String
        ): String {
            return when (rg.highwayRGType()) {
                KNHighwayRGType.KNHighwayRGType_SA, KNHighwayRGType.KNHighwayRGType_TG, KNHighwayRGType.KNHighwayRGType_RA, KNHighwayRGType.KNHighwayRGType_JC, KNHighwayRGType.KNHighwayRGType_IC -> {
                    val rgName = rg.nodeName
                    // Any unit other than exactly "km" is read as meter.
                    val unit = if (distUnit == "km") "kilometer" else "meter"
                    val tollFareText = if (rg.highwayRGType() != KNHighwayRGType.KNHighwayRGType_TG) "" else tollFareStr
                    String.format("%s, %s %s, %s", rgName, remainDistStr, unit, tollFareText)
                }
            }
        }

        /**
         * Like buildShortDesc but adds the remaining time and a lowest-price marker. Example: a
         * junction named Y with "5 min", "800", "m", any fare and false gives "Y, 5 min, 800
         * meter, , ".
         */
        @JvmStatic
        fun buildLongDesc(
            view: KNComponentHighwayInfoView,
            rg: KNHighwayRG,
            remainTimeStr: String,
            remainDistStr: String,
            distUnit: String,
            fareStr: String,
            isLowestOilPrice: Boolean
        ): String {
            return when (rg.highwayRGType()) {
                KNHighwayRGType.KNHighwayRGType_SA, KNHighwayRGType.KNHighwayRGType_TG, KNHighwayRGType.KNHighwayRGType_RA, KNHighwayRGType.KNHighwayRGType_JC, KNHighwayRGType.KNHighwayRGType_IC -> {
                    val rgName = rg.nodeName
                    val unit = if (distUnit == "km") "kilometer" else "meter"
                    // A toll gate uses the fare as given, a service area prefixes the fuel label
                    // through withFuelLabel, and every other type leaves the fare field empty.
                    val fareText = when (rg.highwayRGType()) {
                        KNHighwayRGType.KNHighwayRGType_TG -> fareStr
                        KNHighwayRGType.KNHighwayRGType_SA -> withFuelLabel(fareStr)
                        else -> ""
                    }
                    // A fixed label is added only when the caller reports the lowest oil price.
                    val isLowestText = if (isLowestOilPrice) "\uacbd\ub85c \ucd5c\uc800" else ""
                    String.format(
                        "%s, %s, %s %s, %s, %s",
                        rgName,
                        remainTimeStr,
                        remainDistStr,
                        unit,
                        fareText,
                        isLowestText
                    )
                }
            }
        }

        /**
         * Precondition: the fuel type value must be set, or the cast throws. Example: LPG with
         * "1050" gives "LPG 1050". Fuels without a label, such as electric, give a result that
         * starts with a space.
         */
        @JvmStatic
        fun withFuelLabel(fareStr: String): String {
            val fuelLabel = when (NaviState.fuelType.value as KNCarFuel) {
                KNCarFuel.KNCarFuel_Diesel -> "\uacbd\uc720"
                KNCarFuel.KNCarFuel_Gasoline -> "\ud718\ubc1c\uc720"
                KNCarFuel.KNCarFuel_LPG -> "LPG"
                KNCarFuel.KNCarFuel_Premium_Gasoline -> "\uace0\uae09\ud718\ubc1c\uc720"
                else -> ""
            }
            return "$fuelLabel $fareStr"
        }

        // Orders stations by price for the current fuel (stations without a price last), then by distance.
        @JvmStatic
        fun compareByFuelPrice(
            oilSt1: KNPoiDetailInfo, oilSt2: KNPoiDetailInfo
        ): Int {
            // Both prices are read for the same current fuel. Null means the station has no price
            // for that fuel.
            val price1 = when (NaviState.fuelType.value as KNCarFuel) {
                KNCarFuel.KNCarFuel_Diesel -> oilSt1.oilPrice?.priceD
                KNCarFuel.KNCarFuel_Gasoline -> oilSt1.oilPrice?.priceG
                KNCarFuel.KNCarFuel_LPG -> oilSt1.oilPrice?.priceL
                KNCarFuel.KNCarFuel_Premium_Gasoline -> oilSt1.oilPrice?.priceP
                else -> null
            }
            val price2 = when (NaviState.fuelType.value as KNCarFuel) {
                KNCarFuel.KNCarFuel_Diesel -> oilSt2.oilPrice?.priceD
                KNCarFuel.KNCarFuel_Gasoline -> oilSt2.oilPrice?.priceG
                KNCarFuel.KNCarFuel_LPG -> oilSt2.oilPrice?.priceL
                KNCarFuel.KNCarFuel_Premium_Gasoline -> oilSt2.oilPrice?.priceP
                else -> null
            }

            // Equal prices, including both missing, fall back to distance, where -1 sorts ahead of
            // real distances. A valid non-zero first price beats a missing or zero second one;
            // otherwise a missing or zero first price goes last. Example: 1,700 against 1,650
            // compares positive, so the 1,650 station sorts first.
            return when {
                price1 == price2 -> compareValues(oilSt1.distance, oilSt2.distance)
                price1 != null && price1 != 0 -> if (price2 != null && price2 != 0) compareValues(price1, price2) else -1
                else -> 1
            }
        }
    }
}
