/*
 * Delegates to updateRowVersion for tag, i and k, passing null as the last argument.
 */
package com.brisavik.knsdk.download2

internal suspend fun MeshCacheDb.fetch(
    tag: String,
    i: Int,
    k: Int
) {
    updateRowVersion(tag, i, k, null)
}
