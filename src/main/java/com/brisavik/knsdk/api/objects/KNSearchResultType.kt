/*
 * Sections of a search result, each naming its JSON array key.
 */
package com.brisavik.knsdk.api.objects

/**
 * A search result section; value is the key of the section's POI array.
 */
enum class KNSearchResultType(
    val value: String
) {
    ADDRESS("address_list"),
    PLACE("place_list");
}
