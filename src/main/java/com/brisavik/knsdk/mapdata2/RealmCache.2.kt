package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.api.ErrorCallbacks
import com.brisavik.knsdk.cache2.ResourceEntity
import com.brisavik.knsdk.cache2.ResourceGroupEntity
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.convert.MapDataConverter
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.scene.MapStyle
import com.brisavik.knsdk.scene.TextStyleSet
import com.brisavik.knsdk.scene.ThemeColors
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.style.StyleLayer
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RealmCache private constructor() {

    /**
     * Loads map styles from the Realm cache into the ManagerHolder slots and reports through a
     * KNError callback, where null means every required style is present.
     */
    class StyleLoader : ErrorCallbacks {

        /**
         * Clears all five manager slots before checking, so the check can only succeed on styles
         * published during this run. A null configuration counts as disabled and selects the basic
         * check.
         */
        override fun removeErrorListener(listener: ((KNError?) -> Unit)?) {
            // The work is launched on the readLoader dispatcher, so this returns before the
            // callback fires.
            launchOn(
                scope, CoroutineDispatchers.cacheDispatchers.readLoader
            ) {
                ManagerHolder.setRouteManager(null)
                ManagerHolder.setGuideManager(null)
                ManagerHolder.setTrafficManager(null)
                ManagerHolder.setSearchManager(null)
                ManagerHolder.setPoiManager(null)

                val extraEnabled = KNSDK.configuration?.enabled == true
                if (extraEnabled) {
                    checkExtraStyles(listener)
                } else {
                    checkStyles(listener)
                }
            }
        }

        /**
         * Only hands the listener to RefreshInfoTask on the readLoader dispatcher; the listener is
         * not invoked here.
         */
        override fun addErrorListener(listener: ((KNError?) -> Unit)?) {
            val task = RefreshInfoTask(listener)
            launchOn(scope, CoroutineDispatchers.cacheDispatchers.readLoader, task)
        }

        // Loads the drive, search and parking styles and reports an error if any is still missing.
        suspend fun checkStyles(callback: ((KNError?) -> Unit)?) {
            // A null resetState result ends the check with C000 before any cache read or manager
            // lookup.
            if (resetState() == null) {
                callback?.invoke(errorWithCode("C000", "Loader is not initialized yet"))
                return
            }

            val nativeLanguage = MapSettings.instance.language

            // Only Korean selects the ko paths; every other language falls back to the en set. For
            // example, Korean gives text ids 11001 for drive and 11003 for search.
            val geoKeys = when (nativeLanguage) {
                KNLanguageType.KNLanguageType_KOREAN -> {
                    TextKeyGroup(11001, "text/ko/text_default.style") to
                            TextKeyGroup(11003, "text/ko/text_search.style")
                }
                else -> {
                    TextKeyGroup(11002, "text/en/text_default.style") to
                            TextKeyGroup(11004, "text/en/text_search.style")
                }
            }
            val geoTextKeys = geoKeys.first
            val searchTextKeys = geoKeys.second
            val drivePath = geoTextKeys.stylePath
            val driveTextId = geoTextKeys.key
            val searchPath = searchTextKeys.stylePath
            val searchTextId = searchTextKeys.key

            var driveGeo: Map<String, Serializable>? = null
            var driveText: Map<String, Serializable>? = null
            var searchGeo: Map<String, Serializable>? = null
            var searchText: Map<String, Serializable>? = null
            var parkingInfo: Map<String, Serializable>? = null

            // All Realm reads run on the realmDb dispatcher. Each loader may also publish a
            // manager as a side effect, and the readiness checks below read that state.
            withContext(CoroutineDispatchers.cacheDispatchers.realmDb) {
                val driveResult = loadMainStyles(driveTextId)
                driveGeo = driveResult.first
                driveText = driveResult.second

                val searchResult = loadFallbackStyles(searchTextId)
                searchGeo = searchResult.first
                searchText = searchResult.second

                parkingInfo = loadTrafficStyles()
            }

            // The flags are boxed in Ref.BooleanRef so the launcher and the deferred action
            // receive the same flag objects as this method.
            val driveReady = Ref.BooleanRef()
            driveReady.element = ManagerHolder.getRouteManager() != null
            val searchReady = Ref.BooleanRef()
            searchReady.element = ManagerHolder.getSearchManager() != null
            val parkingReady = Ref.BooleanRef()
            // Parking counts as ready whenever parking lots are disabled, so a missing parking
            // style cannot fail the check in that case.
            parkingReady.element = !MapSettings.instance.isEnableParkingLot || ManagerHolder.getPoiManager() != null

            // If everything was already published from the cache, success is reported and both
            // follow-up stages are skipped.
            if (driveReady.element && searchReady.element && parkingReady.element) {
                callback?.invoke(null)
                return
            }

            // The version and md5 maps, style paths and text ids gathered above are handed on
            // together with the shared flags.
            withContext(
                Dispatchers.IO,
                PolyStyleLauncher(
                    driveReady, searchReady, parkingReady, this@StyleLoader,
                    driveGeo, driveText, drivePath, driveTextId,
                    searchGeo, searchText, searchPath, searchTextId,
                    parkingInfo,
                )
            )

            withContext(
                CoroutineDispatchers.cacheDispatchers.realmDb,
                DeferredLoadAction(
                    driveReady, this@StyleLoader,
                    driveTextId, searchReady, searchTextId,
                    parkingReady
                )
            )

            // Drive and search readiness are re-read from ManagerHolder after both stages instead
            // of taking the flag values as they are.
            driveReady.element = ManagerHolder.getRouteManager() != null
            searchReady.element = ManagerHolder.getSearchManager() != null

            // Only the first matching case is reported, and "both" takes precedence. The parking
            // case is reported only when drive and search are both present.
            val errorMessage = when {
                !driveReady.element && !searchReady.element -> "style both is Null"
                !driveReady.element -> "Drive Style is Null"
                !searchReady.element -> "Search Style is Null"
                !parkingReady.element -> "Parking Style is Null"
                else -> ""
            }
            parkingReady.element = !MapSettings.instance.isEnableParkingLot || ManagerHolder.getPoiManager() != null

            val error = if (driveReady.element && searchReady.element && parkingReady.element) {
                null
            } else {
                // An error is built only when some flag is false, so a null callback argument
                // always means full success.
                errorWithCode("C502", "Realm In Style load fail : [$errorMessage]")
            }
            callback?.invoke(error)
        }

        // Same as checkStyles, plus the extra drive and extra search styles.
        suspend fun checkExtraStyles(callback: ((KNError?) -> Unit)?) {
            // The same precondition applies: there is no cache access without a ready loader.
            if (resetState() == null) {
                callback?.invoke(errorWithCode("C000", "Loader is not initialized yet"))
                return
            }

            val nativeLangType = MapSettings.instance.language

            val geoKeys = when (nativeLangType) {
                KNLanguageType.KNLanguageType_KOREAN -> {
                    TextKeyGroup(11001, "text/ko/text_default.style") to
                            TextKeyGroup(11003, "text/ko/text_search.style")
                }
                else -> {
                    TextKeyGroup(11002, "text/en/text_default.style") to
                            TextKeyGroup(11004, "text/en/text_search.style")
                }
            }
            val geoTextKeys = geoKeys.first
            val searchTextKeys = geoKeys.second

            // The extra set uses the same language rule. For example, Korean gives 11005 for extra
            // drive text and 11007 for extra search text; other languages give 11006 and 11008.
            val extraKeys = when (MapSettings.instance.language) {
                KNLanguageType.KNLanguageType_KOREAN -> {
                    TextKeyGroup(11005, "extra/text/ko/text_default.style") to
                            TextKeyGroup(11007, "extra/text/ko/text_search.style")
                }
                else -> {
                    TextKeyGroup(11006, "extra/text/en/text_default.style") to
                            TextKeyGroup(11008, "extra/text/en/text_search.style")
                }
            }
            val extraTextKeys = extraKeys.first
            val extraSearchTextKeys = extraKeys.second

            val drivePath = geoTextKeys.stylePath
            val driveTextId = geoTextKeys.key
            val searchPath = searchTextKeys.stylePath
            val searchTextId = searchTextKeys.key
            val extraDrivePath = extraTextKeys.stylePath
            val extraDriveTextId = extraTextKeys.key
            val extraSearchPath = extraSearchTextKeys.stylePath
            val extraSearchTextId = extraSearchTextKeys.key

            var driveGeo: Map<String, Serializable>? = null
            var driveText: Map<String, Serializable>? = null
            var searchGeo: Map<String, Serializable>? = null
            var searchText: Map<String, Serializable>? = null
            var parkingInfo: Map<String, Serializable>? = null
            var routeInfo: Map<String, Serializable>? = null
            var routeText: Map<String, Serializable>? = null
            var trafficInfo: Map<String, Serializable>? = null
            var trafficText: Map<String, Serializable>? = null

            // The five loads run in this order on realmDb. Each one publishes independently, so a
            // failed load leaves earlier published styles in place.
            withContext(CoroutineDispatchers.cacheDispatchers.realmDb) {
                val driveResult = loadMainStyles(driveTextId)
                driveGeo = driveResult.first
                driveText = driveResult.second

                val searchResult = loadFallbackStyles(searchTextId)
                searchGeo = searchResult.first
                searchText = searchResult.second

                parkingInfo = loadTrafficStyles()

                val routeResult = loadSubStyles(extraDriveTextId)
                routeInfo = routeResult.first
                routeText = routeResult.second

                val trafficResult = loadAltStyles(extraSearchTextId)
                trafficInfo = trafficResult.first
                trafficText = trafficResult.second
            }

            val routeReady = Ref.BooleanRef()
            routeReady.element = ManagerHolder.getRouteManager() != null
            val searchReady = Ref.BooleanRef()
            searchReady.element = ManagerHolder.getSearchManager() != null
            val poiReady = Ref.BooleanRef()
            // Parking is treated as ready when parking lots are disabled, the same as in the basic
            // check.
            poiReady.element = !MapSettings.instance.isEnableParkingLot || ManagerHolder.getPoiManager() != null
            val guideReady = Ref.BooleanRef()
            guideReady.element = ManagerHolder.getGuideManager() != null
            val trafficReady = Ref.BooleanRef()
            trafficReady.element = ManagerHolder.getTrafficManager() != null

            // All five slots must be filled to skip the follow-up stages.
            if (routeReady.element && searchReady.element && poiReady.element && guideReady.element && trafficReady.element) {
                callback?.invoke(null)
                return
            }

            withContext(
                Dispatchers.IO,
                SearchStyleLauncher(
                    routeReady, searchReady, poiReady, guideReady, trafficReady,
                    this@StyleLoader,
                    driveGeo, driveText, drivePath, driveTextId,
                    searchGeo, searchText, searchPath, searchTextId,
                    parkingInfo, routeInfo, routeText, extraDrivePath, extraDriveTextId,
                    trafficInfo, trafficText, extraSearchPath, extraSearchTextId
                )
            )

            withContext(
                CoroutineDispatchers.cacheDispatchers.realmDb,
                PendingActionRunner(
                    routeReady, this@StyleLoader,
                    driveTextId, searchReady, searchTextId,
                    poiReady, guideReady, extraDriveTextId,
                    trafficReady, extraSearchTextId
                )
            )

            // All five flags are refreshed from ManagerHolder, parking included, before the result
            // is decided.
            routeReady.element = ManagerHolder.getRouteManager() != null
            searchReady.element = ManagerHolder.getSearchManager() != null
            poiReady.element = !MapSettings.instance.isEnableParkingLot || ManagerHolder.getPoiManager() != null
            guideReady.element = ManagerHolder.getGuideManager() != null
            trafficReady.element = ManagerHolder.getTrafficManager() != null

            // The base and extra messages are built separately and both go into one C503 message.
            val routeErrorMessage = when {
                !routeReady.element && !searchReady.element -> "style both is Null"
                !routeReady.element -> "Drive Style is Null"
                !searchReady.element -> "Search Style is Null"
                !poiReady.element -> "Parking Style is Null"
                else -> ""
            }
            val trafficErrorMessage = when {
                !guideReady.element && !trafficReady.element -> "extra style both is Null"
                !guideReady.element -> "Extra Drive Style is Null"
                !trafficReady.element -> "Extra Search Style is Null"
                else -> ""
            }

            val error = if (routeReady.element && searchReady.element && poiReady.element && guideReady.element && trafficReady.element) {
                null
            } else {
                // For example, if only the route slot is empty, the message reads "Realm In Extra
                // Style load fail : [Drive Style is Null]Extra:[]".
                errorWithCode("C503", "Realm In Extra Style load fail : [$routeErrorMessage]Extra:[$trafficErrorMessage]")
            }
            callback?.invoke(error)
        }

        /**
         * Looks up ResourceEntity 10000 and the ResourceGroupEntity with the given id. A style is
         * published only when both rows exist and both versions equal mapVersion. The version and
         * md5 maps are always returned, even when nothing is published.
         */
        private fun loadMainStyles(statusCode: Int): Pair<Map<String, Serializable>, Map<String, Serializable>> {
            val r = realm2
            val r2 = realm2
            // A null realm2 skips the lookup and leaves the entity null, so nothing is published
            // and the maps hold their defaults.
            val geoEntity = if (r != null) {
                RealmQueries.findFirstEqual(
                    r,
                    ResourceEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    10000,
                    "query.equalTo(\"id\", id)"
                ) as ResourceEntity?
            } else null
            val textGroupEntity = if (r2 != null) {
                RealmQueries.findFirstEqual(
                    r2,
                    ResourceGroupEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    statusCode,
                    "query.equalTo(\"id\", id)"
                ) as ResourceGroupEntity?
            } else null

            // The versions must match exactly, so a cached row that is older or newer than
            // mapVersion is rejected alike.
            val geoVersionOk = geoEntity != null && geoEntity.version == MapSettings.instance.mapVersion
            val textVersionOk = textGroupEntity != null && textGroupEntity.version == MapSettings.instance.mapVersion

            // The returned map carries the stored row version, not mapVersion. For example, row
            // version 3 with mapVersion 4 returns 3 and publishes nothing; a missing row returns
            // 0.
            val geoResult = mapOf<String, Serializable>(
                "version" to (geoEntity?.version ?: 0),
                "md5" to (geoEntity?.md5 ?: "")
            )
            val textResult = mapOf<String, Serializable>(
                "version" to (textGroupEntity?.version ?: 0),
                "md5" to (textGroupEntity?.md5 ?: "")
            )

            if (geoVersionOk && textVersionOk && geoEntity != null && textGroupEntity != null) {
                val geoColors = ThemeColors(
                    exterior = geoEntity.scales?.toFloatArray(),
                    interior = geoEntity.offsets?.toFloatArray(),
                    styleSet = geoEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            // Empty or null menuItems give a null style set rather than an empty
                            // map. A conversion that throws drops only that entry. If an index
                            // repeats, the later entry replaces the earlier one, and insertion
                            // order is otherwise kept.
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toMapInfo(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                val textStyleSet = TextStyleSet(
                    styleSet = textGroupEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            // The text group follows the same rules: a failed conversion skips the
                            // entry, and a repeated index keeps the last one.
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toMapInfo(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                // Publishing happens only on full success; a mismatch leaves the slot as it was,
                // which is null after a reload.
                ManagerHolder.setRouteManager(MapStyle(geoColors, textStyleSet))
            }

            return geoResult to textResult
        }

        /**
         * Same rules as loadMainStyles, but with ResourceEntity 10002 as the geometry row.
         */
        private fun loadSubStyles(statusCode: Int): Pair<Map<String, Serializable>, Map<String, Serializable>> {
            val r = realm2
            val r2 = realm2
            val geoEntity = if (r != null) {
                RealmQueries.findFirstEqual(
                    r,
                    ResourceEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    10002,
                    "query.equalTo(\"id\", id)"
                ) as ResourceEntity?
            } else null
            val textGroupEntity = if (r2 != null) {
                RealmQueries.findFirstEqual(
                    r2,
                    ResourceGroupEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    statusCode,
                    "query.equalTo(\"id\", id)"
                ) as ResourceGroupEntity?
            } else null

            val geoVersionOk = geoEntity != null && geoEntity.version == MapSettings.instance.mapVersion
            val textVersionOk = textGroupEntity != null && textGroupEntity.version == MapSettings.instance.mapVersion

            val geoResult = mapOf<String, Serializable>(
                "version" to (geoEntity?.version ?: 0),
                "md5" to (geoEntity?.md5 ?: "")
            )
            val textResult = mapOf<String, Serializable>(
                "version" to (textGroupEntity?.version ?: 0),
                "md5" to (textGroupEntity?.md5 ?: "")
            )

            if (geoVersionOk && textVersionOk && geoEntity != null && textGroupEntity != null) {
                val geoColors = ThemeColors(
                    exterior = geoEntity.scales?.toFloatArray(),
                    interior = geoEntity.offsets?.toFloatArray(),
                    styleSet = geoEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            // Converting entries one at a time keeps a single bad style from
                            // discarding the whole set.
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toMapInfo(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                val textStyleSet = TextStyleSet(
                    styleSet = textGroupEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toMapInfo(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                ManagerHolder.setTrafficManager(MapStyle(geoColors, textStyleSet))
            }

            return geoResult to textResult
        }

        /**
         * Same rules as loadMainStyles, but with ResourceEntity 10003 as the geometry row.
         */
        private fun loadAltStyles(statusCode: Int): Pair<Map<String, Serializable>, Map<String, Serializable>> {
            val r = realm2
            val r2 = realm2
            val geoEntity = if (r != null) {
                RealmQueries.findFirstEqual(
                    r,
                    ResourceEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    10003,
                    "query.equalTo(\"id\", id)"
                ) as ResourceEntity?
            } else null
            val textGroupEntity = if (r2 != null) {
                RealmQueries.findFirstEqual(
                    r2,
                    ResourceGroupEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    statusCode,
                    "query.equalTo(\"id\", id)"
                ) as ResourceGroupEntity?
            } else null

            val geoVersionOk = geoEntity != null && geoEntity.version == MapSettings.instance.mapVersion
            val textVersionOk = textGroupEntity != null && textGroupEntity.version == MapSettings.instance.mapVersion

            val geoResult = mapOf<String, Serializable>(
                "version" to (geoEntity?.version ?: 0),
                "md5" to (geoEntity?.md5 ?: "")
            )
            val textResult = mapOf<String, Serializable>(
                "version" to (textGroupEntity?.version ?: 0),
                "md5" to (textGroupEntity?.md5 ?: "")
            )

            if (geoVersionOk && textVersionOk && geoEntity != null && textGroupEntity != null) {
                val geoColors = ThemeColors(
                    exterior = geoEntity.scales?.toFloatArray(),
                    interior = geoEntity.offsets?.toFloatArray(),
                    styleSet = geoEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toMapInfo(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                val textStyleSet = TextStyleSet(
                    styleSet = textGroupEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toMapInfo(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                ManagerHolder.setSearchManager(MapStyle(geoColors, textStyleSet))
            }

            return geoResult to textResult
        }

        /**
         * Same rules as loadMainStyles, but with ResourceEntity 10001 as the geometry row.
         */
        private fun loadFallbackStyles(statusCode: Int): Pair<Map<String, Serializable>, Map<String, Serializable>> {
            val r = realm2
            val r2 = realm2
            val geoEntity = if (r != null) {
                RealmQueries.findFirstEqual(
                    r,
                    ResourceEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    10001,
                    "query.equalTo(\"id\", id)"
                ) as ResourceEntity?
            } else null
            val textGroupEntity = if (r2 != null) {
                RealmQueries.findFirstEqual(
                    r2,
                    ResourceGroupEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    statusCode,
                    "query.equalTo(\"id\", id)"
                ) as ResourceGroupEntity?
            } else null

            val geoVersionOk = geoEntity != null && geoEntity.version == MapSettings.instance.mapVersion
            val textVersionOk = textGroupEntity != null && textGroupEntity.version == MapSettings.instance.mapVersion

            val geoResult = mapOf<String, Serializable>(
                "version" to (geoEntity?.version ?: 0),
                "md5" to (geoEntity?.md5 ?: "")
            )
            val textResult = mapOf<String, Serializable>(
                "version" to (textGroupEntity?.version ?: 0),
                "md5" to (textGroupEntity?.md5 ?: "")
            )

            if (geoVersionOk && textVersionOk && geoEntity != null && textGroupEntity != null) {
                val geoColors = ThemeColors(
                    exterior = geoEntity.scales?.toFloatArray(),
                    interior = geoEntity.offsets?.toFloatArray(),
                    styleSet = geoEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toMapInfo(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                val textStyleSet = TextStyleSet(
                    styleSet = textGroupEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toMapInfo(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                ManagerHolder.setGuideManager(MapStyle(geoColors, textStyleSet))
            }

            return geoResult to textResult
        }

        /**
         * Both tables are queried with id 12000 and checked against parkinglotVersion, not
         * mapVersion. Only the geometry version and md5 are returned; the text row only gates
         * publishing.
         */
        private fun loadTrafficStyles(): Map<String, Serializable> {
            val r = realm2
            val r2 = realm2
            val id = 12000
            val geoEntity = if (r != null) {
                RealmQueries.findFirstEqual(
                    r,
                    ResourceEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    id,
                    "query.equalTo(\"id\", id)"
                ) as ResourceEntity?
            } else null
            val textGroupEntity = if (r2 != null) {
                RealmQueries.findFirstEqual(
                    r2,
                    ResourceGroupEntity::class.java,
                    "this.where(T::class.java)",
                    "id",
                    id,
                    "query.equalTo(\"id\", id)"
                ) as ResourceGroupEntity?
            } else null

            // Exact equality applies here too, so a parking row from any other version is not
            // used.
            val versionOk = geoEntity != null && geoEntity.version == MapSettings.instance.parkinglotVersion
            val textVersionOk = textGroupEntity != null && textGroupEntity.version == MapSettings.instance.parkinglotVersion

            val geoResult = mapOf<String, Serializable>(
                "version" to (geoEntity?.version ?: 0),
                "md5" to (geoEntity?.md5 ?: "")
            )

            // With parkingLotEnabled false, the version map is still returned, but no parking
            // style is published.
            if (MapSettings.instance.parkingLotEnabled &&
                versionOk && textVersionOk && geoEntity != null && textGroupEntity != null
            ) {
                val geoColors = ThemeColors(
                    exterior = geoEntity.scales?.toFloatArray(),
                    interior = geoEntity.offsets?.toFloatArray(),
                    styleSet = geoEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            // The conversion rules are the same as in the other loaders: a failed
                            // entry is skipped and a repeated index keeps the later entry.
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toMapInfo(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                val textStyleSet = TextStyleSet(
                    styleSet = textGroupEntity.menuItems
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { items ->
                            val map = LinkedHashMap<Int, StyleLayer>()
                            items.forEach { entity ->
                                try {
                                    map[entity.index] = MapDataConverter.toMapInfo(entity.style)
                                } catch (ignored: Exception) {}
                            }
                            map
                        }
                )
                ManagerHolder.setPoiManager(MapStyle(geoColors, textStyleSet))
            }

            return geoResult
        }

    }

}
