/*
 * Implements DataLoader by passing each call on to MapCacheService.provider, and adds two
 * packet-download helpers. downloadFile fetches one file and splits its path into a sub path and a
 * file name. It checks the body's MD5, retries on a mismatch, and hands a FileDownloadInfo to the
 * callback. downloadFileList fetches a JSON list of files and turns each entry into a
 * MergedCompressData record holding its name, MD5 and length but no content. Both helpers report
 * results through callbacks that run when the HTTP request completes, not through return values.
 */
package com.brisavik.knsdk.download

import com.brisavik.knsdk.api.DataLoader
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.common.util.OnDownloadStateListener
import com.brisavik.knsdk.download2.DownloadInfo
import com.brisavik.knsdk.download2.ErrorCallback
import com.brisavik.knsdk.download2.NetworkClientInfo
import com.brisavik.knsdk.hash.FileDownloadInfo
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.mapdata2.MergedCompressData
import com.brisavik.knsdk.netclient.ExecutorRequests
import com.brisavik.knsdk.netclient.HttpRequests
import org.json.JSONArray
import java.io.File
import java.io.Serializable

internal class DownloadFacade  : DataLoader {
    /**
     * While provider is null, every delegating method does nothing: callbacks are not invoked,
     * isReady gives false, getSize gives 0 and loadStates gives null.
     */
    override fun checkResource(callback: ((KNError?) -> Unit)?) {
        MapCacheService.provider?.checkResource(callback)
    }

    override fun loadRoute(routeIndex: Int, callback: ((KNError?) -> Unit)?) {
        MapCacheService.provider?.loadRoute(routeIndex, callback)
    }

    override fun remove(index: Int) {
        MapCacheService.provider?.remove(index)
    }

    override fun startDownload(mainIndex: Int, downloadStateListener: OnDownloadStateListener, cacheSize: Long, useCache: Boolean) {
        MapCacheService.provider?.startDownload(mainIndex, downloadStateListener, cacheSize, useCache)
    }

    override fun cancelAll(callback: ((KNError?) -> Unit)?) {
        MapCacheService.provider?.cancelAll(callback)
    }

    override fun stop() {
        MapCacheService.provider?.stop()
    }

    override fun isReady(): Boolean {
        return MapCacheService.provider?.isReady() ?: false
    }

    override fun loadStates(tableName: String): HashMap<Int, HashMap<String, Serializable>>? {
        return MapCacheService.provider?.loadStates(tableName)
    }

    override fun getSize(typeId: Int): Long {
        return MapCacheService.provider?.getSize(typeId) ?: 0L
    }

    override fun loadSegment(routeIndex: Int, cacheIndex: Int, tableName: String) {
        return MapCacheService.provider?.loadSegment(routeIndex,cacheIndex,tableName) ?: Unit
    }

    override fun requestRoute(tableName: String, type: Int, dic: Map<*,*>, callback: ErrorCallback?) {
        MapCacheService.provider?.requestRoute(tableName,type,dic,callback)
    }

