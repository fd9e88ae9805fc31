package com.brisavik.knsdk.dialog

import android.view.View

/**
 * CloseClickListener
 *
 * 경로 선택(RouteOptionSelectDialog) 다이얼로그의 닫기 클릭 시 동작하는 리스너입니다.
 *
 * 클릭 시 다이얼로그를 즉시 닫습니다.
 *
 * @param dialog 연결된 RouteOptionSelectDialog 인스턴스
 */
internal class CloseClickListener(
    private val dialog: RouteOptionSelectDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        // This dismiss works even after the host has saved its state, where a plain dismiss would
        // throw.
        dialog.dismissAllowingStateLoss()
    }
}
