/*
 * Maps a Realm-managed LteBlobRecord onto seven nullable binary columns of the table declared here
 * as KNRealmMapLayerGeometrySubLayer. The nested column-info class looks up each column's key once
 * from the schema. Every getter and setter then reads or writes the current row through proxyState
 * using those keys. The static helpers move data in and out of the database: copyOrUpdate builds a
 * new managed row from any instance, createDetachedCopy fills a plain LteBlobRecord from a managed
 * one, and updateEmbeddedObject rewrites an existing embedded object. Every accessor dereferences
 * columnInfo and proxyState, which realm$injectObjectContext assigns.
 */
package io.realm;

import com.brisavik.knsdk.model.ProxyStateUtil;

import com.brisavik.knsdk.model.StringIntJoinUtil;

import com.brisavik.knsdk.lte.realm.LteBlobRecord;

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
 * Each accessor of the base type is overridden so that values live in the database row instead of
 * Java fields. The accessor-to-column mapping is fixed in the getters below; for example,
 * getCellSignals reads vtxArr and getChecksum reads polyLineLength.
 */
public final class u extends LteBlobRecord implements RealmObjectProxy {

    /**
     * Built once at class load by createExpectedObjectSchemaInfo, and describes the table shape
     * this proxy expects.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column keys for the current schema, assigned in realm$injectObjectContext and read by every
     * accessor, so they stay null until that method runs.
     */
    public a_2 columnInfo;
    /**
     * Links this proxy to its Realm and row. It is null until realm$injectObjectContext runs, and
     * its being non-null makes any later call to that method do nothing.
     */
    public ProxyState<LteBlobRecord> proxyState;

    /**
     * Caches the key of each of the seven columns so accessors do not look them up by name on
     * every call. Instances are copied field by field in copy, which must list every column field
     * or a copy would keep stale keys.
     */
    @SuppressWarnings("all")
    public static final class a_2 extends ColumnInfo {
        public long vtxArrColumn;
        public long lineLengthArrColumn;
        public long planeIdcArrColumn;
        public long lineIdcArrColumn;
        public long wallIdcArrColumn;
        public long polyLineVtxArrColumn;
        public long polyLineLengthColumn;

        public a_2(OsSchemaInfo schemaInfo) {
            // The 7 passed to the base class matches the seven columns registered below.
            super(7);
            // Each addColumnDetails call looks up a property by name in this table's schema and
            // returns the key used for later row reads and writes; here the Java name and the
            // internal property name are always the same string.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapLayerGeometrySubLayer");
            this.vtxArrColumn = addColumnDetails("vtxArr", "vtxArr", objectSchemaInfo);
            this.lineLengthArrColumn = addColumnDetails("lineLengthArr", "lineLengthArr", objectSchemaInfo);
            this.planeIdcArrColumn = addColumnDetails("planeIdcArr", "planeIdcArr", objectSchemaInfo);
            this.lineIdcArrColumn = addColumnDetails("lineIdcArr", "lineIdcArr", objectSchemaInfo);
            this.wallIdcArrColumn = addColumnDetails("wallIdcArr", "wallIdcArr", objectSchemaInfo);
            this.polyLineVtxArrColumn = addColumnDetails("polyLineVtxArr", "polyLineVtxArr", objectSchemaInfo);
            this.polyLineLengthColumn = addColumnDetails("polyLineLength", "polyLineLength", objectSchemaInfo);
        }

        /**
         * Builds a copy of another column info with the given mutability: the base constructor
         * handles the base state, then copy transfers the seven keys.
         */
        public a_2(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new a_2(this, mutable);
        }

