/*
 * A list view of a route's guide points, each row showing its number and distance from the start.
 * Setting route rebuilds the adapter's rows, and the view is visible only in the DriveSection view
 * state. Touches on rows go through the adapter to onItemClick.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.SectionInfoData
import com.brisavik.knsdk.binding.SectionInfoBinding
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.ui.utils.getKNDistStr
import com.brisavik.knsdk.ui.view.KNNaviViewState
import com.brisavik.knsdk.ui.view.KNTextView

/**
 * UI/Component - 구간 정보: the guide points of a route as a list, shown in DriveSection. A touched
 * row goes to the adapter's onItemClick.
 */
class KNComponentSectionInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KNComponentView(context, attrs, defStyleAttr) {

    private val binding: SectionInfoBinding = SectionInfoBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Public so the owner can set onItemClick; the list is attached to it in initialize.
     */
    val adapter = SectionInfoAdapter()

    /** The route whose guide points are listed, each at the summed length of the links before it. */
    var route: KNRoute? = null
        set(value) {
            // Walks links and guides together in a single pass, adding the length of each link
            // before a guide's link. With lengths 100, 200 and 300 and guides on links 0 and 2,
            // the rows show 0 and 300.
            field = value
            var dist = 0L
            var linkIndex = 0
            val links = value?.links.orEmpty()
            adapter.items.clear()
            value?.guides.orEmpty().forEach { guide ->
                while (linkIndex < links.size && links[linkIndex] !== guide.link) dist += links[linkIndex++].linkLength
                adapter.items.add(IndexedValue(adapter.items.size, SectionInfoData(guide.code, dist)))
            }
            // Rows are rebuilt in full, so the whole list is redrawn, even when route is set to
            // null, which empties it.
            adapter.notifyDataSetChanged()
        }

    override fun initialize() {
        requireViewById<RecyclerView>(R.id.sectioninfo_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@KNComponentSectionInfoView.adapter
        }
        checkVisibility()
    }

    override fun setViewState() = checkVisibility()

    override fun checkVisibility() {
        visibility = if (NaviState.viewState == KNNaviViewState.DriveSection) VISIBLE else GONE
    }

    class SectionInfoAdapter : RecyclerView.Adapter<SectionInfoAdapter.Holder>() {
        /**
         * Rows are stored as Any; only SectionInfoData values are drawn, and any other value shows
         * blank.
         */
        val items = ArrayList<IndexedValue<Any>>()
        var onItemClick: ((SectionInfoData) -> Unit)? = null

        class Holder(val text: KNTextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(KNTextView(parent.context))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val data = items[position].value as? SectionInfoData
            // Rows are numbered from 1: position 0 shows "1." followed by the formatted distance.
            holder.text.text = data?.let { "${position + 1}. ${getKNDistStr(it.distFromStart.toInt())}" } ?: ""
            // Reads the holder's position when touched, not when bound, so a row that has moved
            // still reports where it is now.
            holder.text.setOnClickListener { SectionInfoClickLambda(this)(holder.bindingAdapterPosition) }
        }
    }
}
