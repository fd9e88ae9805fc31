/*
 * Pairs an HTTP client with the coroutine job that is using it, if there is one.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.network.http.KNRetrofitClient
import kotlinx.coroutines.Job

data class NetworkClientInfo(
    val client: KNRetrofitClient,
    var job: Job?
)
