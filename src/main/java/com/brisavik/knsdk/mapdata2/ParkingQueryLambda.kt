/*
 * For each serial in the result, asks MeshCacheManager to request parking meshes with that
 * serial's cache keys, then reports completion.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter
import com.brisavik.knsdk.mapcache.MeshCacheManager
import java.util.HashMap

/**
 *  Parking Query Action
 *
 *  serial 별 결과를 주차 메시 캐시에 반영한 뒤 callback 에 완료를 전달한다.
 */
class ParkingQueryLambda(
	private val callback: (KNError?) -> Unit,
	private val loader: MeshCacheManager
) : (KNError?, HashMap<Int, List<MeshTileAltEntry>>, HashMap<Int, List<String>>) -> Unit {

	override fun invoke(
		error: KNError?,
		dataList: HashMap<Int, List<MeshTileAltEntry>>,
		cacheKeyMap: HashMap<Int, List<String>>
	) {
		// Serials come only from dataList; a serial with no cacheKeyMap entry gets an empty key
		// list.
		dataList.keys.forEach { serial ->
			MeshCacheManager.requestMeshes(
				loader,
				serial,
				loader.meshCachesF,
				cacheKeyMap[serial] ?: emptyList<String>(),
				dataList[serial],
				KNQueryFilter.QueryType.PARKING
			)
		}

		// Called once after every serial is requested, always with null whatever error arrived.
		callback(null)
	}


}
