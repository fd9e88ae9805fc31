/*
 * Resets the renderer's cached state in a fixed order: groups are prepared, the stores and label
 * caches are released, the frame clock's arrays are replaced, and the listed layer and camera
 * caches are cleared. Then the draw lock and end position are released under their own monitors,
 * and tiles are flushed last.
 */
package com.brisavik.knsdk.mapview

internal fun resetState(owner: AbstractMapRenderer) {
    owner.prepareGroups()
    // Every member here is nullable, so a missing store or layer is skipped rather than throwing.
    owner.altitudeStore?.releaseAll()
    owner.distanceStore?.releaseAll()
    owner.idCache?.releaseAll()
    // Reallocate the frame clock's buffers with fresh, zeroed arrays
    owner.frameClock.apply {
        histA = IntArray(3084)
        histB = IntArray(1028)
        tableI = IntArray(5140)
        tableJ = IntArray(512)
        tableK = intArrayOf(0)
        tableM = intArrayOf(0, 0, 0, 0)
        tableN = intArrayOf(0, 0, 0, 0)
        tableO = IntArray(2560)
        tableP = IntArray(64)
        tableQ = IntArray(8)
        tableR = IntArray(512)
        tableS = IntArray(3)
        tableT = intArrayOf(0)
        tableU = intArrayOf(0)
        tableV = IntArray(512)
        tableW = IntArray(512)
        tableX = IntArray(512)
    }
    owner.labelNames?.releaseAll()
    owner.labelCache?.releaseAll()
    // Every clearCache call here passes false; each layer decides what that flag selects.
    owner.routeLayer?.clearCache(false)
    owner.carLayer?.clearCache(false)
    owner.mainCamera?.clearCache(false)
    owner.guidanceLayer?.clearCache(false)
    owner.auxiliaryLayer?.clearCache(false)
    owner.iconLayer?.clearCache(false)
    owner.iconLayer2?.clearCache(false)
    owner.polygonLayer?.clearCache(false)
    owner.arrowLayer?.clearCache(false)
    owner.carLayer2?.clearCache(false)
    owner.bubbleLayer?.clearCache(false)
    owner.glowLayer?.clearCache(false)
    owner.accentLayer?.clearCache(false)
    owner.baseCamera?.clearCache(false)
    owner.accentLayer?.clearCache(false)

    // Each release holds that object's monitor, so it cannot overlap other code synchronized on
    // the same object.
    synchronized(owner.drawLock) {
        owner.drawLock.release()
    }
    synchronized(owner.endPosition) {
        owner.endPosition.release()
    }
    owner.flushTiles()
}
