/*
 * Realm-stored record keyed by an integer in the "id" column, with a revision, an md5 string,
 * optional bounds and a single LteCellGroup layer list, read through the LayerGroupRealm
 * properties it overrides.
 */
package com.brisavik.knsdk.layer

import com.brisavik.knsdk.lte.realm.LteCellGroup
import com.brisavik.knsdk.model.LayerGroupRealm
import com.brisavik.knsdk.realmmodel.IntBounds
import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import io.realm.annotations.RealmClass

@RealmClass
open class LayerGroup(
    @PrimaryKey @RealmField("id") override var key: Int,
    override var revision: Int,
    override var md5: String,
    override var bounds: IntBounds?,
    override var layers: RealmList<LteCellGroup>
) : RealmModel, LayerGroupRealm{
    // Empty placeholder instance; the argument is not used.
    constructor(key: Int) : this(-1, -1, "", null, RealmList<LteCellGroup>())
    /**
     * The no-argument form Realm requires; through constructor(key) it yields key and revision -1,
     * null bounds and an empty layer list.
     */
    constructor() : this(0)
}
