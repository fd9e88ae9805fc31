/*
 * Runs a single MeshCacheDb.saveRow call for a key, version and params, passing null last.
 */
package com.brisavik.knsdk.download2

import java.io.Serializable

class ResourceFetchTask(
    private val loader: MeshCacheDb,
    private val key: String,
    private val version: Int,
    private val params: Map<String, Serializable>,
) {

    suspend fun run() {
        loader.saveRow(key, version, params, null)
    }
}
