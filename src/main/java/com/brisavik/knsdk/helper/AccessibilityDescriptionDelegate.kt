/*
 * Each time an accessibility event is populated, the host's content description is rebuilt from
 * three text views, so screen readers hear the current title, rei title and subtitle rather than
 * an older description.
 */
package com.brisavik.knsdk.helper

import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.brisavik.knsdk.ui.view.KNTextView

internal class AccessibilityDescriptionDelegate(
    private val titleView: KNTextView,
    private val reiTitleView: KNTextView,
    private val subtitleView: KNTextView
) : View.AccessibilityDelegate() {
    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)
        val title = titleView.text.toString()
        // The title and rei title are joined with no space: title "A", rei "B" and subtitle "C"
        // give "AB C". When the rei title is empty, the subtitle is dropped too.
        val reiTitle = if (reiTitleView.text.isNotEmpty()) {
            val subtitle = subtitleView.text
            String.format(
                "%s %s", reiTitleView.text.toString(),
                if (subtitle.isNotEmpty()) subtitle else ""
            )
        } else {
            ""
        }
        host.contentDescription = "$title$reiTitle"
    }
}
