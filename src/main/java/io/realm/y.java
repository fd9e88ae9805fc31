/*
 * Maps an embedded object with five nullable binary properties onto a Realm table row. Header,
 * body, footer, meta and trailer are stored in the columns registered as vtxArr, lineLengthArr,
 * planeIdcArr, lineIdcArr and wallIdcArr. The static block declares the expected schema, and the
 * nested column-info class looks up the matching column keys in the live schema; the accessors
 * then read and write through proxyState's row using those keys. copyOrUpdate writes a new row and
 * builds a proxy for it through the thread-local object context, while createDetachedCopy copies
 * values out into a plain unmanaged object.
 */
package io.realm;

import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringIntJoinUtil;
import com.brisavik.knsdk.model.StringJoinUtil;
import com.brisavik.knsdk.lte.realm.LteBlobSet;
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

/**
 * Managed proxy for LteBlobSet: every getter and setter is overridden to go to the database row
 * instead of Java fields, so the superclass fields are never used while a proxy is attached.
 */
public final class y extends LteBlobSet implements RealmObjectProxy {

    /**
     * Schema this class expects, built once in the static block; it must list the same five
     * properties in the same form as the column-info class looks up.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    /**
     * Column keys for this proxy, filled by realm$injectObjectContext from the object context and
     * cast to a_2, so the context must carry a column info of that type.
     */
    public a_2 columnInfo;

    /**
     * Holds the realm, row, default-value flag and excluded fields for this proxy; it stays null
     * until realm$injectObjectContext runs, and every accessor dereferences it.
     */
    public ProxyState<LteBlobSet> proxyState;

    /**
     * Resolves and holds the native column key of each of the five properties; instances can be
     * copied so that one set of keys can be refreshed from another.
     */
    public static final class a_2 extends ColumnInfo {

        public long vtxArrColumn;

        public long lineLengthArrColumn;

        public long planeIdcArrColumn;

        public long lineIdcArrColumn;

        public long wallIdcArrColumn;

        /**
         * Looks up each column by its property name in the schema entry for the class name; the
         * capacity of 5 passed to the base class matches the five columns added.
         */
        public a_2(OsSchemaInfo osSchemaInfo) {
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = osSchemaInfo
                    .getObjectSchemaInfo("KNRealmParkingLayerGeometrySubLayer");
            this.vtxArrColumn = addColumnDetails("vtxArr", "vtxArr", objectSchemaInfo);
            this.lineLengthArrColumn = addColumnDetails("lineLengthArr", "lineLengthArr",
                    objectSchemaInfo);
            this.planeIdcArrColumn = addColumnDetails("planeIdcArr", "planeIdcArr",
                    objectSchemaInfo);
            this.lineIdcArrColumn = addColumnDetails("lineIdcArr", "lineIdcArr", objectSchemaInfo);
            this.wallIdcArrColumn = addColumnDetails("wallIdcArr", "wallIdcArr", objectSchemaInfo);
        }

        @Override
        public final ColumnInfo copy(boolean z) {
            // Produces a new column info of this type by way of the copying constructor, passing
            // the flag on to the base class unchanged.
            return new a_2(this, z);
        }

        /**
         * Copies all five column keys from the first argument into the second; both must be a_2
         * instances, or the casts throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo columnInfo, ColumnInfo columnInfo1) {
            a_2 parkingLayerGeometrySubLayerColumnInfo = 
                    (a_2) columnInfo;
            a_2 parkingLayerGeometrySubLayerColumnInfo2 = 
                    (a_2) columnInfo1;
            parkingLayerGeometrySubLayerColumnInfo2.vtxArrColumn = 
                    parkingLayerGeometrySubLayerColumnInfo.vtxArrColumn;
            parkingLayerGeometrySubLayerColumnInfo2.lineLengthArrColumn = 
                    parkingLayerGeometrySubLayerColumnInfo.lineLengthArrColumn;
            parkingLayerGeometrySubLayerColumnInfo2.planeIdcArrColumn = 
                    parkingLayerGeometrySubLayerColumnInfo.planeIdcArrColumn;
            parkingLayerGeometrySubLayerColumnInfo2.lineIdcArrColumn =
                    parkingLayerGeometrySubLayerColumnInfo.lineIdcArrColumn;
            parkingLayerGeometrySubLayerColumnInfo2.wallIdcArrColumn =
                    parkingLayerGeometrySubLayerColumnInfo.wallIdcArrColumn;
        }

        /**
         * The base constructor copies its shared state first, then the local copy step fills in
         * the five column keys from the source.
         */
        public a_2(ColumnInfo columnInfo, boolean z) {
            super(columnInfo, z);
            copy(columnInfo, this);
        }
    }

