/*
 * Turns Retrofit results for a KNAbsRetrofitClient into calls of its resultCallback, retrying some
 * requests first. onResponse builds an error from any non-200 status, then follows a 302 redirect,
 * logs in again on a 401, or retries gateway errors. onFailure retries transport failures. Both
 * methods share the client's retryCount, which caps these retries at three. Errors are added to
 * the analytics log before delivery, except for client-indicator urls.
 */
package com.brisavik.knsdk.netclient

import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.analytix.ExceptionHandlingLog
import com.brisavik.knsdk.analytix.FailureReportMessage
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.network.analytixlog.KNExceptionHandlingType
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.pause.PauseController
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.net.HttpURLConnection

internal class RetrofitResponseCallback(
    val client: KNAbsRetrofitClient,
    val requestUrl: String
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        val resultRes = response.body()
        var retCode: KNError? = null
        var processResult = false
        var needRetry = false
        var isError = false

        // Any status other than 200, including other 2xx codes, counts as an error; error_code and
        // message are read from the error body's JSON.
        if (response.code() != HttpURLConnection.HTTP_OK) {
            var code: String? = null
            var msg: String? = null
            val data = response.errorBody()?.bytes()
            if (data != null) {
                val errObj = JsonUtils2.bytesToJSONObject(data)
                code = errObj?.optString("error_code")
                msg = errObj?.optString("message", "")
            } else {
                // A non-200 status with no error body is also logged as a null response.
                isError = true
            }
            // C020 with the status code is used only when no error_code was extracted. For
            // example, a 503 without an error body gives "Network Request Failed - 503".
            retCode = if (code != null) {
                errorWithCode(code, msg ?: "")
            } else {
                KNError("C020", "Network Request Failed - " + response.code())
            }
        } else if (resultRes == null) {
            // A 200 with no body is logged but still delivered, with null bytes and no error.
            isError = true
        }

        if (isError) {
            KNSDK.sharedAnalytixLogManager()?.addLog(ExceptionHandlingLog(
                KNExceptionHandlingType.KNAbsRetrofitClientResponseNull,
                response.code().toString(),
                KNSDK.sharedConnection()?.transId ?: ""
            ))
        }

        when (response.code()) {
            // A redirect replaces the client's url and resets retryCount to 0, so the request is
            // always re-sent. An empty Location header delivers the 302's error instead.
            HttpURLConnection.HTTP_MOVED_TEMP -> {
                val location_url = response.headers()["location"]
                if (location_url.isNullOrEmpty()) {
                    processResult = true
                } else {
                    client.apply {
                        url = location_url
                        retryCount = 0
                    }
                    needRetry = true
                    processResult = true
                }
            }

            // A 401 on any request other than login pauses, logs in again and re-sends the request
            // from the login callback, or delivers the 401's error if that login fails.
            // processResult stays false, so no result is delivered now and the body is closed. A
            // 401 from login itself is delivered directly, so it cannot loop.
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                if (client.url != KNGetUrlForGWServer("api/v2/sdk-login")) {
                    // The flag check means a controller that is already paused is not paused
                    // again.
                    if (!PauseController.pauseFlag.get()) {
                        PauseController.pause()
                    }
                    // If there is no certification object, no login runs and this request delivers
                    // no result.
                    KNSDK.certification?.login { knError ->
                        if (knError != null) {
                            // The 401's own error is delivered, not the login error.
                            client.resultCallback?.invoke(null, retCode)
                        } else {
                            KNLog("==> 재인증 후 재요청")
                            client.start(requestUrl)
                        }
                    }
                } else {
                    processResult = true
                }
            }

            HttpURLConnection.HTTP_BAD_GATEWAY,
            HttpURLConnection.HTTP_UNAVAILABLE,
            HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> {
                // Gateway errors are retried only for packet requests; other request types deliver
                // the error immediately.
                if (client.requestType == KNHttpRequestType.KNHttpRequestType_Packet) {
                    needRetry = true
                }
                processResult = true
            }

            else -> processResult = true
        }

        // With retryCount at 0, 1 or 2, the request is re-sent and the count rises. A response
        // that arrives with the count at 3 is delivered.
        if (needRetry && client.retryCount < 3) {
            client.retryCount++
            client.start(requestUrl)
            return
        }

        // Failures of client-indicator requests are not reported
        if (retCode != null && !client.url.contains("client-indicator")) {
            KNSDK.sharedAnalytixLogManager()?.addLog(
                FailureReportMessage("${retCode.code} - ${retCode.msg}", client.url, KNSDK.sharedConnection()?.transId ?: "")
            )
        }

        if (processResult) {
            try {
                // bytes() reads the whole body. An IOException while reading replaces the result
                // with a C020 error, and the body is closed in either case.
                client.resultCallback?.invoke(resultRes?.bytes(), retCode)
            } catch (e : IOException){
                client.resultCallback?.invoke(null, KNError("C020", "Network Request Failed"))
            } finally {
                resultRes?.close()
            }
        } else {
            resultRes?.close()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        var contentPrint = ""

        for (aLine in t.stackTrace) {
            contentPrint += aLine
            contentPrint += "\n"
        }

        // A canceled call neither retries nor calls back.
        if (call.isCanceled) {
            return;
        }

        // This uses the same retryCount as onResponse, so status retries and transport retries
        // share one limit of three.
        if (client.retryCount < 3) {
            client.retryCount++;
            client.start(requestUrl);
        } else {
            // The error text includes the throwable's cause only when one exists.
            val error: KNError = if (t.cause == null) {
                KNError("C020")
            } else {
                KNError("C020", "Network Request Failed - ${t.cause}")
            }

            // Failures of client-indicator requests are not reported
            if(!client.url.contains("client-indicator")){

                KNSDK.sharedAnalytixLogManager()?.addLog(
                    FailureReportMessage(t.toString(), client.url, KNSDK.sharedConnection()?.transId?: "" ) )
            }
            client.resultCallback?.invoke(null, error)
        }
    }
}
