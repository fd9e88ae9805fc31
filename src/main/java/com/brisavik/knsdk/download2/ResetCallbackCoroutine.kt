/*
 * Drains the cache queue through flushQueue without a result callback.
 */
package com.brisavik.knsdk.download2

internal suspend fun MeshCacheDb.reset(): Unit = flushQueue(null)
