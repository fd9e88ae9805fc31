/*
 * Chooses the local database library: 0 is SQLite and 1 is Realm.
 */
package com.brisavik.knsdk.common.configuration

/**
 * value is the configuration reply's "client_db_opt".
 */
enum class KNDBLibType(
    val value: Int
) {
    SQLite(0),
    Realm(1);
}
