/*
 * Fetches keyed resource rows from a MeshCacheDb and refreshes them over HTTP when the stored
 * version differs from the one requested. Reads and writes go through the database field inside
 * runBlocking, so callers wait on the store; the cache field is read only by queryResourceWith.
 * For updates, downloadAndVerify first fetches a small JSON descriptor giving a data url and MD5.
 * The caller then saves a placeholder row, reuses the stored data when the MD5 matches, or
 * downloads the data through fetchFromUrl. startDownload separately downloads one file, checks its
 * MD5 against the expected one and retries on a mismatch.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.hash.FileDownloadInfo
import com.brisavik.knsdk.analytix.ResultInfoMessage
import com.brisavik.knsdk.mapdata2.MergedCompressData
import com.brisavik.knsdk.netclient.ExecutorRequests
import com.brisavik.knsdk.netclient.HttpRequests
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking

open class ResourceManager {
    /**
     * Secondary store; only queryResourceWith reads it, and only when called with isCache true.
     */
    private var cache: MeshCacheDb? = null;
    /**
     * Main store behind readResource, saveResource, removeResource and updateResource; while it is
     * null, reads return null and writes do nothing.
     */
    private var database: MeshCacheDb? = null;
    /**
     * Only stored and returned here; nothing else in this class reads it.
     */
    private var path: String? = null;

    fun setPath(value: String?) {
        path = value;
    }

    fun getPath(): String? {
        return path;
    }

    internal fun hasDatabase(): Boolean {
        return (database != null);
    }

    /**
     * Serves a row from the "resource" table by key and goes to the network only when no row
     * exists. The listener gets the stored row, a freshly saved placeholder, or whatever
     * ResourceResultCallback delivers after the request.
     */
    fun loadResource(aKey: Int, aReqType: KNHttpRequestType, aUrl: String?, listener: ResourceListener) {
        val cached: Map<String, Serializable?>? = readResource("resource", aKey);
        if (cached == null) {
            if (aUrl != null) {
                val resultCallback = ResourceResultCallback(listener, aKey, this);
                ExecutorRequests.createRequest(aUrl, aReqType, FileFetchCallback(resultCallback))
                    .launch("GET");
            } else {
                // With no URL to fetch from, a version-0 row with null data and md5 is stored, so
                // the next call for this key finds a row and skips this branch.
                val map: Map<String, Serializable?> = mapOf("key" to aKey, "version" to 0, "data" to null, "md5" to null);
                saveResource("resource", aKey, map);
                listener.invoke(null, map)
            }
        } else {
            //사용자에게 리턴
            listener.invoke(null, cached)
        }
    }


    // region Database
    internal fun setDatabase(value: MeshCacheDb?) {
        database = value
    }

    internal fun setCache(value: MeshCacheDb?) {
        cache = value;
    }

    fun getDatabase(): MeshCacheDb? {
        return database;
    }

    fun getCache(): MeshCacheDb? {
        return cache;
    }

    /**
     * Blocks the calling thread until the lookup finishes. An active scope runs ResourceLoadTask
     * in that scope's context; a null or cancelled scope runs ResourceReloadTask under
     * DownloadExceptionHandler instead. Any exception yields null, as does a missing database.
     */
    fun readResource(aTableName: String, aKey: Int,
                     scope: CoroutineScope? = null): Map<String, Serializable?>? {
        val db = database ?: return null;
        return try {
            if (scope != null && scope.isActive) {
                runBlocking(scope.coroutineContext) { ResourceLoadTask(db, aTableName, aKey).run() }
            } else {
                runBlocking(DownloadExceptionHandler(CoroutineExceptionHandler.Key)) { ResourceReloadTask(db, aTableName, aKey).run() }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A null map is stored as an empty map. The cast only changes the declared value type, so null
     * values inside a non-null map reach the task unchanged.
     */
    fun saveResource(aTableName: String, aKey: Int, map: Map<String, Serializable?>?) {
        database?.let {
            @Suppress("UNCHECKED_CAST")
            runBlocking { ResourceFetchTask(it, aTableName, aKey, (map ?: emptyMap()) as Map<String, Serializable>).run() }
        }
    }

    /**
     * Hands the key and version to the database's fetch and waits for it; does nothing without a
     * database.
     */
    fun removeResource(aTableName: String, aKey: Int, version: Int) {
        database?.let{
            runBlocking { it.fetch(aTableName, aKey, version) }
        }
    }

    /**
     * key에 따라 resource를 캐시 또는 디스크 상에서 가져온다.
     * **/
    suspend fun queryResourceWith(aTableName: String, aKey: Int, isCache: Boolean):
            Map<String, Serializable?>? {
        // isCache picks the store, and an unset store gives null rather than an error.
        val db = (if (isCache) cache else database) ?: return null;
        return try {
            // Exceptions from loadRow become null, so callers cannot tell a failed read from an
            // absent row.
            db.loadRow(aTableName, aKey, null);
        } catch (e: Exception) {
            null
        }

    }

    // 저장된 version이 요청 version과 다르면 새 데이터를 받는다.
    fun requestResourceUpdate(aTableName: String, aKey: Int, aVersion: Int, aUrl: String, aDataPath: String,
                              aReqType: KNHttpRequestType,
                              callback: (KNError?, Map<String, Serializable?>?) -> Unit) {
        // A missing row counts as version 0, so a request for version 0 with no stored row returns
        // null to the callback without any download. A stored row must hold an Int under
        // "version", or the cast throws.
        val map = readResource(aTableName, aKey);
        var md5: String? = null;
        val curVersion: Int;
        if (map != null) {
            curVersion = map.get("version") as Int;
            md5 = map.get("md5") as? String;
        } else {
            curVersion = 0;
        }
        // Example: stored version 3 with requested version 3 returns the stored row at once. A
        // request for 4 starts the descriptor download, and ResourceFetchCallback gets the stored
        // md5 and row to decide the rest.
        if (curVersion != aVersion) {
            downloadAndVerify(aUrl, aDataPath,
                ResourceFetchCallback(callback, aUrl, md5, this, aTableName, aKey, aVersion, null, map, aReqType));
            return;
        }
        callback.invoke(null, map);
    }

    suspend fun updateResource(aTableName: String, aKey: Int, aVersion: Int,
                               aUrl: String, aDataPath: String?, aReqType: KNHttpRequestType,
                               scope: CoroutineScope? = null,
                               callback: ((KNError?, Map<String, Serializable?>?) -> Unit)?)
    {
        // Reads only the database, never the cache, and suspends rather than blocks for the read;
        // a missing row counts as version 0, as in requestResourceUpdate.
        val map = queryResourceWith(aTableName, aKey, false);
        var md5: String? = null;
        var curVersion = 0;
        if(map != null){
            curVersion = map.get("version") as Int;
            md5 = map.get("md5") as? String;
        }
        if(curVersion != aVersion){
            // The descriptor callback picks one of four outcomes. An error passes through; an
            // empty url or md5 means no data for this version; a matching md5 means the stored
            // bytes are still current; otherwise the data is downloaded.
            downloadAndVerify(aUrl, aDataPath){err: KNError?, url: String?, hashMd5: String? ->
                if(err != null){
                    callback?.invoke(err, null);
                } else if(url.isNullOrEmpty() || hashMd5.isNullOrEmpty()){
                    //데이터가 없을 경우 비어있는 정보 입력
                    if(aTableName == "attribute") {
                        // An empty descriptor is not stored for the "attribute" table; the caller
                        // gets a generic error instead.
                        callback?.invoke(error(), null);
                    } else {
                        //저장
                        val dataMap: Map<String, Serializable?> = mapOf(
                            "key" to aKey,
                            "version" to aVersion,
                            "data" to null,
                            "md5" to null,
                            "length" to 0);
                        //sync로 처리한다.
                        saveResource(aTableName, aKey, dataMap);
                        // saveResource blocks until its task finishes, so the placeholder with the
                        // new version is written before the callback runs.
                        callback?.invoke(null, dataMap);
                    }
                } else {
                    // md5 is set only from a stored row, so a match with a non-empty hash means
                    // that row exists and map!! below holds. Equal hashes mean the bytes are
                    // unchanged, so the stored data is returned with the new version and md5 and
                    // nothing is downloaded.
                    if(md5 == hashMd5) {
                        //실제 데이터는 받지 않았지만, 기존것의 data를 이용해서 새로운 key, version, md5를 업데이트 한다.
                        removeResource(aTableName, aKey, aVersion);
                        val dataMap: Map<String, Serializable?> = mapOf(
                            "key" to aKey,
                            "version" to aVersion,
                            "data" to (map!!.get("data") as ByteArray),
                            "md5" to hashMd5);
                        callback?.invoke(null, dataMap);
                    } else {
                        // Different hashes: the bytes are fetched from the descriptor's url
                        // starting at try count 0. ResourceDownloadCallback gets the expected md5,
                        // key, version, table and scope to handle the result.
                        fetchFromUrl(0, aReqType, url, hashMd5, ResourceDownloadCallback(callback, aKey, aVersion,
                            hashMd5, this, aTableName, scope));
                    }
                }
            }
        } else {
            // The versions already match, so the stored row goes back unchanged with no network
            // request.
            callback?.invoke(null, map);
        }
    }

    /**
     * Launches a GET on url. The try count, request type, expected md5 and this manager go to
     * RedirectFetchCallback, which handles the response and passes the bytes or an error to
     * callback.
     */
    fun fetchFromUrl(tryCount: Int, aReqType: KNHttpRequestType, url: String, md5: String?,
                     callback: ((KNError?, ByteArray?) -> Unit)?) {
        ExecutorRequests.createRequest(url, aReqType, RedirectFetchCallback(tryCount, aReqType, this, md5, url, callback))
            .launch("GET");
    }

    internal fun downloadAndVerify(url: String, path: String?, callback: ((error: KNError?, url:String?, this_md5:String?) -> Unit)?) {
        // The request address is url with path appended as-is and no separator added: url "u/a"
        // and path "/b.info" become "u/a/b.info".
        var urlmd5 = url;
        if (path != null) {
            urlmd5 += path;
        }
        val urlmd: String = urlmd5;
        HttpRequests.createPacketRequestWithCallback(urlmd, null,
            fun(data: ByteArray?, error: KNError?) {
                if (error != null) {
                    var desc = urlmd;
                    var txId = "";
                    // A failed request logs a ResultInfoMessage with code 1, the combined address
                    // and the connection's transaction id, or an empty id when there is no
                    // connection.
                    KNSDK.sharedAnalytixLogManager()?.addLog(
                        ResultInfoMessage(
                            1,
                            desc,
                            KNSDK.sharedConnection()?.transId ?: txId
                        )
                    )
                    callback?.invoke(error, null, null);
                } else {
                    // optString with a null default leaves url or md5 null when the descriptor
                    // lacks them. Null or unparsable data leaves both null.
                    val mgdataJson = data?.let { JsonUtils2.bytesToJSONObject(it) };
                    var this_url: String? = null;
                    var this_md5: String? = null;
                    if (mgdataJson != null) {
                        this_url = mgdataJson.optString("url", null);
                        this_md5 = mgdataJson.optString("md5", null);
                    }
                    // Missing fields are logged with code 0 only for ".info" paths. In every case
                    // the callback still gets a null error, so callers must check url and md5
                    // themselves.
                    if (this_url.isNullOrEmpty() || this_md5.isNullOrEmpty()) {
                        if (path?.contains(".info") == true) {
                            //this is info file, analytix occur log
                            var desc = urlmd;
                            var txId = "";
                            KNSDK.sharedAnalytixLogManager()?.addLog(
                                ResultInfoMessage(
                                    0,
                                    desc,
                                    KNSDK.sharedConnection()?.transId ?: txId
                                )
                            )
                        }
                    }
                    callback?.invoke(null, this_url, this_md5);
                }
            }
            ).launch("GET");
    }

    /**
     * Downloads the file named by client.name and checks its MD5 against client.md5. Returns the
     * running request, or null when nothing was started.
     */
    fun startDownload(
        type: Int, md5: String?, client: DownloadInfo, tryVal: Int,
        callback: ((error: KNError?, downloadResult: FileDownloadInfo?) -> Unit)?)
            : NetworkClientInfo? {

        val downloadResult: FileDownloadInfo;
        var folderPath = "";
        var percent = -1f;
        var filePath = "";
        if (client.name.isNotEmpty()) {
            filePath = client.name;
            // The name needs at least three slash-separated parts: "a/b/c/d.bin" gives folderPath
            // "b" + separator + "c" and filePath separator + "d.bin". With fewer parts the index
            // lookups throw.
            val arrPath: List<String> = filePath.split("/".toRegex());
            folderPath =
                arrPath.get(arrPath.size - 3) + File.separator + arrPath.get(arrPath.size - 2);
            filePath = File.separator + arrPath.get(arrPath.size - 1)

        } else {
            // An empty name fails at once with C000 and returns null before any request is made.
            downloadResult = FileDownloadInfo(client.name, type, percent, md5 = md5);
            //EmptyError인 경우 download fail
            callback?.invoke(KNError("C000", "File path가 비어있습니다."), downloadResult);
            return null;
        }

        if (!filePath.equals("empty", true)) {
            downloadResult = FileDownloadInfo(filePath, type, percent, md5 = md5);
            val packetClient = ExecutorRequests.createDownloadRequest(
                client.length,
                client.name,
                KNHttpRequestType.KNHttpRequestType_Packet,
                fun(data: ByteArray?, error: KNError?) {
                    if (error != null) {
                        // A request error reports C201 with a result carrying the full client.name
                        // rather than the split filePath.
                        val sendResult = FileDownloadInfo(client.name, type, percent);
                        callback?.invoke(errorWithCode("C201", "File not Found on Redirection position"), sendResult);

                    } else {
                        // Null data gives a null hash, which matches only a null client.md5.
                        val downloadMd5 = data?.let { Md5Hasher.hash(it) };
                        if (client.md5 == downloadMd5) {
                            // On a match the result is completed with progress 100, the real byte
                            // count, and the bytes wrapped in MergedCompressData with the split
                            // folder and file paths.
                            downloadResult.progress = 100f;
                            //data real size
                            downloadResult.byteSize = data!!.size.toLong();
                            downloadResult.mergedCompressData =
                                MergedCompressData(filePath, folderPath, data, client.length, client.md5, type);
                            //md5 check, download success
                            callback?.invoke(null, downloadResult);
                        } else {
                            // A mismatch calls startDownload again with tryVal + 1 until tryVal
                            // reaches 3. Starting from 0, up to four downloads happen before C201
                            // is reported.
                            val sendResult =
                                FileDownloadInfo(client.name, type, percent, md5 = md5);
                            // md5가 다르면 3회까지 다시 받는다
                            if (tryVal < 3) {
                                startDownload(type, md5, client, tryVal + 1, callback);
                            } else {
                                callback?.invoke(errorWithCode("C201", "File not Found on Redirection position"), sendResult);
                            }
                        }
                    }
                }, callback, downloadResult);

            // Pairs the request with the value returned by launching it.
            return NetworkClientInfo(
                packetClient,
                packetClient.launch("GET")
            );
        } else {
            return null;
        }
    }
    // endregion
}
