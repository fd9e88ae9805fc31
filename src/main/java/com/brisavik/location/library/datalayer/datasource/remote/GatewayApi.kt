/*
 * Declares the Retrofit endpoints of the gateway service, and every call returns a Flowable
 * emitting Retrofit's Response wrapper, so callers see the status code and headers along with the
 * parsed body. GatewayDataSource.setAuth builds the implementation and supplies the base URL, auth
 * headers and converters. Its timeout interceptor reads the CONNECT_TIMEOUT, READ_TIMEOUT and
 * WRITE_TIMEOUT headers on some methods as milliseconds. Those values replace the client's
 * 60-second defaults for that one request, and methods without these headers keep the defaults.
 */
package com.brisavik.location.library.datalayer.datasource.remote

import com.brisavik.location.library.datalayer.repository.feature.model.MotionActivityReportRequest
import com.brisavik.location.library.datalayer.repository.feature.model.MotionActivityReportResponse
import com.brisavik.location.library.datalayer.repository.feature.model.RapidChangeReportRequestV3
import com.brisavik.location.library.datalayer.repository.feature.model.RapidChangeReportResponseV3
import com.brisavik.location.library.datalayer.repository.location.model.FinPositionRequest
import com.brisavik.location.library.datalayer.repository.location.model.FinPositionResponse
import com.brisavik.location.library.datalayer.repository.location.model.IndoorLocationRequest
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalDetectReportRequest
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalDetectReportResponse
import com.brisavik.location.library.datalayer.repository.remote.model.ConfigGetRequest
import com.brisavik.location.library.datalayer.repository.remote.model.ConfigGetResponse
import com.brisavik.location.library.datalayer.repository.remote.model.DriveIdGenerateRequest
import com.brisavik.location.library.datalayer.repository.remote.model.DriveIdGenerateResponse
import com.brisavik.location.library.datalayer.repository.remote.model.FinEventPatternRequest
import com.brisavik.location.library.datalayer.repository.remote.model.FinRegionRequest
import com.brisavik.location.library.datalayer.repository.remote.model.FinRegionResponse
import com.brisavik.location.library.datalayer.repository.remote.model.IndoorRegionProviderResponse
import com.brisavik.location.library.datalayer.repository.remote.model.IndoorRegionRequest
import com.brisavik.location.library.datalayer.repository.remote.model.IndoorRegionResponseV3
import com.brisavik.location.library.datalayer.repository.remote.model.LogUploadSignedTenthURLResponse
import com.brisavik.location.library.datalayer.repository.remote.model.ReportResponse
import com.brisavik.location.library.datalayer.repository.remote.model.SignedTenthURLResponse
import com.brisavik.location.library.datalayer.repository.remote.model.TripReportRequest

import io.reactivex.Flowable

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface GatewayApi {

    /**
     * Each value 10000 means 10 seconds for connect, read and write. Paths here begin with '/', so
     * Retrofit resolves them against the host root of the base URL and drops any path the base URL
     * carries.
     */
    @Headers("CONNECT_TIMEOUT:10000", "READ_TIMEOUT:10000", "WRITE_TIMEOUT:10000")
    @POST("/api/v2/driveId")
    fun generateDriveId(
        @Body driveIdGenerateRequest: DriveIdGenerateRequest
    ): Flowable<Response<DriveIdGenerateResponse>>

    @Headers("CONNECT_TIMEOUT:10000", "READ_TIMEOUT:10000", "WRITE_TIMEOUT:10000")
    @POST("/api/v2/config")
    fun config(
        @Body configGetRequest: ConfigGetRequest
    ): Flowable<Response<ConfigGetResponse>>

    /**
     * No timeout headers, so this call keeps the client's 60-second connect, read and write
     * limits.
     */
    @POST("/fin/v2/regions")
    fun getFinRegion(
        @Body regionRequest: FinRegionRequest): Flowable<Response<FinRegionResponse>>

    /**
     * 500 ms per phase is the tightest budget in this interface: a slow connect, read or write
     * fails the request instead of waiting up to 60 seconds.
     */
    @Headers("CONNECT_TIMEOUT:500", "READ_TIMEOUT:500", "WRITE_TIMEOUT:500")
    @POST("/fin/v3/location")
    fun getFinLocationV3(
        @Body finLocationRequest: FinPositionRequest
    ): Flowable<Response<FinPositionResponse>>

    @POST("/indoor/v3/regions")
    fun getIndoorRegionV3(
        @Body regionRequest: IndoorRegionRequest): Flowable<Response<IndoorRegionResponseV3>>

    /**
     * The whole IndoorRegionRequest object goes out as one query value named indoorRegionsRequest.
     * It becomes a string through the first converter factory whose stringConverter accepts its
     * type, and otherwise through toString.
     */
    @GET("/indoor/v3/regions/{regionId}")
    fun getIndoorRegionProvider(
        @Path("regionId") regionId: Int,
        @Query("indoorRegionsRequest") regionRequest: IndoorRegionRequest): Flowable<Response<IndoorRegionProviderResponse>>

    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for vps or split
     * omits it. Kotlin callers that skip those arguments send false.
     */
    @GET("/api/v2/signedTenthUrl")
    fun getSignedTenthURL(
        @Query("userId") userId:String,
        @Query("transId") transId:String,
        @Query("fileName") fileName:String,
        @Query("startTime") startTime:Long,
        @Query("appId") appId:String,
        @Query("telecomCode") telecomCode:Int,
        @Query("vps") vps:Boolean? = false,
        @Query("split") split:Boolean? = false
    ):Flowable<Response<SignedTenthURLResponse>>

    @Multipart
    @POST
    fun logUploadTenthURL(
        @Url url: String,
        @Part type: MultipartBody.Part,
        @Part file: MultipartBody.Part): Flowable<Response<LogUploadSignedTenthURLResponse>>

    /**
     * Each report endpoint posts one request object as a JSON body through GsonConverterFactory
     * and keeps the 60-second defaults, since none carries timeout headers.
     */
    @POST("/api/v2/report/abnormalDetect")
    fun reportAbnormalDetect(
        @Body abnormalDetectReportRequest: AbnormalDetectReportRequest
    ): Flowable<Response<AbnormalDetectReportResponse>>

    @POST("/api/v2/report/motionActivity")
    fun reportMotionActivity(
        @Body motionActivityReportRequest: MotionActivityReportRequest
    ): Flowable<Response<MotionActivityReportResponse>>

    @POST("/api/v3/report/rapidChange")
    fun reportRapidChangeV3(
        @Body rapidChangeReportRequest: RapidChangeReportRequestV3
    ): Flowable<Response<RapidChangeReportResponseV3>>

    /**
     * The trip, indoor location and fin event pattern reports share ReportResponse as their reply
     * type.
     */
    @POST("/api/v2/report/trans")
    fun reportTrans(
        @Body tripReport: TripReportRequest
    ): Flowable<Response<ReportResponse>>

    @POST("/api/v2/report/indoor/location")
    fun reportIndoorLocation(
        @Body indoorLocationRequest: IndoorLocationRequest
    ): Flowable<Response<ReportResponse>>

    @POST("/api/v2/report/fin/event/pattern")
    fun reportFinEventPattern(
        @Body finEventPatternRequest: FinEventPatternRequest
    ): Flowable<Response<ReportResponse>>

}
