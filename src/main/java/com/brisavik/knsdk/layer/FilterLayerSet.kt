/*
 * Realm-stored record with the same fields as BaseLayerSet: an "id"-column integer key, revision,
 * md5, optional bounds, and layers plus filterLayers of LteLevelRecord. It exposes them through
 * FilterLayerSetRealm.
 */
package com.brisavik.knsdk.layer

import com.brisavik.knsdk.lte.realm.LteLevelRecord
import com.brisavik.knsdk.model.FilterLayerSetRealm
import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import io.realm.annotations.RealmClass

@RealmClass
open class FilterLayerSet(
    @PrimaryKey @RealmField("id") override var key: Int,
    override var revision: Int,
    override var md5: String,
    override var bounds: IntBounds?,
    override var layers: RealmList<LteLevelRecord>,
    override var filterLayers: RealmList<LteLevelRecord>
): RealmModel, FilterLayerSetRealm{
    // Empty placeholder instance; the argument is not used.
    constructor(key: Int) : this(-1, -1, "", null,RealmList<LteLevelRecord>(),RealmList<LteLevelRecord>())
    /**
     * The no-argument form Realm requires; through constructor(key) it gives key and revision -1,
     * null bounds and empty lists.
     */
    constructor() : this(0)
}
