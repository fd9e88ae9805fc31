/*
 * Persists a map's metadata as a top-level Realm object keyed by mapId, holding the revision, md5,
 * an IntBounds coverage and a list of embedded LevelInfo entries. Through LevelInfosProvider it
 * exposes these fields to code typed against that interface.
 */
package com.brisavik.knsdk.mapdata

import com.brisavik.knsdk.model.LevelInfosProvider
import com.brisavik.knsdk.realmmodel.IntBounds

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField
import io.realm.annotations.RealmClass

@RealmClass
open class MapMeta : RealmModel, LevelInfosProvider {
    @PrimaryKey
    @RealmField("id")
    override var mapId: Int = -1
    override var revision: Int = -1
    override var md5: String = ""
    override var mapCoverage: IntBounds = IntBounds()
    /**
     * These embedded LevelInfo entries belong to this object alone and are deleted along with it.
     */
    override var levelInfos: RealmList<LevelInfo> = RealmList()

    constructor(mapId: Int, revision: Int, md5: String, mapCoverage: IntBounds, levelInfos: RealmList<LevelInfo>) {
        this.mapId = mapId
        this.revision = revision
        this.md5 = md5
        this.mapCoverage = mapCoverage
        this.levelInfos = levelInfos
    }

    // Builds an instance with default values; the argument is ignored.
    constructor(@Suppress("UNUSED_PARAMETER") flags: Int) : this(-1, -1, "", IntBounds(0), RealmList())

    @Suppress("unused", "UNUSED")
    constructor() : this(0)
}
