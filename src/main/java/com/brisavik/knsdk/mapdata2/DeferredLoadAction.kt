/*
 * Runs, as a suspend call, whichever of the main, fallback and traffic style loads have not yet
 * been marked done in shared flags.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.mapdata2.RealmCache.StyleLoader
import kotlin.jvm.internal.Ref

internal class DeferredLoadAction(
    private val mainLoaded: Ref.BooleanRef,
    private val loader: StyleLoader,
    private val mainLevel: Int,
    private val fallbackLoaded: Ref.BooleanRef,
    private val fallbackLevel: Int,
    private val trafficLoaded: Ref.BooleanRef
) {

    /**
     * The flags are read when this is invoked, not when it is built, so a load marked done in
     * between is skipped; the order is main, fallback, traffic.
     */
    suspend operator fun invoke() {
        if (!mainLoaded.element) {
            loader.loadMainStyles(mainLevel)
        }

        if (!fallbackLoaded.element) {
            loader.loadFallbackStyles(fallbackLevel)
        }

        if (!trafficLoaded.element) {
            loader.loadTrafficStyles()
        }
    }
}
