/*
 * Gson model holding one indoor setting, stopAccuracyThreshold, which defaults to 20 when omitted.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class IndoorConfig (

    @SerializedName("stopAccuracyThreshold")
    var stopAccuracyThreshold: Float = 20f

)
