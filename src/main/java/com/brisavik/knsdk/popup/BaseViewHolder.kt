/*
 * A RecyclerView holder that is its own LifecycleOwner, with a state driven by BaseAdapter's
 * attach and detach hooks. Each click passes through a DebouncedClickListener, with an interval of
 * 500 ms by default.
 */
package com.brisavik.knsdk.popup

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.brisavik.knsdk.ui.events.DebouncedClickListener

abstract class BaseViewHolder<T : Any> (
    itemView: View,
    private val onItemClick: ((position: Int) -> Unit)?,
    minIntervalMillis: Long = 500L
) : RecyclerView.ViewHolder(itemView), LifecycleOwner {

    internal val lifecycleRegistry = LifecycleRegistry(this)

    init {
        // layoutPosition is read when the click happens, so it reflects the row's current place; a
        // null onItemClick makes the click do nothing.
        itemView.setOnClickListener(DebouncedClickListener({ onItemClick?.invoke(layoutPosition) }, minIntervalMillis))
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Called by BaseAdapter.onBindViewHolder with the unwrapped item.
     */
    abstract fun bind(item: T)

}
