/*
 * Holds SDK configuration state, stores part of it in two files under the root directory, and
 * keeps a date-keyed holiday cache that a gateway request fills. Construction runs
 * loadConfiguration. It restores the holiday entries and the two DB versions from a plain JSON
 * file, and the last GPS fix from a Base64 file passed through AesKeyHelper. saveConfiguration
 * writes the same fields back in the same shapes. requestHolidayInfos refreshes the cache only
 * when today or tomorrow is missing, and isHolidayToday and getDayOfWeekOrHoliday read the cache.
 * Failures during load, save or holiday parsing are swallowed, which leaves defaults or earlier
 * values in place.
 */
package com.brisavik.knsdk.config

import android.app.Application
import com.brisavik.knsdk.KNGetRootDir
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.configuration.KNDBLibType
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.gps.createDefault
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.AesKeyHelper
import com.brisavik.knsdk.download2.RedirectUrlParser
import com.brisavik.knsdk.netclient.HttpRequests
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Keeps the state that the methods below read and write. Of its fields, only the holiday map, the
 * two DB versions and lastGpsData are persisted.
 */
@Suppress("NAME_SHADOWING")
class ConfigurationStore(langType: KNLanguageType, application: Application) {
    // DB version, 0 when not stored
    internal var networkLinkDbVersion: Int = 0

    // DB version, 0 when not stored
    internal var reverseGeocodeDbVersion: Int = 0

    // Holiday info map, date->holiday
    internal val holidayInfoMap: LinkedHashMap<Int, Boolean> = LinkedHashMap()

    /**
     * Chosen at construction by DbLibTypeProvider, not read from a stored file.
     */
    internal var dbLibType: KNDBLibType = DbLibTypeProvider.provide()

    val languageType: KNLanguageType = langType
    /**
     * Holds a default fix until loadConfiguration finds a saved one; saveConfiguration writes
     * whatever it holds at that moment.
     */
    internal var lastGpsData: KNGPSData = createDefault()
    var version = 0
    var ready = false
    var count: Int = 0
    var rank: Int = 0
    var width: Int = 0
    internal var networkVersion = 0
    internal var indoorUrl: String? = null
    internal var indoorVersion = 0
    internal var maxAgeDays = 300
    internal var unusedIndex = 0
    internal var positioningHdop = 0
    internal var unusedLevel = 0
    internal var unusedSize = 0
    internal var poiIconVersion = 0
    internal var unusedInterval = 0
    internal var unusedAmount = 0

    var enabled = false
    internal var pendingFlag = false
    internal var unusedFlag = false
    internal var unusedOption = false
    internal var mapUrl: String = ""
    internal var mapFullUrl: String = ""
    internal var ctlMapUrl: String = ""
    internal var regeoUrl: String = ""
    var holidayLabel: String = ""
    var searchText: String = ""
    internal var poiIconUrl: String = ""
    var routeLabel: String = ""
    internal var parkingLotUrl: String = ""
    internal var networkUrl: String? = null
    internal var mapFullVersion = 0
    internal var ctlMapVersion = 0
    internal var regeoVersion = 0
    internal var parkingLotVersion = 0

    // Set from the configuration reply.
    var continueTime = 0
    var gpsLogEnabled = false
    var lteLogEnabled = false
    var clientLogEnabled = false
    var etaIntervalSec = 300

    /**
     * The full map download's url and version, from the resource config's "map_full".
     */
    val mapDbUrl get() = mapFullUrl
    val mapDbVersion get() = mapFullVersion

    /**
     * Delegates to RedirectUrlParser, passing this store along with the url.
     */
    fun getMapDbIndexFromUrl(aUrl: String): Int = RedirectUrlParser.parseIndexFromUrl(this, aUrl)


    /**
     * Runs after all the property initializers above, so values found on disk override those
     * defaults, and a missing or unreadable file leaves the defaults in place.
     */
    init {
        loadConfiguration()
    }

