/*
 * Runs a single MeshCacheDb.loadRow call for a path and version.
 */
package com.brisavik.knsdk.download2

class ResourceLoadTask(
    private val loader: MeshCacheDb,
    private val path: String,
    private val version: Int,
) {

    suspend fun run() = loader.loadRow(path, version, null)
}
