/*
 * Declares the single GET endpoint of the simulation data service; each element of dataList is
 * sent as its own repeated data query parameter.
 */
package com.brisavik.location.library.datalayer.datasource.remote

import com.brisavik.location.library.datalayer.repository.remote.model.SimulationData

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface SimulationApi {

    /**
     * With no leading slash, this path is appended to any path the base URL carries.
     */
    @GET("data/simdata/v1")
    fun getSimulationDataFromLTP(
        @Query("day")date:String,
        @Query("req_id")reqId:String,
        @Query("source")source:String,
        @Query("data")dataList:List<String>
    ):Observable<SimulationData>
}
