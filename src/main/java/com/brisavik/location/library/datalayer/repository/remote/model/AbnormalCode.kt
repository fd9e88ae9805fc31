/*
 * Abnormal-event codes, each pairing a numeric code with a message text that starts empty;
 * declaration order is not numeric order (TJLABS_BT_NOK, 21001041, follows 21001046), so the
 * ordinal cannot stand in for the code.
 */
package com.brisavik.location.library.datalayer.repository.remote.model

/**
 * msg is a var on a shared enum constant, so setting it changes the text for every user of that
 * constant.
 */
enum class AbnormalCode(val code: Int, var msg: String) {
    START_SERVICE_NOK(21001001, ""),
    DELT_OVER_1SEC(21001020, ""),
    DATA_INVALID_10SEC(21001030, ""),
    IS_BLACKLIST(21001039, ""),
    INDOOR_ABNORMAL3(21001043, ""),
    INDOOR_ABNORMAL5(21001045, ""),
    INDOOR_ABNORMAL6(21001046, ""),
    TJLABS_BT_NOK(21001041, ""),
    FLOWABLE_INTERVAL_ERROR(22001001, ""),
    INVALID_SENSOR_VALUE(22001002, ""),
    LOG_UPLOAD_ERROR(22001003, ""),
    IS_CAR_CONNECTED(22001004, ""),
    NO_CONFIG_10SEC(22001005, ""),
    ON_APP_BACKGROUNDED(22001006, ""),
    KM_STOP(22001007, ""),
    ON_APP_FOREGROUNDED(22001008, ""),
    KNSDK(23001001, ""),
    CAR_OWNER(23002001, ""),
    UNREGISTER_ERROR(99999996, ""),
    B02_LOGGING_ERROR(99999997, ""),
    LOGGING_ERROR(99999998, ""),
    DOUBLE_INSTANCE_CALL(99999999, ""),
}
