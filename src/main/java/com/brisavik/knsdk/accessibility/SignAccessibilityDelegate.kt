/*
 * Builds a spoken description for the safety sign shown in a KNComponentSignView and removes its
 * click action so the sign is not offered as tappable. On each populated event, it starts from the
 * safety name and appends the visible parts of the sign in order: main speed, limit value with a
 * unit, auxiliary distance, and section time for speed-violation sections. No description is set
 * while the view has no safety.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.ui.component.KNComponentSignView

class SignAccessibilityDelegate(private val signView: KNComponentSignView): AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(view: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(view, info)
        info?.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
        view?.isClickable = false
    }

    override fun onPopulateAccessibilityEvent(view: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(view, event)
        if (signView.safety == null) return

        var description = signView.getSafetyName(signView.safety!!.code)
        if (signView.binding.signMainSpeed.visibility == View.VISIBLE) {
            description += String.format("%s kilometer", signView.binding.signMainSpeed.text.toString())
        }
        if (signView.binding.signMainLimitLayout.visibility == View.VISIBLE) {
            // The height-limit code gets "meter" and the weight-limit code gets "ton".
            val limit = when (signView.safety!!.code) {
                KNSafetyCode.KNSafetyCode_HeightLimitPos -> "meter"
                KNSafetyCode.KNSafetyCode_WeightLimitPos -> "ton"
                else -> "" to ""
            }
            description += String.format(" %s %s", signView.binding.signMainLimit.text, limit)
        }
        // Each part checks the visibility of its own view, so hidden parts add nothing, and the
        // order of these appends fixes the spoken order.
        if (signView.binding.signAuxiliary.background.visibility == View.VISIBLE) {
            description += String.format(
                ", %s %s",
                signView.binding.signAuxiliary.distance.text.toString(),
                signView.binding.signAuxiliary.distanceUnit.text.toString()
            )
        }
        if (signView.safety!!.code == KNSafetyCode.KNSafetyCode_SpeedViolationSection
            || signView.safety!!.code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionHalf) {
            description += signView.binding.signAuxiliary.sectionTime.text
        }
        view?.contentDescription = description
    }

}
