package com.brisavik.knsdk.mapcache

class ClearGFlagCallback(val this_: MeshCacheManager): ((Boolean) -> Unit) {
    /**
     * Clears sweepPendingE whatever the Boolean argument is.
     */
    override fun invoke(flag: Boolean) {
        this_.sweepPendingE.set(false)
    }
}
