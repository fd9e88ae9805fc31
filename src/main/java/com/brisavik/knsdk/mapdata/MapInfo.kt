/*
 * Persists one map's record as a top-level Realm object keyed by mapId. It holds the revision,
 * md5, an IntBounds coverage, a float mapScale and an ordered list of embedded LevelInfo entries.
 * MapMeta has the same fields without mapScale, but it is a separate Realm class, so the two keep
 * separate rows even for equal ids.
 */
package com.brisavik.knsdk.mapdata

import com.brisavik.knsdk.model.MapInfoData
import com.brisavik.knsdk.realmmodel.IntBounds

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import io.realm.annotations.RealmClass

@RealmClass
open class MapInfo : RealmModel, MapInfoData {
    /**
     * Mapped to the "id" column, and must be unique among MapInfo objects.
     */
    @PrimaryKey
    @RealmField("id")
    override var mapId: Int = -1
    override var revision: Int = -1
    override var md5: String = ""
    override var mapCoverage: IntBounds = IntBounds()
    override var mapScale: Float = 0f
    override var levelInfos: RealmList<LevelInfo> = RealmList()

    constructor(mapId: Int, revision: Int, md5: String, mapCoverage: IntBounds, mapScale: Float, levelInfos: RealmList<LevelInfo>) {
        this.mapId = mapId
        this.revision = revision
        this.md5 = md5
        this.mapCoverage = mapCoverage
        this.mapScale = mapScale
        this.levelInfos = levelInfos
    }

    // Builds an instance with default values; the argument is ignored.
    constructor(@Suppress("UNUSED_PARAMETER") flags: Int) : this(-1, -1, "", IntBounds(0), 0f, RealmList())

    @Suppress("unused", "UNUSED")
    constructor() : this(0)
}
