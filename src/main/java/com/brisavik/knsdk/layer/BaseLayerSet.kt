/*
 * Realm-stored record whose integer primary key is kept in the column "id". It holds a revision,
 * an md5 string, optional bounds and two LteLevelRecord lists, layers and filterLayers, all read
 * through the RouteSummaryRealm properties it overrides.
 */
package com.brisavik.knsdk.layer

import com.brisavik.knsdk.lte.realm.LteLevelRecord
import com.brisavik.knsdk.model.RouteSummaryRealm
import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import io.realm.annotations.RealmClass

@RealmClass
open class BaseLayerSet(
    @PrimaryKey @RealmField("id") override var key: Int,

    override var revision: Int,
    override var md5: String,
    override var bounds: IntBounds?,
    override var layers: RealmList<LteLevelRecord>,
    override var filterLayers: RealmList<LteLevelRecord>
) : RealmModel, RouteSummaryRealm {
    // Empty placeholder instance; the argument is not used.
    constructor(key: Int) : this(-1, -1, "", null, RealmList<LteLevelRecord>(),RealmList<LteLevelRecord>())
    /**
     * Realm needs a no-argument constructor; through constructor(key) it gives key and revision
     * -1, null bounds and two new empty lists.
     */
    constructor() : this(0)
}
