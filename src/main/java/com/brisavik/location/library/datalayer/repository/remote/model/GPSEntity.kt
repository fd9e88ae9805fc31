/*
 * Gson model for one position fix: coordinates, altitude, bearing and speed with their accuracy
 * values, three time fields, the provider and a request id. Numbers default to zero and strings to
 * empty, so an omitted key reads the same as a real zero or empty value.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

class GPSEntity {

    @SerializedName("accuracy")
    var accuracy: Double = 0.0

    @SerializedName("altitude")
    var altitude: Double = 0.0

    @SerializedName("bearing")
    var bearing: Double = 0.0

    @SerializedName("bearingAccuracy")
    var bearingAccuracy: Double = 0.0

    @SerializedName("gpsTime")
    var gpsTime: Long = 0;

    @SerializedName("latitude")
    var latitude: Double = 0.0

    @SerializedName("longitude")
    var longitude: Double = 0.0

    @SerializedName("msTime")
    var msTime: Long = 0;

    @SerializedName("nsTimestamp")
    var nsTimestamp: Long = 0;

    @SerializedName("speed")
    var speed: Double = 0.0

    @SerializedName("speedAccuracy")
    var speedAccuracy: Double = 0.0

    @SerializedName("verticalAccuracy")
    var verticalAccuracy: Double = 0.0

    @SerializedName("provider")
    var provider: String = ""

    /**
     * Stays empty when the JSON omits reqId. Nothing here checks that it is set.
     */
    @SerializedName("reqId")
    var reqId: String = ""


    fun getIndex(): Int {
        return 0;
    }
}
