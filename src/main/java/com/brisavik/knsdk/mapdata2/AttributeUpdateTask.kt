/*
 * Applies one numeric value to a Realm record chosen by a type code. invoke runs only when name is
 * "attribute", picks one companion setter by the type code, and runs that setter inside a write
 * transaction on the shared RealmCache.realm. The type code is also the record id that gets looked
 * up. Each setter takes the first record of one entity class with that id and overwrites its
 * revision or version field. If no record matches, the setter does nothing.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.cache2.ResourceEntity
import com.brisavik.knsdk.cache2.ResourceGroupEntity
import com.brisavik.knsdk.mapdata.BuildingInfo
import com.brisavik.knsdk.mapdata.MapInfo
import com.brisavik.knsdk.mapdata.MapMeta
import io.realm.Realm
import kotlinx.coroutines.CoroutineScope

class AttributeUpdateTask(
    private val type: Int,
    private val attributeValue: Int,
    private val name: String
) : suspend (CoroutineScope) -> Unit {

    /**
     * Nothing happens when the name differs, when the type code is not listed below, or when
     * RealmCache.realm is null.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (name == "attribute") {
            when (type) {
                0, 1000 -> {
                    val realm = RealmCache.realm
                    if (realm != null) {
                        val value = attributeValue
                        // The setter must run inside executeTransaction because Realm only allows
                        // managed objects to be modified during a write transaction, and the
                        // change is committed when the block returns normally.
                        realm.executeTransaction { r: Realm ->
                            setDefaultAttribute(type, value, r)
                        }

                    }
                }

                // For example, type 10002 with value 7 sets version to 7 on the ResourceEntity
                // whose id is 10002.
                10000, 10001, 10002, 10003 -> {
                    val realm = RealmCache.realm
                    if (realm != null) {
                        val value = attributeValue
                        realm.executeTransaction { r: Realm ->
                            setMapAttribute(type, value, r)
                        }
                    }
                }

                2000 -> {
                    val realm = RealmCache.realm
                    if (realm != null) {
                        val value = attributeValue
                        realm.executeTransaction { r: Realm ->
                            setRouteAttribute(type, value, r)
                        }
                    }
                }

                3000 -> {
                    val realm = RealmCache.realm
                    if (realm != null) {
                        val value = attributeValue
                        realm.executeTransaction { r: Realm ->
                            setCarAttribute(type, value, r)
                        }
                    }
                }

                // Each of these eight codes writes ResourceGroupEntity.version for the record
                // whose id equals the code.
                11001, 11002, 11003, 11004, 11005, 11006, 11007, 11008 -> {
                    val realm = RealmCache.realm
                    if (realm != null) {
                        val value = attributeValue
                        realm.executeTransaction { r: Realm ->
                            setGuideAttribute(type, value, r)
                        }
                    }
                }

                // 12000 writes the same value into both a ResourceEntity and a ResourceGroupEntity
                // with id 12000.
                12000 -> {
                    val realm = RealmCache.realm
                    if (realm != null) {
                        val value = attributeValue
                        realm.executeTransaction { r: Realm ->
                            setBothAttributes(type, value, r)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * r must already be inside an open write transaction, as every setter below also requires.
         */
        fun setDefaultAttribute(id: Int, value: Int, r: Realm) {
            val y = r.where(MapInfo::class.java)
                .equalTo("id", id)
                .findFirst()
            // A missing record returns silently, so no record is ever created here.
            if (y == null) return
            y.revision = value
        }

        fun setRouteAttribute(id: Int, value: Int, r: Realm) {
            val y = r.where(MapMeta::class.java)
                .equalTo("id", id)
                .findFirst()
            if (y == null) return
            y.revision = value
        }

        fun setCarAttribute(id: Int, value: Int, r: Realm) {
            val y = r.where(BuildingInfo::class.java)
                .equalTo("id", id)
                .findFirst()
            if (y == null) return
            y.revision = value
        }

        fun setMapAttribute(id: Int, value: Int, r: Realm) {
            val y = r.where(ResourceEntity::class.java)
                .equalTo("id", id)
                .findFirst()
            if (y == null) return
            y.version = value
        }

        fun setGuideAttribute(id: Int, value: Int, r: Realm) {
            val y = r.where(ResourceGroupEntity::class.java)
                .equalTo("id", id)
                .findFirst()
            if (y == null) return
            y.version = value
        }

        /**
         * Both lookups run before either write, and each write is skipped on its own, so a match
         * in only one entity class is still updated.
         */
        fun setBothAttributes(id: Int, value: Int, r: Realm) {
            // Similar to setMapAttribute but writes into map then guide
            val map = r.where(ResourceEntity::class.java)
                .equalTo("id", id)
                .findFirst()
            val guide = r.where(ResourceGroupEntity::class.java)
                .equalTo("id", id)
                .findFirst()

            if (map != null) {
                map.version = value
            }
            if (guide != null) {
                guide.version = value
            }
        }
    }
}
