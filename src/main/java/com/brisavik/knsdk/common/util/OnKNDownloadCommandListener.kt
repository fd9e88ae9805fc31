package com.brisavik.knsdk.common.util

/**
 * Commands for a running map download.
 */
interface OnKNDownloadCommandListener {
    fun onStart()

    fun onPause()

    fun onStop()
}
