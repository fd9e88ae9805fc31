/*
 * Kinds of data source the location module can draw from.
 */
package com.brisavik.location.library.datalayer.datasource

enum class DataSourceType {
    GPS,
    FLP,
    LTE,
    IMU,
    INDOOR,
    ACTIVITY_TRANSITION,
    INTERVAL
}
