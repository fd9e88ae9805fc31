/*
 * Base ConstraintLayout for the navigation components. It offers empty hooks that subclasses
 * override, and a curLocation property whose setter calls setComponentValue.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

open class KNComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        performAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null)
    }

    /**
     * The setter calls setComponentValue on every assignment, including null or the same location.
     * Each location update therefore refreshes subclasses, such as the traffic light's visibility.
     */
    internal var curLocation: KNLocation? = null
        set(value) {
            field = value
            setComponentValue()
        }


    internal open fun initialize() {}

    internal open fun setViewState() {}

    internal open fun setComponentValue() {}

    internal open fun setStatusBarHeight() {}

    internal open fun layoutSubViews() {}

    internal open fun setDarkMode() {}

    internal open fun checkVisibility() {}
}