        /**
         * Both arguments are cast to a_2, so passing any other ColumnInfo subtype throws
         * ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final a_2 src = (a_2) rawSrc;
            final a_2 dst = (a_2) rawDst;
            dst.vtxArrColumn = src.vtxArrColumn;
            dst.lineLengthArrColumn = src.lineLengthArrColumn;
            dst.planeIdcArrColumn = src.planeIdcArrColumn;
            dst.lineIdcArrColumn = src.lineIdcArrColumn;
            dst.wallIdcArrColumn = src.wallIdcArrColumn;
            dst.polyLineVtxArrColumn = src.polyLineVtxArrColumn;
            dst.polyLineLengthColumn = src.polyLineLengthColumn;
        }
    }

    public u() {
        proxyState.setConstructionFinished();
    }

    /**
     * Every getter first calls checkIfValid on the owning Realm, then returns the bytes stored in
     * its column for the current row, or null when that column holds null.
     */
    @Override
    public byte[] getCellSignals() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.vtxArrColumn);
    }

    @Override
    public byte[] getNeighborSignals() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.lineLengthArrColumn);
    }

    @Override
    public byte[] getTiming() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.planeIdcArrColumn);
    }

    @Override
    public byte[] getUeInfo() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.lineIdcArrColumn);
    }

    @Override
    public byte[] getSyncInfo() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.wallIdcArrColumn);
    }

    @Override
    public byte[] getExtra() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.polyLineVtxArrColumn);
    }

    @Override
    public byte[] getChecksum() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.polyLineLengthColumn);
    }

    /**
     * Each setter has two paths. While the object is still under construction, the write goes
     * straight to the table with the default flag set, and it is dropped entirely when the proxy
     * state does not accept default values. After construction, the Realm is checked for validity
     * and the value is written through the row. A null argument stores null on either path, which
     * the schema allows because no column is required.
     */
    @Override
    public void setCellSignals(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            // Returning here means a value assigned during construction is ignored unless the
            // object context accepted default values.
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            final Row row = proxyState.getRow$realm();
            // Null becomes an explicit setNull instead of a zero-length array, so readers can tell
            // an absent value from an empty one.
            if (value == null) {
                row.getTable().setNull(columnInfo.vtxArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.vtxArrColumn, row.getObjectKey(), value, true);
            }
        } else {
            // Outside construction the write must target a valid Realm; checkIfValid throws
            // otherwise.
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.vtxArrColumn);
            } else {
                proxyState.getRow$realm().setBinaryByteArray(columnInfo.vtxArrColumn, value);
            }
        }
    }

    /**
     * Same two-path write as setCellSignals, aimed at the lineLengthArr column.
     */
    @Override
    public void setNeighborSignals(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.lineLengthArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.lineLengthArrColumn, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.lineLengthArrColumn);
            } else {
                proxyState.getRow$realm().setBinaryByteArray(columnInfo.lineLengthArrColumn, value);
            }
        }
    }

    @Override
    public void setTiming(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.planeIdcArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.planeIdcArrColumn, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.planeIdcArrColumn);
            } else {
                proxyState.getRow$realm().setBinaryByteArray(columnInfo.planeIdcArrColumn, value);
            }
        }
    }

    @Override
    public void setUeInfo(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.lineIdcArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.lineIdcArrColumn, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.lineIdcArrColumn);
            } else {
                proxyState.getRow$realm().setBinaryByteArray(columnInfo.lineIdcArrColumn, value);
            }
        }
    }

    @Override
    public void setSyncInfo(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.wallIdcArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.wallIdcArrColumn, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.wallIdcArrColumn);
            } else {
                proxyState.getRow$realm().setBinaryByteArray(columnInfo.wallIdcArrColumn, value);
            }
        }
    }

    @Override
    public void setExtra(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.polyLineVtxArrColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.polyLineVtxArrColumn, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.polyLineVtxArrColumn);
            } else {
                proxyState.getRow$realm().setBinaryByteArray(columnInfo.polyLineVtxArrColumn, value);
            }
        }
    }

    /**
     * Same two-path write, aimed at the polyLineLength column that getChecksum reads.
     */
    @Override
    public void setChecksum(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) return;
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.polyLineLengthColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.polyLineLengthColumn, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.polyLineLengthColumn);
            } else {
                proxyState.getRow$realm().setBinaryByteArray(columnInfo.polyLineLengthColumn, value);
            }
        }
    }

    /**
     * Declares the expected table. The third builder argument marks it as embedded, and the
     * capacities 7 and 0 are for persisted and computed properties.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapLayerGeometrySubLayer", true, 7, 0);
        // Each property is binary, and the three false flags mean it is not a primary key, not
        // indexed and not required, so every column may hold null. The order here matches the
        // column registration in a_2.
        builder.addPersistedProperty("", "vtxArr", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("", "lineLengthArr", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("", "planeIdcArr", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("", "lineIdcArr", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("", "wallIdcArr", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("", "polyLineVtxArr", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("", "polyLineLength", RealmFieldType.BINARY, false, false, false);
        return builder.build();
    }

    // Returns the object itself when it is already managed by this Realm; otherwise creates a managed copy.
    public static LteBlobRecord copyOrUpdate(Realm realm, a_2 columnInfo, LteBlobRecord object, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen objects skip this shortcut and are always copied.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            final BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null) {
                // A live managed object from a Realm on another thread is rejected instead of
                // being copied.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // A matching file path means the object already belongs to this Realm, so it is
                // returned as is and no new row is made.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to proxies already created during this copy, so an object
        // reached twice yields one row instead of two.
        RealmObjectProxy cached = cache.get(object);
        if (cached != null) {
            return (LteBlobRecord) cached;
        }

        cached = cache.get(object);
        if (cached != null) {
            return (LteBlobRecord) cached;
        }

        // Copies all seven columns from the source's getters into a new object, passing the
        // caller's flags through to the builder.
        Table table = realm.getTable(LteBlobRecord.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addByteArray(columnInfo.vtxArrColumn, object.getCellSignals());
        builder.addByteArray(columnInfo.lineLengthArrColumn, object.getNeighborSignals());
        builder.addByteArray(columnInfo.planeIdcArrColumn, object.getTiming());
        builder.addByteArray(columnInfo.lineIdcArrColumn, object.getUeInfo());
        builder.addByteArray(columnInfo.wallIdcArrColumn, object.getSyncInfo());
        builder.addByteArray(columnInfo.polyLineVtxArrColumn, object.getExtra());
        builder.addByteArray(columnInfo.polyLineLengthColumn, object.getChecksum());

        // createNewObject writes the row with the collected values.
        UncheckedRow row = builder.createNewObject();
        final BaseRealm.RealmObjectContext outerRealm = BaseRealm.objectContext.get();
        final ColumnInfo columnInfoRef = realm.getSchema().getColumnInfo(LteBlobRecord.class);
        final java.util.List<String> ignored = Collections.emptyList();
        // The thread's object context is filled with the Realm, the new row and the column info,
        // with default values not accepted and no excluded fields; these are exactly the values
        // realm$injectObjectContext reads.
        outerRealm.set(realm, row, columnInfoRef, false, ignored);

        u proxy = new u();
        // The context is cleared once the proxy exists, so it holds this row only for the span of
        // the proxy's construction.
        outerRealm.clear();
        // Recording the proxy lets later lookups in the same copy operation reuse it.
        cache.put(object, proxy);
        return proxy;
    }

    /**
     * Produces a plain LteBlobRecord holding the seven byte arrays of the source, bounded by
     * depth. For example, with maxDepth 2, a call at depth 3 returns null, as does a null object.
     */
    public static LteBlobRecord createDetachedCopy(LteBlobRecord object, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || object == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cached = cache.get(object);
        LteBlobRecord detached;
        // On the first visit a new instance is cached, with the current depth as its minimum.
        if (cached == null) {
            detached = new LteBlobRecord();
            cache.put(object, new RealmObjectProxy.CacheData<>(currentDepth, detached));
        } else {
            // A copy cached at the same or a shallower depth is reused as is. For example, a copy
            // cached at depth 1 and reached again at depth 2 is returned unchanged.
            if (currentDepth >= cached.minDepth) {
                return (LteBlobRecord) cached.object;
            }
            detached = (LteBlobRecord) cached.object;
            // When the object is reached at a shallower depth than before, the existing copy is
            // refilled and its recorded minimum lowered, so later visits compare against the new
            // depth.
            cached.minDepth = currentDepth;
        }
        Realm realm = (Realm) ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
        // For a managed source of this proxy type, each getter call below runs the Realm validity
        // check before reading.
        detached.setCellSignals(object.getCellSignals());
        detached.setNeighborSignals(object.getNeighborSignals());
        detached.setTiming(object.getTiming());
        detached.setUeInfo(object.getUeInfo());
        detached.setSyncInfo(object.getSyncInfo());
        detached.setExtra(object.getExtra());
        detached.setChecksum(object.getChecksum());
        return detached;
    }

    /**
     * Reads all seven values from object and writes them into the existing embedded object passed
     * as the third argument. This replaces that object's column values in place instead of
     * creating a new row. The third argument is cast to RealmObjectProxy, so it must be a proxy
     * instance.
     */
    public static void updateEmbeddedObject(Realm realm, LteBlobRecord object, LteBlobRecord unmanagedMapLayerGeometrySubLayer, Set<ImportFlag> flags) {
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(LteBlobRecord.class);
        Table table = realm.getTable(LteBlobRecord.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addByteArray(columnInfo.vtxArrColumn, object.getCellSignals());
        builder.addByteArray(columnInfo.lineLengthArrColumn, object.getNeighborSignals());
        builder.addByteArray(columnInfo.planeIdcArrColumn, object.getTiming());
        builder.addByteArray(columnInfo.lineIdcArrColumn, object.getUeInfo());
        builder.addByteArray(columnInfo.wallIdcArrColumn, object.getSyncInfo());
        builder.addByteArray(columnInfo.polyLineVtxArrColumn, object.getExtra());
        builder.addByteArray(columnInfo.polyLineLengthColumn, object.getChecksum());
        builder.updateExistingEmbeddedObject((RealmObjectProxy) unmanagedMapLayerGeometrySubLayer);
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Binds the proxy to the Realm, row, column info and flags held in the thread's object
     * context. The early return makes repeated calls harmless: once proxyState exists, the first
     * binding stays intact.
     */
    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (a_2) context.getColumnInfo();
        proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("all")
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only two instances of this exact proxy class can be equal; a plain LteBlobRecord or any
        // other subclass always compares unequal.
        if (o == null || getClass() != o.getClass()) return false;
        u that = (u) o;

        final BaseRealm realm = proxyState.getRealm$realm();
        final BaseRealm otherRealm = that.proxyState.getRealm$realm();
        final String path = realm.getPath();
        final String otherPath = otherRealm.getPath();
        // Equality requires the same Realm path, the same frozen state, the same database version
        // and the same table name, checked in that order before the object key.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // Two proxies on the same row but read at different versions are unequal.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(this.proxyState);
        String otherTableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(that.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Once Realm, version and table match, the object key alone decides equality.
        return proxyState.getRow$realm().getObjectKey() == that.proxyState.getRow$realm().getObjectKey();
    }

    /**
     * Combines path, table name and object key with the 17/31 multiply-add scheme. These are a
     * subset of what equals compares, so equal proxies always hash alike. Frozen state and version
     * are not mixed in, so proxies that differ only in those give the same hash.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(proxyState);
        long objKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + (realmName != null ? realmName.hashCode() : 0);
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits by XORing its halves; for example, key 5 gives 5,
        // while key 2^32 gives 1.
        result = 31 * result + (int) (objKey ^ (objKey >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // An invalid object yields fixed text, and no column is read.
        if (!RealmObject.isValid(this)) return "Invalid object";
        StringBuilder sb = new StringBuilder();
        sb.append("KNRealmMapLayerGeometrySubLayer = proxy").append("[");
        {
            sb.append("{vtxArr:");
            // Byte contents are never printed: each column shows only its length, wrapped between
            // the "binary(" prefix and ")", or the word null. A non-null column's getter runs
            // twice, so each read repeats the validity check.
            sb.append(getCellSignals() != null ? com.brisavik.knsdk.model.StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getCellSignals().length, ")") : "null");
            sb.append("}");
            sb.append(",");
            sb.append("{lineLengthArr:");
            sb.append(getNeighborSignals() != null ? com.brisavik.knsdk.model.StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getNeighborSignals().length, ")") : "null");
            sb.append("}");
            sb.append(",");
            sb.append("{planeIdcArr:");
            sb.append(getTiming() != null ? com.brisavik.knsdk.model.StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getTiming().length, ")") : "null");
            sb.append("}");
            sb.append(",");
            sb.append("{lineIdcArr:");
            sb.append(getUeInfo() != null ? com.brisavik.knsdk.model.StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getUeInfo().length, ")") : "null");
            sb.append("}");
            sb.append(",");
            sb.append("{wallIdcArr:");
            sb.append(getSyncInfo() != null ? com.brisavik.knsdk.model.StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getSyncInfo().length, ")") : "null");
            sb.append("}");
            sb.append(",");
            sb.append("{polyLineVtxArr:");
            sb.append(getExtra() != null ? com.brisavik.knsdk.model.StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getExtra().length, ")") : "null");
            sb.append("}");
            sb.append(",");
            sb.append("{polyLineLength:");
        }
        // The last column's text and the closing braces are appended by a helper that also returns
        // the finished string.
        return com.brisavik.knsdk.model.StringConcatUtil.appendTwoAndToString(sb,
                getChecksum() != null ? com.brisavik.knsdk.model.StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getChecksum().length, ")") : "null",
                "}]");
    }
}
