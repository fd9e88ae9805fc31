/*
 * One callback asking the owner to send a sign issue report.
 */
package com.brisavik.knsdk.ui.component

import org.json.JSONObject

/** UI/Component - 표지판 Delegate: the report to send for the sign, or null when there is none. */
interface KNComponentSignViewDelegate {
    fun signViewSendReportIssue(aParams: JSONObject?)
}
