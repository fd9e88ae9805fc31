/*
 * Carries the slot index and changed flag returned by TextureAtlasCache.lookupIndex.
 */
package com.brisavik.knsdk.audio

data class FindResult(
    val index: Int,
    val findResult: Boolean
)
