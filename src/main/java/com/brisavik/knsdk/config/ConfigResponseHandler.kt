/*
 * Handles the response to a configuration request by parsing its JSON body into fields of the
 * shared ConfigurationStore, pruning and refreshing the store's date-keyed holiday flags, and then
 * asking the store to request holiday infos. The outcome is always posted to the main thread. A
 * network error reaches the ResourceConfigFetcher as that error. Otherwise it receives null, which
 * makes it start the resource-config request, so configuration is written to the store before
 * resource versions are fetched.
 */
package com.brisavik.knsdk.config

import android.os.Handler
import android.os.Looper

import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.configuration.KNDBLibType
import com.brisavik.knsdk.common.objects.KNError

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ConfigResponseHandler(
    private val manager: ConfigurationStore,
    private val callback: ResourceConfigFetcher?
) : Function2<ByteArray?, KNError?, Unit> {

    companion object {
        private val notifySuccess: (Function1<KNError?, Unit>?) -> Unit = { callback ->
            callback?.invoke(null)
        }

        private val notifyError: (Function1<KNError?, Unit>?, KNError?) -> Unit = { callback, error ->
            callback?.invoke(error)
        }
    }

    /**
     * A null body, or one that JsonUtils2 cannot turn into a JSON object, skips all parsing but
     * still reports success at the end.
     */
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
                store.continueTime = json.optInt("continue_time")
                store.ready = json.optBoolean("enabled_indoor_map", false)
                store.enabled = json.optBoolean("enabled_extra_data", false)
                // client_db_opt selects the database library. A missing key yields Realm's own
                // value and so Realm, and any other number selects SQLite.
                store.dbLibType = KNDBLibType.Realm.value.let { defaultLibType ->
                    if (json.optInt("client_db_opt", defaultLibType) != defaultLibType) KNDBLibType.SQLite
                    else KNDBLibType.Realm
                }
                store.gpsLogEnabled = json.optBoolean("gpslog", false)
                store.lteLogEnabled = json.optBoolean("ltelog", false)
                json.optBoolean("linklog", false)
                store.clientLogEnabled = json.optBoolean("clientlog", false)
                store.count = json.optInt("positioning_opt", 0)
                store.positioningHdop = json.optInt("positioning_hdop", 0)
                // A missing key falls back to the shown default, so an absent eta_interval_sec
                // gives 300 and an absent continue_time gives 0.
                store.etaIntervalSec = json.optInt("eta_interval_sec", 300)

                val holidayExists = json.optInt("holiday")
                val holidayNextDayExists = json.optInt("holiday_next_day")
                // Dates are formatted as yyyyMMdd and parsed as integers, so numeric order matches
                // calendar order and the pruning below can drop every key below today.
                val keyFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                val calendar = Calendar.getInstance()
                val dateCurrent = calendar.time
                val stringTodayDate = keyFormat.format(dateCurrent)
                calendar.add(Calendar.DATE, 1)
                val dateTomorrow = calendar.time
                val stringTomorrowDate = keyFormat.format(dateTomorrow)
                // The map is locked while it is pruned and rewritten, so other code synchronizing
                // on the same map never sees it half updated.
                synchronized(store.holidayInfoMap) {
                    // Drop entries older than today, then record today's and tomorrow's holiday flags
                    val todayStringInt = Integer.parseInt(stringTodayDate)
                    val iterator = store.holidayInfoMap.entries.iterator()
                    while (iterator.hasNext()) {
                        val key = iterator.next().key
                        if (key < todayStringInt) {
                            iterator.remove()
                        }
                    }
                    // A flag is true only when the server sent exactly 1. A missing key reads as 0
                    // and stores false.
                    store.holidayInfoMap[Integer.parseInt(stringTodayDate)] = holidayExists == 1
                    store.holidayInfoMap[Integer.parseInt(stringTomorrowDate)] = holidayNextDayExists == 1
                }
                store.requestHolidayInfos()
            }
        }
        // Posting to the main looper makes the callback run on the main thread after this method
        // has returned.
        Handler(Looper.getMainLooper()).post {
            notifySuccess(callback)
        }
    }
}