    fun isHolidayToday(): Boolean {
        val dateForm: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date()
        val todayDate = dateForm.format(calendar.time)
        // The yyyyMMdd text of the current local date becomes an eight-digit int key, the same
        // form that requestHolidayInfos and loadConfiguration store. A missing key or any failure
        // reads as not a holiday.
        if (holidayInfoMap.containsKey(todayDate.toInt())) {
            try {
                holidayInfoMap[todayDate.toInt()]!!.also {
                    return it
                }
            } catch (e: Exception) {
            }
        }
        return false
    }

    fun loadConfiguration() {
        File(KNGetRootDir() + File.separator + "configuration.dat").run {
            if (exists()) try {
                JSONObject(readText()).run {
                    // Each stored entry has a date string, turned into an int, and a boolean flag.
                    // The whole loop runs under the map's lock.
                    if (isNull("kn_configuration_holiday_infos")) {
                    } else with(getJSONArray("kn_configuration_holiday_infos")) {
                        synchronized(holidayInfoMap) {
                            for (i in 0 until length()) with(get(i) as JSONObject) {
                                val date = this.getString("date").toInt()
                                with(get(i) as JSONObject) {
                                    val isHoliday = this.getBoolean(
                                        "holiday"
                                    )
                                    holidayInfoMap[date] = isHoliday
                                }
                            }
                        }
                    }
                    // An absent or null key stores 0. If an earlier step throws, the catch skips
                    // this assignment and the field keeps its current value.
                    networkLinkDbVersion = if (isNull("kn_configuration_networklink_db_version")) {
                        0
                    } else {
                        getInt("kn_configuration_networklink_db_version")
                    }
                    reverseGeocodeDbVersion =
                        if (isNull("kn_configuration_reverser_geocode_db_version")) {
                            0
                        } else {
                            getInt("kn_configuration_reverser_geocode_db_version")
                        }
                }
            } catch (e: Exception) {
            }
        }
        // The stored text is Base64-decoded, run through AesKeyHelper keyed by the certification's
        // appUserId, and parsed as UTF-8 JSON. A null result or a missing entry falls back to
        // createDefault, while an exception leaves lastGpsData unchanged.
        File(KNGetRootDir() + File.separator + "encryption_configuration.dat").run {
            if (exists()) try {
                val response = readText()
                lastGpsData = AesKeyHelper(
                    KNSDK.certification?.appUserId
                ).encrypt(
                    Base64.getDecoder().decode(response)
                )?.let { decrypted ->
                    JSONObject(String(decrypted, Charsets.UTF_8)).run {
                        if (isNull("last_saved_gpsdata")) createDefault() else with(
                            getJSONObject("last_saved_gpsdata")
                        ) {
                            KNGPSData(this)
                        }
                    }
                } ?: createDefault()
            } catch (e: Exception) {
            }
        }
    }

    @SuppressWarnings("unused")
    fun forceNetworkLinkDbUpdate() {
        networkLinkDbVersion = 1
    }

    @SuppressWarnings("unused")
    fun forceReverseGeocodeDbUpdate() {
        reverseGeocodeDbVersion = 0
    }

    fun saveConfiguration() {
        try {
            val configurationJson = JSONObject().also {
                it.put("kn_configuration_holiday_infos", holidayInfosToJson())
                it.put("kn_configuration_networklink_db_version", networkLinkDbVersion)
                it.put("kn_configuration_reverser_geocode_db_version", reverseGeocodeDbVersion)
            }
            // The plain file is written first. If the second write then fails, the first file has
            // already been replaced.
            val configurationFilePathString =
                KNGetRootDir() + File.separator + "configuration.dat"
            BufferedWriter(FileWriter(File(configurationFilePathString))).run {
                write(configurationJson.toString())
                close()
            }
            // The GPS dictionary goes through the AesKeyHelper call and then Base64, matching the
            // Base64 step that loadConfiguration undoes.
            val encryptConfigurationJson = JSONObject().also {
                it.put("last_saved_gpsdata", lastGpsData.toDictionary())
            }
            val encryptConfigurationFilePathString =
                KNGetRootDir() + File.separator + "encryption_configuration.dat"
            BufferedWriter(FileWriter(File(encryptConfigurationFilePathString))).run {
                write(
                    Base64.getEncoder().encodeToString(
                        AesKeyHelper(
                            KNSDK.certification?.appUserId
                        ).decrypt(
                            encryptConfigurationJson.toString().toByteArray()
                        )
                    )
                )
                close()
            }
        } catch (e: Exception) {
        }
    }

