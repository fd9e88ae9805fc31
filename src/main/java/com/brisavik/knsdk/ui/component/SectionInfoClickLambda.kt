/*
 * Click handler that turns a list index into the section info adapter's SectionInfoData and passes
 * it to onItemClick. Items with any other value type are ignored.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.accessibility.SectionInfoData

class SectionInfoClickLambda(
    private val sectionInfoAdapter: KNComponentSectionInfoView.SectionInfoAdapter
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        val data = sectionInfoAdapter.items[index].value as? SectionInfoData ?: return
        sectionInfoAdapter.onItemClick?.invoke(data)
    }
}