    static {
        // Declares an embedded class with capacity for five persisted and zero computed
        // properties; the five properties below fill that count exactly.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", 
                "KNRealmParkingLayerGeometrySubLayer", true, 5, 0);
        // Each property is BINARY and, with all three flags false, is neither a primary key nor
        // indexed nor required, so null is allowed; this is why the setters can write null.
        builder.addPersistedProperty("", "vtxArr", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("", "lineLengthArr", RealmFieldType.BINARY, false,
                false, false);
        builder.addPersistedProperty("", "planeIdcArr", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("", "lineIdcArr", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("", "wallIdcArr", RealmFieldType.BINARY, false, false, false);
        expectedObjectSchemaInfo = builder.build();
    }

    /**
     * Marks construction as done, so from here on the setters take the normal, validity-checked
     * path rather than the default-value path.
     */
    public y() {
        this.proxyState.setConstructionFinished();
    }

    /**
     * Copies a managed object into a new unmanaged LteBlobSet, using the map to reuse copies
     * already made at depth i; i2 is the largest depth allowed.
     */
    public static LteBlobSet createDetachedCopy(LteBlobSet lteBlobSet, int i, int i2, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> map) {
        LteBlobSet detachedCopy;
        // A depth beyond the limit (for example i = 2, i2 = 1) or a null source yields null
        // instead of a copy.
        if (i > i2 || lteBlobSet == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cacheData = map.get(lteBlobSet);
        if (cacheData == null) {
            detachedCopy = new LteBlobSet();
            map.put(lteBlobSet, new RealmObjectProxy.CacheData<>(i, detachedCopy));
        } else if (i >= cacheData.minDepth) {
            return (LteBlobSet) cacheData.object;
        } else {
            // A copy made deeper than now (cached minDepth 3, i = 1) is reused, but its minDepth
            // is lowered to 1 and its fields are filled again below.
            detachedCopy = (LteBlobSet) cacheData.object;
            cacheData.minDepth = i;
        }
        Realm realm = (Realm) ((RealmObjectProxy) lteBlobSet).realmGet$proxyState().getRealm$realm();
        // Reading through the source's getters goes to its row, so the source must still be valid
        // here; the byte arrays are passed straight to the unmanaged setters.
        detachedCopy.setHeader(
                lteBlobSet.getHeader());
        detachedCopy.setBody(
                lteBlobSet.getBody());
        detachedCopy.setFooter(
                lteBlobSet.getFooter());
        detachedCopy.setMeta(
                lteBlobSet.getMeta());
        detachedCopy.setTrailer(
                lteBlobSet.getTrailer());
        return detachedCopy;
    }

    /**
     * Returns a managed version of the object: the same object if it already belongs to this
     * realm, a proxy already created for it during this call, or else a new row with its values.
     */
    public static LteBlobSet copyOrUpdate(Realm realm,
            a_2 parkingLayerLayoutSubLayerColumnInfo,
            LteBlobSet lteBlobSet, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        // Objects that are unmanaged, frozen, or not attached to any realm skip these checks and
        // are copied as new rows.
        if (lteBlobSet instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) lteBlobSet;
            if (!RealmObject.isFrozen(realmObjectProxy)
                    && realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm realm$realm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
                // Managed objects from another thread are rejected with an exception; objects from
                // this realm's path are returned unchanged, and managed objects from a realm at
                // another path fall through to be copied.
                if (realm$realm.threadId != realm.threadId) {
                    throw new IllegalArgumentException(
                            "Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (realm$realm.getPath().equals(realm.getPath())) {
                    return lteBlobSet;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The map records source-to-proxy pairs, so the same source met twice in one copy
        // operation yields one row, not two.
        RealmObjectProxy realmObjectProxy = (RealmObjectProxy) map.get(lteBlobSet);
        if (realmObjectProxy != null) {
            return (LteBlobSet) realmObjectProxy;
        }
        RealmObjectProxy realmObjectProxy2 = (RealmObjectProxy) map.get(lteBlobSet);
        if (realmObjectProxy2 != null) {
            return (LteBlobSet) realmObjectProxy2;
        }
        // All five byte arrays are collected in the builder, then written in one step when the row
        // is created.
        Table table = realm.getTable(LteBlobSet.class);
        OsObjectBuilder osObjectBuilder = new OsObjectBuilder(table, set);
        osObjectBuilder.addByteArray(parkingLayerLayoutSubLayerColumnInfo.vtxArrColumn, 
                lteBlobSet.getHeader());
        osObjectBuilder.addByteArray(parkingLayerLayoutSubLayerColumnInfo.lineLengthArrColumn, 
                lteBlobSet.getBody());
        osObjectBuilder.addByteArray(parkingLayerLayoutSubLayerColumnInfo.planeIdcArrColumn, 
                lteBlobSet.getFooter());
        osObjectBuilder.addByteArray(parkingLayerLayoutSubLayerColumnInfo.lineIdcArrColumn, 
                lteBlobSet.getMeta());
        osObjectBuilder.addByteArray(parkingLayerLayoutSubLayerColumnInfo.wallIdcArrColumn, 
                lteBlobSet.getTrailer());
        UncheckedRow createNewObject = osObjectBuilder.createNewObject();
        // The new proxy takes its realm, row and column info from this thread-local context when
        // it is set up, so the context has to be set before the constructor call below.
        BaseRealm.RealmObjectContext newObjectContext = BaseRealm.objectContext.get();
        newObjectContext.set(realm, createNewObject,
                realm.getSchema().getColumnInfo(LteBlobSet.class), false, Collections.emptyList());
        y parkingLayerGeometrySubLayerProxy 
                = new y();
        // The context is cleared right after construction so that a later proxy created on this
        // thread cannot pick up this row.
        newObjectContext.clear();
        map.put(lteBlobSet, parkingLayerGeometrySubLayerProxy);
        return parkingLayerGeometrySubLayerProxy;
    }

    /**
     * Writes header to the vtxArr column; the other four setters below follow the same pattern for
     * their own columns.
     */
    @Override
    public final void setHeader(byte[] bArr) {
        // Outside construction, the realm must be valid and the write goes straight to the row,
        // with null stored as a null cell.
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            if (bArr == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.vtxArrColumn);
            } else {
                this.proxyState.getRow$realm().setBinaryByteArray(this.columnInfo.vtxArrColumn, bArr);
            }
        } else if (this.proxyState.getAcceptDefaultValue$realm()) {
            Row row = this.proxyState.getRow$realm();
            if (bArr == null) {
                row.getTable().setNull(this.columnInfo.vtxArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(this.columnInfo.vtxArrColumn, row.getObjectKey(), bArr,
                        true);
            }
        }
    }

    /**
     * Writes body to the lineLengthArr column, following the same construction and null rules as
     * setHeader.
     */
    @Override
    public final void setBody(byte[] bArr) {
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            if (bArr == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.lineLengthArrColumn);
            } else {
                this.proxyState.getRow$realm()
                        .setBinaryByteArray(this.columnInfo.lineLengthArrColumn, bArr);
            }
        } else if (this.proxyState.getAcceptDefaultValue$realm()) {
            Row row = this.proxyState.getRow$realm();
            if (bArr == null) {
                row.getTable().setNull(this.columnInfo.lineLengthArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(this.columnInfo.lineLengthArrColumn, row.getObjectKey(),
                        bArr, true);
            }
        }
    }

    /**
     * Writes footer to the planeIdcArr column, following the same construction and null rules as
     * setHeader.
     */
    @Override
    public final void setFooter(byte[] bArr) {
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            if (bArr == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.planeIdcArrColumn);
            } else {
                this.proxyState.getRow$realm()
                        .setBinaryByteArray(this.columnInfo.planeIdcArrColumn, bArr);
            }
        } else if (this.proxyState.getAcceptDefaultValue$realm()) {
            Row row = this.proxyState.getRow$realm();
            if (bArr == null) {
                row.getTable().setNull(this.columnInfo.planeIdcArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(this.columnInfo.planeIdcArrColumn, row.getObjectKey(),
                        bArr, true);
            }
        }
    }

    /**
     * Writes meta to the lineIdcArr column, following the same construction and null rules as
     * setHeader.
     */
    @Override
    public final void setMeta(byte[] bArr) {
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            if (bArr == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.lineIdcArrColumn);
            } else {
                this.proxyState.getRow$realm()
                        .setBinaryByteArray(this.columnInfo.lineIdcArrColumn, bArr);
            }
        } else if (this.proxyState.getAcceptDefaultValue$realm()) {
            Row row = this.proxyState.getRow$realm();
            if (bArr == null) {
                row.getTable().setNull(this.columnInfo.lineIdcArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(this.columnInfo.lineIdcArrColumn, row.getObjectKey(),
                        bArr, true);
            }
        }
    }

    /**
     * Writes trailer to the wallIdcArr column, following the same construction and null rules as
     * setHeader.
     */
    @Override
    public final void setTrailer(byte[] bArr) {
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            if (bArr == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.wallIdcArrColumn);
            } else {
                this.proxyState.getRow$realm()
                        .setBinaryByteArray(this.columnInfo.wallIdcArrColumn, bArr);
            }
        } else if (this.proxyState.getAcceptDefaultValue$realm()) {
            Row row = this.proxyState.getRow$realm();
            if (bArr == null) {
                row.getTable().setNull(this.columnInfo.wallIdcArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(this.columnInfo.wallIdcArrColumn, row.getObjectKey(),
                        bArr, true);
            }
        }
    }

    /** Writes the values of the first object into the existing embedded object given second. */
    public static void updateEmbeddedObject(Realm realm, LteBlobSet lteBlobSet, LteBlobSet lteBlobSet2,
            Set<ImportFlag> set) {

        // Column keys come from the realm's schema here instead of being passed in as copyOrUpdate
        // receives them.
        a_2 parkingLayerLayoutSubLayerColumnInfo 
                = (a_2) realm.getSchema().getColumnInfo(LteBlobSet.class);
        Table table = realm.getTable(LteBlobSet.class);
        OsObjectBuilder osObjectBuilder = new OsObjectBuilder(table, set);
        osObjectBuilder.addByteArray(parkingLayerLayoutSubLayerColumnInfo.vtxArrColumn, 
                lteBlobSet.getHeader());
        osObjectBuilder.addByteArray(parkingLayerLayoutSubLayerColumnInfo.lineLengthArrColumn, 
                lteBlobSet.getBody());
        osObjectBuilder.addByteArray(parkingLayerLayoutSubLayerColumnInfo.planeIdcArrColumn, 
                lteBlobSet.getFooter());
        osObjectBuilder.addByteArray(parkingLayerLayoutSubLayerColumnInfo.lineIdcArrColumn, 
                lteBlobSet.getMeta());
        osObjectBuilder.addByteArray(parkingLayerLayoutSubLayerColumnInfo.wallIdcArrColumn, 
                lteBlobSet.getTrailer());
        // The second argument must be a managed proxy; its existing row is overwritten, and no new
        // object is created.
        osObjectBuilder.updateExistingEmbeddedObject((RealmObjectProxy) lteBlobSet2);
    }

    /**
     * Each getter checks that the realm is still valid before reading, then returns the cell's
     * bytes, which is null when the column holds null.
     */
    @Override
    public final byte[] getFooter() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getBinaryByteArray(this.columnInfo.planeIdcArrColumn);
    }

