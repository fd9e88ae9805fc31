/*
 * Maps the IndexedPair model onto a three-column object schema named KNRealmParkingLogicalLevel,
 * whose id, minScale and maxScale columns back getIndex, getFirst and getSecond. Managed instances
 * read and write their row through proxyState and the column keys in columnInfo, which
 * realm$injectObjectContext fills from the thread's object context before the constructor body
 * runs. The static methods move data between plain objects and rows: copyOrUpdate and
 * insertEmbedded create rows, updateEmbedded overwrites an existing embedded row, and
 * createDetachedCopy reads a row back into a plain object. ParkingLogicalLevelColumnInfo resolves
 * the column keys by name from the opened schema.
 */
package io.realm;

import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class ParkingLogicalLevelRealmProxy extends com.brisavik.knsdk.realmmodel.IndexedPair implements RealmObjectProxy {
    /**
     * Schema this proxy expects, built once in the static block.
     */
    public static final OsObjectSchemaInfo expectedSchemaInfo;
    /**
     * Column keys taken from the object context, so reads and writes use keys resolved for the
     * opened schema rather than fixed positions.
     */
    public ParkingLogicalLevelColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs, which is why that method returns early once it is
     * set.
     */
    public ProxyState<com.brisavik.knsdk.realmmodel.IndexedPair> proxyState;
    static {
        // Three persisted and zero computed properties; the count must match the
        // addPersistedProperty calls below.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmParkingLogicalLevel", true, 3, 0);
        // Each property is neither primary key nor indexed and is required, so the columns hold no
        // nulls for the primitive getters to meet.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "minScale", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("", "maxScale", RealmFieldType.FLOAT, false, false, true);

        expectedSchemaInfo = builder.build();
    }

    /**
     * Expects proxyState to be set already; copyOrUpdate fills the thread's object context just
     * before calling this and clears it after. Once construction is finished, setters write to the
     * row instead of taking the under-construction path.
     */
    public ParkingLogicalLevelRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public final int getIndex() {
        // Throws if the realm is closed or used from the wrong thread instead of reading a stale
        // row; every getter and setter here does the same.
        proxyState.getRealm$realm().checkIfValid();
        // Stored as a long but only written from an int by setIndex and the copy methods, so the
        // narrowing cast keeps the value.
        return (int)proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    @Override
    public final float getSecond() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getFloat(columnInfo.maxScaleIndex);
    }

    @Override
    public final float getFirst() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getFloat(columnInfo.minScaleIndex);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        // Exact class comparison, so a plain IndexedPair holding the same values is never equal to
        // a proxy.
        if (obj != null && ParkingLogicalLevelRealmProxy.class == obj.getClass()) {
            ParkingLogicalLevelRealmProxy that = (ParkingLogicalLevelRealmProxy) obj;
            BaseRealm currentRealm = this.proxyState.getRealm$realm();
            BaseRealm otherRealm = that.proxyState.getRealm$realm();
            String path1 = currentRealm.getPath();
            String path2 = otherRealm.getPath();
            // Equal only with the same file, frozen state and version; a frozen snapshot and a
            // live object of the same row are unequal.
            if (path1 == null ? path2 != null : !path1.equals(path2)) return false;
            if (currentRealm.isFrozen() != otherRealm.isFrozen()) return false;
            if (!currentRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

            String tableName1 = ProxyStateUtil.getTableName(this.proxyState);
            String tableName2 = ProxyStateUtil.getTableName(that.proxyState);
            if (tableName1 == null ? tableName2 != null : !tableName1.equals(tableName2)) return false;

            return this.proxyState.getRow$realm().getObjectKey() == that.proxyState.getRow$realm().getObjectKey();
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Uses path, table name and object key, a subset of what equals compares, so equal proxies
        // hash alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long objKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits: for key 0x100000001 the high word 1 XOR the low word
        // 1 leaves 0x100000000, whose int cast is 0.
        result = 31 * result + (int) (objKey ^ (objKey >>> 32));
        return result;
    }

    @Override
    public final void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        // The context is per thread, so this reads what copyOrUpdate set on the same thread.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ParkingLogicalLevelColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.brisavik.knsdk.realmmodel.IndexedPair>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public final String toString() {
        // A deleted object or closed realm yields fixed text instead of an exception from the
        // getters.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmParkingLogicalLevel = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getIndex());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{minScale:");
        stringBuilder.append(getFirst());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{maxScale:");
        stringBuilder.append(getSecond());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final void setIndex(int DatabaseID) {
        // During construction a value is written only if the context allowed default values, and
        // then through the table with the default flag set; otherwise it is dropped. copyOrUpdate
        // passes false, so the builder's values stay.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.idIndex, row.getObjectKey(), DatabaseID, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.idIndex, DatabaseID);
    }

    @Override
    public final void setSecond(float Scale) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.maxScaleIndex, row.getObjectKey(), Scale, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.maxScaleIndex, Scale);
    }

    @Override
    public final void setFirst(float Scale) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.minScaleIndex, row.getObjectKey(), Scale, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.minScaleIndex, Scale);
    }

    public static com.brisavik.knsdk.realmmodel.IndexedPair copyOrUpdate(Realm realm, ParkingLogicalLevelColumnInfo columnInfo, com.brisavik.knsdk.realmmodel.IndexedPair object, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A frozen object is never returned unchanged; it falls through and is copied.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = objectProxy.realmGet$proxyState().getRealm$realm();
                // A live proxy from another thread is rejected; one from this thread and the same
                // file is already managed here and returned as is, while one from another file is
                // copied.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps sources to proxies made earlier in the same operation, so a source seen
        // twice yields one row.
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(object);
        if (cachedRealmObject != null) {
            return (com.brisavik.knsdk.realmmodel.IndexedPair) cachedRealmObject;
        }
        RealmObjectProxy results = cache.get(object);
        if (results != null) {
            return (com.brisavik.knsdk.realmmodel.IndexedPair) results;
        }
        Table table = realm.getTable(com.brisavik.knsdk.realmmodel.IndexedPair.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.idIndex, Integer.valueOf(object.getIndex()));
        builder.addFloat(columnInfo.minScaleIndex, object.getFirst());
        builder.addFloat(columnInfo.maxScaleIndex, object.getSecond());

        UncheckedRow row = builder.createNewObject();
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // acceptDefaultValue is false so setter calls during construction cannot overwrite the
        // builder's values.
        context.set(realm, row, realm.getSchema().getColumnInfo(com.brisavik.knsdk.realmmodel.IndexedPair.class), false, Collections.<String>emptyList());
        com.brisavik.knsdk.realmmodel.IndexedPair managedIndexedPair = new ParkingLogicalLevelRealmProxy();
        // Clearing straight after construction keeps this context from reaching the next proxy
        // built on this thread.
        context.clear();
        cache.put(object, (RealmObjectProxy) managedIndexedPair);
        return managedIndexedPair;
    }

    public static void insertEmbedded(Realm realm, Table parentTable, long parentColumnKey, long parentObjectKey, com.brisavik.knsdk.realmmodel.IndexedPair object, Map<RealmModel, Long> cache) {
        // An object already managed by this realm is not inserted again; only its key is touched.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy row = (RealmObjectProxy)object;
            if (!RealmObject.isFrozen(object) && row.realmGet$proxyState().getRealm$realm() != null && row.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                ProxyKeyUtil.touchObjectKey(row);
                return;
            }
        }

        Table table = realm.getTable(com.brisavik.knsdk.realmmodel.IndexedPair.class);
        final long rowNativePtr = table.getNativePtr();
        ParkingLogicalLevelColumnInfo columnInfo = (ParkingLogicalLevelColumnInfo) realm.getSchema().getColumnInfo(com.brisavik.knsdk.realmmodel.IndexedPair.class);
        // Creates the child row inside the parent's column, so the parent must already exist at
        // parentObjectKey.
        long rowKey = OsObject.createEmbeddedObject(parentTable,parentObjectKey,parentColumnKey);
        // Recorded before the fields are written, mapping the source to its new row key for the
        // caller.
        cache.put(object, Long.valueOf(rowKey));
        Table.nativeSetLong(rowNativePtr, columnInfo.idIndex, rowKey, object.getIndex(), false);
        Table.nativeSetFloat(rowNativePtr, columnInfo.minScaleIndex, rowKey, object.getFirst(), false);
        Table.nativeSetFloat(rowNativePtr, columnInfo.maxScaleIndex, rowKey, object.getSecond(), false);
    }

    public static com.brisavik.knsdk.realmmodel.IndexedPair createDetachedCopy(com.brisavik.knsdk.realmmodel.IndexedPair realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Null input or a depth past maxDepth yields null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.brisavik.knsdk.realmmodel.IndexedPair unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new com.brisavik.knsdk.realmmodel.IndexedPair();
            cache.put(realmObject, new CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuses a copy made at the same or a shallower depth. Example: cached at depth 3 and
            // reached again at depth 1, minDepth drops to 1 and the fields are refilled; reached
            // at depth 4, the cached copy is returned unchanged.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.brisavik.knsdk.realmmodel.IndexedPair)cachedObject.object;
            }
            unmanagedObject = (com.brisavik.knsdk.realmmodel.IndexedPair)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        unmanagedObject.setIndex(realmObject.getIndex());
        unmanagedObject.setFirst(realmObject.getFirst());
        unmanagedObject.setSecond(realmObject.getSecond());
        return unmanagedObject;
    }

    /**
     * Writes the unmanaged object's three values over realmObject's existing embedded row;
     * realmObject must be a managed proxy, since it is cast to RealmObjectProxy.
     */
    public static void updateEmbedded(Realm realm, com.brisavik.knsdk.realmmodel.IndexedPair unmanagedObject, com.brisavik.knsdk.realmmodel.IndexedPair realmObject, Set<ImportFlag> flags) {
        ParkingLogicalLevelColumnInfo columnInfo = (ParkingLogicalLevelColumnInfo) realm.getSchema().getColumnInfo(com.brisavik.knsdk.realmmodel.IndexedPair.class);
        Table table = realm.getTable(com.brisavik.knsdk.realmmodel.IndexedPair.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.idIndex, Integer.valueOf(unmanagedObject.getIndex()));
        builder.addFloat(columnInfo.minScaleIndex, unmanagedObject.getFirst());
        builder.addFloat(columnInfo.maxScaleIndex, unmanagedObject.getSecond());
        builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
    }

    public static final class ParkingLogicalLevelColumnInfo extends ColumnInfo  {
        public long idIndex;
        public long minScaleIndex;
        public long maxScaleIndex;

        public ParkingLogicalLevelColumnInfo(OsSchemaInfo schemaInfo) {
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmParkingLogicalLevel");
            // Each key is found by property name, so the keys follow the table's actual layout.
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.minScaleIndex = addColumnDetails("minScale", "minScale", objectSchemaInfo);
            this.maxScaleIndex = addColumnDetails("maxScale", "maxScale", objectSchemaInfo);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            // The copying constructor fills the three keys through copy(src, this).
            return new ParkingLogicalLevelColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ParkingLogicalLevelColumnInfo src = (ParkingLogicalLevelColumnInfo) rawSrc;
            final ParkingLogicalLevelColumnInfo dst = (ParkingLogicalLevelColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.minScaleIndex = src.minScaleIndex;
            dst.maxScaleIndex = src.maxScaleIndex;
        }

        public ParkingLogicalLevelColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }
    }
}
