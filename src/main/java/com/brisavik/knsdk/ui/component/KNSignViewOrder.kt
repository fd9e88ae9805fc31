/*
 * The values 1 and 2 are separate bits, so both sign views fit in one mask.
 */
package com.brisavik.knsdk.ui.component

/** Which of the navigation view's two sign views a KNComponentSignView is; value is its bit in NaviState.stepCount. */
enum class KNSignViewOrder(val value: Int) {
    KNSignView_First(1),
    KNSignView_Second(2)
}