    /**
     * 파일을 내려받아 MD5를 검증하고, 불일치 시 loopCount가 3 미만이면 다시 요청한다
     */
    internal fun downloadFile(mapVer:Int, type: String, fileData: DownloadInfo, loopCount: Int, callback: ((KNError?, fData: FileDownloadInfo?) -> Unit)?): NetworkClientInfo? {
        // "empty" marks that no path could be derived, and the check below uses it to decide
        // whether a request is made, so an empty name returns null after the error callback.
        var fileName = "empty"
        var fileSubPath = ""

        if (fileData.name.isEmpty()){
            callback?.invoke(KNError("C000","File path가 비어있습니다."),
                FileDownloadInfo(
                    fileName = fileData.name,
                    mapVersion = mapVer,
                    progress = -1f,
                    fileType = type
                ))
        }else{
            // Needs at least three "/"-separated segments, or the negative index throws. For
            // "a/b/c/d.pak", fileSubPath becomes "b" + separator + "c" and fileName becomes
            // separator + "d.pak".
            val segments : List<String> = fileData.name.split("/")
            fileSubPath = segments[segments.size-3] + File.separator + segments[segments.size-2]
            fileName = File.separator + segments[segments.size-1]
        }

        if(!fileName.equals("empty",true)){
            val fileDownloadData = FileDownloadInfo(
                fileName = fileName,
                mapVersion = mapVer,
                progress = -1f,
                fileType = type
            )
            val downloadRequest = ExecutorRequests.createDownloadRequest(fileData.length,fileData.name, KNHttpRequestType.KNHttpRequestType_Packet,
            { body: ByteArray?, error: KNError? ->
                if(error != null){
                    // This error record uses the full request name rather than the split fileName,
                    // and it carries no fileType.
                    val errData = FileDownloadInfo( fileName = fileData.name, mapVersion = mapVer, progress = -1f)
                    callback?.invoke(errorWithCode("C201", "File not Found on Redirection position"), errData)
                }else{
                    // A null body makes the right side null, so it fails the check unless
                    // fileData.md5 is itself null, and then goes to the retry path.
                    if(fileData.md5==body?.let{bytes-> Md5Hasher.hash(bytes)}){
                        fileDownloadData.progress = 100f
                        fileDownloadData.byteSize = body!!.size.toLong()
                        fileDownloadData.mergedCompressData = MergedCompressData(fileName, fileSubPath, body!!, fileData.length, fileData.md5, mapVer)
                        callback?.invoke(null,fileDownloadData)
                    }else{
                        val reqErr = FileDownloadInfo( fileName = fileData.name, mapVersion = mapVer, progress = -1f, fileType = type)
                        // Starting from loopCount 0, mismatches retry at 1, 2 and 3, so up to four
                        // requests are made before C201 is reported. The retry's NetworkClientInfo
                        // is discarded, so the handle returned to the first caller refers only to
                        // the first request.
                        if(loopCount<3){
                            downloadFile(mapVer,type,fileData,loopCount+1, callback)
                        }else{
                            callback?.invoke(errorWithCode("C201", "File not Found on Redirection position"), reqErr)
                        }
                    }
                }
            }, callback ,fileDownloadData)
            // The request is launched at once, and the callback fires later from the completion
            // lambda above.
            return NetworkClientInfo(downloadRequest,downloadRequest.launch("GET"))
        }
        return null
    }

    companion object downloader {
        /**
         * 패킷 파일 리스트 요청
         */
        @JvmStatic
        fun downloadFileList(mapVer:Int, domain:String, urlPath: String, callback: ((KNError?, ArrayList<MergedCompressData>?) -> Unit)?) {
            // Each entry's fileName is its url with targetUrl removed: with domain "D" and urlPath
            // "/list", the url "D/list/x/y.pak" gives "/x/y.pak".
            val targetUrl = domain + urlPath
            val fileList = HttpRequests.createPacketRequestWithCallback(targetUrl, null,
                { it: ByteArray?, error: KNError? ->
                    if(error!=null){
                        callback?.invoke(error,null)
                    }else{
                        var uncompressedData: JSONArray? = null
                        it?.let {
                            uncompressedData = JsonUtils2.bytesToJSONArray(it)
                        }
                        if (uncompressedData != null) {
                            val resultList = arrayListOf<MergedCompressData>()
                            // getString throws if an entry lacks "url" or "md5"; only "length" is
                            // optional, and it defaults to 0.
                            for (index in 0 until uncompressedData!!.length()) {
                                val data = uncompressedData!!.getJSONObject(index)
                                val fileUrl = data.getString("url")
                                val fileName: String = fileUrl.replace(targetUrl,"")
                                val fileMd5 = data.getString("md5")

                                val contentSize : Long = if(data.has("length")){data.getLong("length")} else {0L}
                                // Records carry an empty sub path and a one-byte data array, not
                                // file content.
                                resultList.add(MergedCompressData(fileName, "", ByteArray(1), contentSize, fileMd5, mapVer))
                            }
                            callback?.invoke(null,resultList)
                        }else{
                            // A null body or a null result from bytesToJSONArray both end here
                            // with a generic error and no list.
                            callback?.invoke(com.brisavik.knsdk.common.objects.error(),null)
                        }
                    }
                }
            )
            fileList.launch("GET")
        }
    }
}
