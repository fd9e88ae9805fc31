package com.brisavik.knsdk.component

/**
 * A part attached to a map control manager.
 */
interface MapComponent
