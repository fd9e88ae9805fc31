/*
 * Carries one indoor location sample together with session, app and device details as a flat
 * payload for Gson to serialize or fill. Each property is bound to its JSON key through
 * @SerializedName, so renaming a Kotlin property leaves the wire name unchanged. All properties
 * are mutable and have defaults, so a caller can create an empty instance and set fields one at a
 * time.
 */
package com.brisavik.location.library.datalayer.repository.location.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * Strings default to empty, except isIndoor and isBackground, which default to the string "2".
 * Numbers default to zero, and indoorValidityFlag defaults to -1. The generated equals, hashCode
 * and copy cover all fields. Because the fields are vars, changing one after the instance is
 * stored in a hash-based collection changes its hash.
 */
data class IndoorLocationRequest (

    @SerializedName("transId")
    var transId : String = "",

    @SerializedName("driveId")
    var driveId : String = "",

    @SerializedName("userId")
    var userId : String = "",

    @SerializedName("configVersion")
    var configVersion : Long = 0,

    @SerializedName("startTime")
    var startTime : Long = 0,

    @SerializedName("sdkVersion")
    var sdkVersion : String = "",

    @SerializedName("appId")
    var appId : String = "",

    @SerializedName("deviceModel")
    var deviceModel : String = "",

    @SerializedName("telecomCode")
    var telecomCode : Int = 0,

    @SerializedName("osType")
    var osType : String = "",

    @SerializedName("osVersion")
    var osVersion : String = "",

    @SerializedName("timestamp")
    var timestamp : Long = 0,

    @SerializedName("latitude")
    var latitude: Double = 0.0,

    @SerializedName("longitude")
    var longitude: Double = 0.0,

    @SerializedName("altitude")
    var altitude : Double = 0.0,

    @SerializedName("provider")
    var provider : String = "",

    @SerializedName("inRegion")
    var inRegion : String = "",

    @SerializedName("inFloor")
    var inFloor : String = "",

    @SerializedName("inSourceCode")
    var inSourceCode : String = "",

    @SerializedName("inOutStatus")
    var inOutStatus : Int = 0,

    @SerializedName("inZone")
    var inZone : String = "",

    @SerializedName("velocity")
    var velocity : Double = 0.0,

    @SerializedName("hAccuracy")
    var hAccuracy : Double = 0.0,

    @SerializedName("vAccuracy")
    var vAccuracy : Double = 0.0,

    @SerializedName("azimuth")
    var azimuth : Double = 0.0,

    @SerializedName("validity")
    var validity : Boolean = false,

    @SerializedName("estimatedTimeLag")
    var estimatedTimeLag : Long = 0,

    @SerializedName("algoVersion")
    var algoVersion : String = "",

    @SerializedName("isIndoor")
    var isIndoor : String = "2",

    @SerializedName("isBackground")
    var isBackground : String = "2",

    @SerializedName("indoorValidity")
    var indoorValidity : Boolean = false,

    @SerializedName("indoorValidityFlag")
    var indoorValidityFlag : Int = -1

)
