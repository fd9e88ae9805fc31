/*
 * A vertical menu item with an icon over a label. The owner sets normalIconRes and nightIconRes,
 * then calls updateIcon. setClickActivated stores the flag and re-runs applyMenuStyle, so
 * isSelected always matches both the style and the flag.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.data.KNCustomMenuStyle
import com.brisavik.knsdk.ui.view.KNTextView

/**
 * One item of the bottom menu: its icon over its name. menuType is the item's menu id. A toggle
 * item (MENU_BUTTON_TOGGLE) shows clickActivated as its selected state; the icon follows the
 * night mode of the navigation session.
 */
class CustomMenuItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val icon = AppCompatImageView(context)
    val text = KNTextView(context)
    var normalIconRes: Int? = null
    var nightIconRes: Int? = null
    /**
     * Stays -1 until the owner assigns one.
     */
    var menuType: Int = -1
    var menuStyle: KNCustomMenuStyle = KNCustomMenuStyle.MENU_BUTTON_TOUCH
        private set
    /**
     * Written only by setClickActivated, which also refreshes isSelected; clickActivated exposes
     * it read-only.
     */
    private var activated = false
    val clickActivated: Boolean get() = activated
    var disabled: Boolean = false

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(icon)
        addView(text)
    }

    /**
     * Picks nightIconRes while NaviState.running is true, else normalIconRes; a null or 0 resource
     * leaves the current image in place.
     */
    fun updateIcon() {
        (if (NaviState.running) nightIconRes else normalIconRes)?.takeIf { it != 0 }?.let { icon.setImageResource(it) }
    }

    fun setClickActivated(activated: Boolean) {
        this.activated = activated
        applyMenuStyle(null)
    }

    /** A null style keeps the current one and only refreshes the selected look. */
    fun applyMenuStyle(style: KNCustomMenuStyle?) {
        style?.let { menuStyle = it }
        // A touch item is never selected, whatever the flag; a toggle item is selected only while
        // activated.
        isSelected = menuStyle == KNCustomMenuStyle.MENU_BUTTON_TOGGLE && clickActivated
    }
}
