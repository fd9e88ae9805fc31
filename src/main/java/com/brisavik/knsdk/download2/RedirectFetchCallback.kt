/*
 * Checks data fetched from a redirect URL against an expected MD5 hash and refetches through
 * ResourceManager on a mismatch. A fetch error is not retried, and it and the last mismatch both
 * report C201 with no data.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode

class RedirectFetchCallback(private val retryCount: Int, private val requestType: KNHttpRequestType, private val downloader: ResourceManager, private val expectedHash: String?, private val url: String, private val callback: ((KNError?, ByteArray?) -> Unit)?) : (ByteArray?, KNError?) -> Unit {

    override fun invoke(data: ByteArray?, error: KNError?) {
        if (error != null) {
            callback?.invoke(errorWithCode("C201", "File not Found on Redirection position"), null)
        } else {
            // A null expectedHash matches only null data, so any non-null data then counts as a
            // mismatch.
            if (expectedHash == data?.let { Md5Hasher.hash(it) }) {
                callback?.invoke(null, data)
            } else {
                // Starting from 0, mismatches at counts 0, 1 and 2 refetch, and a mismatch at 3
                // fails, giving four attempts in all.
                if (retryCount < 3) {
                    downloader.fetchFromUrl(retryCount + 1, requestType, url, expectedHash, callback)
                } else {
                    callback?.invoke(errorWithCode("C201", "File not Found on Redirection position"), null)
                }
            }
        }
    }
}
