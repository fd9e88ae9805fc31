/*
 * Maps MapMeta objects onto rows of the Realm table "KNRealmMapInfoTraffic". Its columns are an
 * integer primary key id, an integer version, a nullable md5 string, an embedded mapCoverage
 * object and a list of embedded level-info objects. A proxy instance reads and writes its bound
 * row through proxyState and the column keys in columnInfo. Both are filled by
 * realm$injectObjectContext from the thread-local BaseRealm.objectContext, so callers set that
 * context just before constructing a proxy and clear it afterwards. The static methods bring
 * unmanaged data in: createUsingJsonStream parses JSON, copyOrUpdate returns managed proxies, and
 * the insert family writes rows directly and records row keys in a caller-supplied cache. The copy
 * and insert paths use that cache to catch an embedded child that already has a parent, and throw
 * instead of attaching it twice.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.mapdata.LevelInfo;
import com.brisavik.knsdk.mapdata.MapMeta;
import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyStateUtil;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Realm proxy of the KNRealmMapInfoTraffic model.
 */
@SuppressWarnings("all")
public final class MapInfoTrafficProxy extends MapMeta
    implements RealmObjectProxy {

    /**
     * Holds the column keys of the five persisted properties, looked up by name in the schema, so
     * the accessors can address columns by key rather than by name.
     */
    public static final class MapInfoTrafficColumnInfo extends ColumnInfo
    {

        /**
         * The superclass is sized for five entries, matching the five addColumnDetails calls. Each
         * call maps a Java field name to the column of the same name in the
         * "KNRealmMapInfoTraffic" schema and returns its key.
         */
        public MapInfoTrafficColumnInfo(OsSchemaInfo schemaInfo) {
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapInfoTraffic");
            this.id = addColumnDetails("id", "id", objectSchemaInfo);
            this.version = addColumnDetails("version", "version", objectSchemaInfo);
            this.md5 = addColumnDetails("md5", "md5", objectSchemaInfo);
            this.mapCoverage = addColumnDetails("mapCoverage", "mapCoverage", objectSchemaInfo);
            this.levelInfos = addColumnDetails("levelInfos", "levelInfos", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean): the superclass records the mutable flag, then
         * copy(src, this) transfers the five keys.
         */
        public MapInfoTrafficColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new MapInfoTrafficColumnInfo(this, mutable);
        }

        /**
         * Both arguments must be MapInfoTrafficColumnInfo instances or the casts throw
         * ClassCastException; each key field is assigned from src to dst.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final MapInfoTrafficColumnInfo src = (MapInfoTrafficColumnInfo) rawSrc;
            final MapInfoTrafficColumnInfo dst = (MapInfoTrafficColumnInfo) rawDst;
            dst.id = src.id;
            dst.version = src.version;
            dst.md5 = src.md5;
            dst.mapCoverage = src.mapCoverage;
            dst.levelInfos = src.levelInfos;
        }

        public long id;
        public long version;
        public long md5;
        public long mapCoverage;
        public long levelInfos;
    }

    /**
     * Schema description of the table, built once when the class is loaded.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    static {
        // The arguments give the internal class name, mark it as a top-level rather than embedded
        // class, and reserve room for 5 persisted and 0 computed properties.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapInfoTraffic", false, 5, 0);
        // The three flags are primary key, indexed and required: id is the required primary key,
        // version is required, and md5 may hold null.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
        // mapCoverage links to a single KNRealmMBR object, and levelInfos to a list of
        // KNRealmMapLevelInfo objects.
        builder.addPersistedLinkProperty("", "mapCoverage", RealmFieldType.OBJECT, "KNRealmMBR");
        builder.addPersistedLinkProperty("", "levelInfos", RealmFieldType.LIST, "KNRealmMapLevelInfo");
        expectedObjectSchemaInfo = builder.build();
    }

    public MapInfoTrafficProxy() {
        // Until this flag is set, the setters treat writes as default-value writes governed by
        // acceptDefaultValue instead of ordinary writes.
        proxyState.setConstructionFinished();
    }

    @Override
    public final int getMapId() {
        proxyState.getRealm$realm().checkIfValid();
        // The column is written only from int values in this class, so narrowing the stored long
        // back to int is lossless for rows written here.
        return (int) proxyState.getRow$realm().getLong(columnInfo.id);
    }

    @Override
    public final int getRevision() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.version);
    }

    @Override
    public final String getMd5() {
        proxyState.getRealm$realm().checkIfValid();
        // Returns null when the md5 column holds null, which the schema allows.
        return proxyState.getRow$realm().getString(columnInfo.md5);
    }

    /**
     * The first call wraps the row's native list in a RealmList and stores it in
     * levelInfosRealmList. Every later call on this proxy returns that same instance.
     */
    @Override
    public final RealmList<LevelInfo> getLevelInfos() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (levelInfosRealmList != null) {
            return levelInfosRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.levelInfos);
            levelInfosRealmList = new RealmList<LevelInfo>(LevelInfo.class, osList, proxyState.getRealm$realm());
            return levelInfosRealmList;
        }
    }

    @Override
    public final IntBounds getMapCoverage() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.mapCoverage)) {
            return null;
        }
        // A null link means no coverage is stored. Otherwise the linked object key is resolved
        // into an IntBounds proxy, with default values not accepted and no excluded fields.
        return proxyState.getRealm$realm().get(IntBounds.class, proxyState.getRow$realm().getLink(columnInfo.mapCoverage), false, Collections.<String>emptyList());
    }

    /**
     * Reads one JSON object field by field into an unmanaged MapMeta, then persists it with
     * copyToRealmOrUpdate and returns that result. A null "id" or "version" throws the exception
     * built by JsonSkipUtil.skipAndFail. md5, mapCoverage and levelInfos accept null, and unknown
     * names are skipped. A missing "version" leaves MapMeta's own initial value in place. Example:
     * {"id":7,"md5":null} yields mapId 7 and md5 null.
     */
    public static MapMeta createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        MapMeta obj = new MapMeta();
        reader.beginObject();
        boolean hasId = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                } else {
                    obj.mapId = reader.nextInt();
                }
                hasId = true;
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
                } else {
                    obj.revision = reader.nextInt();
                }
            } else if (name.equals("md5")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.md5 = null;
                } else {
                    obj.md5 = reader.nextString();
                }
            } else if (name.equals("mapCoverage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.mapCoverage = null;
                } else {
                    obj.mapCoverage = MbrRealmProxy.createUsingJsonStream(reader);
                }
            } else if (name.equals("levelInfos")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.levelInfos = null;
                } else {
                    // Each array element is parsed by KNRealmMapLevelInfoProxy into an unmanaged
                    // LevelInfo and appended in array order; the nested mapCoverage object is
                    // parsed the same way by MbrRealmProxy.
                    obj.levelInfos = new RealmList<LevelInfo>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        LevelInfo item = KNRealmMapLevelInfoProxy.createUsingJsonStream(reader);
                        obj.levelInfos.add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // hasId is set only when an "id" name appears. An object without it therefore fails here,
        // after the whole object has been consumed but before anything is written.
        if (!hasId) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Returns a managed MapMeta for object. An already-managed object of the same Realm file comes
     * back unchanged. When update is true and a row with the same mapId exists, that row is
     * overwritten; otherwise a new row is created. cache maps each source object to the proxy made
     * for it during this copy, which is how repeats and shared embedded children are detected.
     */
    public static MapMeta copyOrUpdate(Realm realm, MapInfoTrafficColumnInfo columnInfo, MapMeta object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen and unmanaged objects skip these checks and are copied as plain data.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            // A live object from another thread's Realm is rejected outright rather than copied.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // The same file path means the object is already stored here, so no copy is made.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        MapInfoTrafficProxy realmObject = null;
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // An object already copied earlier in the same operation reuses its proxy, so a graph that
        // reaches it twice yields one row.
        final RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (MapMeta) cachedRealmObject;
        }
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(MapMeta.class);
            long pkColumnInfoIndex = columnInfo.id;
            // Lookup by primary key. With no match, canUpdate turns false and the object is
            // created as a new row further down.
            long rowIndex = table.findFirstLong(pkColumnInfoIndex, object.getMapId());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // realm$injectObjectContext reads this thread-local context while the proxy is
                    // constructed. The finally clears it even if construction fails, so a later
                    // construction on this thread cannot pick up this row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new MapInfoTrafficProxy();
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        if (canUpdate) {
            Table table = realm.getTable(MapMeta.class);
            // id, version and md5 are staged in the builder and reach the row only at
            // updateExistingTopLevelObject. The embedded children below, by contrast, are created
            // at once through realmObject's row.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.addInteger(columnInfo.id, Integer.valueOf(object.getMapId()));
            builder.addInteger(columnInfo.version, Integer.valueOf(object.getRevision()));
            builder.addString(columnInfo.md5, object.getMd5());

            IntBounds mapCoverageObj = object.getMapCoverage();
            if (mapCoverageObj == null) {
                builder.addNull(columnInfo.mapCoverage);
            } else {
                // An embedded object may have only one parent. Finding it already in cache means
                // another parent took it during this copy, so the copy throws.
                IntBounds cachemapCoverage = (IntBounds) cache.get(mapCoverageObj);
                if (cachemapCoverage != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachemapCoverage.toString()");
                }
                // A fresh embedded row is created in the mapCoverage slot, wrapped in a proxy,
                // cached, and filled from the source object's fields.
                long objKey = realmObject.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mapCoverage, RealmFieldType.OBJECT);
                MbrRealmProxy mapCoverageProxy = MbrRealmProxy.newProxyInstance(realm, realm.getTable(IntBounds.class).getUncheckedRow(objKey));
                cache.put(mapCoverageObj, mapCoverageProxy);
                MbrRealmProxy.updateEmbeddedObject(realm, mapCoverageObj, mapCoverageProxy, cache, flags);
            }

            RealmList<LevelInfo> levelInfosList = object.getLevelInfos();
            if (levelInfosList != null) {
                RealmList<LevelInfo> levelInfosManagedCopy = new RealmList<LevelInfo>();
                OsList targetList = realmObject.getLevelInfos().getOsList();
                // The stored list is emptied first, so it ends up holding exactly the source items
                // in source order, each as a newly created embedded row. Example: a stored list of
                // 4 and a source list of 2 leave 2 new embedded rows.
                targetList.deleteAll();
                for (int i = 0; i < levelInfosList.size(); i++) {
                    LevelInfo levelInfosItem = levelInfosList.get(i);
                    LevelInfo cachelevelInfos = (LevelInfo) cache.get(levelInfosItem);
                    if (cachelevelInfos != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelevelInfos.toString()");
                    }
                    long objKey = targetList.createAndAddEmbeddedObject();
                    KNRealmMapLevelInfoProxy levelInfoProxy = KNRealmMapLevelInfoProxy.newProxyInstance(realm, realm.getTable(LevelInfo.class).getUncheckedRow(objKey));
                    cache.put(levelInfosItem, levelInfoProxy);
                    levelInfosManagedCopy.add(levelInfoProxy);
                    new HashMap<>();
                    KNRealmMapLevelInfoProxy.updateEmbeddedObject(realm, levelInfosItem, levelInfoProxy, Collections.EMPTY_SET);
                }
            } else {
                ObjectListInit.addEmptyObjectList(builder, columnInfo.levelInfos);
            }

            // Writes the staged id, version and md5 onto the existing row found by the primary-key
            // lookup.
            builder.updateExistingTopLevelObject();
            return realmObject;
        }

        // Guards the create path, so an object is never given two rows within one copy.
        RealmObjectProxy cachedNewObject = cache.get(object);
        if (cachedNewObject != null) {
            return (MapMeta) cachedNewObject;
        }

        Table table = realm.getTable(MapMeta.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.id, Integer.valueOf(object.getMapId()));
        builder.addInteger(columnInfo.version, Integer.valueOf(object.getRevision()));
        builder.addString(columnInfo.md5, object.getMd5());
        // Creates the row with id, version and md5 already set; the builder uses the caller's
        // import flags.
        UncheckedRow row = builder.createNewObject();
        BaseRealm.RealmObjectContext newObjectContext = BaseRealm.objectContext.get();
        // Column info here comes from the schema rather than the columnInfo argument. The context
        // is set only around the constructor call, so the new proxy binds to the new row and later
        // constructions do not.
        newObjectContext.set(realm, row, realm.getSchema().getColumnInfo(MapMeta.class), false, Collections.<String>emptyList());
        MapInfoTrafficProxy newObject = new MapInfoTrafficProxy();
        newObjectContext.clear();
        // Cached before the children are handled, so any later lookup of object in this copy finds
        // newObject.
        cache.put(object, newObject);

        IntBounds mapCoverageObj = object.getMapCoverage();
        if (mapCoverageObj == null) {
            // The proxy has finished construction, so the setter takes its ordinary path and
            // clears the mapCoverage link.
            newObject.setMapCoverage(null);
        } else {
            IntBounds cachemapCoverage = (IntBounds) cache.get(mapCoverageObj);
            if (cachemapCoverage != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachemapCoverage.toString()");
            }
            long objKey = newObject.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mapCoverage, RealmFieldType.OBJECT);
            MbrRealmProxy mapCoverageProxy = MbrRealmProxy.newProxyInstance(realm, realm.getTable(IntBounds.class).getUncheckedRow(objKey));
            cache.put(mapCoverageObj, mapCoverageProxy);
            MbrRealmProxy.updateEmbeddedObject(realm, mapCoverageObj, mapCoverageProxy, cache, flags);
        }

        RealmList<LevelInfo> levelInfosList = object.getLevelInfos();
        if (levelInfosList != null) {
            // newObject.getLevelInfos() returns the RealmList over the row's native list, so clear
            // and createAndAddEmbeddedObject act on the stored list. Each source item becomes a
            // new embedded row appended in source order.
            RealmList<LevelInfo> levelInfosRealmList = newObject.getLevelInfos();
            levelInfosRealmList.clear();
            for (int i = 0; i < levelInfosList.size(); i++) {
                LevelInfo levelInfosItem = levelInfosList.get(i);
                LevelInfo cachelevelInfos = (LevelInfo) cache.get(levelInfosItem);
                if (cachelevelInfos != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelevelInfos.toString()");
                }
                long objKey = levelInfosRealmList.getOsList().createAndAddEmbeddedObject();
                KNRealmMapLevelInfoProxy levelInfoProxy = KNRealmMapLevelInfoProxy.newProxyInstance(realm, realm.getTable(LevelInfo.class).getUncheckedRow(objKey));
                cache.put(levelInfosItem, levelInfoProxy);
                new HashMap<>();
                KNRealmMapLevelInfoProxy.updateEmbeddedObject(realm, levelInfosItem, levelInfoProxy, Collections.EMPTY_SET);
            }
        }

        return newObject;
    }

    /**
     * Writes object as a new row without building proxies and returns its row key, also stored in
     * cache under object. An object already managed by this Realm file just returns its existing
     * key. If a row with the same mapId exists, the duplicate-primary-key exception is raised. A
     * null md5 or null mapCoverage is not written, so the new row keeps whatever it held on
     * creation.
     */
    public static long insert(Realm realm, MapMeta object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(MapMeta.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoTrafficColumnInfo columnInfo = (MapInfoTrafficColumnInfo) realm.getSchema().getColumnInfo(MapMeta.class);
        long pkColumnIndex = columnInfo.id;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = object.getMapId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getMapId());
        }
        if (rowIndex == Table.NO_MATCH) {
            // createRowWithPrimaryKey makes a row that already holds mapId, so only the other
            // columns are set below.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getMapId());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recorded before the children are written, so nested inserts that share this cache can
        // see the parent.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.version, rowIndex, object.getRevision(), false);
        String realmGet$md5 = object.getMd5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5, rowIndex, realmGet$md5, false);
        }

        IntBounds mapCoverageObj = object.getMapCoverage();
        if (mapCoverageObj != null) {
            Long cachemapCoverage = cache.get(mapCoverageObj);
            if (cachemapCoverage != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cachemapCoverage, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            } else {
                // MbrRealmProxy.insert writes the coverage as the embedded object in this row's
                // mapCoverage slot. A source object already in cache already has a parent and is
                // rejected instead.
                MbrRealmProxy.insert(realm, table, columnInfo.mapCoverage, rowIndex, mapCoverageObj, cache);
            }
        }

        RealmList<LevelInfo> levelInfosList = object.getLevelInfos();
        if (levelInfosList != null) {
            OsList levelInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.levelInfos);
            // Each item is written as an embedded child in rowIndex's levelInfos list, in
            // iteration order. An item already in cache throws.
            for (LevelInfo levelInfosItem : levelInfosList) {
                Long cachelevelInfos = cache.get(levelInfosItem);
                if (cachelevelInfos != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachelevelInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                } else {
                    KNRealmMapLevelInfoProxy.insertEmbedded(realm, table, columnInfo.levelInfos, rowIndex, levelInfosItem, cache);
                }
            }
        }
        return rowIndex;
    }

    /**
     * Runs the insert steps for each object from the iterator, sharing one cache across all of
     * them. Objects already in cache are skipped, so an object repeated in the sequence is written
     * once. Managed objects of the same file are only recorded with their existing key. Any object
     * whose mapId already has a row raises the duplicate-primary-key exception.
     */
    public static void insertIterator(Realm realm, Iterator objects, HashMap cache) {
        Table table = realm.getTable(MapMeta.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoTrafficColumnInfo columnInfo = (MapInfoTrafficColumnInfo) realm.getSchema().getColumnInfo(MapMeta.class);
        long pkColumnIndex = columnInfo.id;
        MapMeta object = null;
        while (objects.hasNext()) {
            object = (MapMeta) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getObjectKey());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = object.getMapId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getMapId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getMapId());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.version, rowIndex, object.getRevision(), false);
                String realmGet$md5 = object.getMd5();
                if (realmGet$md5 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.md5, rowIndex, realmGet$md5, false);
                }

                IntBounds mapCoverageObj = object.getMapCoverage();
                if (mapCoverageObj != null) {
                    Long cachemapCoverage = (Long) cache.get(mapCoverageObj);
                    if (cachemapCoverage != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cachemapCoverage, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    } else {
                        MbrRealmProxy.insert(realm, table, columnInfo.mapCoverage, rowIndex, mapCoverageObj, cache);
                    }
                }

                RealmList<LevelInfo> levelInfosList = object.getLevelInfos();
                if (levelInfosList != null) {
                    OsList levelInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.levelInfos);
                    for (LevelInfo levelInfosItem : levelInfosList) {
                        Long cachelevelInfos = (Long) cache.get(levelInfosItem);
                        if (cachelevelInfos != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cachelevelInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        } else {
                            KNRealmMapLevelInfoProxy.insertEmbedded(realm, table, columnInfo.levelInfos, rowIndex, levelInfosItem, cache);
                        }
                    }
                }
            }
        }
    }

    /**
     * Like insert, except that an existing row with the same mapId is reused and overwritten
     * instead of rejected. Absent values are written as absent: a null md5 sets the column to null
     * and a null mapCoverage clears the link. The level-info list is emptied before the source
     * items are added, so a null source list leaves it empty. Example: a stored row id 3 with 4
     * level infos, given a source with id 3, md5 null and 2 items, ends with md5 null and 2 items.
     */
    public static long insertOrUpdate(Realm realm, MapMeta object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(MapMeta.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoTrafficColumnInfo columnInfo = (MapInfoTrafficColumnInfo) realm.getSchema().getColumnInfo(MapMeta.class);
        long pkColumnIndex = columnInfo.id;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = object.getMapId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getMapId());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getMapId());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.version, rowIndex, object.getRevision(), false);
        String realmGet$md5 = object.getMd5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5, rowIndex, realmGet$md5, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.md5, rowIndex, false);
        }

        IntBounds mapCoverageObj = object.getMapCoverage();
        if (mapCoverageObj != null) {
            Long cachemapCoverage = cache.get(mapCoverageObj);
            if (cachemapCoverage != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cachemapCoverage, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            } else {
                MbrRealmProxy.insertOrUpdate(realm, table, columnInfo.mapCoverage, rowIndex, mapCoverageObj, cache);
            }
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.mapCoverage, rowIndex);
        }

        OsList levelInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.levelInfos);
        RealmList<LevelInfo> levelInfosList = object.getLevelInfos();
        levelInfosOsList.removeAll();
        if (levelInfosList != null) {
            for (LevelInfo levelInfosItem : levelInfosList) {
                Long cachelevelInfos = cache.get(levelInfosItem);
                if (cachelevelInfos != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachelevelInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                KNRealmMapLevelInfoProxy.insertOrUpdateEmbedded(realm, table, columnInfo.levelInfos, rowIndex, levelInfosItem, cache);
            }
        }

        return rowIndex;
    }

    /**
     * Iterator form of insertOrUpdate with a shared cache. Already-cached objects are skipped and
     * managed objects of the same file only record their key. Each other object overwrites the row
     * for its mapId, or creates one when none exists.
     */
    public static void insertOrUpdateIterator(Realm realm, Iterator objects, HashMap cache) {
        Table table = realm.getTable(MapMeta.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoTrafficColumnInfo columnInfo = (MapInfoTrafficColumnInfo) realm.getSchema().getColumnInfo(MapMeta.class);
        long pkColumnIndex = columnInfo.id;
        MapMeta object = null;
        while (objects.hasNext()) {
            object = (MapMeta) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getObjectKey());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = object.getMapId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getMapId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getMapId());
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.version, rowIndex, object.getRevision(), false);
                String realmGet$md5 = object.getMd5();
                if (realmGet$md5 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.md5, rowIndex, realmGet$md5, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.md5, rowIndex, false);
                }

                IntBounds mapCoverageObj = object.getMapCoverage();
                if (mapCoverageObj != null) {
                    Long cachemapCoverage = (Long) cache.get(mapCoverageObj);
                    if (cachemapCoverage != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cachemapCoverage, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    } else {
                        MbrRealmProxy.insertOrUpdate(realm, table, columnInfo.mapCoverage, rowIndex, mapCoverageObj, cache);
                    }
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.mapCoverage, rowIndex);
                }

                OsList levelInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.levelInfos);
                RealmList<LevelInfo> levelInfosList = object.getLevelInfos();
                levelInfosOsList.removeAll();
                if (levelInfosList != null) {
                    for (LevelInfo levelInfosItem : levelInfosList) {
                        Long cachelevelInfos = (Long) cache.get(levelInfosItem);
                        if (cachelevelInfos != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cachelevelInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        KNRealmMapLevelInfoProxy.insertOrUpdateEmbedded(realm, table, columnInfo.levelInfos, rowIndex, levelInfosItem, cache);
                    }
                }
            }
        }
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Returns at once if proxyState is already set, so a second call leaves the binding untouched.
     * Otherwise it copies the realm, row, column info, default-value flag and excluded fields from
     * the thread-local context set just before construction.
     */
    @Override
    public final void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MapInfoTrafficColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<MapMeta>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Gives "Invalid object" when RealmObject.isValid is false. Otherwise it prints the values of
     * id, version and md5, only the type name or null for mapCoverage, and only the size of
     * levelInfos. Example: KNRealmMapInfoTraffic =
     * proxy[{id:7},{version:2},{md5:null},{mapCoverage:null},{levelInfos:RealmList<KNRealmMapLevelInfo>[0]}].
     */
    @Override
    public final String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapInfoTraffic = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getMapId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{version:");
        stringBuilder.append(getRevision());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{md5:");
        stringBuilder.append(getMd5() != null ? getMd5() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mapCoverage:");
        stringBuilder.append(getMapCoverage() != null ? "KNRealmMBR" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{levelInfos:");
        stringBuilder.append("RealmList<KNRealmMapLevelInfo>[").append(getLevelInfos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the realm path, table name and object key with the 17/31 pattern, all of which
     * equals also compares, so equal proxies hash alike. The 64-bit key is folded by xoring its
     * halves: key 0x100000002 gives 1 ^ 2 = 3, and key 5 gives 5.
     */
    @Override
    public final int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they share the Realm path, frozen state, Realm version,
     * table name and object key. Because the classes must match exactly, an unmanaged MapMeta is
     * never equal to a proxy.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        MapInfoTrafficProxy aMapInfoTraffic = (MapInfoTrafficProxy)o;

        BaseRealm thisRealm = this.proxyState.getRealm$realm();
        BaseRealm otherRealm = aMapInfoTraffic.proxyState.getRealm$realm();
        String path1 = thisRealm.getPath();
        String path2 = otherRealm.getPath();
        if (path1 != null ? !path1.equals(path2) : path2 != null) return false;

        if (thisRealm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aMapInfoTraffic.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return this.proxyState.getRow$realm().getObjectKey() == aMapInfoTraffic.proxyState.getRow$realm().getObjectKey();
    }

    /**
     * During construction the call does nothing, since the key is written when the row is created.
     * After construction it checks the Realm and always throws.
     */
    @Override
    public final void setMapId(int value) {
        // primary key can only be set once
        if (!proxyState.isUnderConstruction()) {
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    /**
     * During construction the value is written only when default values are accepted, with the
     * default flag set to true. After construction the Realm is checked and the value is written
     * directly.
     */
    @Override
    public final void setRevision(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.version, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.version, value);
    }

    /**
     * Follows the same pattern as setRevision; a null value writes null into md5, which the schema
     * permits.
     */
    @Override
    public final void setMd5(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.md5, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.md5, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.md5);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.md5, value);
    }

    /**
     * During construction the write is skipped when defaults are not accepted or mapCoverage is
     * excluded. An unmanaged value is first copied into a new embedded object, then linked. After
     * construction, null clears the link; any other value, managed or not, has its fields copied
     * into a newly created embedded IntBounds in the slot.
     */
    @Override
    public final void setMapCoverage(IntBounds value) {
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            // default value of the field is used
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("mapCoverage")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                IntBounds embeddedObject = realm.createEmbeddedObject(IntBounds.class, this, "mapCoverage");
                MbrRealmProxy.updateEmbeddedObject(realm, value, embeddedObject, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
                value = embeddedObject;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.mapCoverage);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.mapCoverage, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().nullifyLink(columnInfo.mapCoverage);
                return;
            }
            // Only a managed value goes through checkValidObject before its fields are copied;
            // unmanaged values skip that check.
            if (RealmObject.isManaged(value)) {
                proxyState.checkValidObject(value);
            }
            MbrRealmProxy.updateEmbeddedObject(realm, value, realm.createEmbeddedObject(IntBounds.class, this, "mapCoverage"), new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
        }
    }

    /**
     * During construction, an unmanaged list is rebuilt first: null and managed items pass through
     * unchanged, and unmanaged items are replaced by copyToRealm results. Both paths then share
     * the list write below.
     */
    @Override
    public final void setLevelInfos(RealmList<LevelInfo> value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field is used
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("levelInfos")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<LevelInfo> original = value;
                value = new RealmList<LevelInfo>();
                for (LevelInfo item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.levelInfos);
        int objects = (value != null) ? value.size() : 0;
        // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input and target list are the same.
        // However if the lists are of different sizes, we need to clear the list to guarantee the same size.
        if (value != null && value.size() == osList.size()) {
            LevelInfo linkedObject;
            // The next index comes from the return value of ListRowSetUtil.setRowAndSum, so the
            // loop advances only as far as that helper reports.
            for (int i = 0; i < objects; i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, i, 1)) {
                linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            LevelInfo linkedObject;
            // As in the loop above, the index advances by the value ListRowAddUtil.addRowAndSum
            // returns after appending each item.
            for (int i = 0; i < objects; i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1)) {
                linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
            }
        }
    }

    /**
     * Column keys for this proxy's table, set by realm$injectObjectContext.
     */
    public MapInfoTrafficColumnInfo columnInfo;
    /**
     * Realm, row and construction state for this proxy; realm$injectObjectContext fills it only
     * while it is null.
     */
    public ProxyState<MapMeta> proxyState;
    /**
     * Cache for getLevelInfos; it stays null until the first read.
     */
    public RealmList<LevelInfo> levelInfosRealmList;
}
