/*
 * A handle that a download returns so the caller can stop the download.
 */
package com.brisavik.knsdk.core

/**
 * A running download, which may be cancelled.
 */
fun interface DownloadTask {
    fun cancel()
}
