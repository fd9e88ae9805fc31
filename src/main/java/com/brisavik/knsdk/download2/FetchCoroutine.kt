package com.brisavik.knsdk.download2

internal suspend fun MeshCacheDb.fetch(
    tag: String,
    i: Int,
    k: Int
) {
    saveAsset(tag, i, k, null)
}
