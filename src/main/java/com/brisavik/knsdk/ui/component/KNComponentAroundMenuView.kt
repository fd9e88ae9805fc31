/*
 * Floating nearby-search control: a main button opens a list of category items (one fuel item,
 * food, convenience, parking), keeps at most one chosen category, and reports taps and choices to
 * a delegate. Every item tap and main-button tap goes through setShowMenu. That method shows or
 * hides the list, rewires the accessibility traversal order, and starts or stops the hide timer
 * that later collapses the list. NaviState.fuelType decides which fuel item is shown and which
 * default icon pair the main button uses, and fuelObserver keeps both in step. NaviState.running
 * picks between two resource sets for every icon and background.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.AroundMenuDelegate
import com.brisavik.knsdk.accessibility.ButtonAccessibilityDelegate
import com.brisavik.knsdk.accessibility.CompassButtonDelegate
import com.brisavik.knsdk.accessibility.FuelDescriptionDelegate
import com.brisavik.knsdk.accessibility.MenuButtonDelegate
import com.brisavik.knsdk.accessibility.ToggleButtonDelegate
import com.brisavik.knsdk.binding.AroundMenuBinding
import com.brisavik.knsdk.state.AroundMenuData
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.ui.data.KNAroundMenuType
import com.brisavik.knsdk.ui.view.KNHideTimerView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import java.util.Timer
import java.util.TimerTask

class KNComponentAroundMenuView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : KNComponentView(context, attributeSet,defStyle), KNHideTimerView {

    /**
     * Inflated with this view as the parent, so the menu button and item list become children of
     * this component.
     */
    internal val binding = AroundMenuBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The first icon is used while NaviState.running is true and the second otherwise. The `!!`
     * makes construction throw NullPointerException if fuelType has no value yet.
     */
    private var iconResPair : Pair<Int,Int> = iconResPairForFuel(NaviState.fuelType.value!!.value)

    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * When null, taps and selections still update this view, but no one is notified.
     */
    var delegate: KNComponentAroundMenuViewDelegate? = null
    /**
     * The category last chosen from the list, with its icon and a selected flag. It stays null
     * until the first item tap and is never reset to null by the shown code.
     */
    private var aroundMenuItem: AroundMenuData? = null
    /**
     * Whether the item list is expanded; only setShowMenu changes it.
     */
    private var showMenu: Boolean = false
    /**
     * The id of the main button layout, the same view that setShowMenu links into and out of the
     * traversal chain.
     */
    internal val closeButtonId: Int
        get() = binding.aroundMenuBtnLayout.id

    override var timer: Timer? = null
    override var timerTask: TimerTask? = null
    override val hideDelaySeconds: Long = 5000L

    /**
     * Called by the hide timer; closing through setShowMenu also clears the traversal links and
     * stops the timer.
     */
    override fun hideAction() {
        setShowMenu(value = false)
    }

    override fun checkVisibility() {
        // The component shows only in DriveNormal or SafetyNormal and only while not paused; every
        // other combination gives GONE.
        visibility = when (NaviState.viewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.SafetyNormal -> {
                if (NaviState.paused) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            else -> {
                View.GONE
            }
        }
    }

    /**
     * updateFuelItems runs before the listeners and setDarkMode, so the correct fuel item is
     * visible and styled from the first frame. The observer registered here is removed in
     * onDetachedFromWindow.
     */
    override fun initialize() {
        updateFuelItems()
        binding.aroundMenuBtn.setOnClickListener { onMenuButtonClick(it) }
        binding.aroundMenuOil.root.setOnClickListener { onOilButtonClick(it) }
        binding.aroundMenuElectric.root.setOnClickListener { onElectricButtonClick(it) }
        binding.aroundMenuFood.root.setOnClickListener { onFoodButtonClick(it) }
        binding.aroundMenuConvenience.root.setOnClickListener { onConvenienceButtonClick(it) }
        binding.aroundMenuParking.root.setOnClickListener { onParkingButtonClick(it) }
        NaviState.fuelType.observe(fuelObserver)

        checkVisibility()

        setDarkMode()

        // The main button's delegate receives this view; each list item gets its own delegate
        // class.
        ViewCompat.setAccessibilityDelegate(binding.aroundMenuBtnLayout, AroundMenuDelegate(this))
        ViewCompat.setAccessibilityDelegate(binding.aroundMenuOil.root, FuelDescriptionDelegate())
        ViewCompat.setAccessibilityDelegate(binding.aroundMenuElectric.root, MenuButtonDelegate())
        ViewCompat.setAccessibilityDelegate(binding.aroundMenuConvenience.root, CompassButtonDelegate())
        ViewCompat.setAccessibilityDelegate(binding.aroundMenuFood.root, ToggleButtonDelegate())
        ViewCompat.setAccessibilityDelegate(binding.aroundMenuParking.root, ButtonAccessibilityDelegate())
    }

    override fun layoutSubViews() {
        checkVisibility()
    }

    /**
     * Stopping the timer first keeps hideAction from firing on a detached view; removing the
     * observer stops fuel changes from touching this binding.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopHideTimer()
        NaviState.fuelType.removeObserver(fuelObserver)
    }

    override fun setStatusBarHeight() {

    }

    /**
     * Repaints lines, list background, main button and all five items from the running or
     * non-running resource set, then restores the item highlight.
     */
    override fun setDarkMode() {
        if (NaviState.running) {
            binding.aroundMenuHLine.setBackgroundColor(ContextCompat.getColor(context, R.color.color_303030))
            binding.aroundMenuVLine.setBackgroundColor(ContextCompat.getColor(context, R.color.color_303030))
            binding.aroundMenuList.setBackgroundResource(R.drawable.bg_near_menu_n)

            binding.aroundMenuBtn.setBackgroundResource(R.drawable.drawable_button_with_shadow_n)
            // The main button shows the chosen item's icon only when it is selected. Otherwise it
            // shows the default: for example, with no item and non-electric fuel this is
            // ic_near_oil_white.
            binding.aroundMenuBtn.setImageResource(aroundMenuItem?.let {
                if (it.selected) {
                    it.icon
                } else {
                    iconResPair.first
                }
            } ?: iconResPair.first)
            binding.aroundMenuOil.icon.setImageResource(R.drawable.ic_near_oil_white)
            binding.aroundMenuOil.label.setTextColor(ContextCompat.getColorStateList(context, R.color.white))
            binding.aroundMenuOil.root.setBackgroundResource(R.drawable.selector_around_menu_oil_bg_n)
            binding.aroundMenuElectric.icon.setImageResource(R.drawable.ic_near_electric_white)
            binding.aroundMenuElectric.label.setTextColor(ContextCompat.getColorStateList(context, R.color.white))
            binding.aroundMenuElectric.root.setBackgroundResource(R.drawable.selector_around_menu_oil_bg_n)
            binding.aroundMenuFood.icon.setImageResource(R.drawable.ic_near_food_white)
            binding.aroundMenuFood.label.setTextColor(ContextCompat.getColorStateList(context, R.color.white))
            binding.aroundMenuFood.root.setBackgroundResource(R.drawable.selector_around_menu_food_bg_n)
            binding.aroundMenuConvenience.icon.setImageResource(R.drawable.ic_near_24_white)
            binding.aroundMenuConvenience.label.setTextColor(ContextCompat.getColorStateList(context, R.color.white))
            binding.aroundMenuConvenience.root.setBackgroundResource(R.drawable.selector_around_menu_convenience_bg_n)
            binding.aroundMenuParking.icon.setImageResource(R.drawable.ic_near_parking_white)
            binding.aroundMenuParking.label.setTextColor(ContextCompat.getColorStateList(context, R.color.white))
            binding.aroundMenuParking.root.setBackgroundResource(R.drawable.selector_around_menu_parking_bg_n)
        } else {
            binding.aroundMenuHLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_250))
            binding.aroundMenuVLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_250))
            binding.aroundMenuList.setBackgroundResource(R.drawable.bg_near_menu)

            binding.aroundMenuBtn.setBackgroundResource(R.drawable.drawable_button_with_shadow)
            // This is the same rule using the second icon of the pair; for example, with electric
            // fuel and no selected item this shows ic_near_electric.
            binding.aroundMenuBtn.setImageResource(aroundMenuItem?.let {
                if (it.selected) {
                    it.icon
                } else {
                    iconResPair.second
                }
            } ?: iconResPair.second)
            binding.aroundMenuOil.icon.setImageResource(R.drawable.selector_around_menu_oil_ic)
            binding.aroundMenuOil.label.setTextColor(ContextCompat.getColorStateList(context, R.drawable.selector_text_gray900_white))
            binding.aroundMenuOil.root.setBackgroundResource(R.drawable.selector_around_menu_oil_bg)
            binding.aroundMenuElectric.icon.setImageResource(R.drawable.selector_around_menu_electric_ic)
            binding.aroundMenuElectric.label.setTextColor(ContextCompat.getColorStateList(context, R.drawable.selector_text_gray900_white))
            binding.aroundMenuElectric.root.setBackgroundResource(R.drawable.selector_around_menu_oil_bg)
            binding.aroundMenuFood.icon.setImageResource(R.drawable.selector_around_menu_food_ic)
            binding.aroundMenuFood.label.setTextColor(ContextCompat.getColorStateList(context, R.drawable.selector_text_gray900_white))
            binding.aroundMenuFood.root.setBackgroundResource(R.drawable.selector_around_menu_food_bg)
            binding.aroundMenuConvenience.icon.setImageResource(R.drawable.selector_around_menu_convenience_ic)
            binding.aroundMenuConvenience.label.setTextColor(ContextCompat.getColorStateList(context, R.drawable.selector_text_gray900_white))
            binding.aroundMenuConvenience.root.setBackgroundResource(R.drawable.selector_around_menu_convenience_bg)
            binding.aroundMenuParking.icon.setImageResource(R.drawable.selector_around_menu_parking_ic)
            binding.aroundMenuParking.label.setTextColor(ContextCompat.getColorStateList(context, R.drawable.selector_text_gray900_white))
            binding.aroundMenuParking.root.setBackgroundResource(R.drawable.selector_around_menu_parking_bg)
        }
        // Swapping backgrounds does not carry over the highlight, so isSelected is re-applied for
        // the chosen item, or skipped when none was ever chosen.
        aroundMenuItem?.let {
            setItemSelected(it.type, it.selected)
        }
    }

    /**
     * Does nothing when the state already matches, so repeated calls neither restart the timer nor
     * resend focus events.
     */
    fun setShowMenu(value: Boolean) {
        if (showMenu != value) {
            showMenu = value
            binding.aroundMenuList.visibility = if (value) { VISIBLE } else { GONE }
            // While open, the main button shows the menu icon; on close, it goes back to the
            // chosen or default icon.
            updateMainButtonIcon(showMenu)

            if (showMenu) {
                // Focus goes to whichever fuel item updateFuelItems made visible: electric for
                // electric fuel, and oil otherwise (which also covers LPG). The chain then runs
                // main button → fuel item → food → convenience → parking → main button.
                if (NaviState.fuelType.value!!.value == KNCarFuel.KNCarFuel_Electric.value) {
                    binding.aroundMenuElectric.button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    binding.aroundMenuElectric.button.accessibilityTraversalAfter = binding.aroundMenuBtnLayout.id
                    binding.aroundMenuElectric.button.accessibilityTraversalBefore = binding.aroundMenuFood.button.id
                    binding.aroundMenuFood.button.accessibilityTraversalAfter = binding.aroundMenuElectric.button.id
                    binding.aroundMenuBtnLayout.accessibilityTraversalBefore = binding.aroundMenuElectric.button.id
                } else {
                    binding.aroundMenuOil.button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    binding.aroundMenuOil.button.accessibilityTraversalAfter = binding.aroundMenuBtnLayout.id
                    binding.aroundMenuOil.button.accessibilityTraversalBefore = binding.aroundMenuFood.button.id
                    binding.aroundMenuFood.button.accessibilityTraversalAfter = binding.aroundMenuOil.button.id
                    binding.aroundMenuBtnLayout.accessibilityTraversalBefore = binding.aroundMenuOil.button.id
                }
                // The rest of the loop is the same for both fuel items.
                binding.aroundMenuFood.button.accessibilityTraversalBefore = binding.aroundMenuConvenience.button.id
                binding.aroundMenuConvenience.button.accessibilityTraversalAfter = binding.aroundMenuFood.button.id
                binding.aroundMenuConvenience.button.accessibilityTraversalBefore = binding.aroundMenuParking.button.id
                binding.aroundMenuParking.button.accessibilityTraversalAfter = binding.aroundMenuConvenience.button.id
                binding.aroundMenuParking.button.accessibilityTraversalBefore = binding.aroundMenuBtnLayout.id
                binding.aroundMenuBtnLayout.accessibilityTraversalAfter = binding.aroundMenuParking.button.id
                // The main button joins the focus order only while the list is open.
                binding.aroundMenuBtnLayout.focusable = View.FOCUSABLE
                // Collapses the list through hideAction after the delay if nothing closes it
                // first.
                startHideTimer()
            } else {
                // -1 clears every link, for both fuel items whichever one was linked, so no stale
                // order remains while the list is hidden.
                binding.aroundMenuElectric.button.accessibilityTraversalAfter = -1
                binding.aroundMenuElectric.button.accessibilityTraversalBefore = -1
                binding.aroundMenuOil.button.accessibilityTraversalAfter = -1
                binding.aroundMenuOil.button.accessibilityTraversalBefore = -1
                binding.aroundMenuFood.button.accessibilityTraversalAfter = -1
                binding.aroundMenuFood.button.accessibilityTraversalBefore = -1
                binding.aroundMenuConvenience.button.accessibilityTraversalAfter = -1
                binding.aroundMenuConvenience.button.accessibilityTraversalBefore = -1
                binding.aroundMenuParking.button.accessibilityTraversalAfter = -1
                binding.aroundMenuParking.button.accessibilityTraversalBefore = -1
                binding.aroundMenuBtnLayout.accessibilityTraversalAfter = -1
                binding.aroundMenuBtnLayout.accessibilityTraversalBefore = -1
                binding.aroundMenuBtnLayout.focusable = View.NOT_FOCUSABLE
                stopHideTimer()
            }
        }
    }

    override fun setViewState() {
        checkVisibility()
    }

    override fun startHideTimer() {
        super<KNHideTimerView>.startHideTimer()
    }

    override fun stopHideTimer() {
        super<KNHideTimerView>.stopHideTimer()
    }

    override fun setComponentValue() {

    }

    /**
     * The delegate is notified after the toggle, so showMenu already holds the new state when the
     * callback runs.
     */
    private fun onMenuButtonClick(view: View) {
        setShowMenu(!showMenu)

        delegate?.aroundMenuViewClickMenuBtn()
    }

    /**
     * LPG fuel maps to GAS_STATION and every other fuel to OIL_STATION. Tapping the same selected
     * type again deselects it. For example, with OIL_STATION selected, a second tap gives
     * AroundMenuData(OIL_STATION, ic_near_oil, false); any other case selects it with the white
     * icon.
     */
    private fun onOilButtonClick(view: View) {
        val menuType: KNAroundMenuType
        if (NaviState.fuelType.value == KNCarFuel.KNCarFuel_LPG) {
            menuType = KNAroundMenuType.GAS_STATION
        } else {
            menuType = KNAroundMenuType.OIL_STATION
        }
        setAroundMenuItem(
            if (aroundMenuItem != null && aroundMenuItem!!.selected && aroundMenuItem!!.type == menuType) {
                AroundMenuData(menuType, R.drawable.ic_near_oil, false)
            } else {
                AroundMenuData(menuType, R.drawable.ic_near_oil_white, true)
            }
        )

        // Item taps come from the open list, so this toggle normally closes it, and closing puts
        // the selected item's icon on the main button.
        setShowMenu(!showMenu)
    }

    /**
     * Electric follows the same select-or-deselect toggle, keyed on ELECTRIC.
     */
    private fun onElectricButtonClick(view: View) {
        setAroundMenuItem(
            if (aroundMenuItem != null && aroundMenuItem!!.selected && aroundMenuItem!!.type == KNAroundMenuType.ELECTRIC) {
                AroundMenuData(KNAroundMenuType.ELECTRIC, R.drawable.ic_near_electric, false)
            } else {
                AroundMenuData(KNAroundMenuType.ELECTRIC, R.drawable.ic_near_electric_white, true)
            }
        )

        setShowMenu(!showMenu)
    }

    /**
     * Food follows the same toggle, keyed on RESTAURANT.
     */
    private fun onFoodButtonClick(view: View) {
        setAroundMenuItem(
            if (aroundMenuItem != null && aroundMenuItem!!.selected && aroundMenuItem!!.type == KNAroundMenuType.RESTAURANT) {
                AroundMenuData(KNAroundMenuType.RESTAURANT, R.drawable.ic_near_food, false)
            } else {
                AroundMenuData(KNAroundMenuType.RESTAURANT, R.drawable.ic_near_food_white, true)
            }
        )

        setShowMenu(!showMenu)
    }

    /**
     * Parking follows the same toggle, keyed on PARKING_LOT.
     */
    private fun onParkingButtonClick(view: View) {
        setAroundMenuItem(
            if (aroundMenuItem != null && aroundMenuItem!!.selected && aroundMenuItem!!.type == KNAroundMenuType.PARKING_LOT) {
                AroundMenuData(KNAroundMenuType.PARKING_LOT, R.drawable.ic_near_parking, false)
            } else {
                AroundMenuData(KNAroundMenuType.PARKING_LOT, R.drawable.ic_near_parking_white, true)
            }
        )

        setShowMenu(!showMenu)
    }

    /**
     * Convenience follows the same toggle, keyed on CONVENIENT_STORE.
     */
    private fun onConvenienceButtonClick(view: View) {
        setAroundMenuItem(
            if (aroundMenuItem != null && aroundMenuItem!!.selected && aroundMenuItem!!.type == KNAroundMenuType.CONVENIENT_STORE) {
                AroundMenuData(KNAroundMenuType.CONVENIENT_STORE, R.drawable.ic_near_24, false)
            } else {
                AroundMenuData(KNAroundMenuType.CONVENIENT_STORE, R.drawable.ic_near_24_white, true)
            }
        )

        setShowMenu(!showMenu)
    }

    /**
     * The item is stored only when it differs from the current one. A non-null value updates the
     * main icon and item highlights and is then passed to the delegate; a null value would be
     * stored without any view update or callback.
     */
    private fun setAroundMenuItem(value: AroundMenuData?) {

        if (aroundMenuItem != value) {
            aroundMenuItem = value

            value?.let {
                // The icon set here may be replaced right after by the updateMainButtonIcon call
                // inside setShowMenu.
                binding.aroundMenuBtn.setImageResource(it.icon)
                setItemSelected(it.type, it.selected)
                delegate?.aroundMenuViewSelectItem(it)
            }
        }
    }

    /**
     * Open: menu icon, not selected. Closed with an item: isSelected mirrors the item, and the
     * icon is the item's if selected, otherwise the default. No item: default icon. For example,
     * running with electric fuel and no item gives ic_near_electric_white.
     */
    fun updateMainButtonIcon(value: Boolean) {
        if (value) {
            binding.aroundMenuBtn.setImageResource(if (NaviState.running) R.drawable.ic_drive_menu_7_n else R.drawable.ic_drive_menu_7)
            binding.aroundMenuBtn.isSelected = false
        } else if (aroundMenuItem != null) {
            binding.aroundMenuBtn.isSelected = aroundMenuItem!!.selected
            if (aroundMenuItem!!.selected) {
                binding.aroundMenuBtn.setImageResource(aroundMenuItem!!.icon)
            } else {
                binding.aroundMenuBtn.setImageResource(if (NaviState.running) iconResPair.first else iconResPair.second)
            }
        } else {
            binding.aroundMenuBtn.setImageResource(if (NaviState.running) iconResPair.first else iconResPair.second)
        }
    }

    /**
     * Keeps the chosen type and icon but clears selected, which also notifies the delegate of the
     * deselection. Both branches end in updateMainButtonIcon(false), so the main button always
     * returns to the fuel default icon.
     */
    fun refreshAroundMenuItem() {
        val value = aroundMenuItem?.let {
            AroundMenuData(it.type, it.icon, false)
        }
        value?.let {
            setAroundMenuItem(it)
        }
        if (showMenu) {
            setShowMenu(value = false)
        } else {
            updateMainButtonIcon(value = false)
        }
    }

    /**
     * Only electric fuel gets the electric pair; every other value, LPG included, gets the oil
     * pair.
     */
    private fun iconResPairForFuel(fuel: Int): Pair<Int,Int> {
        val resPair = if (fuel == KNCarFuel.KNCarFuel_Electric.value) {
            Pair(R.drawable.ic_near_electric_white, R.drawable.ic_near_electric)
        } else {
            Pair(R.drawable.ic_near_oil_white, R.drawable.ic_near_oil)
        }
        return resPair
    }

    /**
     * Re-reads NaviState.fuelType rather than the passed value. It refreshes the visible fuel
     * item, the default icons and the main button for the current open state; aroundMenuItem is
     * left as it was.
     */
    private val fuelObserver = object: ValueObserver<KNCarFuel> {
        override fun onChanged(value: KNCarFuel) {
            updateFuelItems()
            iconResPair = iconResPairForFuel(NaviState.fuelType.value!!.value)
            updateMainButtonIcon(showMenu)
        }
    }

    fun updateFuelItems() {

        // Exactly one of the oil and electric items is visible afterwards. LPG reuses the oil item
        // with the LPG label, and a null fuel type falls through to the oil label.
        when (NaviState.fuelType.value) {
            KNCarFuel.KNCarFuel_LPG -> {
                binding.aroundMenuOil.root.visibility = VISIBLE
                binding.aroundMenuOil.label.text = context.getString(R.string.around_menu_lpg)
                binding.aroundMenuElectric.root.visibility = GONE
            }
            KNCarFuel.KNCarFuel_Electric -> {
                binding.aroundMenuOil.root.visibility = GONE
                binding.aroundMenuElectric.root.visibility = VISIBLE
            }
            else -> {
                binding.aroundMenuOil.root.visibility = VISIBLE
                binding.aroundMenuOil.label.text = context.getString(R.string.around_menu_oil)
                binding.aroundMenuElectric.root.visibility = GONE
            }
        }
    }

    /**
     * At most one item root ends up selected, and the oil root stands for both GAS_STATION and
     * OIL_STATION. Passing selected = false clears all five.
     */
    fun setItemSelected(type: KNAroundMenuType, selected: Boolean) {
        binding.aroundMenuOil.root.isSelected = ((type == KNAroundMenuType.GAS_STATION) || (type == KNAroundMenuType.OIL_STATION)) && selected
        binding.aroundMenuElectric.root.isSelected = (type == KNAroundMenuType.ELECTRIC) && selected
        binding.aroundMenuFood.root.isSelected = (type == KNAroundMenuType.RESTAURANT) && selected
        binding.aroundMenuConvenience.root.isSelected = (type == KNAroundMenuType.CONVENIENT_STORE) && selected
        binding.aroundMenuParking.root.isSelected = (type == KNAroundMenuType.PARKING_LOT) && selected
    }
}
