/*
 * Three states of a map download: empty, ready and processed.
 */
package com.brisavik.knsdk

enum class KNDownloadMapStateInfo {
    KN_DOWNLOAD_MAP_EMPTY,
    KN_DOWNLOAD_MAP_READY,
    KN_DOWNLOAD_MAP_PROCESSED;
}
