/*
 * Screen modes that setViewState stores in NaviState; the view picks Drive ones when a trip exists
 * and Safety ones when it has none.
 */
package com.brisavik.knsdk.ui.view

/**
 * What the navigation view shows: driving (normal, touched, full route, section list, high-way
 * mode) or safe driving without a route (normal, touched). NONE until the view starts.
 */
enum class KNNaviViewState {
    NONE,
    DriveNormal,
    DriveTouch,
    DriveFullRoute,
    DriveSection,
    DriveHighwayMode,
    SafetyNormal,
    SafetyTouch
}
