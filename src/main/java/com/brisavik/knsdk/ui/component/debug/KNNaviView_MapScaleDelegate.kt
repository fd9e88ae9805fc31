/*
 * Callback contract that passes a Float map scale to its implementer.
 */
package com.brisavik.knsdk.ui.component.debug

interface KNNaviView_MapScaleDelegate {
    fun mapScale(aScale: Float)
}
