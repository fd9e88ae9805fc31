/*
 * Confirm click handler that compares the sheet's current avoid options and priority with their
 * initial values. It reports the current pair through onOptionSelected only when at least one of
 * them differs, and then dismisses the sheet in every case.
 */
package com.brisavik.knsdk.dialog

import android.view.View

internal class RouteOptionConfirmListener(
    private val sheet: RouteOptionSelectDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        val baselineAvoid = sheet.initialOptions
        val selectedAvoid = sheet.avoidOptions
        val baselinePriority = sheet.initialPriority
        val selectedPriority = sheet.selectedPriority

        if (baselineAvoid != selectedAvoid
            || baselinePriority != selectedPriority
        ) {
            sheet.onOptionSelected?.invoke(sheet, selectedAvoid, selectedPriority)
        }

        sheet.dismissAllowingStateLoss()
    }
}
