/*
 * Groups five configuration sections into one Gson-mapped object; each section defaults to a
 * freshly built instance, so a no-argument SdkConfig is fully populated.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

import com.google.gson.annotations.SerializedName

data class SdkConfig(
    @SerializedName("algorithmConfig")
    var algorithmConfig: AlgorithmConfig = AlgorithmConfig(),
    @SerializedName("kalmanConfig")
    var kalmanConfig: KalmanConfig = KalmanConfig(),
    @SerializedName("prefilterConfig")
    var prefilterConfig: PrefilterConfig = PrefilterConfig(),
    @SerializedName("validCheckConfig")
    var validCheckConfig: ValidCheckConfig = ValidCheckConfig(),
    @SerializedName("etcConfig")
    var etcConfig: EtcConfig = EtcConfig()
)
