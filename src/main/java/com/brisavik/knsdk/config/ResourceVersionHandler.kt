/*
 * Parses the resource-config response. For each resource section present, it stores a minor
 * version and a URL built by ConfigurationStore.buildVersionedUrl, then reports to the callback on
 * the main thread. A transport error is forwarded unchanged, a parsed body reports null for
 * success, and a missing or unparseable body reports a C000 Unknown Error. Sections absent from
 * the response leave their store fields untouched. Each section writes only its own fields, so
 * their order does not change the result.
 */
package com.brisavik.knsdk.config

import android.os.Handler
import android.os.Looper

import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.isValidMapDb
import com.brisavik.knsdk.localMapVersion

class ResourceVersionHandler(
    private val manager: ConfigurationStore,
    private val callback: Function1<KNError?, Unit>?
) : Function2<ByteArray?, KNError?, Unit> {

    /**
     * Each of these lambdas does nothing when the callback is null.
     */
    companion object {
        private val notifySuccess: (Function1<KNError?, Unit>?) -> Unit = { callback ->
            callback?.invoke(null)
        }

        private val notifyError: (Function1<KNError?, Unit>?, KNError?) -> Unit = { callback, error ->
            callback?.invoke(error)
        }

        private val notifyUnknownError: (Function1<KNError?, Unit>?) -> Unit = { callback ->
            callback?.invoke(KNError("C000", "Unknown Error"))
        }
    }

    override fun invoke(byteArray: ByteArray?, error: KNError?) {
        if (error != null) {
            Handler(Looper.getMainLooper()).post {
                notifyError(callback, error)
            }
            return
        }
        if (byteArray != null) {
            JsonUtils2.bytesToJSONObject(byteArray)?.let { json ->
                val store = manager
                val listener = callback

                // Each resource entry stores its minor version and the value built from it
                json.optJSONObject("map")?.let { mapJson ->
                    store.version = if (isValidMapDb()) localMapVersion.toInt() else mapJson.optInt("minor_version")
                    store.mapUrl = ConfigurationStore.buildVersionedUrl(store.version, mapJson)
                }

                // A section without minor_version still gets a URL, built with version 0 because
                // optInt defaults to 0.
                json.optJSONObject("map_full")?.let { mapFullJson ->
                    store.mapFullVersion = mapFullJson.optInt("minor_version")
                    store.mapFullUrl = ConfigurationStore.buildVersionedUrl(store.mapFullVersion, mapFullJson)
                }

                json.optJSONObject("ctlmap")?.let { ctlMapJson ->
                    store.ctlMapVersion = ctlMapJson.optInt("minor_version")
                    store.ctlMapUrl = ConfigurationStore.buildVersionedUrl(store.ctlMapVersion, ctlMapJson)
                }

                json.optJSONObject("poiicon")?.let { poiIconJson ->
                    store.poiIconVersion = poiIconJson.optInt("minor_version")
                    store.poiIconUrl = ConfigurationStore.buildVersionedUrl(store.poiIconVersion, poiIconJson)
                }

                json.optJSONObject("regeo")?.let { regeoJson ->
                    store.regeoVersion = regeoJson.optInt("minor_version")
                    store.regeoUrl = ConfigurationStore.buildVersionedUrl(store.regeoVersion, regeoJson)
                }

                json.optJSONObject("rgimage")?.let { rgImageJson ->
                    store.rank = rgImageJson.optInt("minor_version")
                    store.holidayLabel = ConfigurationStore.buildVersionedUrl(store.rank, rgImageJson)
                }

                // Only the URL from this section is stored, and its version is not kept in the
                // store.
                json.optJSONObject("rgsound")?.let { rgSoundJson ->
                    store.searchText = ConfigurationStore.buildVersionedUrl(rgSoundJson.optInt("minor_version"), rgSoundJson)
                }

                json.optJSONObject("safety")?.let { safetyJson ->
                    ConfigurationStore.buildVersionedUrl(safetyJson.optInt("minor_version"), safetyJson)
                }

                json.optJSONObject("yugoimage")?.let { yugoImageJson ->
                    store.width = yugoImageJson.optInt("minor_version")
                    store.routeLabel = ConfigurationStore.buildVersionedUrl(store.width, yugoImageJson)
                }

                json.optJSONObject("parkinglot")?.let { parkingLotJson ->
                    store.parkingLotVersion = parkingLotJson.optInt("minor_version")
                    store.parkingLotUrl = ConfigurationStore.buildVersionedUrl(store.parkingLotVersion, parkingLotJson)
                }

                json.optJSONObject("network")?.let { networkJson ->
                    store.networkVersion = networkJson.optInt("minor_version")
                    store.networkUrl = ConfigurationStore.buildVersionedUrl(store.networkVersion, networkJson)
                }

                json.optJSONObject("indoor")?.let { indoorJson ->
                    store.indoorVersion = indoorJson.optInt("minor_version")
                    store.indoorUrl = ConfigurationStore.buildVersionedUrl(store.indoorVersion, indoorJson)
                }

                // listener is the same callback captured before parsing. Success is posted only
                // after every present section has been written.
                Handler(Looper.getMainLooper()).post {
                    notifySuccess(listener)
                }
                // This return leaves invoke itself, because let is inlined, so a parsed response
                // never also reaches the unknown-error post below.
                return
            }
        }
        // This is reached only when the body is null or JsonUtils2 returns null for it.
        Handler(Looper.getMainLooper()).post {
            notifyUnknownError(callback)
        }
    }
}
