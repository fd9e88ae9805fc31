package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache3.MeshTileAltEntry
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.map.knmaploader.worker.manager.entryLoad
import com.brisavik.knsdk.state2.MapSettings
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MeshLoadCallback(
	private val index: Ref.IntRef,
	private val limit: Ref.IntRef,
	private val meshList: ArrayList<MeshTileAltEntry>
) : (KNError?) -> Unit {

	/**
	 * The caller responds once per half, an empty half included, so the second response starts
	 * the load. -1 disables loading.
	 */
	override fun invoke(error: KNError?) {
		// 두 번째 응답이고 limit 이 -1 이 아닌 경우,
		// meshList 와 mapUrl 로 MeshSink 에 로드 요청
		if (index.element == 1 && limit.element != -1) {
			// With no mesh sink the load is skipped, but the counter still advances.
			MapCacheService.meshSink?.let { meshSink ->
				val mapUrl = MapSettings.mapUrl

				CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch {
					entryLoad(meshList, meshSink, mapUrl, true)
				}
			}
		}
		index.element += 1
	}
}
