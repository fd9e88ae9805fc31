/*
 * Callback that receives a connection's data, labelled by a type string and integer tag.
 */
package com.brisavik.knsdk.connection

import com.brisavik.knsdk.common.knconnection.KNConnection

interface ConnectionListener {
    fun connection(connection: KNConnection, type: String, tag: Int, data: ByteArray)
}
