/*
 * Supplies the DB library type, which is always KNDBLibType.Realm.
 */
package com.brisavik.knsdk.config

import com.brisavik.knsdk.common.configuration.KNDBLibType

object DbLibTypeProvider {
    fun provide(): KNDBLibType {
        return KNDBLibType.Realm
    }
}
