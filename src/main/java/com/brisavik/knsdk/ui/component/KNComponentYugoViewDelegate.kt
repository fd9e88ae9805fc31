/*
 * One callback that hands over the road event of a touched button.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent

/** UI/Component - 돌발 정보 버튼 Delegate: the road event of the touched button. */
interface KNComponentYugoViewDelegate {
    fun yugoViewClickBtn(aRoadEvent: KNRoadEvent)
}
