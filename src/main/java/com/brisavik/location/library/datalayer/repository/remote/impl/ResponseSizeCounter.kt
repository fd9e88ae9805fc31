/*
 * Adds the character length of a Retrofit response's toString text, not its body bytes, to the
 * data source's download-size total.
 */
package com.brisavik.location.library.datalayer.repository.remote.impl

import retrofit2.Response

internal class ResponseSizeCounter(private val repository: GatewayRepository) : (Response<*>) -> Unit {
    override fun invoke(response: Response<*>) {
        val packetSize = response.toString().length
        repository.gatewayDataSource.addDownloadSize(packetSize)
    }
}
