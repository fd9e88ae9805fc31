package com.brisavik.knsdk.core

/**
 * Where a piece of map data is downloaded from.
 */
class DataPath(val url: String)
