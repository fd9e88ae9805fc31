/*
 * Holds the renderer that a snapshot uses; it is null until something sets it.
 */
package com.brisavik.knsdk.engine

import com.brisavik.knsdk.mapview.AbstractMapRenderer

/**
 * A map engine that draws through one renderer; a mini map snapshot borrows it while it captures.
 */
open class SingleRendererMapEngine {
    var snapshotRenderer: AbstractMapRenderer? = null
}
