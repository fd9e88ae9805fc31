package com.brisavik.knsdk.analytix

/**
 * FtItemsLog writes value as float bits and level straight to the buffer.
 */
internal class FtItem internal constructor(internal val value: Float, internal val level: Byte)
