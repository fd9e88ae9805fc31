/*
 * When the bottom menu's show animation starts, this listener starts a separate show animation on
 * the menu's background view. When the show animation ends, focus moves to the dark-mode switch
 * row. The visible children of the middle custom container are then linked into an explicit
 * accessibility traversal chain. The chain runs from the dark-mode switch, through each child in
 * container order, to the guide-end row.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.view.children
import com.brisavik.knsdk.R
import com.brisavik.knsdk.ui.component.KNComponentBottomMenuView

class BottomMenuAnimationListener(private val menuView: KNComponentBottomMenuView) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        menuView.binding.bottomMenuBg.startAnimation(AnimationUtils.loadAnimation(menuView.context, R.anim.kn_bottom_menu_bg_show))
    }

    override fun onAnimationEnd(animation: Animation?) {
        menuView.binding.darkmodeSwitchLayout.requestFocus()
        menuView.binding.darkmodeSwitchLayout.sendAccessibilityEvent(8)

        val midCustom = menuView.binding.midCustom
        // Only children that are VISIBLE when the animation ends are linked, in the container's
        // child order.
        val views = midCustom.children.filter { it.visibility == View.VISIBLE }.toMutableList()
        var lastView: View? = null

        views.forEachIndexed { i, v ->
            if (v.visibility != View.GONE) {
                // First item: it follows the dark-mode switch and precedes the second item. With a
                // single visible item, this block and the last-item block both run, so that item
                // sits between the dark-mode switch and the guide-end row.
                if (lastView == null) {
                    menuView.binding.darkmodeSwitchLayout.accessibilityTraversalBefore = v.id
                    if (i < views.size-1) v.accessibilityTraversalBefore = views[i+1].id
                    v.accessibilityTraversalAfter = menuView.binding.darkmodeSwitchLayout.id
                }

                if (i == views.size-1) {
                    v.accessibilityTraversalBefore = menuView.binding.guideEndLayout.id
                    v.accessibilityTraversalAfter = (lastView ?: menuView.binding.darkmodeSwitchLayout).id
                    menuView.binding.guideEndLayout.accessibilityTraversalAfter = v.id
                }

                // For middle items, lastView is already non-null because index 0 always runs first
                // and assigns it.
                if (i > 0 && i < views.size-1) {
                    v.accessibilityTraversalBefore = views[i+1].id
                    v.accessibilityTraversalAfter = lastView!!.id
                }

                lastView = v
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
