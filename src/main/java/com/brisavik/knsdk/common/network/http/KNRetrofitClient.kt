/*
 * Builds and sends one HTTP request each time launch is called. A Retrofit instance is made
 * against the SDK gateway URL, using an OkHttp client from OkHttpClientHolder. A started coroutine
 * then picks one KNRetrofitApi endpoint from the HTTP method, the jsonBody flag and whether a body
 * is set. It stores the resulting Call in requestCall and enqueues it with a
 * RetrofitResponseCallback that receives this client and the method name. Pause handling runs both
 * before the call is built and again just before it is enqueued.
 */
package com.brisavik.knsdk.common.network.http

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.hash.FileDownloadInfo
import com.brisavik.knsdk.netclient.ExecutorRequests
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

/**
 * okhttp3/Retrofit 기반의 HTTP client 객체.
 *
 * @param timeout [Long] 네트워크 Timeout시간
 * @param url [String] 호출할 인터넷주소. `KNSDK.gwUrl`로 부터 **API path** 까지의 주소를 말함
 * @param reqType [KNHttpRequestType] URL 버전 참조.
 * @param resultCallback [KNHttpCallback] 결과수신 callback 함수.
 * @param jsonBody [Boolean] body를 JSON으로만 전송할지 여부
 * @param onError [KNError] OkHttp client에 전달할 에러 콜백 함수
 */
class KNRetrofitClient(
    val timeout : Long, url: String, reqType: KNHttpRequestType,
    resultCallback: KNHttpCallback?, val jsonBody: Boolean,
    private val onError: ((KNError?, FileDownloadInfo?) -> Unit)?,
    private val callback: FileDownloadInfo?
) : KNAbsRetrofitClient(url, reqType = reqType, resultCallback = resultCallback) {

    /** Retrofit 요청을 구성하고, 바로 시작되는 LAZY [Job]을 반환한다. */
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    override fun launch(aHttpMethod: String, runOnMain: Boolean, serial: Boolean) : Job {
        // A new Retrofit and OkHttp client are built on every launch; the trailing slash after
        // gwUrl is appended because Retrofit requires a base URL ending in '/'.
        val retrofit =
            Retrofit.Builder()
                .baseUrl("${KNSDK.gwUrl}/")
                .callbackExecutor(ExecutorRequests.executor)
                .client(OkHttpClientHolder(url, onError, requestInfo, timeout, callback).okHttpClient).build()
        // Runs before dispatcher is read below, so the scope is created only after the thread mode
        // for runOnMain and serial has been applied.
        setThreadMode(runOnMain, serial)
        // LAZY start combined with start() in apply means the Job is already started when it is
        // returned.
        return CoroutineScope(dispatcher).async(start = CoroutineStart.LAZY) {
            withContext(CoroutineScope(dispatcher).coroutineContext) {
                // 일시중지 처리
                if (canRun()) {
                    suspendWhilePaused(url)
                }
                // Eight endpoints are chosen from by exact, case-sensitive 'POST' versus any other
                // method string, then jsonBody, then whether body is null. Example: "GET" with
                // jsonBody false and body null calls getWithExtra, using an empty string if
                // extraInfo is null.
                val call = retrofit.create(KNAbsRetrofitClient.KNRetrofitApi::class.java).run {
                    if (aHttpMethod == "POST") {
                        // JSON mode sends only the URL and the optional body, with no originTime,
                        // retryCount or deviceId.
                        if (jsonBody) {
                            body?.run {
                                // body.toString() is sent as the raw request text, labelled
                                // application/json with utf-8 charset.
                                postStreamingBody(url, RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), body.toString()))
                            } ?: postStreaming(url)
                        } else {
                            // Non-JSON mode adds originTime, retryCount and the certified
                            // deviceId; because of !!, this branch throws if KNSDK.certification
                            // is null.
                            body?.run {
                                postWithBody(
                                    url, originTime, retryCount, KNSDK.certification!!.deviceId,
                                    RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), body.toString())
                                )
                            } ?: postWithHeaders(url, originTime, retryCount, KNSDK.certification!!.deviceId)
                        }
                    } else {
                        if (jsonBody) {
                            body?.run {
                                getStreamingBody(url, RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), body.toString()))
                            } ?: getStreaming(url)
                        } else {
                            body?.run {
                                // Only the non-POST, non-JSON calls send extraInfo.
                                getWithExtraBody(
                                    url, originTime, retryCount, KNSDK.certification!!.deviceId, extraInfo ?: "",
                                    RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), body.toString())
                                )
                            } ?: getWithExtra(
                                url,
                                originTime,
                                retryCount,
                                KNSDK.certification!!.deviceId,
                                extraInfo ?: ""
                            )
                        }

                    }
                }

                requestCall = call

                // 일시중지 처리
                if (canRun()) {
                    // Repeats the pause check after requestCall is stored, so a pause still
                    // applies between building the call and enqueuing it.
                    suspendWhilePaused(url)
                }

                // enqueue returns at once; the result arrives through RetrofitResponseCallback on
                // ExecutorRequests.executor, the callbackExecutor set above.
                requestCall?.enqueue(RetrofitResponseCallback(this@KNRetrofitClient, aHttpMethod))
            }
        }.apply {
            start()
        }
    }

    override fun toString(): String = "KNRetrofitClient - url : $url, body : $body, requestCall : $requestCall"
}
