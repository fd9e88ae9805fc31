package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.cache3.RouteTileEntry
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.state2.MapSettings

internal class ResourceLoadCallback(
    private val entry: RouteTileEntry,
    private val list: ArrayList<RouteTileEntry>,
    private val loader: TileLoader,
    private val prefix: String,
    private val callback: ((KNError?) -> Unit)?,
    private val name: String,
    private val manager: GeoDownloadManager
) : (KNError?, String?, String?) -> Unit {

    /**
     * Resolves one traffic resource entry from its URL lookup. Each branch must end in loadTraffic
     * for the remaining list or in the final callback. Returning without either leaves the caller
     * waiting.
     */
    override fun invoke(error: KNError?, url: String?, remoteMd5: String?) {
        // url == null || error != null 인 경우: 에러로 보고, 리스너에 알린 뒤 다음 항목으로 진행
        if (url == null || error != null) {
            // 쿼리 상태 정리
            MapCacheService.queryFilter.remove(KNQueryFilter.QueryType.TRAFFIC, entry.index, entry.cacheKey)

            // 상태 콜백 알림 (에러)
            MapCacheService.listeners[entry.index]?.onErrorStatus(2, error)

            // 다음 항목으로 이동 (목록 비었으면 callback?.invoke(null) 호출)
            if (list.isNotEmpty()) {
                list.remove(entry)
                loader.loadTraffic(list, prefix, callback)
            } else {
                callback?.invoke(null)
            }
            return
        }

        // url isEmpty() 인 경우: 빈 URL → 캐시 빈값 처리/저장 후 다음 항목으로 진행
        if (url.isEmpty()) {
            MapCacheService.listeners[entry.index]?.onStatus(2)

            // 엔트리 기본값 설정(버전/데이터/레이블/만료)
            entry.hitCount = MapSettings.ctlMapVersion
            entry.data = ByteArray(0)
            entry.label = ""
            entry.expireTime = 1

            MapCacheService.meshWorker.loadTrafficMesh(entry, ResourceFinishCallback(entry, list, loader, prefix, callback))
            return
        }

        // A stored label takes priority. Only without one is the MD5 of the cached bytes computed,
        // and with neither the local hash is null.
        val localMd5 = entry.label ?: run {
            // 레이블이 없으면 데이터의 해시를 로컬 태그로 사용
            entry.data?.let { com.brisavik.knsdk.codec.Md5Hasher.hash(it) }
        }
        // Here the freshness condition reads expireTime equal to 2, and both hash checks must also
        // pass before the download is skipped.
        val canUseHttpCache = GeoDownloadManager.equalsNonNull(manager, remoteMd5, localMd5)
                && GeoDownloadManager.isSameContent(manager, remoteMd5, localMd5)
                && ((entry.expireTime == 2))

        if (canUseHttpCache) {
            // 1) 엔트리의 버전/태그 설정
            entry.hitCount = MapSettings.ctlMapVersion
            entry.label = remoteMd5

            // 2) 최신 엔트리를 다시 로드(리스너 포함) — 완료 시 다음 항목 진행
            MapCacheService.meshWorker.loadTrafficMesh(entry, TrafficMeshListener(entry, list, loader, prefix, callback))
        } else {
            // The server MD5 is sent as the etag. ResourceDataCallback then stores it as the entry
            // label.
            TileLoader.downloadWithRetry(
                0,
                KNHttpRequestType.KNHttpRequestType_Resource,
                loader,
                url,
                remoteMd5,
                ResourceDataCallback(entry, list, loader, prefix, callback, remoteMd5, name),
                true
            )
        }
    }
}