    @Override
    public final byte[] getBody() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getBinaryByteArray(this.columnInfo.lineLengthArrColumn);
    }

    @Override
    public final byte[] getHeader() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getBinaryByteArray(this.columnInfo.vtxArrColumn);
    }

    @Override
    public final byte[] getMeta() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getBinaryByteArray(this.columnInfo.lineIdcArrColumn);
    }

    @Override
    public final byte[] getTrailer() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getBinaryByteArray(this.columnInfo.wallIdcArrColumn);
    }

    /**
     * Two proxies are equal only if they have the same realm path, frozen state, realm version,
     * table name and object key; field contents are never compared.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || y.class != obj.getClass()) {
            return false;
        }
        y parkingLayerGeometrySubLayerProxy = (y) obj;
        BaseRealm realm$realm = this.proxyState.getRealm$realm();
        BaseRealm realm$realm2 = parkingLayerGeometrySubLayerProxy.proxyState.getRealm$realm();
        String path = realm$realm.getPath();
        String path2 = realm$realm2.getPath();
        // A null path on both sides counts as equal, and the table-name check below treats null
        // the same way.
        if (path == null ? path2 != null : !path.equals(path2)) {
            return false;
        }
        if (realm$realm.isFrozen() != realm$realm2.isFrozen()) {
            return false;
        }
        // Differing versions make proxies unequal even when they point at the same row, because
        // each one sees a different snapshot of the data.
        if (!realm$realm.sharedRealm.getVersionID().equals(
                realm$realm2.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        String tableName2 = ProxyStateUtil.getTableName(parkingLayerGeometrySubLayerProxy.proxyState);
        if (tableName == null ? tableName2 != null : !tableName.equals(tableName2)) {
            return false;
        }
        return this.proxyState.getRow$realm().getObjectKey() == parkingLayerGeometrySubLayerProxy.proxyState
                        .getRow$realm().getObjectKey();
    }

    /**
     * Combines the path, table name and object key used by equals, so equal proxies hash alike; a
     * null path or table name adds 0.
     */
    @Override
    public final int hashCode() {
        String path = this.proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        long objectKey = this.proxyState.getRow$realm().getObjectKey();
        int i = 0;
        int hashCode = (path != null ? path.hashCode() : 0) + 527;
        if (tableName != null) {
            i = tableName.hashCode();
        }
        // The long key is folded to an int by XOR-ing its high and low halves; with a null path
        // and table name and key 0, the result is 527 × 31 × 31 = 506447.
        return ((hashCode * 31) + i) * 31 + ((int) (objectKey ^ (objectKey >>> 32)));
    }

    /**
     * Sets up proxyState only once, copying the realm, row, default-value flag and excluded fields
     * from the thread-local context that copyOrUpdate fills before constructing a proxy.
     */
    @Override
    public final void realm$injectObjectContext() {
        if (this.proxyState == null) {
            BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
            this.columnInfo = (a_2) objectContext
                    .getColumnInfo();
            ProxyState<LteBlobSet> proxyState 
                    = new ProxyState<>(this);
            this.proxyState = proxyState;
            proxyState.setRealm$realm(objectContext.getRealm());
            this.proxyState.setRow$realm(objectContext.getRow());
            this.proxyState.setAcceptDefaultValue$realm(objectContext.getAcceptDefaultValue());
            this.proxyState.setExcludeFields$realm(objectContext.getExcludeFields());
        }
    }

    /**
     * Exposes the proxy state that copyOrUpdate and createDetachedCopy use to find an object's
     * realm.
     */
    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    /**
     * Describes each binary column only by its length, between "binary(" and ")", or as "null"; it
     * never prints the byte contents.
     */
    @Override
    public final String toString() {
        // A deleted or closed object returns a fixed text, because calling the getters would fail
        // their validity check.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        return StringJoinUtil.appendTwo(new StringBuilder("KNRealmParkingLayerGeometrySubLayer = proxy[{vtxArr:")
                .append(getHeader() == null ? "null"
                        : StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("),
                                getHeader().length, ")"))
                .append("},{lineLengthArr:")
                .append(getBody() == null ? "null"
                        : StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("),
                                getBody().length, ")"))
                .append("},{planeIdcArr:")
                .append(getFooter() == null ? "null"
                        : StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("),
                                getFooter().length, ")"))
                .append("},{lineIdcArr:")
                .append(getMeta() == null ? "null"
                        : StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("),
                                getMeta().length, ")"))
                .append("},{wallIdcArr:"),
                getTrailer() != null ?
                        StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("),
                        getTrailer().length, ")") :
                        "null", "}]");
    }
}
