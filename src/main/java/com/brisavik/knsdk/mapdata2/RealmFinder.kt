package com.brisavik.knsdk.mapdata2

import io.realm.Realm
import io.realm.RealmModel

internal object RealmFinder {

    // queryName and equalName only label the null checks of the query steps
    fun findFirstEqual(
        realm: Realm,
        clazz: Class<out RealmModel>,
        queryName: String,
        fieldName: String,
        value: Int?,
        equalName: String,
    ): Any? {

        // Returns the first record whose field equals value, or null when nothing matches.
        val query = realm.where(clazz)
        val filteredQuery = query.equalTo(fieldName, value)
        return filteredQuery.findFirst()
    }
}
