/*
 * Exposes the renderer factory's shared id counter as the offset for performance log keys.
 */
package com.brisavik.knsdk.metrics

import com.brisavik.knsdk.render.RouteObjectFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Performance log keys are shifted by the renderer id base, so logs of renderers created at
 * different times do not share a key.
 */
object LogKeyOffset {
    /**
     * Read through to the factory on each access and never held here.
     */
    val offset: AtomicInteger get() = RouteObjectFactory.idBase
}
