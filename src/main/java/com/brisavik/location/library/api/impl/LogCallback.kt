/*
 * Acts as a log sink: each log object, of any type, goes to saveLogData unchanged.
 */
package com.brisavik.location.library.api.impl

internal class LogCallback(private val receiver: KMLocationManager) : (Any) -> Unit {
    override operator fun invoke(logData: Any) {
        receiver.saveLogData("", logData)
    }
}
