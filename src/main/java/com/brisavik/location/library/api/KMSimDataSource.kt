/*
 * Each constant carries the lowercase string that names it to the simulation API.
 */
package com.brisavik.location.library.api

/**
 * Where simulation data is loaded from; source is sent as the simulation API's "source" query.
 */
enum class KMSimDataSource(val source: String) {
    TENTH2("tenth2"),
    TENTH2_SBX("tenth2_sbx"),
    TRIP("trip"),
    CONNECTION("connection")
}
