/*
 * Callback that ignores its list and clears the manager's sweepPendingF flag.
 */
package com.brisavik.knsdk.mapcache

class ClearFFlagCallback(val manager: MeshCacheManager): ((ArrayList<*>) -> Unit) {
    override fun invoke(list: ArrayList<*>) {
        manager.sweepPendingF.set(false)
    }
}
