/*
 * Marks a progress report as belonging to the file download phase or the unzip phase.
 */
package com.brisavik.knsdk.common.util

/**
 * The phase a download progress report belongs to.
 */
enum class ProcessType {
    FileDownload,
    Unzip;
}
