/*
 * Clears the move callback and passes 960 to any update command.
 */
package com.brisavik.knsdk.mapview

internal suspend fun AbstractMapRenderer.rendererResetLambda(): Unit? {
    this.onMapViewMoved = null
    return this.renderUpdateCommand?.onUpdateRenderer(960)
}
