/*
 * Shows a floor picker for a parking lot: a RecyclerView lists the floors of the first lot passed
 * to setFloors, and a location button sits above it. setFloors, setSelectFloor and setCurFloor
 * change the shared state (floors, selectFloor, curFloor, parkingLotId) and ask the adapter to
 * rebind, and the adapter shows the selected floor in bold and marks the current floor. Taps on a
 * floor row or on the button are passed on through delegate. checkVisibility runs on the main
 * thread and shows the view only in DriveTouch, SafetyNormal or SafetyTouch, with floors loaded
 * and navigation not paused; in every other case it clears all of that state.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.ParkinglotFloorBinding
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLotFloor
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

class KNComponentParkingLotFloorView : KNComponentView {
    var delegate: KNComponentParkingLotFloorViewDelegate? = null

    private val binding: ParkinglotFloorBinding = ParkinglotFloorBinding.inflate(LayoutInflater.from(context), this)

    /**
     * A value of -1 means no parking lot is loaded; checkVisibility sets it back to -1 whenever it
     * hides the view.
     */
    private var parkingLotId: Int = -1
    private val floors: ArrayList<KNMapParkingLotFloor> = ArrayList()

    /**
     * The floor name shown in bold, changed by taps; it is compared to floor names with equals, so
     * null matches no row.
     */
    private var selectFloor: String? = null

    /**
     * The floor name whose row shows the location marker.
     */
    private var curFloor: String? = null

    internal fun getSelectFloor(): String? = selectFloor

    fun setSelectFloor(floor: String) {
        selectFloor = floor
        binding.parkinglotFloorList.adapter?.notifyDataSetChanged()
    }

    fun setCurFloor(floor: String) {
        curFloor = floor
        binding.parkinglotFloorList.adapter?.notifyDataSetChanged()
    }

    private val statusbarHeight: Int
        get() {
            // Looks up the platform status_bar_height dimension by name; an id of 0 means it was
            // not found, and the height then falls back to 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }

    /**
     * True when no current floor is known (null or empty), otherwise only when the current floor
     * equals the selected one.
     */
    internal fun getIsShowFloor(): Boolean =
        if (curFloor == null || TextUtils.isEmpty(curFloor)) true else curFloor == selectFloor

    fun setFloors(parkingLots: ArrayList<KNMapParkingLot>, isVisible: Boolean, selectFloor: String?) {
        // Only the first parking lot is used, and its floors are reloaded only when its list
        // differs from the held one by list equality, so a repeat call with the same floors keeps
        // the user's selection.
        if (parkingLots.isNotEmpty() && floors != parkingLots[0].floors) {
            floors.clear()
            if (!parkingLots[0].floors.isEmpty()) {
                binding.parkinglotLocationBtn.visibility = if (isVisible) View.VISIBLE else View.GONE
                // A null or empty selectFloor falls back to the first floor's name.
                this.selectFloor = if (TextUtils.isEmpty(selectFloor)) parkingLots[0].floors[0].floorName else selectFloor
                this.parkingLotId = parkingLots[0].parkingLotId
                floors.addAll(parkingLots[0].floors)
            } else {
                binding.parkinglotLocationBtn.visibility = View.GONE
            }
        } else if (parkingLots.isEmpty()) {
            floors.clear()
        }
        binding.parkinglotFloorList.adapter?.notifyDataSetChanged()
        layoutSubViews()
    }

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    override fun checkVisibility() {
        // Posted to the main looper, so the visibility change and the adapter refresh run on the
        // UI thread later, not within this call.
        Handler(Looper.getMainLooper()).post {
            visibility = when (NaviState.viewState) {
                KNNaviViewState.DriveTouch, KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch -> {
                    // With no floors, or with navigation paused, the view is hidden and reset, so
                    // the next setFloors starts from scratch.
                    if (floors.isNotEmpty() && !NaviState.isPaused) {
                        View.VISIBLE
                    } else {
                        floors.clear()
                        selectFloor = null
                        curFloor = null
                        parkingLotId = -1
                        binding.parkinglotFloorList.adapter?.notifyDataSetChanged()
                        View.GONE
                    }
                }
                else -> {
                    floors.clear()
                    selectFloor = null
                    curFloor = null
                    parkingLotId = -1
                    binding.parkinglotFloorList.adapter?.notifyDataSetChanged()
                    View.GONE
                }
            }
        }
    }

    inner class ParkingLotFloorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return floors.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_parkinglot_list_item, parent, false)
            return FloorViewHolder(v)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Locks floors while reading it; a position past the end of the list is skipped and
            // that holder keeps its old content.
            synchronized(floors, {
                if (floors.isNotEmpty() && floors.size > position) {
                    (holder as FloorViewHolder).floorItem.text = floors[position].floorName
                    // The selected floor gets dark bold text, and every other floor gets light
                    // gray regular text.
                    if (selectFloor.equals(floors[position].floorName)) {
                        (holder as FloorViewHolder).floorItem.setTextColor(0xff494949.toInt())
                        (holder as FloorViewHolder).floorItem.typeface = context.resources.getFont(R.font.roboto_bold)
                    } else {
                        (holder as FloorViewHolder).floorItem.setTextColor(0xff999999.toInt())
                        (holder as FloorViewHolder).floorItem.typeface = context.resources.getFont(R.font.roboto_regular)
                    }

                    if (curFloor.equals(floors[position].floorName)) {
                        (holder as FloorViewHolder).floorLocation.visibility = View.VISIBLE
                    } else {
                        (holder as FloorViewHolder).floorLocation.visibility = View.GONE
                    }

                    (holder as FloorViewHolder).touchLayer.setOnClickListener {
                        // Uses the position given to this bind call.
                        onFloorClick(position, this)
                    }
                    (holder as FloorViewHolder).line.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
                }
            })
        }

        private fun onFloorClick(position: Int, adapter: ParkingLotFloorAdapter) {
            // Checks the bounds again because floors may have changed since the row was bound; the
            // selection is set here before the delegate is told, together with the current
            // parkingLotId.
            if (floors.isNotEmpty() && floors.size > position) {
                selectFloor = floors[position].floorName
                delegate?.moveToParkingLotFloor(parkingLotId, floors[position].floorName)
                adapter.notifyDataSetChanged()
            }
        }

        inner class FloorViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * requireViewById throws if the item layout lacks any of these ids.
             */
            val touchLayer: RelativeLayout = v.requireViewById(R.id.touch_layer)
            val floorItem: TextView = v.requireViewById(R.id.floor_item)
            val floorLocation: TextView = v.requireViewById(R.id.floor_location)
            val line: View = v.requireViewById(R.id.line)
        }
    }

    private fun onLocationButtonClick(v: View?) {
        // The clicked view is not used; the delegate is asked to move to the floor of the current
        // location.
        delegate?.moveToCurLocationFloor()
    }

    override fun initialize() {
        binding.parkinglotLocationBtn.setOnClickListener { v: View -> onLocationButtonClick(v) }
        binding.parkinglotFloorList.setHasFixedSize(true)
        // Until this runs there is no adapter, so the null-safe notify calls in the setters do
        // nothing.
        binding.parkinglotFloorList.adapter = ParkingLotFloorAdapter()
        checkVisibility()
    }

    override fun setStatusBarHeight() {

    }

    override fun layoutSubViews() {
        if (floors.isNotEmpty()) {
            // The top margin is the status bar height plus size_56 in DriveTouch while tracking,
            // size_12 in other states while tracking, and size_10 when not tracking.
            val topMargin: Int = statusbarHeight + if (NaviState.tracking) {
                if (NaviState.viewState == KNNaviViewState.DriveTouch) resources.getDimensionPixelSize(R.dimen.size_56)
                else resources.getDimensionPixelSize(R.dimen.size_12)
            } else {
                resources.getDimensionPixelSize(R.dimen.size_10)
            }
            (binding.parkinglotLocationBtn.layoutParams as ConstraintLayout.LayoutParams).topMargin = topMargin
            // Each row takes size_48, so 5 floors give 5 × size_48; the height is capped at
            // size_192 while tracking or size_144 otherwise, and longer lists scroll inside that
            // height.
            var layoutHeight: Int = resources.getDimensionPixelSize(R.dimen.size_48) * floors.size
            val maxHeight = if (NaviState.tracking) resources.getDimensionPixelSize(R.dimen.size_192) else resources.getDimensionPixelSize(R.dimen.size_144)
            if (layoutHeight > maxHeight) layoutHeight = maxHeight
            // When the button is shown, the list sits a small gap below it; when the button is
            // gone, the list takes the button's top margin.
            val topMarginForList = if (binding.parkinglotLocationBtn.visibility != View.GONE) {
                if (NaviState.tracking) resources.getDimensionPixelSize(R.dimen.size_12) else resources.getDimensionPixelSize(R.dimen.size_8)
            } else {
                topMargin
            }
            with (binding.parkinglotFloorListLayout.layoutParams as ConstraintLayout.LayoutParams) {
                this.topMargin = topMarginForList
                this.height = layoutHeight
            }
        }
        // Runs even when floors is empty, and in that case it hides the view.
        checkVisibility()
    }

    /**
     * A change of view state only affects visibility here.
     */
    override fun setViewState() {
        checkVisibility()
    }

    override fun setComponentValue() {

    }

    override fun setDarkMode() {

    }
}
