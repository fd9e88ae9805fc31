/*
 * Drains the cache queue through flushQueue and passes block the result.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.objects.KNError

internal suspend fun MeshCacheDb.callback(block: (KNError?) -> Unit): Unit = flushQueue(block)
