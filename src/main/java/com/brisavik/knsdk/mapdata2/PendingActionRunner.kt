/*
 * Runs, in a fixed order, each of five style loads whose shared done flag is still false, passing
 * the matching type number where the loader takes one. The flags are only read here.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.mapdata2.RealmCache.StyleLoader
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class PendingActionRunner(
    private val mainDone: Ref.BooleanRef,
    private val styleLoader: StyleLoader,
    private val mainType: Int,
    private val fallbackDone: Ref.BooleanRef,
    private val fallbackType: Int,
    private val trafficDone: Ref.BooleanRef,
    private val subDone: Ref.BooleanRef,
    private val subType: Int,
    private val altDone: Ref.BooleanRef,
    private val altType: Int
) {
    /**
     * Each flag is read when its check is reached, so a flag set true before then skips that load;
     * each load starts only after the previous call returns.
     */
    suspend operator fun CoroutineScope.invoke() {
        if (!mainDone.element) {
            styleLoader.loadMainStyles(mainType)
        }
        if (!fallbackDone.element) {
            styleLoader.loadFallbackStyles(fallbackType)
        }
        if (!trafficDone.element) {
            styleLoader.loadTrafficStyles()
        }
        if (!subDone.element) {
            styleLoader.loadSubStyles(subType)
        }
        if (!altDone.element) {
            styleLoader.loadAltStyles(altType)
        }
    }
}
