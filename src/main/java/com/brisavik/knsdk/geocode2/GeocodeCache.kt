/*
 * Opens the reverse geocode store: open points the manager at the geocode directory, creates a
 * mesh cache database for geocode and attribute resources, then requests attribute resource 0 from
 * regeoUrl and parses it into a GeocodeCoverage. Only when that parse succeeds are the mesh LRU
 * cache and the in-progress map created and the callback given null; every failure path passes an
 * error instead. GeocodeMeshLoader reads both lateinit collections, so mesh loads need a
 * successful open first, which isReady reflects.
 */
package com.brisavik.knsdk.geocode2

import android.app.Application
import androidx.collection.LruCache
import com.brisavik.knsdk.KNDeleteAllFiles
import com.brisavik.knsdk.KNGetGeocodeDir
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.download2.MeshCacheDb
import com.brisavik.knsdk.download2.ResourceManager
import com.brisavik.knsdk.geocode.GeocodeCoverage
import com.brisavik.knsdk.mapobject.CenteredObjectGroup
import java.io.File

internal class GeocodeCache(val connectTimeout:Int, val readTimeout:Int, val regeoUrl:String):ResourceManager(){
    /**
     * Non-null only after the attribute bytes parse successfully; a failed parse resets it to
     * null.
     */
    var geocodeData:GeocodeCoverage? = null
    /**
     * Assigned only on open's success path; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cachedGeocodeMeshs:LruCache<Number,CenteredObjectGroup>
    /**
     * Keys such as "geocode_7" mark mesh downloads in progress; the stored values are always empty
     * strings.
     */
    lateinit var meshesOnLoading:MutableMap<String,String>

    /** Ready once open has its database and a parsed coverage, so the mesh caches are set. */
    fun isReady(): Boolean = hasDatabase() && geocodeData != null

    fun open(application:Application,callback: ((error: KNError?) -> Unit)?){
        setPath(KNGetGeocodeDir())
        val directory = getPath()
        // A missing directory or an empty URL fails before any database is created.
        if ((directory).isNullOrEmpty() || regeoUrl.isEmpty()){
            callback?.invoke(error())
            return
        }
        val databaseFile = "$directory${File.separator}geocode.sqlite"
        // a non-zero value discards the stored geocode files before opening
        if (readTimeout != 0){
            KNDeleteAllFiles(directory)
            KNSDK.configuration?.forceReverseGeocodeDbUpdate()
        }

        synchronized(this){
            setDatabase(MeshCacheDb(
                application.applicationContext,
                databaseFile,
                arrayOf("geocode","attribute")
            ))

            requestResourceUpdate(
                "attribute",
                0,
                this.connectTimeout,
                this.regeoUrl,
                "cregeo.info",
                KNHttpRequestType.KNHttpRequestType_Packet
            ){
                error: KNError?, _: Map<*, *>? ->

                if (error != null){
                    // Closing and clearing the database keeps hasDatabase false, so isReady stays
                    // false after a failed request.
                    this@GeocodeCache.getDatabase()!!.close()
                    this@GeocodeCache.setDatabase(null)
                    callback?.invoke(error())
                    return@requestResourceUpdate
                }

                val data = readResource(
                    "attribute",
                    0
                )

                val value = data?.get("data")
                val bytes = value as ByteArray
                val coverage = GeocodeCoverage()
                this@GeocodeCache.geocodeData = if (coverage.parse(bytes)) coverage else null

                if (this@GeocodeCache.geocodeData != null){
                    // Holds at most 50 meshes, since the default size of each entry is 1.
                    this@GeocodeCache.cachedGeocodeMeshs = LruCache<Number,CenteredObjectGroup>(50)
                    this@GeocodeCache.meshesOnLoading = mutableMapOf<String,String>()
                    callback?.invoke(null)
                } else {
                    callback?.invoke(error())
                }
            }
        }
    }
}
