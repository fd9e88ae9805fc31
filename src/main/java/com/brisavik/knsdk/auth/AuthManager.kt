/*
 * Holds the identity values this SDK sends to the gateway server and runs two kinds of
 * authentication against it: an sdk-login that certifies the app key and device, and a per-status
 * token-auth that returns a transId. Both build a JSON payload from the current field values, send
 * it through KNAbsRetrofitClient, and store any sdk_auth_token from a successful response in
 * sdkAuthToken. Every change to the shared fields and flags happens under this instance's lock,
 * including inside the response callbacks. Errors are posted to the main looper; sdk-login success
 * is reported on the thread that delivers the response.
 */
package com.brisavik.knsdk.auth

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.common.model.SdkIdentifier
import com.kakao.sdk.common.util.Utility
import com.brisavik.knsdk.KNGetUUID
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.certification.KNCertificationStatus
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.netclient.HttpRequests
import com.brisavik.knsdk.pause.ResumeRequest
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * csId and appUserId arrive as plain parameters and are copied into vars in init, so they can be
 * changed later; each payload reads their current values.
 */
internal class AuthManager(
    private val application: Application,
    val appKey: String,
    private val clientVersion: String,
    csId: String?,
    appUserId: String?
) {

    var csId: String?
    var appUserId: String?
    var referrer: String? = null
        /**
         * Changed only through setReferrer and sent by both sdk-login and token-auth.
         */
        private set
    var extraInfo: String? = null
        /**
         * Changed only through setExtraInfo and sent only by token-auth, never by sdk-login.
         */
        private set

    /**
     * Computed once in init, so every request from this instance carries the same device id.
     */
    val deviceId: String
    var sdkAuthToken: String? = null
        /**
         * Replaced by each successful response whose body parses as JSON; a missing or unparseable
         * body leaves the previous value.
         */
        private set
    /**
     * Allows at most one login request in flight. A call made meanwhile sets
     * reloginRequested, and its callback waits for the next login result.
     */
    private var loginInProgress: Boolean = false
    private var reloginRequested: Boolean = false
    /**
     * Holds callbacks of calls that arrived during an in-flight login, nulls included; it is
     * filled and emptied together with reloginRequested, so it is empty whenever that flag is
     * false.
     */
    private val pendingLoginCallbacks = mutableListOf<((KNError?) -> Unit)?>()

    init {
        this.deviceId = KNGetUUID(this.application.baseContext)

        this.csId = csId
        this.appUserId = appUserId
    }

    fun setReferrer(referrer: String?) {
        this.referrer = referrer
    }

    fun setExtraInfo(extraInfo: String?) {
        this.extraInfo = extraInfo
    }

    /**
     * Certifies the app key with the gateway's sdk-login; a refusal is reported as its error.
     */
    fun startCertification(callback: ((KNError?) -> Unit)?) = login(callback)

    /**
     * Asks the gateway's token auth for the given status; the callback gets the new transId.
     */
    fun login(aStatus: KNCertificationStatus, callback: ((KNError?, String?) -> Unit)?) = requestTokenAuth(aStatus, callback)

    /**
     * Sends the same token-auth request as login(aStatus, callback).
     */
    fun updateStatus(aStatus: KNCertificationStatus, callback: ((KNError?, String?) -> Unit)?) = requestTokenAuth(aStatus, callback)

    //Auth에서 로그인 체크
    fun login(callback: ((KNError?) -> Unit)?) {
        // After every sdk-login result, success or error, a resume job is launched on the network
        // dispatcher without waiting for it, then the caller is told the result.
        requestLogin { error ->
            // resumeRequest 작업을 별도 코루틴으로 시작
            CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch(CoroutineName("resumeRequest")) {
              ResumeRequest(null).resume()
            }
            if (error == null) {
                callback?.invoke(null)
            } else {
                Handler(Looper.getMainLooper()).post { callback?.invoke(error) }
            }
        }
    }

    /**
     * Example: A calls while idle and the request goes out; B calls before the response, so B's
     * callback is queued and reloginRequested is set; A's response is then discarded, a new
     * request is sent, and A and B both get that request's result.
     */
    fun requestLogin(callback: ((KNError?) -> Unit)?) {
        synchronized(this) {
            if (!this.loginInProgress) {
                this.loginInProgress = true

                val jsonPayload = JSONObject()

                jsonPayload.put("app_key", this.appKey)
                jsonPayload.put("client_version", this.clientVersion)
                // A fixed literal, not taken from clientVersion.
                jsonPayload.put("sdk_version", "25081401")
                jsonPayload.put("package_name", this.application.packageName)

                jsonPayload.put(
                    "ka", Utility.getKAHeader(
                        KNSDK.appContext,
                        KakaoSdk.Type.KOTLIN,
                        SdkIdentifier(String.format(" navisdk/%s", "1.12.7"))
                    )
                )
                // A null csId, appUserId or referrer leaves its key out of the payload, because
                // JSONObject.put with a null value removes the mapping.
                jsonPayload.put("cs_id", this.csId)
                jsonPayload.put("app_user_id", this.appUserId)
                jsonPayload.put("referrer", this.referrer)

                val deviceInfo = JSONObject()

                // KNSDK.carInterface decides whether the device reports itself as IVI or
                // SmartPhone.
                deviceInfo.put("device", if (KNSDK.carInterface) "IVI" else "SmartPhone")
                deviceInfo.put("id", this.deviceId)
                deviceInfo.put("model", Build.MODEL)
                deviceInfo.put("os", "Android")
                // Sends the numeric API level, not the release name.
                deviceInfo.put("os_version", Build.VERSION.SDK_INT)

                jsonPayload.put("device_info", deviceInfo)

                KNLog("AUTH : $jsonPayload")

                val url = KNGetUrlForGWServer("api/v2/sdk-login")
                val request = HttpRequests.createPacketRequestWithCallback(url, jsonPayload) { body, aError ->
                    synchronized(this) {
                        when {
                            // If another login was asked for while this one was in flight, this
                            // response is dropped, even an error. A fresh request is built from
                            // the current fields with this callback and those of the waiting
                            // calls. The flags are cleared first so the nested call gets past the
                            // in-progress check.
                            this.reloginRequested -> {
                                KNLog("새로운 인증 필요")
                                this.loginInProgress = false
                                this.reloginRequested = false
                                // The snapshot is taken before clearing, so callbacks queued while
                                // the new request is in flight stay for the round after it and are
                                // not called with this one's result.
                                val waiting = this.pendingLoginCallbacks.toList()
                                this.pendingLoginCallbacks.clear()
                                // The lock is reentrant, so this nested call on the same thread
                                // takes it again, finds loginInProgress false and sends at once.
                                this.requestLogin { e ->
                                    callback?.invoke(e)
                                    waiting.forEach { it?.invoke(e) }
                                }
                                return@createPacketRequestWithCallback
                            }
                            // On error sdkAuthToken is left unchanged and there are no queued
                            // callbacks to serve, since reloginRequested is false here.
                            aError != null -> {
                                this.loginInProgress = false
                                Handler(Looper.getMainLooper()).post { callback?.invoke(aError) }
                                return@createPacketRequestWithCallback
                            }
                            else -> {
                                // A null or unparseable body still counts as success; only the
                                // token update is skipped.
                                if (body != null) JsonUtils2.bytesToJSONObject(body)?.let { jsonBody ->
                                    this.sdkAuthToken = jsonBody.optString("sdk_auth_token")
                                }

                                this.loginInProgress = false
                                // Called while still holding the lock, on the response thread.
                                callback?.invoke(null)
                            }
                        }
                    }
                }


                KNAbsRetrofitClient.startPost(request)
            } else {
                // The caller's callback is not run now; it runs when the request that follows the
                // current one completes.
                this.reloginRequested = true
                this.pendingLoginCallbacks.add(callback)
            }
        }
    }

    /**
     * Unlike requestLogin there is no in-flight guard, so each call sends its own request and gets
     * its own result.
     */
    fun requestTokenAuth(aStatus: KNCertificationStatus, callback: ((KNError?, String?) -> Unit)?) {
        synchronized(this) {
            // The when is exhaustive over the four statuses and picks the URL suffix.
            val authStatusType = when (aStatus) {
                KNCertificationStatus.KNCertificationStatus_Guide -> "route"
                KNCertificationStatus.KNCertificationStatus_Safety -> "safety"
                KNCertificationStatus.KNCertificationStatus_Trace -> "trace"
                KNCertificationStatus.KNCertificationStatus_None -> "none"
            }

            val jsonPayload = JSONObject()

            jsonPayload.put("cs_id", this.csId)
            jsonPayload.put("app_user_id", this.appUserId)
            jsonPayload.put("referrer", this.referrer)
            jsonPayload.put("extra_info", this.extraInfo)

            KNLog("TOKEN AUTH($authStatusType) : $jsonPayload")

            // Example: KNCertificationStatus_Safety gives the path api/v3/token-auth/safety.
            val url = KNGetUrlForGWServer(String.format("%s/%s", "api/v3/token-auth", authStatusType))
            val request = HttpRequests.createPacketRequestWithCallback(url, jsonPayload) { body, aError ->
                synchronized(this@AuthManager) {
                    // On error the callback gets a null transId and the token is left unchanged.
                    if (aError != null) {
                        KNLog("TOKEN AUTH - aError($aError)")
                        Handler(Looper.getMainLooper()).post {
                            callback?.invoke(aError, null)
                        }
                    } else {
                        KNLog("TOKEN AUTH - success")


                        // transId stays null when the body is absent or does not parse; then
                        // neither sdkAuthToken nor the GPS manager is updated.
                        val transId = body?.let {
                            JsonUtils2.bytesToJSONObject(it)?.let { jsonBody ->
                                this.sdkAuthToken = jsonBody.optString("sdk_auth_token")

                                // Passes the new token to the shared GPS manager, if one exists.
                                KNSDK.sharedGpsManager()?.updateAuthToken(this.sdkAuthToken)

                                jsonBody.optString("trans_id")
                            }
                        }
                        Handler(Looper.getMainLooper()).post {
                            callback?.invoke(aError, transId)
                        }
                    }
                }
            }


            KNAbsRetrofitClient.startRequest(request)
        }
    }
}
