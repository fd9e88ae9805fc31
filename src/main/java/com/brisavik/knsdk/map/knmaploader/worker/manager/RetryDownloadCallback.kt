/*
 * Checks downloaded bytes against an expected MD5 and downloads again through
 * TileLoader.downloadWithRetry on a mismatch. It passes (error, data) to the outer callback, the
 * reverse of the (data, error) order it receives.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode

internal class RetryDownloadCallback(
    private val callback: ((KNError?, ByteArray?) -> Unit)?,
    private val md5: String?,
    private val retryCount: Int,
    private val loader: TileLoader,
    private val url: String,
    private val requestType: KNHttpRequestType,
    private val force: Boolean,
) : ((ByteArray?, KNError?) -> Unit) {

    override fun invoke(data: ByteArray?, error: KNError?) {
        if (error != null) {
            // 에러 발생 시 C201 에러로 전달
            callback?.invoke(errorWithCode("C201", "File not Found on Redirection position"), null)
            return
        }

        // md5 체크 (받은 데이터의 md5가 기대값과 일치하지 않을때 재시도)
        val computedMd5 = data?.let { Md5Hasher.hash(it) }
        // A null md5 skips the check, while null data hashes to null and so counts as a mismatch.
        // With a first call at 0, downloads are repeated at 1, 2 and 3, and a mismatch at 3 yields
        // (null, null).
        if (md5 != computedMd5 && md5 != null) {
            // 3회 이상 리트라이 했을 때 데이터 무시
            if (retryCount < 3)
                TileLoader.downloadWithRetry(retryCount + 1, requestType, loader, url, md5, callback, force)
            else
                callback?.invoke(null, null)
            return
        }
        callback?.invoke(null, data)
    }
}
