/*
 * Callback that receives the lane view's issue report, which may be null.
 */
package com.brisavik.knsdk.ui.component

import org.json.JSONObject

interface KNDriveLaneViewDelegate {

    fun laneViewSendReportIssue(req: JSONObject?)
}
