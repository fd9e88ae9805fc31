package com.brisavik.knsdk.mapcache

class ClearFFlagCallback(val this_: MeshCacheManager): ((ArrayList<*>) -> Unit) {
    /**
     * Clears sweepPendingF whatever the list holds, even when it is empty.
     */
    override fun invoke(list: ArrayList<*>) {
        this_.sweepPendingF.set(false)
    }
}
