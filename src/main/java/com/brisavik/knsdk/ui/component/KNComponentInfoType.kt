/*
 * Lists the component info kinds, each paired with a fixed Int value running from None at 0 to
 * ReportIssueFailed at 14.
 */
package com.brisavik.knsdk.ui.component

enum class KNComponentInfoType(val value: Int) {
    None(0),
    DynamicRouteChange(1),
    DynamicDetecting(2),
    DynamicSameRoute(3),
    BrokenAway(4),
    Rest(5),
    ErrorReport(6),
    GPSFail(7),
    Saved(8),
    VoiceDownloading(9),
    VoiceSelect(10),
    YugoChange(11),
    SchoolZone(12),
    ReportIssue(13),
    ReportIssueFailed(14)
}
