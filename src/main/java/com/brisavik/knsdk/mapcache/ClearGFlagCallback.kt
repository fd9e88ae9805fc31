/*
 * Callback that ignores its Boolean argument and clears the manager's sweepPendingE flag.
 */
package com.brisavik.knsdk.mapcache

class ClearGFlagCallback(val manager: MeshCacheManager): ((Boolean) -> Unit) {
    override fun invoke(flag: Boolean) {
        manager.sweepPendingE.set(false)
    }
}
