/*
 * Checks a downloaded body against an expected MD5. On a mismatch it fetches the same URL again
 * through a new instance whose count is one higher. The outcome goes to onResult as either the
 * verified bytes or a C201 error, the only error code it reports.
 */
package com.brisavik.knsdk.map.knmaploader.worker.manager

import com.brisavik.knsdk.codec.Md5Hasher
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.netclient.ExecutorRequests

internal class RedirectFetchCallback(
  private val redirectCount: Int,
  private val requestType: KNHttpRequestType,
  private val client: TileHttpLoader,
  private val expectedMd5: String,
  private val url: String,
  private val onResult: ((KNError?, ByteArray?) -> Unit)?,
) : (ByteArray?, KNError?) -> Unit {

  override fun invoke(data: ByteArray?, error: KNError?) {
    when {
      // A transport error ends the chain at once without a retry, and C201 replaces the original
      // error.
      error != null -> {
        onResult?.invoke(errorWithCode("C201", "File not Found on Redirection position"), null)
      }

      // A null body hashes to null, which never equals the non-null expected string, so it is
      // handled as a mismatch.
      expectedMd5 == data?.let { Md5Hasher.hash(it) } -> {
        onResult?.invoke(null, data)
      }

      // checksum mismatch: fetch again, at most 3 times
      redirectCount < 3 -> {
        // Starting from 0, mismatches lead to fetches with counts 1, 2 and 3, and a mismatch at 3
        // falls through to C201.
        val request = ExecutorRequests.createRequest(url, requestType, RedirectFetchCallback(redirectCount + 1, requestType, client, expectedMd5, url, onResult))
        request.launch("GET")
      }

      else -> {
        onResult?.invoke(errorWithCode("C201", "File not Found on Redirection position"), null)
      }
    }
  }
}
