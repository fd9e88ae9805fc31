/*
 * Holds the state of one HTTP request, such as url, body, retry count, origin time and pause
 * state, and leaves the sending to a subclass's launch. launch picks a dispatcher through
 * setThreadMode. canRun and suspendWhilePaused let the running coroutine park until the
 * continuation it stored in PauseController.pendingContinuations is resumed. start sends again on
 * the dispatcher that was chosen last. The companion gives static entry points that launch a
 * KNGWRetrofitClient as a POST in mode 0 or mode 1. KNRetrofitApi declares the Retrofit calls, and
 * each takes the whole target through @Url.
 */
package com.brisavik.knsdk.common.network.http

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.hash.FileDownloadInfo
import com.brisavik.knsdk.pause.PauseController
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * resultCallback receives the response bytes or a KNError, and this class only stores it for
 * whoever handles the response.
 */
abstract class KNAbsRetrofitClient(
    url: String,
    body: Any? = null,
    reqType: KNHttpRequestType,
    extraInfo: String? = null,
    resultCallback: ((ByteArray?, KNError?) -> Unit)?
) {
    /**
     * Only PAUSE changes behavior here, and canRun checks it only when threadMode is 0. STOP and
     * RESUME both count as not paused.
     */
    enum class ThreadState {
        STOP,   // 완전히 중단
        RESUME, // 정상 재개
        PAUSE   // 보류
    }

    /**
     * 0 selects mainDispatcher, 1 selects ioDispatcher, and any other value selects
     * computeDispatcher. setThreadMode writes it on every launch.
     */
    var threadMode = 0 // dispatcher 선택 값 (0, 1, 2)
    val body = body
    val extraInfo = extraInfo
    val requestType = reqType
    val resultCallback = resultCallback
    var requestCall: Call<ResponseBody>? = null
    /**
     * Sent as the sdk-retry-count header. Nothing in this class increments it.
     */
    var retryCount: Int = 0
    var url: String = url
    /**
     * Taken once at construction, so a resend through start carries the same sdk-origin-time as
     * the first attempt.
     */
    val originTime = System.currentTimeMillis()
    /**
     * A single object per client, handed to OkHttpClientHolder on every launch, so all launches of
     * this instance share it.
     */
    val requestInfo = FileDownloadInfo("", -1, -1.0f, null)
    var threadState: ThreadState = ThreadState.RESUME // 상태

    val ioDispatcher: CoroutineDispatcher = CoroutineDispatchers.NetworkDispatchers.nretClient
    val mainDispatcher: CoroutineDispatcher = CoroutineDispatchers.NetworkDispatchers.retLogin
    val computeDispatcher: CoroutineDispatcher = CoroutineDispatchers.NetworkDispatchers.lretClient

    /**
     * Read fresh on each access, so the result follows whatever threadMode holds at that moment.
     */
    val dispatcher: CoroutineDispatcher
        get() = when (threadMode) {
            0 -> mainDispatcher
            1 -> ioDispatcher
            else -> computeDispatcher
        }

    /**
     * The compute flag wins over the main flag: (true, true) gives 2, (true, false) gives 0 and
     * (false, false) gives 1. start relies on this to map modes 0, 1 and 2 back to themselves.
     */
    fun setThreadMode(isMainThread: Boolean, isComputeThread: Boolean) {
        threadMode = if (isComputeThread) 2 else if (isMainThread) 0 else 1
    }

    // true 이면 호출 측에서 suspendWhilePaused 로 대기한다
    fun canRun(): Boolean {
        // The per-instance PAUSE counts only in mode 0, and the global pauseFlag counts only in
        // modes 1 and 2. For example, mode 1 with threadState PAUSE and the flag false returns
        // false, so the request proceeds.
        return (threadState == ThreadState.PAUSE && threadMode == 0) ||
            (PauseController.pauseFlag.get() && threadMode != 0)
    }

    // 재개될 때까지 대기; key (null 이면 url) 로 continuation 을 등록
    suspend fun suspendWhilePaused(key: String?) = suspendCancellableCoroutine<Unit> { cont ->
        PauseController.pendingContinuations[key ?: url] = cont
    }

    /**
     * Subclasses build and send the request here. The two flags go through setThreadMode and
     * choose the dispatcher.
     */
    abstract fun launch(aHttpMethod: String, isMainThread: Boolean = false, isComputeThread: Boolean = false): Job?

    /**
     * Sends the request again on the dispatcher it last ran on.
     */
    fun start(aHttpMethod: String) = launch(aHttpMethod, threadMode == 0, threadMode == 2)

    /**
     * startPost uses mode 0 and drops the Job. The others use mode 1 and return what launch
     * returns, which KNGWRetrofitClient.launch always makes null.
     */
    companion object {
        @JvmStatic
        fun startPost(client: KNGWRetrofitClient) {
            client.launch("POST", true, false)
        }

        @JvmStatic
        fun startPostInBackground(client: KNGWRetrofitClient): Job? {
            return client.launch("POST", false, false)
        }

        // The other names callers send a POST by.
        @JvmStatic
        fun startRequest(client: KNGWRetrofitClient) = startPost(client)

        @JvmStatic
        fun start2(client: KNGWRetrofitClient) = startPostInBackground(client)

        @JvmStatic
        fun addTask(client: KNGWRetrofitClient) = startPostInBackground(client)

        @JvmStatic
        fun request(client: KNGWRetrofitClient) = startPostInBackground(client)
    }

    interface KNRetrofitApi {
        @POST
        fun postWithHeaders(
            @Url url: String,
            @Header("sdk-origin-time") originTime: Long,
            @Header("sdk-retry-count") retryCnt: Int,
            @Header("sdk-uuid") uuid: String?,
        ): Call<ResponseBody>

        @GET
        fun getWithExtra(
            @Url url: String,
            @Header("sdk-origin-time") originTime: Long,
            @Header("sdk-retry-count") retryCnt: Int,
            @Header("sdk-uuid") uuid: String?,
            @Header("extra_info") extraInfo: String,
        ): Call<ResponseBody>

        @GET
        fun getWithExtraBody(
            @Url url: String,
            @Header("sdk-origin-time") originTime: Long,
            @Header("sdk-retry-count") retryCnt: Int,
            @Header("sdk-uuid") uuid: String?,
            @Header("extra_info") extraInfo: String,
            @Body body: RequestBody,
        ): Call<ResponseBody>

        @POST
        fun postWithBody(
            @Url url: String,
            @Header("sdk-origin-time") originTime: Long,
            @Header("sdk-retry-count") retryCnt: Int,
            @Header("sdk-uuid") uuid: String?,
            @Body body: RequestBody,
        ): Call<ResponseBody>

        @POST
        @Streaming
        fun postStreaming(
            @Url url: String,
        ): Call<ResponseBody>

        @GET
        @Streaming
        fun getStreamingBody(
            @Url url: String,
            @Body body: RequestBody,
        ): Call<ResponseBody>

        @GET
        @Streaming
        fun getStreaming(
            @Url url: String,
        ): Call<ResponseBody>

        @POST
        @Streaming
        fun postStreamingBody(
            @Url url: String,
            @Body body: RequestBody,
        ): Call<ResponseBody>

        /**
         * Together with the three methods below, this is what KNGWRetrofitClient calls. It adds
         * sdk-auth-token and lang to the tracking headers.
         */
        @POST
        fun postWithAuth(
            @Url url: String,
            @Header("sdk-auth-token") token: String?,
            @Header("lang") lang: String?,
            @Header("sdk-origin-time") originTime: Long,
            @Header("sdk-retry-count") retryCnt: Int,
            @Header("sdk-uuid") uuid: String?
        ): Call<ResponseBody>

        @GET
        fun getWithAuth(
            @Url url: String,
            @Header("sdk-auth-token") token: String?,
            @Header("lang") lang: String?,
            @Header("sdk-origin-time") originTime: Long,
            @Header("sdk-retry-count") retryCnt: Int,
            @Header("sdk-uuid") uuid: String?,
            @Header("extra_info") extraInfo: String
        ): Call<ResponseBody>

        @GET
        fun getWithAuthBody(
            @Url url: String,
            @Header("sdk-auth-token") token: String?,
            @Header("lang") lang: String?,
            @Header("sdk-origin-time") originTime: Long,
            @Header("sdk-retry-count") retryCnt: Int,
            @Header("sdk-uuid") uuid: String?,
            @Header("extra_info") extraInfo: String,
            @Body body: RequestBody
        ): Call<ResponseBody>

        /**
         * body is nullable here, unlike in postWithBody.
         */
        @POST
        fun postWithAuthBody(
            @Url url: String,
            @Header("sdk-auth-token") token: String?,
            @Header("lang") lang: String?,
            @Header("sdk-origin-time") originTime: Long,
            @Header("sdk-retry-count") retryCnt: Int,
            @Header("sdk-uuid") uuid: String?,
            @Body body: RequestBody?
        ): Call<ResponseBody>
    }
}
