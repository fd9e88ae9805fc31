/*
 * Backs the PolygonRef model with a Realm row of the embedded schema class
 * KNRealmParkingAreaPolygonInfo. Its columns are id (a nullable string), type (a required integer,
 * exposed as level) and polygon (a link to an embedded object). Accessors read and write the row
 * held in proxyState, addressing cells by the column keys cached in PolygonRefColumnInfo. The
 * proxy's Realm, row and column info come from the thread's BaseRealm.objectContext, which the
 * static methods set just before new h0() and clear right after. copyOrUpdate and
 * updateEmbeddedObject write an unmanaged object's values into rows and pass the nested polygon to
 * d0.updateEmbeddedObject, while createDetachedCopy builds unmanaged copies down to a depth limit.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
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

public final class h0 extends com.brisavik.knsdk.text.PolygonRef
        implements RealmObjectProxy {

    /**
     * Describes the schema this proxy expects; its property names are the same ones
     * PolygonRefColumnInfo resolves to column keys.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * This field and proxyState stay null until realm$injectObjectContext fills them, and every
     * accessor dereferences both.
     */
    public PolygonRefColumnInfo columnInfo;
    public ProxyState<com.brisavik.knsdk.text.PolygonRef> proxyState;

    /**
     * Holds the native column keys for the three columns, resolved by name from the live schema,
     * so accessors can address cells without name lookups.
     */
    public static final class PolygonRefColumnInfo extends ColumnInfo {
        public long id;
        public long type;
        public long polygon;

        public PolygonRefColumnInfo(OsSchemaInfo osSchemaInfo) {
            // 3 is the column count, matching the three columns added below.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = osSchemaInfo.getObjectSchemaInfo("KNRealmParkingAreaPolygonInfo");
            this.id = addColumnDetails("id", "id", objectSchemaInfo);
            this.type = addColumnDetails("type", "type", objectSchemaInfo);
            this.polygon = addColumnDetails("polygon", "polygon", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean): mutable is passed on to ColumnInfo and the keys are duplicated by
         * copy(src, this).
         */
        public PolygonRefColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new PolygonRefColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts throw ClassCastException if either argument is a different ColumnInfo
            // subclass.
            PolygonRefColumnInfo src = (PolygonRefColumnInfo) rawSrc;
            PolygonRefColumnInfo dst = (PolygonRefColumnInfo) rawDst;
            dst.id = src.id;
            dst.type = src.type;
            dst.polygon = src.polygon;
        }
    }

    /**
     * proxyState must be set by the time this runs; the static methods below fill
     * BaseRealm.objectContext before new h0() so realm$injectObjectContext can read it.
     */
    public h0() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returns early once injected, so a second call cannot replace the state already bound to
        // this proxy.
        if (this.proxyState != null) {
            return;
        }
        // Reads the per-thread context, which must hold this proxy's Realm, row and column info;
        // that is why each construction below is bracketed by set and clear.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (PolygonRefColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<com.brisavik.knsdk.text.PolygonRef>(this);
        this.proxyState.setRealm$realm(context.getRealm());
        this.proxyState.setRow$realm(context.getRow());
        this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public String getId() {
        // Throws if the Realm is closed or used from the wrong thread, before any native cell is
        // read.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.id);
    }

    @Override
    public void setId(String value) {
        // During construction, writes are dropped unless the context allows default values;
        // allowed ones go straight to the table with the trailing true flag marking them as
        // defaults.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // id is nullable in the schema, so null is stored as a null cell rather than rejected.
            if (value == null) {
                row.getTable().setNull(columnInfo.id, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.id, row.getObjectKey(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.id);
        } else {
            proxyState.getRow$realm().setString(columnInfo.id, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public int getLevel() {
        proxyState.getRealm$realm().checkIfValid();
        // The level value lives in the type column; the stored long is narrowed to int, so a
        // stored 4294967297 would come back as 1.
        return (int) proxyState.getRow$realm().getLong(columnInfo.type);
    }

    @Override
    public void setLevel(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.type, row.getObjectKey(), (long) value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.type, (long) value);
    }

    @Override
    public com.brisavik.knsdk.text.PolygonPart getPolygon() {
        proxyState.getRealm$realm().checkIfValid();
        // An unset link yields null instead of a proxy over a missing row.
        if (proxyState.getRow$realm().isNullLink(columnInfo.polygon)) {
            return null;
        }
        // Builds a proxy for the linked row key; false and the empty list mean no default values
        // and no excluded fields.
        return proxyState.getRealm$realm().get(com.brisavik.knsdk.text.PolygonPart.class, proxyState.getRow$realm().getLink(columnInfo.polygon), false, Collections.<String>emptyList());
    }

    @Override
    public void setPolygon(com.brisavik.knsdk.text.PolygonPart value) {
        // The cast requires this proxy to belong to a Realm, because createEmbeddedObject below is
        // called on a Realm.
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Leaves the link untouched when the context excluded the polygon field.
            if (proxyState.getExcludeFields$realm().contains("polygon")) {
                return;
            }
            // An unmanaged value is first copied into a new embedded row owned by this object's
            // polygon field, and that managed copy is linked in its place.
            if (value != null) {
                boolean isManagedObject = RealmObject.isManaged(value);
                if (!isManagedObject) {
                    com.brisavik.knsdk.text.PolygonPart linkedObject = realm.createEmbeddedObject(com.brisavik.knsdk.text.PolygonPart.class, this, "polygon");
                    d0.updateEmbeddedObject(realm, value, linkedObject, new java.util.HashMap<RealmModel, RealmObjectProxy>(), java.util.Collections.<ImportFlag>emptySet());
                    value = linkedObject;
                }

            }

            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.polygon);
            } else {
                // Checks the value against this proxy before its object key is written into the
                // link column.
                proxyState.checkValidObject(value);
    
                row.getTable().setLink(columnInfo.polygon, row.getObjectKey(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getObjectKey(), true);
            }
            return;
        }

        // Outside construction, any non-null value, managed or not, is written by creating a fresh
        // embedded object in the polygon field and copying the value into it; the value's own row
        // is never linked.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.polygon);
            return;
        }
        // Only managed values can be checked against this proxy's Realm.
        if (RealmObject.isManaged(value)) {
            proxyState.checkValidObject(value);
        }
        com.brisavik.knsdk.text.PolygonPart linkedObject = realm.createEmbeddedObject(com.brisavik.knsdk.text.PolygonPart.class, this, "polygon");
        d0.updateEmbeddedObject(realm, value, linkedObject, new java.util.HashMap<RealmModel, RealmObjectProxy>(), java.util.Collections.<ImportFlag>emptySet());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The true marks the class as embedded; 3 persisted and 0 computed properties are
        // reserved.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmParkingAreaPolygonInfo", true, 3, 0);
        // The flags are primary key, indexed and required: neither property is a key or indexed,
        // id is nullable and type is required.
        builder.addPersistedProperty("", "id", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "type", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedLinkProperty("", "polygon", RealmFieldType.OBJECT, "KNRealmMapLayerObjectPolygon");
        return builder.build();
    }

    @SuppressWarnings("cast")
    public static com.brisavik.knsdk.text.PolygonRef copyOrUpdate(Realm realm, PolygonRefColumnInfo columnInfo, com.brisavik.knsdk.text.PolygonRef object, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A live managed object from this thread and the same Realm file is returned as is; frozen
        // objects skip this check and are copied like unmanaged ones.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy object2 = (RealmObjectProxy) object;
            if (object2.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm other = object2.realmGet$proxyState().getRealm$realm();
                // Objects owned by another thread's Realm are rejected before any row is written.
                if (other.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (other.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object already copied in this operation to its managed copy,
        // so repeated references resolve to one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (com.brisavik.knsdk.text.PolygonRef) cachedRealmObject;
        }

        RealmObjectProxy cache2 = cache.get(object);
        if (cache2 != null) {
            return (com.brisavik.knsdk.text.PolygonRef) cache2;
        } else {
            com.brisavik.knsdk.text.PolygonRef realmObjectSource = object;
            Table table = realm.getTable(com.brisavik.knsdk.text.PolygonRef.class);
            // Only the two value columns go through the builder; the embedded polygon needs an
            // existing parent row, so it is handled after createNewObject.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.addString(columnInfo.id, realmObjectSource.getId());
            builder.addInteger(columnInfo.type, Integer.valueOf(realmObjectSource.getLevel()));
            UncheckedRow row = builder.createNewObject();
            BaseRealm.RealmObjectContext rowContext = BaseRealm.objectContext.get();
            // Binds the new row to the thread context only for the constructor, then clears it so
            // later constructions do not pick up this row.
            rowContext.set(realm, row, realm.getSchema().getColumnInfo(com.brisavik.knsdk.text.PolygonRef.class), false, Collections.<String>emptyList());
            h0 realmObjectCopy = new h0();
            rowContext.clear();
            // Registered before the polygon is copied, so a repeat reference to the source during
            // the nested copy resolves to this copy.
            cache.put(object, realmObjectCopy);

            com.brisavik.knsdk.text.PolygonPart polygonObj = realmObjectSource.getPolygon();
            if (polygonObj == null) {
                realmObjectCopy.setPolygon(null);
            } else {
                // An embedded object already in the cache was copied under another parent; copying
                // it again would give it two parents, so the operation throws.
                com.brisavik.knsdk.text.PolygonPart cachepolygon = (com.brisavik.knsdk.text.PolygonPart) cache.get(polygonObj);
                if (cachepolygon != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachepolygon.toString()");
                }
                // Creates an empty embedded row in the new row's polygon column and returns its
                // key; a d0 is constructed over that row with the same set, construct, clear
                // steps, and the source polygon's values are then written into it.
                long objKey = ((RealmObjectProxy) realmObjectCopy).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.polygon, RealmFieldType.OBJECT);
                Row originRow = realm.getTable(com.brisavik.knsdk.text.PolygonPart.class).getUncheckedRow(objKey);
                // Loads the embedded proxy's schema before its proxy is created
                OsObjectSchemaInfo polygonSchemaInfo = d0.expectedObjectSchemaInfo;
                BaseRealm.RealmObjectContext ctx = BaseRealm.objectContext.get();
                ctx.set(realm, originRow, realm.getSchema().getColumnInfo(com.brisavik.knsdk.text.PolygonPart.class), false, Collections.<String>emptyList());
                d0 unmanagedObject = new d0();
                ctx.clear();

                cache.put(polygonObj, (RealmObjectProxy) unmanagedObject);
                d0.updateEmbeddedObject(realm, polygonObj, unmanagedObject, cache, flags);
            }
            return realmObjectCopy;
        }
    }

    public static com.brisavik.knsdk.text.PolygonRef createDetachedCopy(com.brisavik.knsdk.text.PolygonRef realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // With maxDepth 0 the root is copied at depth 0, but its polygon is requested at depth 1
        // and comes back null, so the copy has no polygon.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }

        // Each cache entry keeps the shallowest depth its object was reached at. A hit at the same
        // or a greater depth is reused as is; a hit at a smaller depth reuses the same instance
        // but lowers minDepth and refills it, so its children get more remaining depth.
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.brisavik.knsdk.text.PolygonRef standaloneObject;
        if (cachedObject == null) {
            standaloneObject = new com.brisavik.knsdk.text.PolygonRef();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        } else {
            if (currentDepth >= cachedObject.minDepth) {
                return (com.brisavik.knsdk.text.PolygonRef) cachedObject.object;
            }
            standaloneObject = (com.brisavik.knsdk.text.PolygonRef) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        com.brisavik.knsdk.text.PolygonRef standaloneObjectSource = realmObject;
        com.brisavik.knsdk.text.PolygonRef standaloneObjectCopy = standaloneObject;

        standaloneObjectCopy.setId(standaloneObjectSource.getId());

        standaloneObjectCopy.setLevel(standaloneObjectSource.getLevel());

        // Recurses into the polygon one level deeper, sharing the same cache.
        standaloneObjectCopy.setPolygon(d0.createDetachedCopy(standaloneObjectSource.getPolygon(), currentDepth + 1, maxDepth, cache));
        return standaloneObject;
    }

    public static void updateEmbeddedObject(Realm realm, com.brisavik.knsdk.text.PolygonRef unmanagedObject, com.brisavik.knsdk.text.PolygonRef realmObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags){
        // Overwrites an existing managed embedded row with the values of an unmanaged source:
        // value columns and a null polygon go into the builder, while a non-null polygon is
        // written as a new embedded row right away.
        PolygonRefColumnInfo columnInfo = (PolygonRefColumnInfo) realm.getSchema().getColumnInfo(com.brisavik.knsdk.text.PolygonRef.class);
        Table table = realm.getTable(com.brisavik.knsdk.text.PolygonRef.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        // Add all non-"object reference" types first.
        builder.addString(columnInfo.id, unmanagedObject.getId());
        builder.addInteger(columnInfo.type, Integer.valueOf(unmanagedObject.getLevel()));
        com.brisavik.knsdk.text.PolygonPart polygonObj = unmanagedObject.getPolygon();
        if (polygonObj == null) {
            // A null polygon is recorded in the builder, so applying it clears the link.
            builder.addNull(columnInfo.polygon);
        } else {
            com.brisavik.knsdk.text.PolygonPart cachepolygon = (com.brisavik.knsdk.text.PolygonPart) cache.get(polygonObj);
            // Same single-parent rule as in copyOrUpdate: a polygon already in the cache makes the
            // update throw.
            if (cachepolygon != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachepolygon.toString()");
            }
            long objKey = ((RealmObjectProxy) realmObject).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.polygon, RealmFieldType.OBJECT);
            Row originRow = realm.getTable(com.brisavik.knsdk.text.PolygonPart.class).getUncheckedRow(objKey);
            // Loads the embedded proxy's schema before its proxy is created
            OsObjectSchemaInfo polygonSchemaInfo = d0.expectedObjectSchemaInfo;
            BaseRealm.RealmObjectContext ctx = BaseRealm.objectContext.get();
            ctx.set(realm, originRow, realm.getSchema().getColumnInfo(com.brisavik.knsdk.text.PolygonPart.class), false, Collections.<String>emptyList());
            d0 unmanagedObject_ = new d0();
            ctx.clear();

            cache.put(polygonObj, (RealmObjectProxy) unmanagedObject_);
            d0.updateEmbeddedObject(realm, polygonObj, unmanagedObject_, cache, flags);
        }
        // Applies the collected values to realmObject's existing row instead of creating a new
        // one.
        builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
    }

    @Override
    @SuppressWarnings("cast")
    public String toString() {
        // Invalid objects are reported without reading any cell.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmParkingAreaPolygonInfo = proxy[");
        stringBuilder.append("{");
        stringBuilder.append("id:");
        stringBuilder.append(getId() != null ? getId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("type:");
        stringBuilder.append(getLevel());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("polygon:");
        // Only the linked type's name is printed, not the embedded object's contents.
        stringBuilder.append(getPolygon() != null ? "KNRealmMapLayerObjectPolygon" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Combines Realm path, table name and object key with the 17/31 scheme. The key's halves
        // are folded with xor, so key 4294967297 (high word 1, low word 1) adds 0, the same as key
        // 0.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long objKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (objKey ^ (objKey >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so a plain PolygonRef never equals a proxy.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        h0 aKNRealmParkingAreaPolygonInfo = (h0)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aKNRealmParkingAreaPolygonInfo.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // A frozen and a live proxy, or proxies from different Realm versions, are unequal even
        // for the same row.
        if (proxyState.getRealm$realm().isFrozen() != aKNRealmParkingAreaPolygonInfo.proxyState.getRealm$realm().isFrozen()) return false;
        if (!proxyState.getRealm$realm().sharedRealm.getVersionID().equals(aKNRealmParkingAreaPolygonInfo.proxyState.getRealm$realm().sharedRealm.getVersionID())) { return false; }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aKNRealmParkingAreaPolygonInfo.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
        // Equal only when both address the same object key in the same table of the same Realm
        // file and version.
        if (proxyState.getRow$realm().getObjectKey() != aKNRealmParkingAreaPolygonInfo.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }
}
