/*
 * Acts as the process-wide entry point and shared toolbox of the location library. Host apps call
 * getManagerInstance, getSimManagerInstance or registerLocationCallback; each stores the
 * Application and Context that the helpers and DeviceInfoFactory read, then initialises or starts
 * a cached manager singleton. Because application and applicationContext are lateinit, one of
 * those entry points must run before getAppId, the file helpers or deviceInfo are used. The object
 * also holds four named single-thread executors, a log stream that emits only while
 * isLogSubscribed is set, date helpers, AES/CBC helpers, and persistence of a last-location byte
 * blob in the app's files directory.
 */
package com.brisavik.location.library

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import com.brisavik.location.library.api.DeviceInfo
import com.brisavik.location.library.api.KMConfig
import com.brisavik.location.library.api.KMLocationListener
import com.brisavik.location.library.api.KMLocationSimListener
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.api.impl.KMLocationSimManager
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object LocationSDK {
    /**
     * Cached after the first successful entry call, so later calls reuse this manager instead of
     * reading KMLocationManager.instance again.
     */
    private var locationManager: KMLocationManager? = null
    private var simManager: KMLocationSimManager? = null

    internal lateinit var application: Application
    internal lateinit var applicationContext: Context

    internal val sdkVersion = "1.105.0"

    internal val osType = "android"
    internal val osVersion = android.os.Build.VERSION.SDK_INT.toString()
    internal val model = android.os.Build.MODEL

    /**
     * Evaluated on the first read of deviceInfo, so DeviceInfoFactory runs only after the
     * Application is set. The telecom code and app id it captures then stay fixed for the rest of
     * the process.
     */
    private val deviceInfoLazy = lazy(DeviceInfoFactory)
    internal val deviceInfo : DeviceInfo by deviceInfoLazy

    /**
     * Last character of a sandbox trip's transId; such trips are not uploaded while in sandbox.
     */
    internal const val sandboxFlag = 'S'
    /**
     * Read through to KMLocationManager.useSandbox on every access, not copied once.
     */
    internal val isSandbox get() = KMLocationManager.useSandbox

    /**
     * PublishSubject does not replay, so anything sent before a subscriber attaches is lost.
     */
    internal val logPublisher = PublishSubject.create<Any>()
    internal var isLogSubscribed = false

    //single thread executor
    private fun newMainThread(r: Runnable) = Thread(r, "kmLocMainExecutor")
    private fun newStatusThread(r: Runnable) = Thread(r, "kmStatusExecutor")
    private fun newLogDataThread(r: Runnable) = Thread(r, "logDataExecutor")
    private fun newUploadThread(r: Runnable) = Thread(r, "uploadDataExecutor")

    /**
     * Each executor runs its tasks one at a time, in submission order, on its own named thread, so
     * work posted to the same executor never overlaps.
     */
    internal val kmLocMainExecutor: ExecutorService = Executors.newSingleThreadExecutor(this::newMainThread)
    internal val kmStatusExecutor : ExecutorService = Executors.newSingleThreadExecutor(this::newStatusThread)
    internal val logDataExecutor : ExecutorService = Executors.newSingleThreadExecutor(this::newLogDataThread)
    internal val uploadDataExecutor: ExecutorService = Executors.newSingleThreadExecutor(this::newUploadThread)

    /**
     * Each call overwrites the stored Application and Context, adds the listener and starts the
     * shared manager again. KMLocationManager.instance is fetched only when no manager is cached.
     */
    fun registerLocationCallback(application: Application, context: Context, kmLocationListener: KMLocationListener) {
        this.application = application
        this.applicationContext = context

        if(locationManager == null)
            locationManager = KMLocationManager.instance
        locationManager?.apply {
            addSubListener(kmLocationListener)
            startLocationManager()
        }
    }

    fun unregisterLocationCallback(kmLocationListener: KMLocationListener) {
        locationManager?.removeListener(kmLocationListener)
    }

    /**
     * Prefixes the text with the current time in getCurrentDateTimeForExport's pattern plus one
     * space. String arguments resolve to this overload; other objects go through the Any overload
     * unchanged.
     */
    internal fun sendLog(msg: String) {
        if(isLogSubscribed) {
            val logTime = getCurrentDateTimeForExport()
            logPublisher.onNext("$logTime $msg")
        }
    }

    internal fun sendLog(msg: Any) {
        if(isLogSubscribed)
            logPublisher.onNext(msg)
    }

    /**
     * Formats convertTime when it is given, otherwise the current time. A fresh SimpleDateFormat
     * is built per call, so no formatter instance is shared between executor threads.
     */
    internal fun getCurrentDateTimeForExport(convertTime: Long? = null): String {
        val currentTimeMillis = System.currentTimeMillis()
        val format = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.KOREAN)

        return convertTime?.let {
            format.format(it)
        } ?: format.format(currentTimeMillis)
    }

    /**
     * Reverses getCurrentDateTimeForExport's pattern. Text that does not match makes parse throw
     * ParseException, which propagates to the caller.
     */
    internal fun convertDateTimeToMs(dateTimeString: String): Long? {
        val format = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS")
        val date = format.parse(dateTimeString)
        return date?.time
    }

    /**
     * Returns date2 minus date1 in whole days, negative when date2 is earlier; for example, date1
     * ten days after date2 gives -10. Malformed input is caught, and null is returned.
     */
    internal fun daysBetweenDates(date1: String, date2: String): Long? {
        return try {
            val formatter = DateTimeFormatter.ofPattern("yyyyMMdd")

            val firstDate = LocalDate.parse(date1, formatter)
            val lastDate = LocalDate.parse(date2, formatter)
            ChronoUnit.DAYS.between(firstDate, lastDate)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Needs application to be set by an entry point first.
     */
    internal fun getAppId(): String {
        return Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Replaces the whole kmLastLoc file in filesDir on each call, and getKmLastLocFromFile reads
     * the same file back. An IOException is printed and not rethrown, so the caller gets no
     * failure signal.
     */
    internal fun saveKmLastLocToFile(byteArray: ByteArray) {
        try {
            val file = File(applicationContext.filesDir, "kmLastLoc")
            val fos = FileOutputStream(file)
            fos.write(byteArray)
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the file is missing or unreadable, because the IOException, including
     * FileNotFoundException, is caught before bytes is assigned.
     */
    internal fun getKmLastLocFromFile(): ByteArray? {
        var bytes: ByteArray? = null

        try {
            val file = File(applicationContext.filesDir, "kmLastLoc")
            val fis = FileInputStream(file)
            bytes = fis.readBytes()
            fis.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bytes
    }

    /**
     * Uses AES in CBC mode with PKCS5 padding, where the key length selects AES-128, 192 or 256
     * and the IV must be 16 bytes. Any failure, such as a bad key or IV length, a padding mismatch
     * or null arguments, returns null instead of throwing.
     */
    internal fun decrypt(input: ByteArray?, key: ByteArray?, iv: ByteArray?): ByteArray? {
        val cipher: Cipher?

        return try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val keySpec = SecretKeySpec(key, "AES")
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
            cipher.doFinal(input)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Mirrors decrypt in ENCRYPT_MODE. Output length is the input rounded up to the next multiple
     * of 16 bytes, so 20 bytes become 32 and 32 become 48.
     */
    internal fun encrypt(input: ByteArray, key: ByteArray, iv: ByteArray): ByteArray? {
        val cipher: Cipher?

        return try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val keySpec = SecretKeySpec(key, "AES")
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            cipher.doFinal(input)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A call that finds locationManager cached re-initialises it with the new listener and config,
     * calls reportDoubleCall and returns early. Lifecycle callbacks are therefore added only by
     * calls that find no cached manager, which includes every call made while
     * KMLocationManager.instance is null.
     */
    fun getManagerInstance(
        application: Application,
        kmLocationListener: KMLocationListener,
        kmConfig: KMConfig
    ) : KMLocationManager? {
        this.application = application
        this.applicationContext = application.applicationContext
        //init
        locationManager?.apply {
            initialize(kmLocationListener, kmConfig)
            reportDoubleCall()

            return this
        }

        locationManager = KMLocationManager.instance?.apply {
            initialize(kmLocationListener, kmConfig)
        }

        this.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // 모든 Activity가 onCreated 상태가 될 때 발생하는 콜백
            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?
            ) { }

            // 모든 Activity가 onStarted 상태가 될 때 발생하는 콜백
            override fun onActivityStarted(activity: Activity) {}

            // 모든 Activity가 onResume 상태가 될 때 발생하는 콜백
            override fun onActivityResumed(activity: Activity) {
                // Resume and pause of any activity are logged, so moving between two activities of
                // the same app emits a pause followed by a resume.
                LocationSDK.sendLog("A17, onAppForegrounded")
            }

            // 모든 Activity가 onPaused 상태가 될 때 발생하는 콜백
            override fun onActivityPaused(activity: Activity) {
                LocationSDK.sendLog("A16, onAppBackgrounded")
            }
            override fun onActivityStopped(activity: Activity) { }
            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) { }

            override fun onActivityDestroyed(activity: Activity) { }
        })

        return locationManager
    }

    /**
     * Follows the same flow as getManagerInstance but caches simManager separately. If both entry
     * points are used, two callback sets are registered, and each foreground and background event
     * is logged twice.
     */
    fun getSimManagerInstance(
        application: Application,
        kmLocationSimListener: KMLocationSimListener,
        kmConfig: KMConfig
    ) : KMLocationSimManager? {
        this.application = application
        this.applicationContext = application.applicationContext
        //init
        simManager?.apply {
            initialize(kmLocationSimListener, kmConfig)
            reportDoubleCall()

            return this
        }

        simManager = KMLocationSimManager.instance?.apply {
            initialize(kmLocationSimListener, kmConfig)
        }

        this.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // 모든 Activity가 onCreated 상태가 될 때 발생하는 콜백
            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?
            ) { }

            // 모든 Activity가 onStarted 상태가 될 때 발생하는 콜백
            override fun onActivityStarted(activity: Activity) {}

            // 모든 Activity가 onResume 상태가 될 때 발생하는 콜백
            override fun onActivityResumed(activity: Activity) {
                LocationSDK.sendLog("A17, onAppForegrounded")
            }

            // 모든 Activity가 onPaused 상태가 될 때 발생하는 콜백
            override fun onActivityPaused(activity: Activity) {
                LocationSDK.sendLog("A16, onAppBackgrounded")
            }
            override fun onActivityStopped(activity: Activity) { }
            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) { }

            override fun onActivityDestroyed(activity: Activity) { }
        })

        return simManager
    }

    /**
     * Prints to standard output only when isPrint is true; with the default of false, the call
     * does nothing.
     */
    internal fun logging(log: String, isPrint: Boolean = false) {
        if (isPrint) {
            println("[KmLoc]$log")
        }
    }
}
