package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import java.io.Serializable
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal class MapResourceStore {
    internal class RealmMapStore {
        // Collects the stored version and md5 of every resource of the given kind, keyed by resource id.
        internal class ResourceVersionLoader(
            private val kind: String,
            private val owner: com.brisavik.knsdk.mapdata2.RealmMapStore,
            private val result: Ref.ObjectRef<HashMap<Int, HashMap<String, Serializable>>>
        ) {
            /**
             * Returns null when the chosen query yields null, and then result is left untouched;
             * otherwise Unit, including for an unrecognised kind, which also leaves result as it
             * was.
             */
            suspend fun load(): Unit? {
                return when (kind) {
                    "geometry" -> {
                        // The query runs on the Realm cache dispatcher, and the map-building below
                        // resumes on the caller's context.
                        withContext(CoroutineDispatchers.CacheDispatchers.realmDb) {
                            TextKeyGroupQuery(owner).query()
                        }?.let { rows ->
                            result.element = HashMap()
                            // A fresh map replaces any earlier result before filling, so a second
                            // load() drops ids no longer stored; if two rows share a key, the
                            // later row wins.
                            for (row in rows) {
                                // Each entry keeps the row's revision under "version", which
                                // getApplicableEntries compares, together with its md5.
                                result.element?.put(row.key, hashMapOf("version" to row.revision, "md5" to row.md5))
                            }
                        }
                    }

                    "poi_icon" -> {
                        withContext(CoroutineDispatchers.CacheDispatchers.realmDb) {
                            // Each kind differs only in the query it runs; the fill below matches
                            // the geometry branch.
                            StyleQuery(owner).query()
                        }?.let { rows ->
                            result.element = HashMap()
                            for (row in rows) {
                                result.element?.put(row.key, hashMapOf("version" to row.revision, "md5" to row.md5))
                            }
                        }
                    }

                    "text_en" -> {
                        withContext(CoroutineDispatchers.CacheDispatchers.realmDb) {
                            EntryQuery(owner).query()
                        }?.let { rows ->
                            result.element = HashMap()
                            for (row in rows) {
                                result.element?.put(row.key, hashMapOf("version" to row.revision, "md5" to row.md5))
                            }
                        }
                    }

                    "text_ko" -> {
                        withContext(CoroutineDispatchers.CacheDispatchers.realmDb) {
                            FeatureQuery(owner).query()
                        }?.let { rows ->
                            result.element = HashMap()
                            for (row in rows) {
                                result.element?.put(row.key, hashMapOf("version" to row.revision, "md5" to row.md5))
                            }
                        }
                    }

                    "traffic" -> {
                        withContext(CoroutineDispatchers.CacheDispatchers.realmDb) {
                            GroupQuery(owner).query()
                        }?.let { rows ->
                            result.element = HashMap()
                            for (row in rows) {
                                result.element?.put(row.key, hashMapOf("version" to row.revision, "md5" to row.md5))
                            }
                        }
                    }

                    else -> Unit
                }
            }

            /**
             * Of the [count] ids just read from the map database, those whose stored row is at the
             * version that the database holds for the id ([revisions], in the ids' order); a row
             * at another version is left out, so the download stores it again. Null when load()
             * found no rows.
             */
            fun getApplicableEntries(
                count: Int,
                ids: Pair<Array<Int>?, List<Int>>,
                revisions: List<Int>
            ): HashMap<Int, HashMap<String, Serializable>>? {
                // Null also when load() has not run yet or its kind matched no branch.
                val stored = result.element ?: return null
                // Throws if the id array is null; only ids.first is read here.
                val keys = ids.first!!
                val entries = HashMap<Int, HashMap<String, Serializable>>()
                // count must not exceed the length of keys or of revisions, or indexing throws; a
                // count of zero gives an empty map.
                for (i in 0 until count) {
                    val row = stored[keys[i]] ?: continue
                    // Example: keys [7, 9], revisions [3, 4], with 7 stored at version 3 and 9 at
                    // version 2, gives {7: its row}; 9 is dropped, as is any id with no stored
                    // row.
                    if (row["version"] == revisions[i]) entries[keys[i]] = row
                }
                // An empty map, not null, when no id matches.
                return entries
            }
        }
    }
}
