/*
 * Maps a cache record onto the Realm table "KNRealmRawMapMeshGeometry", which has an int primary
 * key "id", a required int "version", and nullable "md5" string and "data" binary columns. The
 * static schema and the nested column-info class resolve the column keys. An instance takes its
 * realm, row and column info from the thread's object context in realm$injectObjectContext, and
 * its accessors then read or write that row directly. The static insert, insertOrUpdate,
 * copyOrUpdate and createUsingJsonStream methods move plain records or JSON into the table,
 * recording each source object in a cache the caller supplies. equals and hashCode identify a
 * managed object by its realm path, table name and object key.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.cache.ResourceCacheRecord;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringIntJoinUtil;
import com.brisavik.knsdk.model.StringJoinUtil;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.android.JsonUtils;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class RawMapMeshGeometryProxy extends ResourceCacheRecord
        implements RealmObjectProxy {

    /**
     * Holds the native column keys of the four persisted properties, resolved by name from the
     * schema, so accessors never look columns up by name.
     */
    public static final class RawMapMeshGeometryColumnInfo extends ColumnInfo {

        public long idIndex;
        public long versionIndex;
        public long md5Index;
        public long dataIndex;

        /**
         * super(4) sizes the base for four columns, and each addColumnDetails call resolves a
         * property in the "KNRealmRawMapMeshGeometry" schema and returns its column key.
         */
        public RawMapMeshGeometryColumnInfo(OsSchemaInfo schemaInfo) {
            super(4);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmRawMapMeshGeometry");
            this.idIndex = this.addColumnDetails("id", "id", objectSchemaInfo);
            this.versionIndex = this.addColumnDetails("version", "version", objectSchemaInfo);
            this.md5Index = this.addColumnDetails("md5", "md5", objectSchemaInfo);
            this.dataIndex = this.addColumnDetails("data", "data", objectSchemaInfo);
        }

        /**
         * The base constructor copies the shared details, then copy(src, this) carries over the
         * four keys, so the new instance addresses the same columns.
         */
        public RawMapMeshGeometryColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new RawMapMeshGeometryColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts throw ClassCastException if either argument is a different ColumnInfo
            // subclass.
            final RawMapMeshGeometryColumnInfo src = (RawMapMeshGeometryColumnInfo) rawSrc;
            final RawMapMeshGeometryColumnInfo dst = (RawMapMeshGeometryColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.versionIndex = src.versionIndex;
            dst.md5Index = src.md5Index;
            dst.dataIndex = src.dataIndex;
        }
    }

    public static final OsObjectSchemaInfo schemaInfo;

    static {
        // Describes a non-embedded class with room for four persisted and zero computed
        // properties, which matches the four properties added below.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmRawMapMeshGeometry", false, 4, 0);
        // arguments: isPrimaryKey, isIndexed, isRequired
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
        // md5 and data are not required, so they may hold null, which is why their setters and the
        // insert methods handle null on a separate path.
        builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "data", RealmFieldType.BINARY, false, false, false);
        schemaInfo = builder.build();
    }

    /**
     * Both fields stay null until realm$injectObjectContext runs, and every accessor dereferences
     * them.
     */
    public RawMapMeshGeometryColumnInfo columnInfo;
    public ProxyState<ResourceCacheRecord> proxyState;

    public RawMapMeshGeometryProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        // Returns early when the state already exists, so a repeated call cannot rebind the proxy
        // to another row.
        if (this.proxyState != null) {
            return;
        }

        // The caller must have filled the thread-local context beforehand, as copyOrUpdate does
        // around each construction, or these values will not describe the intended row.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RawMapMeshGeometryColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ResourceCacheRecord>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public final int getKey() {
        proxyState.getRealm$realm().checkIfValid();
        // The column is stored as a 64-bit long and narrowed to int, so only values within int
        // range come back unchanged.
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    @Override
    public final void setKey(int value) {
        // While constructing, the id was already set when the row was created, so the write is
        // silently ignored. After construction, any call checks validity and then always throws,
        // so the key cannot change.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key field must be used at the moment.
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public final int getVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.versionIndex);
    }

    @Override
    public final void setVersion(int value) {
        if (proxyState.isUnderConstruction()) {
            // Construction-time writes are dropped unless default values are accepted. When they
            // are, the value goes through the table with the final true flag, which marks it as a
            // default value.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.versionIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // Outside construction the realm must still be open on this thread, otherwise checkIfValid
        // throws before the row is touched.
        proxyState.getRow$realm().setLong(columnInfo.versionIndex, value);
    }

    @Override
    public final String getMd5() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.md5Index);
    }

    @Override
    public final void setMd5(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // A null md5 is stored as a real null in the nullable column instead of an empty
            // string.
            if (value == null) {
                row.getTable().setNull(columnInfo.md5Index, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.md5Index, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.md5Index);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.md5Index, value);
    }

    @Override
    public final byte[] getData() {
        proxyState.getRealm$realm().checkIfValid();
        // Returns the stored bytes, or null when the column holds null.
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.dataIndex);
    }

    @Override
    public final void setData(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // Handles null the same way as setMd5, using the binary column's null rather than an
            // empty array.
            if (value == null) {
                row.getTable().setNull(columnInfo.dataIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setBinaryByteArray(columnInfo.dataIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.dataIndex);
            return;
        }
        proxyState.getRow$realm().setBinaryByteArray(columnInfo.dataIndex, value);
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    public static long insert(Realm realm, ResourceCacheRecord object, Map<RealmModel, Long> cache) {
        // An object already managed by an unfrozen realm at the same path is not written again,
        // and its existing object key is returned.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(ResourceCacheRecord.class);
        long tableNativePtr = table.getNativePtr();
        RawMapMeshGeometryColumnInfo columnInfo = (RawMapMeshGeometryColumnInfo) realm.getSchema().getColumnInfo(ResourceCacheRecord.class);
        long pkColumnKey = columnInfo.idIndex;
        Integer primaryKeyValue = object.getKey();
        long objKey = Table.NO_MATCH;
        // Looks for an existing row with the same id before creating one.
        if (primaryKeyValue != null) {
            objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.getKey());
        }
        if (objKey == Table.NO_MATCH) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getKey());
        } else {
            // Plain insert refuses a second row with the same key. For example, inserting two
            // records whose key is 7 throws on the second one.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Records the source object's row key for the caller, even though this method never reads
        // the cache.
        cache.put(object, objKey);
        long objKey1 = objKey;
        Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, objKey1, object.getVersion(), false);
        String realmGet$md5 = object.getMd5();
        // A null md5 is skipped, so the fresh row keeps the value it was created with.
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5Index, objKey1, realmGet$md5, false);
        }
        byte[] realmGet$data = object.getData();
        if (realmGet$data != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.dataIndex, objKey1, realmGet$data, false);
        }
        return objKey;
    }

    /**
     * Same lookup as insert, except that a row already holding the id is reused and overwritten
     * instead of raising a duplicate-key error.
     */
    public static long insertOrUpdate(Realm realm, ResourceCacheRecord object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(ResourceCacheRecord.class);
        long tableNativePtr = table.getNativePtr();
        RawMapMeshGeometryColumnInfo columnInfo = (RawMapMeshGeometryColumnInfo) realm.getSchema().getColumnInfo(ResourceCacheRecord.class);
        long pkColumnKey = columnInfo.idIndex;
        Integer primaryKeyValue = object.getKey();
        long objKey = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.getKey());
        }
        if (objKey == Table.NO_MATCH) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getKey());
        }
        cache.put(object, objKey);
        long objKey1 = objKey;
        Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, objKey1, object.getVersion(), false);
        String realmGet$md5 = object.getMd5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5Index, objKey1, realmGet$md5, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.md5Index, objKey1, false);
        }
        byte[] realmGet$data = object.getData();
        if (realmGet$data != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.dataIndex, objKey1, realmGet$data, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dataIndex, objKey1, false);
        }
        return objKey;
    }

    /**
     * Reads one JSON object and skips unknown names. "id" and "version" may not be null, and
     * "data" must be a string that JsonUtils.stringToBytes converts to bytes. The whole object is
     * consumed before the id check, so a missing id fails only after the reader has passed
     * endObject. copyToRealmOrUpdate then overwrites any row that already has the same id.
     */
    public static ResourceCacheRecord createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        ResourceCacheRecord obj = new ResourceCacheRecord();
        boolean hasReadId = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // A null id throws the exception that JsonSkipUtil.skipAndFail builds for this
                    // message.
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                } else {
                    obj.setKey((int) reader.nextInt());
                    hasReadId = true;
                }
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
                } else {
                    obj.setVersion((int) reader.nextInt());
                }
            } else if (name.equals("md5")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token must still be consumed so the reader advances to the next
                    // name.
                    reader.skipValue();
                    obj.setMd5(null);
                } else {
                    obj.setMd5((String) reader.nextString());
                }
            } else if (name.equals("data")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setData(null);
                } else {
                    obj.setData(JsonUtils.stringToBytes(reader.nextString()));
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (!hasReadId) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Returns the object itself when it is already managed by this realm path, and a cached proxy
     * when the same source was handled earlier in this call. With update set and a matching id, it
     * overwrites that row. Otherwise it creates a new row from all four values.
     */
    public static ResourceCacheRecord copyOrUpdate(Realm realm, RawMapMeshGeometryColumnInfo columnInfo, ResourceCacheRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> ignoreMe) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
                // Objects from a realm on another thread are rejected before any lookup takes
                // place.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                        " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy existingRealmObject = cache.get(object);
        if (existingRealmObject != null) {
            return (ResourceCacheRecord) existingRealmObject;
        }

        RawMapMeshGeometryProxy realmObject = null;
        if (update) {
            Table table = realm.getTable(ResourceCacheRecord.class);
            long pkColumnKey = columnInfo.idIndex;
            long rowIndex = table.findFirstLong(pkColumnKey, object.getKey());
            if (rowIndex == Table.NO_MATCH) {
                // No row has this id, so the method falls back to creating a new one.
                update = false;
            } else {
                try {
                    // Binds the context to the found row so the constructor's injection picks it
                    // up. The finally clause clears it even if construction throws, so later
                    // constructions do not inherit this row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new RawMapMeshGeometryProxy();
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        if (update) {
            // Overwrite the existing row with the values of the given object
            Table table = realm.getTable(ResourceCacheRecord.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, ignoreMe);
            builder.addInteger(columnInfo.idIndex, object.getKey());
            builder.addInteger(columnInfo.versionIndex, object.getVersion());
            builder.addString(columnInfo.md5Index, object.getMd5());
            builder.addByteArray(columnInfo.dataIndex, object.getData());
            // Writes all four values onto the row that already has this id. The ignoreMe flags are
            // passed to the builder that performs the write.
            builder.updateExistingTopLevelObject();
            return realmObject;
        }

        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ResourceCacheRecord) cachedRealmObject;
        }

        Table table = realm.getTable(ResourceCacheRecord.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, ignoreMe);
        builder.addInteger(columnInfo.idIndex, object.getKey());
        builder.addInteger(columnInfo.versionIndex, object.getVersion());
        builder.addString(columnInfo.md5Index, object.getMd5());
        builder.addByteArray(columnInfo.dataIndex, object.getData());

        // Creates the row with every column value in one step, then wraps it in a proxy through
        // the same context set-and-clear sequence.
        UncheckedRow row = builder.createNewObject();
        final BaseRealm.RealmObjectContext newObjectContext = BaseRealm.objectContext.get();
        newObjectContext.set(realm, row, realm.getSchema().getColumnInfo(ResourceCacheRecord.class), false, Collections.<String> emptyList());
        RawMapMeshGeometryProxy realmObjectCopy = new RawMapMeshGeometryProxy();

        newObjectContext.clear();
        // Caches the new proxy so later references to the same source object in this call resolve
        // to this row.
        cache.put(object, realmObjectCopy);
        return realmObjectCopy;
    }

    @Override
    public final String toString() {
        // A deleted or closed object prints "Invalid object" instead of reading its row, which
        // would throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Binary data is shown by its byte length rather than its content, and a null md5 or data
        // field is printed as "null".
        return StringJoinUtil.appendTwo(new StringBuilder("KNRealmRawMapMeshGeometry = proxy[{id:").append(getKey())
                .append("},{version:").append(getVersion()).append("},{md5:").append(getMd5() != null ? getMd5() : "null")
                .append("},{data:"),
                getData() != null ? StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getData().length, ")") : "null",
                "}]");
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the realm path, table name and object key, never on field
        // values, so editing fields does not change it.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int by XORing its high and low halves. For example, key
        // 0x100000002 gives 1 ^ 2 = 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requires the exact proxy class, so an unmanaged ResourceCacheRecord is never equal to a
        // proxy.
        if (RawMapMeshGeometryProxy.class != o.getClass()) {
            return false;
        }
        RawMapMeshGeometryProxy aRealmObject = (RawMapMeshGeometryProxy) o;

        BaseRealm realm = this.proxyState.getRealm$realm();
        BaseRealm otherRealm = aRealmObject.proxyState.getRealm$realm();
        String path1 = realm.getPath();
        String path2 = otherRealm.getPath();
        if (path1 == null ? path2 != null : !path1.equals(path2)) {
            return false;
        }
        // A frozen and a live view of the same row count as different objects.
        if (realm.isFrozen() != otherRealm.isFrozen()) {
            return false;
        }
        // Objects read at different snapshot versions are unequal even when they refer to the same
        // row.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aRealmObject.proxyState);
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) {
            return false;
        }

        // After all realm and table checks pass, two proxies are equal only if they point to the
        // same object key.
        if (proxyState.getRow$realm().getObjectKey() != aRealmObject.proxyState.getRow$realm().getObjectKey()) {
            return false;
        }

        return true;
    }
}
