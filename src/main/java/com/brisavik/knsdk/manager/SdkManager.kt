package com.brisavik.knsdk.manager

import com.brisavik.knsdk.scene.MapStyle

/**
 * The map style the loaders hand to ManagerHolder's slots (StyleDataParser.parseAll's result).
 */
typealias SdkManager = MapStyle
