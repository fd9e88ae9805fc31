package com.brisavik.knsdk.dialog

import com.brisavik.knsdk.R
import android.view.ViewTreeObserver

/**
 * LayoutHeightListener
 *
 * 하단 레이아웃 높이 조절을 위한 글로벌 레이아웃 변화 리스너입니다.
 *
 * 레이아웃이 그려진 직후 한 번만 실행되며, 전달된 조건에 따라 높이를 변경합니다.
 *
 * @param dialog 해당 로직을 수행할 다이얼로그 인스턴스
 * @param isSingleRoute true일 경우 size_370, false일 경우 size_280 높이를 적용
 */
internal class LayoutHeightListener(
    private val dialog: RouteOptionSelectDialog,
    private val isSingleRoute: Boolean
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The listener is removed on its first call, because changing layoutParams triggers
        // another layout pass that would call it again.
        dialog.binding!!.bottomLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        dialog.binding!!.bottomLayout.apply {
            layoutParams = dialog.binding!!.bottomLayout.layoutParams.apply {
                height = if (isSingleRoute) {
                    // getDimension returns pixels as a float; toInt below truncates any fraction.
                    dialog.resources.getDimension(R.dimen.size_370)
                } else {
                    dialog.resources.getDimension(R.dimen.size_280)
                }.toInt()
            }
        }
    }
}
