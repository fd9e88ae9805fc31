/*
 * Declares a world number, a nullable list of AttributeData countries and a sameAsSource boolean
 * flag.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.text.AttributeData
import io.realm.RealmList

/** The stored fields of the Realm class that implements it, by the names it gives them. */
interface CellLevelRecord {
    var world: Int
    var countryList: RealmList<AttributeData>?
    var sameAsSource: Boolean
}
