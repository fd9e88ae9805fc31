/*
 * Both callbacks receive the connection, its type and the transaction id, so one delegate can tell
 * sessions apart.
 */
package com.brisavik.knsdk.common.knconnection

/**
 * Told on the main thread when a connection session starts or ends.
 */
interface KNConnectionStateDelegate {
    fun connectionWithType(aConnection: KNConnection, aType: KNConnectionType, aTransId: String)

    fun disConnectedWithType(aConnection: KNConnection, aType: KNConnectionType, aTransId: String)
}
