/*
 * Keeps one inflated view per layout resource. It inflates the view without a parent on the first
 * request and returns that same instance after that.
 */
package com.brisavik.knsdk.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View

object ViewCache {
    val views = HashMap<Int, View>()

    fun inflateView(context: Context, layoutRes: Int): View {
        var view = views[layoutRes]
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(layoutRes, null, false)
            views[layoutRes] = view
        }
        return view
    }
}