    @Throws(JSONException::class)
    fun holidayInfosToJson(): JSONArray = JSONArray().also { jsonArray ->
        for ((key, value) in holidayInfoMap) JSONObject().also {
            it.put("date", key)
            it.put("holiday", value)
        }.let {
            jsonArray.put(it)
        }
    }

    fun requestHolidayInfos() {
        val dateForm: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date()

        val todayDate = dateForm.format(calendar.time)
        calendar.add(Calendar.DATE, 1)
        val tomorrowDate = dateForm.format(calendar.time)

        // Skips the request when both today and tomorrow are already cached. The fallback branches
        // below store both as false, so a failed fetch also prevents further requests that same
        // day.
        if (holidayInfoMap.containsKey(todayDate.toInt()) && holidayInfoMap.containsKey(
                tomorrowDate.toInt()
            )
        ) return

        val currentDate = System.currentTimeMillis()
        val dateParams = JSONArray()

        // Ask for the next seven days, starting today
        for (i in 0..6) dateParams.put(
            dateForm.format(
                Date(
                    (i.toLong() * 1000 * 60 * 60 * 24) + currentDate
                )
            )
        )

        HttpRequests.createPacketRequestWithCallback(
            KNGetUrlForGWServer("api/v1/holiday"), dateParams
        ) { data: ByteArray?, error: KNError? ->
            holidayInfoMap.clear()

            // The map is already cleared at this point, so an error leaves only today and tomorrow
            // cached, both set to false.
            if (error != null) {
                holidayInfoMap[todayDate.toInt()] = false
                holidayInfoMap[tomorrowDate.toInt()] = false
                return@createPacketRequestWithCallback
            }

            data?.let {
                JsonUtils2.bytesToJSONArray(it)
            }?.run {
                synchronized(holidayInfoMap) {
                    for (i in 0 until length()) with(get(i) as JSONObject) {
                        val date = this.getString("date").toInt()
                        with(get(i) as JSONObject) {
                            // The reply marks a holiday with the integer 1; any other value counts
                            // as a working day.
                            val holiday = this.getInt("holiday") == 1
                            holidayInfoMap[date] = holiday
                        }
                    }
                }
            } ?: run {
                // Reached when the reply data is null or bytesToJSONArray returns null.
                holidayInfoMap[todayDate.toInt()] = false
                holidayInfoMap[tomorrowDate.toInt()] = false
            }
        }.launch("POST")
    }

    // 0 (Sunday) to 6 (Saturday), or 7 when today is a holiday
    fun getDayOfWeekOrHoliday(): Int {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the 0 to 6
        // range.
        var calendarInt = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        if (isHolidayToday()) calendarInt = 7
        // Called after the return value is fixed, so refreshed holiday data only affects later
        // calls.
        requestHolidayInfos()
        return calendarInt
    }

    companion object {
        @JvmStatic
        fun buildVersionedUrl(
            buildVersion: Int, itemVersion: JSONObject
        ): String = itemVersion.optString("url").run {
            itemVersion.optString("major_version").let {
                if (it.isEmpty()) "$this?minorVersion=$buildVersion&path=" else "$this?majorVersion=$it&minorVersion=$buildVersion&path="
            }
        }
    }
}
