/*
 * Immutable record of a service area's station brands, amenity flags and station id lists, each of
 * which may be null; toString is overridden to print under the KNRoute_SA name in place of the
 * class name.
 */
package com.brisavik.knsdk.route

data class ServiceAreaInfo(
    val gasStBrand: Byte,
    val lpgStBrand: Byte,
    val repairExist: Boolean,
    val atmExist: Boolean,
    val foodExist: Boolean,
    val freightCarRestExist: Boolean,
    val elecChargerExist: Boolean,
    val gasStIds: List<String>?,
    val lpgStIds: List<String>?,
    val hydrogenStIds: List<String>?,
    val elecChargerStIds: List<String>?
)
{
    override fun toString(): String
    {
        return "KNRoute_SA(gasStBrand=$gasStBrand, lpgStBrand=$lpgStBrand, repairExist=$repairExist, atmExist=$atmExist, foodExist=$foodExist, freightCarRestExist=$freightCarRestExist, elecChargerExist=$elecChargerExist, gasStIds=$gasStIds, lpgStIds=$lpgStIds, hydrogenStIds=$hydrogenStIds, elecChargerStIds=$elecChargerStIds)"
    }
}
