/*
 * Exposes the SDK as a singleton object over KNBaseSDK. Its four overrides only call the base
 * versions with the same arguments, so simulation setup and app extra info behave exactly as in
 * KNBaseSDK.
 */
package com.brisavik.knsdk

import com.brisavik.location.library.api.KMFilter
import com.brisavik.location.library.api.KMSimDataSource

object KNSDK : KNBaseSDK() {
    override fun useRouteSimulWithMaxSpeed(maxSpeed: Int, enabled: Boolean) {
        super.useRouteSimulWithMaxSpeed(maxSpeed, enabled)
    }

    override fun useGpsFileSimul(path: String?) {
        super.useGpsFileSimul(path)
    }

    override fun useLocationSimul(
        transId: String?, path: String?, interval: Int,
        aDataSource: KMSimDataSource, aFilter: KMFilter
    ) {
        // Arguments pass through unchanged and in the same order, including the non-null data
        // source and filter.
        super.useLocationSimul(transId, path, interval, aDataSource, aFilter)
    }

    override fun setAppExtraInfos(key: String?, value: String?) {
        super.setAppExtraInfos(key, value)
    }

}
