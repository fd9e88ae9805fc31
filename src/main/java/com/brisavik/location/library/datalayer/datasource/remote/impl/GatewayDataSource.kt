/*
 * Builds the Retrofit client for the gateway service and keeps running upload and download byte
 * totals. setAuth must run before gatewayApi is used: it picks the base URL and builds the client
 * only when both the token and the service ID are non-null. That client's first interceptor adds
 * auth headers, and its second applies per-request timeouts taken from GatewayApi's header
 * annotations. The totals are separate state, fed by the add methods and reset together by
 * clearUpDownloadSize.
 */
package com.brisavik.location.library.datalayer.datasource.remote.impl

import android.text.TextUtils

import com.google.gson.Gson
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMPhase
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.DataSource
import com.brisavik.location.library.datalayer.datasource.remote.GatewayApi
import com.brisavik.location.library.datalayer.datasource.remote.utils.GsonFactory
import com.brisavik.location.library.datalayer.datasource.remote.utils.JsonBody
import com.brisavik.location.library.datalayer.datasource.remote.utils.UnicornCallAdapterFactory
import com.brisavik.location.library.datalayer.datasource.remote.utils.UnifiedErrorHandler

import io.reactivex.Flowable

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class GatewayDataSource : DataSource<Any, Any>() {

    /**
     * Null until setAuth gets both credentials, and set back to null by a later setAuth call with
     * a null credential.
     */
    var gatewayApi: GatewayApi? = null


    private var uploadSize = 0L
    fun getUploadSize() = uploadSize

    private var downloadSize = 0L
    fun getDownloadSize() = downloadSize

    override fun getRawDataFlowable(): Flowable<Any> {
        TODO("Not yet implemented")
    }

    override fun getDataFlowable(): Flowable<Any> {
        TODO("Not yet implemented")
    }

    override fun start(): Boolean {
        TODO("Not yet implemented")
    }

    override fun stop(): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * Assigned on each setAuth call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var baseUrl: String

    private var authToken : String? = ""
    private var serviceId : String? = ""

    fun setAuth(authToken: String?, serviceId: String?) {
        this.authToken = authToken
        this.serviceId = serviceId

        // An explicit KMLocationManager.serverUrl wins over the phase, and the when expression
        // must cover every KMPhase value, so each phase maps to one gateway host.
        baseUrl = KMLocationManager.serverUrl ?: when (KMLocationManager.phase) {
            KMPhase.ALPHA -> "https://gw-api.alpha.example"
            KMPhase.SANDBOX -> "https://gw-api-cbt.example"
            KMPhase.PRODUCTION -> "https://gw-api.example"
        }

        var retrofitBuilder: Retrofit? = null
        // This check is what makes the !! below hold. If either value is null, no client is built
        // and gatewayApi ends up null.
        if (this.authToken != null && this.serviceId != null) {
            // Interceptors run in the order added: the token headers go on first, then the timeout
            // interceptor swaps in per-request limits. The 60-second values stay for requests
            // without timeout headers, while generateDriveId's 10000 headers cut each limit to 10
            // seconds.
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(AddingTokenInterceptor(this.authToken!!, this.serviceId!!))
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(timeoutInterceptor)

            val gson = GsonFactory.get()

            // Factories are tried in order. The JsonBody string converter gets first pick for
            // @Query and @Path values, and UnicornCallAdapterFactory is asked before
            // RxJava2CallAdapterFactory for each method's return type. createAsync runs calls
            // through OkHttp's asynchronous enqueue.
            retrofitBuilder = Retrofit.Builder()
                .client(httpClient.build())
                .baseUrl(baseUrl)
                .addConverterFactory(JsonDeserializableDtoConverterFactory(gson))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(UnicornCallAdapterFactory(UnifiedErrorHandler(LocationSDK.applicationContext)))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build()
        }

        gatewayApi = retrofitBuilder?.create(GatewayApi::class.java)
    }


    /**
     * Turns a parameter into JSON with the shared Gson only when its declared type is JsonBody or
     * a type JsonBody is assignable to. For other types it returns null, so Retrofit falls through
     * to later factories and finally its built-in toString conversion.
     */
    inner class JsonDeserializableDtoConverterFactory(val gson: Gson) : Converter.Factory() {

        private val bodyConverter: Converter<JsonBody, String> = Converter { gson.toJson(it) }

        override fun stringConverter(
            type: Type, annotations: Array<Annotation>,
            retrofit: Retrofit): Converter<*, String>? =
            if (type is Class<*> && type.isAssignableFrom(JsonBody::class.java))
                bodyConverter
            else
                null
    }


    inner class AddingTokenInterceptor(val token: String, val serviceId: String) :
        Interceptor {

        /**
         * addHeader appends rather than replaces, so any same-named header already on the request
         * is kept alongside.
         */
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            val original = chain.request()
            val requestBuilder = original.newBuilder()
                .addHeader("x-token", this.token)
                .addHeader("x-service-id", this.serviceId)
                .addHeader("Content-Type", "application/json")

            return chain.proceed(requestBuilder.build())
        }
    }

    // Applies per-request timeouts given in the CONNECT_TIMEOUT, READ_TIMEOUT and WRITE_TIMEOUT headers.
    private val timeoutInterceptor = Interceptor { chain ->
        applyTimeoutOverrides(chain)
    }

    private val connectTimeoutHeader = "CONNECT_TIMEOUT"
    private val readTimeoutHeader = "READ_TIMEOUT"
    private val writeTimeoutHeader = "WRITE_TIMEOUT"

    /**
     * Starts from the chain's current timeouts (the client's 60-second values) and replaces each
     * one whose header is present and non-empty, read as milliseconds. For example,
     * CONNECT_TIMEOUT:500 gives 500 ms while an absent READ_TIMEOUT keeps 60000. A non-numeric
     * value makes toInt throw NumberFormatException and the request fails.
     */
    private fun applyTimeoutOverrides(chain: Interceptor.Chain): okhttp3.Response {
        val request = chain.request()
        var connectTimeout = chain.connectTimeoutMillis()
        var readTimeout = chain.readTimeoutMillis()
        var writeTimeout = chain.writeTimeoutMillis()

        val connectNew = request.header(connectTimeoutHeader)
        val readNew = request.header(readTimeoutHeader)
        val writeNew = request.header(writeTimeoutHeader)

        if (!TextUtils.isEmpty(connectNew)) {
            connectTimeout = connectNew.toString().toInt()
        }

        if (!TextUtils.isEmpty(readNew)) {
            readTimeout = readNew.toString().toInt()
        }
        if (!TextUtils.isEmpty(writeNew)) {
            writeTimeout = writeNew.toString().toInt()
        }

        // Each with* call returns a chain carrying the new limit, so the change holds only for
        // this request.
        return chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .proceed(request)
    }

    /**
     * The Long and Int overloads both add into the same Long total, the Int one by widening.
     */
    fun addUploadSize(size:Long) {
        uploadSize += size
    }

    fun addUploadSize(size:Int) {
        uploadSize += size
    }

    /**
     * Download sizes arrive only as Int and are widened into the Long total.
     */
    fun addDownloadSize(size:Int) {
        downloadSize += size
    }

    /**
     * Resets both totals at once; no method clears just one of them.
     */
    fun clearUpDownloadSize() {
        uploadSize = 0L
        downloadSize = 0L
    }

}
