/*
 * Gson fills only reqId and networkOperator from JSON, both empty by default.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

class LteEntity {
    @SerializedName("reqId")
    val reqId: String = ""
    @SerializedName("networkOperator")
    val networkOperator: String = ""
    /**
     * Each property from here down has only a getter and no backing field, so Gson neither reads
     * nor writes it, and each returns zero.
     */
    val timestamp: Long
        get() = 0L
    val ci: Int
        get() = 0
    val pci: Int
        get() = 0
    val earfcn: Int
        get() = 0
    val rsrp: Int
        get() = 0
    val value: Double
        get() = 0.0
}
