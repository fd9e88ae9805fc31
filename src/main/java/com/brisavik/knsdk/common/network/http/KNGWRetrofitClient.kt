/*
 * Sends one gateway request. launch builds a Retrofit client against KNSDK.gwUrl and starts a
 * coroutine on the chosen dispatcher. That coroutine builds a call with auth, language and
 * tracking headers and enqueues it with RetrofitResponseCallback. It can park twice, before
 * building the call and before enqueueing it, whenever canRun reports a pause. Responses come back
 * on one cached thread pool shared by all instances.
 */
package com.brisavik.knsdk.common.network.http

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.hash.FileDownloadInfo
import com.brisavik.knsdk.netclient.OkHttpClientHolder
import com.brisavik.knsdk.netclient.RetrofitResponseCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import retrofit2.Retrofit
import java.util.concurrent.Executors

/**
 * failureCallback goes only to OkHttpClientHolder, together with url and requestInfo.
 */
class KNGWRetrofitClient(
    aUrl: String,
    body: Any?,
    aRequestType: KNHttpRequestType,
    extraInfo: String?,
    resultCallback: ((ByteArray?, KNError?) -> Unit)?,
    val failureCallback: ((KNError?, FileDownloadInfo?) -> Unit)?
) : KNAbsRetrofitClient(aUrl, body, aRequestType, extraInfo, resultCallback) {

    /**
     * Returns null even though a coroutine is running, so callers get nothing to cancel or join.
     */
    override fun launch(aHttpMethod: String, isMainThread: Boolean, isComputeThread: Boolean): Job? {
        // A new Retrofit and OkHttp client holder are built on every launch call; the callback
        // executor is shared across calls.
        val retrofit = Retrofit.Builder()
            .baseUrl("${KNSDK.gwUrl}/")
            .callbackExecutor(callbackExecutor)
            .client(OkHttpClientHolder(url, failureCallback, requestInfo).okHttpClient)
            .build()
        // Must run before the coroutine is created, because dispatcher reads threadMode.
        setThreadMode(isMainThread, isComputeThread)

        // Although it is LAZY, start() is called at once, so it begins immediately. The Deferred
        // is not kept.
        CoroutineScope(dispatcher).async(start = CoroutineStart.LAZY) {
            withContext(CoroutineScope(dispatcher).coroutineContext) {
                // First pause point, before any KNSDK state is read. The url is the key under
                // which the continuation is stored.
                if (canRun()) suspendWhilePaused(url)

                // A null certification only leaves the token null, but the deviceId reads below
                // use !!, so certification must be set before launch.
                val sdkAuth = KNSDK.certification
                val sdkAuthToken = sdkAuth?.sdkAuthToken
                // With no configuration the result is null and no lang header is sent. Korean
                // gives "ko", and any other language gives "en".
                val localLang = KNSDK.configuration?.let {
                    when {
                        it.languageType == KNLanguageType.KNLanguageType_KOREAN -> "ko"
                        else -> "en"
                    }
                }

                val api = retrofit.create(KNAbsRetrofitClient.KNRetrofitApi::class.java)
                // Only the exact string "POST" posts. Any other value, "post" included, takes the
                // GET branch.
                val call = when (aHttpMethod) {
                    "POST" -> if (body != null) {
                        // The body is sent as body.toString() with a JSON content type, so its
                        // toString must yield the JSON text. extraInfo is not sent on POST.
                        api.postWithAuthBody(
                            url,
                            sdkAuthToken,
                            localLang,
                            originTime,
                            retryCount,
                            KNSDK.certification!!.deviceId,
                            RequestBody.create(
                                "application/json; charset=utf-8".toMediaTypeOrNull(),
                                body.toString()
                            )
                        )
                    } else {
                        api.postWithAuth(url, sdkAuthToken, localLang, originTime, retryCount, KNSDK.certification!!.deviceId)
                    }
                    else -> if (body != null) {
                        // A null extraInfo becomes "", which is not null, so the extra_info header
                        // is still sent, just empty.
                        api.getWithAuthBody(
                            url,
                            sdkAuthToken,
                            localLang,
                            originTime,
                            retryCount,
                            KNSDK.certification!!.deviceId,
                            extraInfo ?: "",
                            RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), body.toString())
                        )
                    } else {
                        api.getWithAuth(url, sdkAuthToken, localLang, originTime, retryCount, KNSDK.certification!!.deviceId, extraInfo ?: "")
                    }
                }

                // Kept on the instance so other code and toString can reach the pending call.
                requestCall = call

                // Second pause point, after the call is built but before it goes out.
                if (canRun()) suspendWhilePaused(url)

                // enqueue returns at once. Retrofit runs RetrofitResponseCallback on
                // callbackExecutor when the response or failure arrives.
                requestCall?.enqueue(RetrofitResponseCallback(this@KNGWRetrofitClient, aHttpMethod))
            }
        }.start()

        return null
    }

    /**
     * Prints the body in full, so the text grows with the payload.
     */
    override fun toString(): String {
        return "KNGWRetrofitClient - url : $url, body : $body, requestCall : $requestCall"
    }

    private companion object {
        /**
         * Threads are created on demand and reused, and this one pool serves the Retrofit instance
         * of every launch.
         */
        private val callbackExecutor = Executors.newCachedThreadPool()
    }

}
