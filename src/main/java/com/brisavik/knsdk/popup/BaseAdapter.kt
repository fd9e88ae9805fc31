/*
 * A RecyclerView adapter whose rows come from setItems, each value wrapped in an AdapterItem.
 * Every holder it gets must be a BaseViewHolder, since binding and attach and detach all cast to
 * it. Attaching moves a holder's lifecycle to STARTED, and detaching moves it back to CREATED.
 */
package com.brisavik.knsdk.popup

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    internal val items = ArrayList<AdapterItem<*>>()

    /**
     * Replaces the whole list and redraws every row; an empty list clears the view.
     */
    fun setItems(items: List<Any>) {
        this.items.clear()
        this.items.addAll(items.map { AdapterItem(it) })
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Passes the unwrapped value to bind; the holder's type must accept it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseViewHolder<Any>).bind(items[position].value)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Steps through CREATED on the way up to STARTED.
        super.onViewAttachedToWindow(holder)
        (holder as BaseViewHolder<*>).lifecycleRegistry.currentState = Lifecycle.State.CREATED
        holder.lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as BaseViewHolder<*>).lifecycleRegistry.currentState = Lifecycle.State.CREATED
        super.onViewDetachedFromWindow(holder)
    }
}
