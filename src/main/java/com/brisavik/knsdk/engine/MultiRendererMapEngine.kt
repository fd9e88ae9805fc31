/*
 * Keeps one process-wide map from renderer id to renderer, which every engine instance shares
 * through the companion.
 */
package com.brisavik.knsdk.engine

import com.brisavik.knsdk.mapview.AbstractMapRenderer

/**
 * A map engine that draws through several renderers, registered by renderer id.
 */
open class MultiRendererMapEngine {
    companion object {
        val renderers: MutableMap<Int, AbstractMapRenderer?>? = HashMap()
    }
}
