/*
 * Realm proxy for the embedded model "KNRealmMapLayerObjectTraffic", which holds two required
 * integers and one nullable byte array. Getters first check the realm, then read from the bound
 * row. Setters write through to the row, or write defaults while the object is still being built.
 * The static helpers create managed copies (copy2), unmanaged copies (createDetachedCopy),
 * overwrite an existing embedded object (update) and insert a child row under a parent (insert).
 * Each proxy gets its column keys and row from the thread-local object context, so the context
 * must be set before a proxy is constructed.
 */
package io.realm;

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

/**
 * Subclasses the model type so a managed instance can stand in for it, and implements
 * RealmObjectProxy so Realm can reach its ProxyState.
 */
public final class f0 extends com.brisavik.knsdk.g1.f
        implements RealmObjectProxy {

    /**
     * The third builder argument marks the class embedded, which is why insert and update use the
     * embedded-object calls. The last flag of each property is isRequired, so both integer columns
     * reject null while otherData may hold null. No property is a primary key or indexed.
     */
    public static final OsObjectSchemaInfo SCHEMA_INFO =
   new OsObjectSchemaInfo.Builder("", "KNRealmMapLayerObjectTraffic", true, 3, 0)
      .addPersistedProperty("", "forwardTrafficId", RealmFieldType.INTEGER, false, false, true)
      .addPersistedProperty("", "backwardTrafficId", RealmFieldType.INTEGER, false, false, true)
      .addPersistedProperty("", "otherData", RealmFieldType.BINARY, false, false, false)
   .build()
;
    /**
     * Holds the realm, row, default-value flag and excluded fields. It stays null until
     * realm$injectObjectContext runs, and every accessor dereferences it.
     */
    public ProxyState<com.brisavik.knsdk.g1.f> proxyState;

    /**
     * Column keys for the owning realm's schema. Every getter and setter uses them to address the
     * row.
     */
    public MapLayerObjectTrafficColumnInfo columnInfo;

    /**
     * After this call, setters stop taking the under-construction branch and write normal values.
     */
    public f0(){
        proxyState.setConstructionFinished();
    }
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        columnInfo = (MapLayerObjectTrafficColumnInfo) realmObjectContext.getColumnInfo();

        final ProxyState<com.brisavik.knsdk.g1.f> proxyState = new ProxyState<com.brisavik.knsdk.g1.f>(this);
        this.proxyState = proxyState;
        proxyState.setRealm$realm(realmObjectContext.getRealm());
        proxyState.setRow$realm(realmObjectContext.getRow());
        proxyState.setAcceptDefaultValue$realm(realmObjectContext.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(realmObjectContext.getExcludeFields());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public long a() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.forwardTrafficIdIndex);
    }
    @Override
    public void a(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.forwardTrafficIdIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.forwardTrafficIdIndex, value);
    }
    @Override
    public long c() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.backwardTrafficIdIndex);
    }
    @Override
    public void b(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.backwardTrafficIdIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.backwardTrafficIdIndex, value);
    }
    @Override
    public byte[] b() {
        proxyState.getRealm$realm().checkIfValid();
        return (byte[]) proxyState.getRow$realm().getBinaryByteArray(columnInfo.otherDataIndex);
    }
    @Override
    public void a(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.otherDataIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.otherDataIndex, row.getObjectKey(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.otherDataIndex);

            return;
        }
        proxyState.getRow$realm().setBinaryByteArray(columnInfo.otherDataIndex, value);
    }




    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapLayerObjectTraffic = proxy[{forwardTrafficId:")
                .append(a()).append("},{backwardTrafficId:").append(c()).append("},{otherData:");
        return com.brisavik.knsdk.p2.i.a(stringBuilder,
                b() == null ? "null" : com.brisavik.knsdk.p2.k.a(new StringBuilder("binary("), b().length, ")"),
                "}]");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || f0.class != o.getClass()) {
            return false;
        }
        f0 other = (f0) o;
        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = other.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) {
            return false;
        }
        if (realm.isFrozen() != otherRealm.isFrozen()) {
            return false;
        }
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = com.brisavik.knsdk.p2.c.a(proxyState);
        String otherTableName = com.brisavik.knsdk.p2.c.a(other.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }
        return proxyState.getRow$realm().getObjectKey() == other.proxyState.getRow$realm().getObjectKey();
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = com.brisavik.knsdk.p2.c.a(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int hash = 17;
        hash = 31 * hash + ((realmName != null) ? realmName.hashCode() : 0);
        hash = 31 * hash + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits. For key 0x100000001 the low word becomes 1 ^ 1 = 0.
        hash = 31 * hash + (int) (rowIndex ^ (rowIndex >>> 32));
        return hash;
    }

    /**
     * Returns a managed object for newObject in this realm, creating a new row from its three
     * values when needed. The cache maps source to result, so a source seen earlier in the same
     * copy returns the earlier proxy.
     */
    public static com.brisavik.knsdk.g1.f copy2(Realm realm, MapLayerObjectTrafficColumnInfo columnInfo, com.brisavik.knsdk.g1.f newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only live, non-frozen proxies take this shortcut. Frozen or unmanaged sources fall
        // through and are copied, unless the cache already holds them.
        boolean isStringObject = newObject instanceof RealmObjectProxy && !RealmObject.isFrozen(newObject);
        if (isStringObject) {
            final ProxyState currentState = ((RealmObjectProxy) newObject).realmGet$proxyState();
            if (currentState.getRealm$realm() != null) {
                BaseRealm otherRealm = currentState.getRealm$realm();
                // A proxy from another thread's realm is rejected outright. One from the same
                // thread and same path is already managed here and is returned unchanged.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return newObject;
                }
            }

        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedProxy = cache.get(newObject);
        if (cachedProxy != null) {
            return (com.brisavik.knsdk.g1.f) cachedProxy;
        }

        f0 realmObject = null;
        com.brisavik.knsdk.g1.f cachedObject = (com.brisavik.knsdk.g1.f) cache.get(newObject);
        if (cachedObject != null) {
            return (com.brisavik.knsdk.g1.f) cachedObject;
        }
        final Table table = realm.getTable(com.brisavik.knsdk.g1.f.class);
        // The flags decide how the builder treats the values when it creates the object.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" types from 'newObject'.
        builder.addInteger(columnInfo.forwardTrafficIdIndex, newObject.a());
        builder.addInteger(columnInfo.backwardTrafficIdIndex, newObject.c());
        builder.addByteArray(columnInfo.otherDataIndex, newObject.b());


        // The row is created only here, after all three values have been added.
        UncheckedRow row = builder.createNewObject();
        BaseRealm.RealmObjectContext objectContext2 = BaseRealm.objectContext.get();
        // Publishes the new row, this realm's column info, no default-value acceptance and no
        // excluded fields. The f0 constructor picks these up through injection, and clear() keeps
        // them from reaching the next proxy built on this thread.
        objectContext2.set(realm,row,realm.getSchema().getColumnInfo(com.brisavik.knsdk.g1.f.class),false,Collections.emptyList());
        realmObject = new f0();
        objectContext2.clear();
        cache.put(newObject, realmObject);

        return realmObject;
    }
    public static com.brisavik.knsdk.g1.f createDetachedCopy(com.brisavik.knsdk.g1.f realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // A null source, or one past maxDepth, yields null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.brisavik.knsdk.g1.f unmanagedObject;

        // On first encounter, records the copy with its depth so later visits can reuse it.
        if (cachedObject == null) {
            //new an object
            unmanagedObject = new com.brisavik.knsdk.g1.f();

            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.brisavik.knsdk.g1.f) cachedObject.object;
            }
            unmanagedObject = (com.brisavik.knsdk.g1.f) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }

        // Get all non-"object reference" values
        com.brisavik.knsdk.g1.f proxyRealmObject = (com.brisavik.knsdk.g1.f) realmObject;
        com.brisavik.knsdk.g1.f proxyUnmanagedObject = (com.brisavik.knsdk.g1.f) unmanagedObject;
        Realm proxyRealm = (Realm) ((RealmObjectProxy) proxyRealmObject).realmGet$proxyState().getRealm$realm();

        // Values pass through the model setters. c() feeds b(long) because both address
        // backwardTrafficId.
        proxyUnmanagedObject.a(proxyRealmObject.a());
        proxyUnmanagedObject.b(proxyRealmObject.c());
        proxyUnmanagedObject.a(proxyRealmObject.b());

        return unmanagedObject;
    }
    /**
     * Overwrites the fields of the existing embedded object realmObject in place with newObject's
     * three values, instead of creating a new row.
     */
    public static void update(Realm realm, com.brisavik.knsdk.g1.f newObject, com.brisavik.knsdk.g1.f realmObject, Set<ImportFlag> set) {
        MapLayerObjectTrafficColumnInfo columnInfo = (MapLayerObjectTrafficColumnInfo) realm.getSchema().getColumnInfo(com.brisavik.knsdk.g1.f.class);
        Table table = realm.getTable(com.brisavik.knsdk.g1.f.class);


        OsObjectBuilder builder = new OsObjectBuilder(table, set);

        builder.addInteger(columnInfo.forwardTrafficIdIndex, newObject.a());
        builder.addInteger(columnInfo.backwardTrafficIdIndex, newObject.c());
        builder.addByteArray(columnInfo.otherDataIndex, newObject.b());

        builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
    }
    /**
     * objKey and colKey name the parent row and its link column, and the new embedded row is
     * created under them. map records the source object against the new row key.
     */
    public static void insert(Realm realm, Table table, long colKey, long objKey, com.brisavik.knsdk.g1.f object, Map<RealmModel, Long> map) {

        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            ProxyState realmA = proxy.realmGet$proxyState();
            // A live proxy already in this realm is passed to p2.f.a and no row is created.
            if (realmA.getRealm$realm() != null && realmA.getRealm$realm().getPath().equals(realm.getPath())) {
                com.brisavik.knsdk.p2.f.a(proxy);
                return;
            }
        }

        Realm copyRowRealm = realm;
        // Native pointer of this class's table. The raw setters below write through it, addressed
        // by the new row key.
        long copyRowPointer = realm.getTable(com.brisavik.knsdk.g1.f.class).getNativePtr();
        MapLayerObjectTrafficColumnInfo colInfo = (MapLayerObjectTrafficColumnInfo) copyRowRealm.getSchema().getColumnInfo(com.brisavik.knsdk.g1.f.class);
        long keyRow = OsObject.createEmbeddedObject(table, objKey, colKey);

        map.put(object, keyRow);
        long keyRowFinal = keyRow;

        // Values go straight to native setters with the default flag false. No checkIfValid runs
        // here.
        Table.nativeSetLong(copyRowPointer, ((MapLayerObjectTrafficColumnInfo) colInfo).forwardTrafficIdIndex, keyRowFinal, object.a() , false);
        Table.nativeSetLong(copyRowPointer, ((MapLayerObjectTrafficColumnInfo) colInfo).backwardTrafficIdIndex, keyRowFinal, object.c() , false);

        byte[] objectByteArray = object.b();
        // A null byte array is written as an explicit null, which the nullable otherData column
        // allows.
        if (objectByteArray != null) {
            Table.nativeSetByteArray(copyRowPointer, ((MapLayerObjectTrafficColumnInfo) colInfo).otherDataIndex, keyRowFinal, objectByteArray, false);
        } else {
            Table.nativeSetNull(copyRowPointer, ((MapLayerObjectTrafficColumnInfo) colInfo).otherDataIndex, keyRowFinal, false);
        }
    }

    /**
     * Resolves the column key of each persisted property by name from the
     * "KNRealmMapLayerObjectTraffic" schema. super(3) sizes the map for the three columns.
     */
    public static final class MapLayerObjectTrafficColumnInfo extends ColumnInfo {
        public long forwardTrafficIdIndex;
        public long backwardTrafficIdIndex;
        public long otherDataIndex;

        public MapLayerObjectTrafficColumnInfo(OsSchemaInfo schemaInfo) {
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapLayerObjectTraffic");
            this.forwardTrafficIdIndex = addColumnDetails("forwardTrafficId", "forwardTrafficId", objectSchemaInfo);
            this.backwardTrafficIdIndex = addColumnDetails("backwardTrafficId", "backwardTrafficId", objectSchemaInfo);
            this.otherDataIndex = addColumnDetails("otherData", "otherData", objectSchemaInfo);

        }
        /**
         * Builds a copy of src with the given mutability, then takes over its three column keys
         * through copy.
         */
        public MapLayerObjectTrafficColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new MapLayerObjectTrafficColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final MapLayerObjectTrafficColumnInfo src = (MapLayerObjectTrafficColumnInfo) rawSrc;
            final MapLayerObjectTrafficColumnInfo dst = (MapLayerObjectTrafficColumnInfo) rawDst;
            dst.otherDataIndex =  src.otherDataIndex;
            dst.forwardTrafficIdIndex = src.forwardTrafficIdIndex;
            dst.backwardTrafficIdIndex = src.backwardTrafficIdIndex;
        }
    }

}
