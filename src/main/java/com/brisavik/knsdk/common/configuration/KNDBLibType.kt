package com.brisavik.knsdk.common.configuration

/**
 * value is the configuration reply's "client_db_opt".
 */
enum class KNDBLibType(
    val value: Int
) {
    Realm(0),
    SQLite(1);
}
