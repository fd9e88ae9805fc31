package com.brisavik.location.library.datalayer.repository.remote.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMSimStatus
import com.brisavik.location.library.datalayer.datasource.remote.impl.SimulationDataSource
import com.brisavik.location.library.datalayer.repository.Repository
import com.brisavik.location.library.datalayer.repository.remote.model.AlgoEntity
import com.brisavik.location.library.datalayer.repository.remote.model.GNSSEntity
import com.brisavik.location.library.datalayer.repository.remote.model.GPSEntity
import com.brisavik.location.sdk.logging.ErrorLogger
import io.reactivex.schedulers.Schedulers

class SimulationRepository(private val simulationDataSource: SimulationDataSource):
	Repository(){

	/**
	 * Simulation Connection 데이터를 호출함.
	 *
	 * Response
	 * GPSEntity : GPS 데이터 목록을 반환합니다.
	 * 실패 시 KMSimStatus.FAIL 을 발행합니다.
	 */
	fun getSimulationDataConnection(day: String, reqId: String, source: String, dataList: List<String>, completion:(gList: List<GPSEntity>) -> Unit){
		// If getSimulationApi() returns null, nothing runs: neither completion nor
		// KMSimStatus.FAIL is emitted.
		simulationDataSource.simulationApi?.getSimulationDataFromLTP(day, reqId, source, dataList)
			?.subscribeOn(Schedulers.io())
			?.subscribe({
				// There is no observeOn, so completion runs on an io() thread. Switch threads
				// before touching UI.
				completion(
						it.gpsEntityList)
			},{
				// On error completion is never called, so callers waiting for data must also watch
				// kmSimStatusPublisher.
				kmSimStatusPublisher.onNext(KMSimStatus.FAIL)
			})
	}

	/**
	 * Simulation Trip 데이터를 호출함.
	 * Response
	 * GPSEntity : GPS 데이터 목록을 반환합니다.
	 * FLP 목록 : GPSEntity 형태의 FLP 데이터 목록을 반환합니다.
	 * 실패 시 KMSimStatus.FAIL 을 발행합니다.
	 */
	fun getSimulationDataTrip(day: String, reqId: String, source: String, dataList: List<String>, completion:(gList: List<GPSEntity>, fList: List<GPSEntity>) -> Unit){
		simulationDataSource.simulationApi?.getSimulationDataFromLTP(day, reqId, source, dataList)
			?.subscribeOn(Schedulers.io())
			?.subscribe({
				// The FLP list arrives as GPSEntity items, the same type as the GPS list.
				completion(
						it.gpsEntityList,
						it.flpEntityList)
			},{
				kmSimStatusPublisher.onNext(KMSimStatus.FAIL)
			})
	}

	/**
	 * Simulation 데이터를 로드함.
	 * Response
	 * AlgoEntity : Algo 데이터 목록을 반환합니다.
	 * GNSSEntity : GNSS 데이터 목록을 반환합니다.
	 * 실패 시 에러를 기록하고 KMSimStatus.FAIL 을 발행합니다.
	 */
	fun getSimulationData(day: String, reqId: String, source: String, dataList: List<String>, completion:(aList: List<AlgoEntity>, gList: List<GNSSEntity>) -> Unit){
		simulationDataSource.simulationApi?.getSimulationDataFromLTP(day, reqId, source, dataList)
			?.subscribeOn(Schedulers.io())
			?.subscribe({
				completion(
						it.algoList,
						it.gnssEntityList)
			},{
				// Only this variant logs the error before publishing FAIL.
				ErrorLogger.log(it, StringBuilder("SE01, simulation load fail "), LocationSDK)
				kmSimStatusPublisher.onNext(KMSimStatus.FAIL)
			})
	}
}
