/*
 * Builds a Retrofit client for the simulation data service once, at construction, and exposes it
 * as simulationApi. The order in init matters: resolveBaseUrl must assign the lateinit baseUrl
 * before createRetrofit reads it, and createSimulationApi needs retrofit already set. Unlike
 * GatewayDataSource, it adds no auth headers, no per-request timeout interceptor and no extra call
 * adapter, so every call uses fixed 10-second limits.
 */
package com.brisavik.location.library.datalayer.datasource.remote.impl

import com.google.gson.Gson
import com.brisavik.location.library.api.KMPhase
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.DataSource
import com.brisavik.location.library.datalayer.datasource.remote.SimulationApi
import com.brisavik.location.library.datalayer.datasource.remote.utils.GsonFactory
import com.brisavik.location.library.datalayer.datasource.remote.utils.JsonBody

import io.reactivex.Flowable

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class SimulationDataSource : DataSource<Any, Any>() {

    private lateinit var baseUrl: String
    /**
     * Declared nullable, but createRetrofit always returns an instance, so simulationApi is
     * non-null after init unless reassigned.
     */
    private val retrofit: Retrofit?
    var simulationApi: SimulationApi?

    init {
        resolveBaseUrl()
        retrofit = createRetrofit()
        simulationApi = createSimulationApi()
    }

    private fun createRetrofit(): Retrofit {

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)

        val gson = GsonFactory.get()

        return Retrofit.Builder()
            .client(httpClient.build())
            .baseUrl(baseUrl)
            .addConverterFactory(JsonDeserializableDtoConverterFactory(gson))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .build()
    }

    private fun resolveBaseUrl() {
        // The base URL is fixed at construction, so later changes to KMLocationManager.serverUrl
        // or phase do not reach an existing instance.
        baseUrl = KMLocationManager.serverUrl ?: when (KMLocationManager.phase) {
            KMPhase.ALPHA -> "http://test-platform.alpha.example"
            KMPhase.SANDBOX -> "http://test-platform-cbt.example"
            KMPhase.PRODUCTION -> "http://test-platform.example"
        }
    }
    private fun createSimulationApi(): SimulationApi? {
        return retrofit?.create(SimulationApi::class.java)
    }

    /**
     * Applies the same JsonBody rule as GatewayDataSource's converter, but as a nested class it
     * holds no reference to the data source.
     */
    class JsonDeserializableDtoConverterFactory(val gson: Gson) : Converter.Factory() {

        private val bodyConverter: Converter<JsonBody, String> = Converter { gson.toJson(it) }

        override fun stringConverter(
            type: Type, annotations: Array<Annotation>,
            retrofit: Retrofit): Converter<*, String>? =
            if (type is Class<*> && type.isAssignableFrom(JsonBody::class.java))
                bodyConverter
            else
                null
    }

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

}
