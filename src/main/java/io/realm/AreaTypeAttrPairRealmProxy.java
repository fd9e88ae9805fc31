/*
 * Binds a TypeWiseAttrItem to a row of the Realm table
 * KNRealmMapStyleAttrParkingLotAreaTypeAttrPair, which holds an integer areaType and a link named
 * typeWiseAttr to an embedded PolygonFillStyle. The static block describes the schema this code
 * expects, and AreaTypeAttrPairColumnInfo resolves that schema's column keys.
 * realm$injectObjectContext takes the realm, row and column keys from a thread-local object
 * context, which copyOrUpdate and copyValues set just before creating a proxy and clear just
 * after. Accessors read and write the row through ProxyState, while createDetachedCopy builds
 * plain objects from managed ones up to a depth limit. Work on the embedded value is handed to
 * RealmParkingLotAreaTypeWiseProxy.
 */
package io.realm;

import com.brisavik.knsdk.cache2.PolygonFillStyle;
import com.brisavik.knsdk.cache2.TypeWiseAttrItem;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringJoinUtil;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AreaTypeAttrPairRealmProxy extends TypeWiseAttrItem implements RealmObjectProxy {

    /**
     * Built once in the static block and compared against the live schema; it lists the two
     * persisted properties.
     */
    public static final OsObjectSchemaInfo EXPECTED_OBJECT_SCHEMA_INFO;
    /**
     * Column keys for this table, taken from the object context in realm$injectObjectContext;
     * every row read and write indexes by them.
     */
    public AreaTypeAttrPairColumnInfo columnInfo;
    /**
     * Holds the realm, the row and the construction flags; it stays null until
     * realm$injectObjectContext runs, and the accessors, equals and hashCode all dereference it.
     */
    public ProxyState<TypeWiseAttrItem> proxyState;

    /**
     * Caches the column key of each property, so row access uses a long key rather than a name
     * lookup.
     */
    public static final class AreaTypeAttrPairColumnInfo extends ColumnInfo {
        public long areaTypeColumn;
        public long typeWiseAttrColumn;

        public AreaTypeAttrPairColumnInfo(OsSchemaInfo osSchemaInfo) {
            // The capacity of 2 matches the two columns registered below.
            super(2);
            OsObjectSchemaInfo objectSchemaInfo = osSchemaInfo.getObjectSchemaInfo("KNRealmMapStyleAttrParkingLotAreaTypeAttrPair");
            this.areaTypeColumn = addColumnDetails("areaType", "areaType", objectSchemaInfo);
            this.typeWiseAttrColumn = addColumnDetails("typeWiseAttr", "typeWiseAttr", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean); the flag z is passed to ColumnInfo unchanged, and the keys are
         * copied from the source.
         */
        public AreaTypeAttrPairColumnInfo(ColumnInfo columnInfo, boolean z) {
            super(columnInfo, z);
            copy(columnInfo, this);
        }

        @Override
        public final ColumnInfo copy(boolean z) {
            return new AreaTypeAttrPairColumnInfo(this, z);
        }

        @Override
        public final void copy(ColumnInfo columnInfo, ColumnInfo columnInfo2) {
            AreaTypeAttrPairColumnInfo areaTypeAttrPairColumnInfo = (AreaTypeAttrPairColumnInfo) columnInfo;
            ((AreaTypeAttrPairColumnInfo) columnInfo2).areaTypeColumn = areaTypeAttrPairColumnInfo.areaTypeColumn;
            ((AreaTypeAttrPairColumnInfo) columnInfo2).typeWiseAttrColumn = areaTypeAttrPairColumnInfo.typeWiseAttrColumn;
        }
    }

    static {
        // The true flag marks the class as embedded, with room for two persisted properties and no
        // computed ones.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyleAttrParkingLotAreaTypeAttrPair", true, 2, 0);
        // The flags make areaType not a primary key, not indexed, and required, so it can never
        // hold null.
        builder.addPersistedProperty("", "areaType", RealmFieldType.INTEGER, false, false, true);
        // The link targets the table of the embedded PolygonFillStyle type.
        builder.addPersistedLinkProperty("", "typeWiseAttr", RealmFieldType.OBJECT, "KNRealmMapStyleAttrParkingLotAreaTypeWise");
        EXPECTED_OBJECT_SCHEMA_INFO = builder.build();
    }

    @Override
    public final int realmGet$areaType() {
        // checkIfValid throws if the realm is closed or is used from the wrong thread.
        this.proxyState.getRealm$realm().checkIfValid();
        // The column stores a long; values written through realmSet$areaType come from an int, so
        // the narrowing cast returns them intact.
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.areaTypeColumn);
    }

    @Override
    public final PolygonFillStyle realmGet$typeWiseAttr() {
        this.proxyState.getRealm$realm().checkIfValid();
        // An empty link column yields null instead of a proxy.
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.typeWiseAttrColumn)) {
            return null;
        }
        // Looks up the target row by its object key, with no default values and no excluded
        // fields.
        return this.proxyState.getRealm$realm().get(PolygonFillStyle.class, this.proxyState.getRow$realm().getLink(this.columnInfo.typeWiseAttrColumn), false, Collections.emptyList());
    }

    @Override
    public final void realmSet$areaType(int i) {
        // After construction the value is written straight to the row. During construction it is
        // written only when defaults are accepted, and otherwise it is dropped.
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.areaTypeColumn, i);
        } else if (this.proxyState.getAcceptDefaultValue$realm()) {
            Row row$realm = this.proxyState.getRow$realm();
            // The trailing true records the write as a default value.
            row$realm.getTable().setLong(this.columnInfo.areaTypeColumn, row$realm.getObjectKey(), i, true);
        }
    }

    @Override
    public final void realmSet$typeWiseAttr(PolygonFillStyle polygonFillStyle) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            // null only clears the link, and no embedded row is created.
            if (polygonFillStyle == null) {
                this.proxyState.getRow$realm().nullifyLink(this.columnInfo.typeWiseAttrColumn);
                return;
            }
            // A managed argument must be valid and belong to this realm, or checkValidObject
            // throws.
            if (RealmObject.isManaged(polygonFillStyle)) {
                this.proxyState.checkValidObject(polygonFillStyle);
            }
            // A fresh embedded object is always created and the argument's fields are copied into
            // it. This happens even for a managed argument, because an embedded object can have
            // only one parent.
            PolygonFillStyle polygonFillStyle2 = realm.createEmbeddedObject(PolygonFillStyle.class, this, "typeWiseAttr");
            new HashMap<>();
            RealmParkingLotAreaTypeWiseProxy.updateEmbeddedObject(realm, polygonFillStyle, polygonFillStyle2, Collections.emptySet());
        } else if (this.proxyState.getAcceptDefaultValue$realm() && !this.proxyState.getExcludeFields$realm().contains("typeWiseAttr")) {
            // Only an unmanaged value is copied into a new embedded object; a managed value is
            // linked below by its object key.
            if (polygonFillStyle != null && !RealmObject.isManaged(polygonFillStyle)) {
                PolygonFillStyle polygonFillStyle3 = realm.createEmbeddedObject(PolygonFillStyle.class, this, "typeWiseAttr");
                new HashMap<>();
                RealmParkingLotAreaTypeWiseProxy.updateEmbeddedObject(realm, polygonFillStyle, polygonFillStyle3, Collections.emptySet());
                polygonFillStyle = polygonFillStyle3;
            }
            Row row$realm = this.proxyState.getRow$realm();
            if (polygonFillStyle == null) {
                row$realm.nullifyLink(this.columnInfo.typeWiseAttrColumn);
                return;
            }
            this.proxyState.checkValidObject(polygonFillStyle);
            // The trailing true again marks this link as a default value.
            row$realm.getTable().setLink(this.columnInfo.typeWiseAttrColumn, row$realm.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) polygonFillStyle), true);
        }
    }

    /**
     * Here i is the current depth and i2 the maximum. The map remembers each copy with the
     * shallowest depth it was made at, so an object reached twice yields one detached instance.
     * null is returned past the limit or for null input.
     */
    public static TypeWiseAttrItem createDetachedCopy(TypeWiseAttrItem typeWiseAttrItem, int i, int i2, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> map) {
        if (i > i2 || typeWiseAttrItem == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cacheData = map.get(typeWiseAttrItem);
        TypeWiseAttrItem detachedItem;
        if (cacheData == null) {
            detachedItem = new TypeWiseAttrItem();
            map.put(typeWiseAttrItem, new RealmObjectProxy.CacheData<>(i, detachedItem));
        } else {
            // A copy made at the same or a shallower depth is reused. A copy made deeper is
            // refilled, because it may have been cut short. Example: with i2 = 2, an item first
            // copied at depth 2 gets a null child at depth 3; if it is reached again at depth 1,
            // minDepth drops to 1 and the child is copied at depth 2.
            if (i >= cacheData.minDepth) {
                return (TypeWiseAttrItem) cacheData.object;
            }
            detachedItem = (TypeWiseAttrItem) cacheData.object;
            cacheData.minDepth = i;
        }
        Realm realm = (Realm) ((RealmObjectProxy) typeWiseAttrItem).realmGet$proxyState().getRealm$realm();
        detachedItem.realmSet$areaType(typeWiseAttrItem.realmGet$areaType());
        // The child is copied one level deeper, so the depth limit applies to it as well.
        detachedItem.realmSet$typeWiseAttr(RealmParkingLotAreaTypeWiseProxy.createDetachedCopy(typeWiseAttrItem.realmGet$typeWiseAttr(), i + 1, i2, map));
        return detachedItem;
    }

    /**
     * Returns the argument itself if it is already managed by a realm at the same path. Otherwise
     * a new row is built, and any embedded child is copied beneath it.
     */
    public static TypeWiseAttrItem copyOrUpdate(Realm realm, AreaTypeAttrPairColumnInfo areaTypeAttrPairColumnInfo, TypeWiseAttrItem typeWiseAttrItem, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        if (typeWiseAttrItem instanceof RealmObjectProxy && !RealmObject.isFrozen(typeWiseAttrItem)) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) typeWiseAttrItem;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm realm$realm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
                // Objects from a realm on another thread are rejected outright.
                if (realm$realm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (realm$realm.getPath().equals(realm.getPath())) {
                    return typeWiseAttrItem;
                }
            }
        }
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        // The map holds the objects already copied in this operation, so a repeated object maps to
        // its first copy.
        RealmObjectProxy realmObjectProxy3 = map.get(typeWiseAttrItem);
        if (realmObjectProxy3 != null) {
            return (TypeWiseAttrItem) realmObjectProxy3;
        }
        RealmObjectProxy realmObjectProxy4 = map.get(typeWiseAttrItem);
        if (realmObjectProxy4 != null) {
            return (TypeWiseAttrItem) realmObjectProxy4;
        }
        // The row is created with areaType only; the link is filled afterwards, because the
        // embedded child must be created from the parent's row.
        OsObjectBuilder osObjectBuilder = new OsObjectBuilder(realm.getTable(TypeWiseAttrItem.class), set);
        osObjectBuilder.addInteger(areaTypeAttrPairColumnInfo.areaTypeColumn, Integer.valueOf(typeWiseAttrItem.realmGet$areaType()));
        UncheckedRow createNewObject = osObjectBuilder.createNewObject();
        BaseRealm.RealmObjectContext realmObjectContext2 = BaseRealm.objectContext.get();
        // The context must be set before the constructor, which reads it through
        // realm$injectObjectContext. Clearing it afterwards keeps the next construction from
        // picking up this row.
        realmObjectContext2.set(realm, createNewObject, realm.getSchema().getColumnInfo(TypeWiseAttrItem.class), false, Collections.emptyList());
        AreaTypeAttrPairRealmProxy areaTypeAttrPairRealmProxy = new AreaTypeAttrPairRealmProxy();
        realmObjectContext2.clear();
        // The parent is registered before its child is processed.
        map.put(typeWiseAttrItem, areaTypeAttrPairRealmProxy);
        PolygonFillStyle realmGet$typeWiseAttr = typeWiseAttrItem.realmGet$typeWiseAttr();
        if (realmGet$typeWiseAttr == null) {
            areaTypeAttrPairRealmProxy.realmSet$typeWiseAttr(null);
            return areaTypeAttrPairRealmProxy;
        }
        // If the child is already in the map, another parent has copied it, and since an embedded
        // object can have only one parent, this throws.
        PolygonFillStyle polygonFillStyle = (PolygonFillStyle) map.get(realmGet$typeWiseAttr);
        if (polygonFillStyle != null) {
            throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetypeWiseAttr.toString()");
        }
        // Creates the embedded row inside the parent's typeWiseAttr column and returns its object
        // key.
        long createEmbeddedObject = areaTypeAttrPairRealmProxy.proxyState.getRow$realm().createEmbeddedObject(areaTypeAttrPairColumnInfo.typeWiseAttrColumn, RealmFieldType.OBJECT);
        Table table = realm.getTable(PolygonFillStyle.class);
        UncheckedRow uncheckedRow = table.getUncheckedRow(createEmbeddedObject);
        OsObjectSchemaInfo embeddedSchemaInfo = RealmParkingLotAreaTypeWiseProxy.EXPECTED_OBJECT_SCHEMA_INFO;
        BaseRealm.RealmObjectContext realmObjectContext3 = BaseRealm.objectContext.get();
        realmObjectContext3.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(PolygonFillStyle.class), false, Collections.emptyList());
        RealmParkingLotAreaTypeWiseProxy realmParkingLotAreaTypeWiseProxy = new RealmParkingLotAreaTypeWiseProxy();
        realmObjectContext3.clear();
        // The child is registered before its fields are copied into it.
        map.put(realmGet$typeWiseAttr, realmParkingLotAreaTypeWiseProxy);
        RealmParkingLotAreaTypeWiseProxy.updateEmbeddedObject(realm, realmGet$typeWiseAttr, realmParkingLotAreaTypeWiseProxy, set);
        return areaTypeAttrPairRealmProxy;
    }

    /**
     * Overwrites the existing embedded object realmModel2 with the values of realmModel. The
     * builder collects areaType and the link, and applies them only at the end.
     */
    public static void copyValues(Realm realm, TypeWiseAttrItem realmModel, TypeWiseAttrItem realmModel2, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        AreaTypeAttrPairColumnInfo areaTypeAttrPairColumnInfo = (AreaTypeAttrPairColumnInfo) realm.getSchema().getColumnInfo(TypeWiseAttrItem.class);
        OsObjectBuilder osObjectBuilder = new OsObjectBuilder(realm.getTable(TypeWiseAttrItem.class), set);
        osObjectBuilder.addInteger(areaTypeAttrPairColumnInfo.areaTypeColumn, Integer.valueOf(realmModel.realmGet$areaType()));
        PolygonFillStyle realmGet$typeWiseAttr = realmModel.realmGet$typeWiseAttr();
        if (realmGet$typeWiseAttr == null) {
            // A null source link is recorded as null in the builder.
            osObjectBuilder.addNull(areaTypeAttrPairColumnInfo.typeWiseAttrColumn);
        } else {
            PolygonFillStyle polygonFillStyle = (PolygonFillStyle) map.get(realmGet$typeWiseAttr);
            if (polygonFillStyle != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetypeWiseAttr.toString()");
            }
            // The new embedded child hangs off realmModel2's row, which must therefore already be
            // managed.
            long createEmbeddedObject = ((RealmObjectProxy) realmModel2).realmGet$proxyState().getRow$realm().createEmbeddedObject(areaTypeAttrPairColumnInfo.typeWiseAttrColumn, RealmFieldType.OBJECT);
            Table table = realm.getTable(PolygonFillStyle.class);
            UncheckedRow uncheckedRow = table.getUncheckedRow(createEmbeddedObject);
            OsObjectSchemaInfo embeddedSchemaInfo = RealmParkingLotAreaTypeWiseProxy.EXPECTED_OBJECT_SCHEMA_INFO;
            BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
            realmObjectContext.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(PolygonFillStyle.class), false, Collections.emptyList());
            RealmParkingLotAreaTypeWiseProxy realmParkingLotAreaTypeWiseProxy = new RealmParkingLotAreaTypeWiseProxy();
            realmObjectContext.clear();
            map.put(realmGet$typeWiseAttr, realmParkingLotAreaTypeWiseProxy);
            RealmParkingLotAreaTypeWiseProxy.updateEmbeddedObject(realm, realmGet$typeWiseAttr, realmParkingLotAreaTypeWiseProxy, set);
        }
        // Applies the collected values to realmModel2's existing row, honoring the ImportFlag set.
        osObjectBuilder.updateExistingEmbeddedObject((RealmObjectProxy) realmModel2);
    }

    @Override
    public final void realm$injectObjectContext() {
        // Only the first call initializes the proxy; later calls leave its state unchanged.
        if (this.proxyState != null) {
            return;
        }
        // A caller must have set the thread-local context first, or the row and realm are missing.
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        this.columnInfo = (AreaTypeAttrPairColumnInfo) realmObjectContext.getColumnInfo();
        ProxyState<TypeWiseAttrItem> proxyState = new ProxyState<>(this);
        this.proxyState = proxyState;
        proxyState.setRealm$realm(realmObjectContext.getRealm());
        this.proxyState.setRow$realm(realmObjectContext.getRow());
        this.proxyState.setAcceptDefaultValue$realm(realmObjectContext.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(realmObjectContext.getExcludeFields());
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AreaTypeAttrPairRealmProxy areaTypeAttrPairRealmProxy = (AreaTypeAttrPairRealmProxy) obj;
        BaseRealm realm$realm = this.proxyState.getRealm$realm();
        BaseRealm realm$realm2 = areaTypeAttrPairRealmProxy.proxyState.getRealm$realm();
        String path = realm$realm.getPath();
        String path2 = realm$realm2.getPath();
        if (path != null) {
            if (!path.equals(path2)) {
                return false;
            }
        } else if (path2 != null) {
            return false;
        }
        // Snapshots at different versions, or one frozen and one live, are unequal even when they
        // point at the same row.
        if (realm$realm.isFrozen() != realm$realm2.isFrozen() || !realm$realm.sharedRealm.getVersionID().equals(realm$realm2.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        String tableName2 = ProxyStateUtil.getTableName(areaTypeAttrPairRealmProxy.proxyState);
        if (tableName != null) {
            if (!tableName.equals(tableName2)) {
                return false;
            }
        } else if (tableName2 != null) {
            return false;
        }
        return this.proxyState.getRow$realm().getObjectKey() == areaTypeAttrPairRealmProxy.proxyState.getRow$realm().getObjectKey();
    }

    @Override
    public final int hashCode() {
        String path = this.proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        long objectKey = this.proxyState.getRow$realm().getObjectKey();
        // Combines path, table and key as ((h(path) + 527) * 31 + h(table)) * 31 + fold(key).
        // Example: null path and table with key 5 give 527 * 31 * 31 + 5 = 506452. Equal proxies
        // share all three inputs, so their hashes match.
        return ((((((path != null ? path.hashCode() : 0) + 527) * 31) + (tableName != null ? tableName.hashCode() : 0)) * 31) + ((int) (objectKey ^ (objectKey >>> 32))));
    }

    @Override
    public final String toString() {
        // An invalid object returns fixed text without touching its row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // The link is shown only by its type name or "null", not by its contents.
        return StringJoinUtil.appendTwo(new StringBuilder("KNRealmMapStyleAttrParkingLotAreaTypeAttrPair = proxy[{areaType:").append(realmGet$areaType()).append("},{typeWiseAttr:"), realmGet$typeWiseAttr() != null ? "KNRealmMapStyleAttrParkingLotAreaTypeWise" : "null", "}]");
    }

    /**
     * Needs proxyState to be set already by realm$injectObjectContext. Marking construction
     * finished makes later setter calls write directly to the row.
     */
    public AreaTypeAttrPairRealmProxy() {
        this.proxyState.setConstructionFinished();
    }
}
