/*
 * Binds the Realm table "KNRealmRawMapMeshTextEN" to ImageCacheRecord objects. Each getter and
 * setter reads or writes one column of the row held in proxyState, using the column keys cached in
 * columnInfo. Rows have an integer primary key id, a required integer version, a nullable md5
 * string and a nullable data byte column, as declared in createExpectedObjectSchemaInfo. The
 * static helpers move records into a Realm: insert and insertNew write columns directly through
 * native table calls, while copyOrUpdate and createOrUpdateUsingJsonStream go through
 * OsObjectBuilder and return a managed proxy. A proxy takes its Realm, row and column info from
 * the per-thread BaseRealm.objectContext, so callers set that context before constructing one and
 * clear it afterwards.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.cache.ImageCacheRecord;
import com.brisavik.knsdk.model.StringIntJoinUtil;
import com.brisavik.knsdk.model.StringJoinUtil;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;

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

/**
 * A managed view of one table row. Every accessor goes to the row in the database, so values are
 * live and bound to the Realm's thread and lifetime.
 */
public final class KNRealmRawMapMeshTextENProxy extends ImageCacheRecord implements RealmObjectProxy {
    /**
     * The schema this proxy expects, built once at class load. Its column names and nullability
     * must agree with what KNRealmRawMapMeshTextENColumnInfo looks up.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Column keys for the four fields, filled by realm$injectObjectContext. Every accessor indexes
     * the row with these keys.
     */
    public KNRealmRawMapMeshTextENColumnInfo columnInfo;
    /**
     * Holds the Realm, the row, the accept-default flag and the excluded fields for this object.
     * It is null until realm$injectObjectContext runs.
     */
    public ProxyState<ImageCacheRecord> proxyState;

    /**
     * Requires proxyState to be set already, which realm$injectObjectContext does from the
     * thread's object context. setConstructionFinished ends the window in which setters write
     * default values and setKey is silently allowed.
     */
    public KNRealmRawMapMeshTextENProxy() {
        this.proxyState.setConstructionFinished();
    }

    /**
     * Maps each field name to its column key in the open Realm's table. Name lookups therefore
     * happen once per schema rather than on every access.
     */
    public static final class KNRealmRawMapMeshTextENColumnInfo extends ColumnInfo {
        public long dataColumnIndex;
        public long idColumnIndex;
        public long md5ColumnIndex;
        public long versionColumnIndex;

        /**
         * Copy constructor used by copy(boolean). The flag is passed on to ColumnInfo, and then
         * the four keys are copied from srcColumnInfo.
         */
        public KNRealmRawMapMeshTextENColumnInfo(ColumnInfo srcColumnInfo, boolean z) {
            super(srcColumnInfo, z);
            copy(srcColumnInfo, this);
        }

        @Override
        public final void copy(ColumnInfo columnInfo, ColumnInfo columnInfo2) {
            // Both arguments must be of this type, or the casts throw ClassCastException.
            KNRealmRawMapMeshTextENColumnInfo kNRealmRawMapMeshTextENColumnInfo = (KNRealmRawMapMeshTextENColumnInfo) columnInfo;
            KNRealmRawMapMeshTextENColumnInfo kNRealmRawMapMeshTextENColumnInfo2 = (KNRealmRawMapMeshTextENColumnInfo) columnInfo2;
            kNRealmRawMapMeshTextENColumnInfo2.idColumnIndex = kNRealmRawMapMeshTextENColumnInfo.idColumnIndex;
            kNRealmRawMapMeshTextENColumnInfo2.versionColumnIndex = kNRealmRawMapMeshTextENColumnInfo.versionColumnIndex;
            kNRealmRawMapMeshTextENColumnInfo2.md5ColumnIndex = kNRealmRawMapMeshTextENColumnInfo.md5ColumnIndex;
            kNRealmRawMapMeshTextENColumnInfo2.dataColumnIndex = kNRealmRawMapMeshTextENColumnInfo.dataColumnIndex;
        }

        public KNRealmRawMapMeshTextENColumnInfo(OsSchemaInfo osSchemaInfo) {
            // Capacity 4 matches the four persisted columns. Each addColumnDetails call finds the
            // column by name in the table schema and returns its key.
            super(4);
            OsObjectSchemaInfo objectSchemaInfo = osSchemaInfo.getObjectSchemaInfo("KNRealmRawMapMeshTextEN");
            this.idColumnIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.versionColumnIndex = addColumnDetails("version", "version", objectSchemaInfo);
            this.md5ColumnIndex = addColumnDetails("md5", "md5", objectSchemaInfo);
            this.dataColumnIndex = addColumnDetails("data", "data", objectSchemaInfo);
        }

        @Override
        public final ColumnInfo copy(boolean z) {
            return new KNRealmRawMapMeshTextENColumnInfo(this, z);
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The class is not embedded and has 4 persisted and 0 computed properties.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmRawMapMeshTextEN", false, 4, 0);
        // The flags are primary key, indexed and required. id is the required primary key, version
        // is required, and md5 and data may be null.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "data", RealmFieldType.BINARY, false, false, false);
        return builder.build();
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    @Override
    public final String toString() {
        // A deleted object or a closed Realm yields fixed text, because the getters below would
        // throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // md5 prints "null" when absent. data contributes its length, placed between "binary(" and
        // ")", rather than its bytes; for example, a 3-byte array gives binary(3).
        return StringJoinUtil.appendTwo(new StringBuilder("KNRealmRawMapMeshTextEN = proxy[{id:").append(getKey())
                .append("},{version:").append(getVersion()).append("},{md5:").append(getMd5() != null ? getMd5() : "null")
                .append("},{data:"),
                getData() != null ? StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getData().length, ")") : "null",
                "}]");
    }

    @Override
    public final int hashCode() {
        // The hash uses only the Realm path, the table name and the object key, while equals also
        // checks frozen state and version, so equal objects still share a hash. Example: a null
        // path and table name with object key 5 give (527*31)*31 + 5 = 506452.
        String path = this.proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        long objectKey = this.proxyState.getRow$realm().getObjectKey();
        // The long key is folded into an int by XORing its high and low 32-bit halves.
        return (((((path != null ? path.hashCode() : 0) + 527) * 31) + (tableName != null ? tableName.hashCode() : 0)) * 31) + ((int) (objectKey ^ (objectKey >>> 32)));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so a plain ImageCacheRecord is never equal to a proxy.
        if (obj == null || KNRealmRawMapMeshTextENProxy.class != obj.getClass()) {
            return false;
        }
        KNRealmRawMapMeshTextENProxy kNRealmRawMapMeshTextENProxy = (KNRealmRawMapMeshTextENProxy) obj;
        BaseRealm realm$realm = this.proxyState.getRealm$realm();
        BaseRealm realm$realm2 = kNRealmRawMapMeshTextENProxy.proxyState.getRealm$realm();
        String path = realm$realm.getPath();
        String path2 = realm$realm2.getPath();
        if (path != null) {
            if (!path.equals(path2)) {
                return false;
            }
        } else if (path2 != null) {
            return false;
        }
        // Objects from a live and a frozen Realm, or from different snapshot versions, are unequal
        // even when they point at the same row.
        if (realm$realm.isFrozen() != realm$realm2.isFrozen() || !realm$realm.sharedRealm.getVersionID().equals(realm$realm2.sharedRealm.getVersionID())) {
            return false;
        }
        // path is reused here to hold this proxy's table name.
        path = ProxyStateUtil.getTableName(this.proxyState);
        String tableName = ProxyStateUtil.getTableName(kNRealmRawMapMeshTextENProxy.proxyState);
        if (path != null) {
            if (!path.equals(tableName)) {
                return false;
            }
        } else if (tableName != null) {
            return false;
        }
        // The same file, version, table and object key mean the same row.
        if (this.proxyState.getRow$realm().getObjectKey() != kNRealmRawMapMeshTextENProxy.proxyState.getRow$realm().getObjectKey()) {
            return false;
        }
        return true;
    }

    @Override
    public final int getKey() {
        // checkIfValid throws if the Realm is closed or used from another thread. The long column
        // is cast to int, so a stored 4294967297 would read as 1.
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.idColumnIndex);
    }

    @Override
    public final byte[] getData() {
        this.proxyState.getRealm$realm().checkIfValid();
        // The column is nullable, so this returns null when no data is stored.
        return this.proxyState.getRow$realm().getBinaryByteArray(this.columnInfo.dataColumnIndex);
    }

    @Override
    public final String getMd5() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.md5ColumnIndex);
    }

    @Override
    public final int getVersion() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.versionColumnIndex);
    }

    @Override
    public final void setKey(int i) {
        // The primary key is set on row creation; it is only rejected once the object is managed.
        if (!this.proxyState.isUnderConstruction()) {
            // Validity is checked first, so a closed Realm reports that condition rather than the
            // primary key error.
            this.proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    public final void setData(byte[] bArr) {
        // During construction a write happens only if the context accepts default values. It then
        // goes through the table with the default flag set to true, so it is recorded as a
        // default.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            if (bArr == null) {
                row.getTable().setNull(this.columnInfo.dataColumnIndex, row.getObjectKey(), true);
                return;
            } else {
                row.getTable().setBinaryByteArray(this.columnInfo.dataColumnIndex, row.getObjectKey(), bArr, true);
                return;
            }
        }
        // Outside construction the object must be valid, and Realm also requires an open write
        // transaction for the row setters.
        this.proxyState.getRealm$realm().checkIfValid();
        if (bArr == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.dataColumnIndex);
        } else {
            this.proxyState.getRow$realm().setBinaryByteArray(this.columnInfo.dataColumnIndex, bArr);
        }
    }

    @Override
    public final void setMd5(String str) {
        // Follows the same construction rules as setData: the write is skipped unless defaults are
        // accepted, and is then stored as a default value.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.md5ColumnIndex, row.getObjectKey(), true);
                return;
            } else {
                row.getTable().setString(this.columnInfo.md5ColumnIndex, row.getObjectKey(), str, true);
                return;
            }
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (str == null) {
            this.proxyState.getRow$realm().setNull(this.columnInfo.md5ColumnIndex);
        } else {
            this.proxyState.getRow$realm().setString(this.columnInfo.md5ColumnIndex, str);
        }
    }

    @Override
    public final void setVersion(int i) {
        // version is not nullable, so there is no null branch, and the int is widened to long for
        // the column.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.versionColumnIndex, row.getObjectKey(), (long) i, true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.versionColumnIndex, (long) i);
    }

    @Override
    public final void realm$injectObjectContext() {
        // Only the first call takes effect. It reads the thread-local context that copyOrUpdate
        // fills just before constructing a proxy.
        if (this.proxyState == null) {
            BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
            this.columnInfo = (KNRealmRawMapMeshTextENColumnInfo) realmObjectContext.getColumnInfo();
            this.proxyState = new ProxyState<>(this);
            this.proxyState.setRealm$realm(realmObjectContext.getRealm());
            this.proxyState.setRow$realm(realmObjectContext.getRow());
            this.proxyState.setAcceptDefaultValue$realm(realmObjectContext.getAcceptDefaultValue());
            this.proxyState.setExcludeFields$realm(realmObjectContext.getExcludeFields());
        }
    }

    /**
     * Writes one record by primary key, updating the row if the id exists and creating it
     * otherwise, and returns the row's object key. map records each source object against its key.
     */
    public static long insert(Realm realm, com.brisavik.knsdk.cache.ImageCacheRecord imageCacheRecord, Map<RealmModel, Long> map) {
        // A live proxy already in this Realm file needs no write, so its existing key is returned.
        // Frozen proxies, or ones from another file, are copied as plain data.
        if (imageCacheRecord instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) imageCacheRecord;
            if (!RealmObject.isFrozen(imageCacheRecord) && realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return ObjectKeyUtil.getObjectKey2(realmObjectProxy);
            }
        }
        Table table = realm.getTable(com.brisavik.knsdk.cache.ImageCacheRecord.class);
        long nativePtr = table.getNativePtr();
        KNRealmRawMapMeshTextENColumnInfo kNRealmRawMapMeshTextENColumnInfo = (KNRealmRawMapMeshTextENColumnInfo) realm.getSchema().getColumnInfo(com.brisavik.knsdk.cache.ImageCacheRecord.class);
        long j = kNRealmRawMapMeshTextENColumnInfo.idColumnIndex;
        Integer valueOf = Integer.valueOf(imageCacheRecord.getKey());
        // nativeFindFirstInt returns -1 when no row has this id, and a row is then created with
        // that key. Example: an absent id 42 gives -1 and a new row, while a present id gives its
        // row, which is then overwritten.
        long findFirstInt = valueOf != null ? Table.nativeFindFirstInt(nativePtr, j, imageCacheRecord.getKey()) : -1;
        if (findFirstInt == -1) {
            findFirstInt = OsObject.createRowWithPrimaryKey(table, j, imageCacheRecord.getKey());
        }
        map.put(imageCacheRecord, Long.valueOf(findFirstInt));
        // The final false marks each write as an explicit value, not a default.
        Table.nativeSetLong(nativePtr, kNRealmRawMapMeshTextENColumnInfo.versionColumnIndex, findFirstInt, (long) imageCacheRecord.getVersion(), false);
        String md5 = imageCacheRecord.getMd5();
        if (md5 != null) {
            Table.nativeSetString(nativePtr, kNRealmRawMapMeshTextENColumnInfo.md5ColumnIndex, findFirstInt, md5, false);
        } else {
            // A missing md5 is written as null, which clears any value an existing row had.
            Table.nativeSetNull(nativePtr, kNRealmRawMapMeshTextENColumnInfo.md5ColumnIndex, findFirstInt, false);
        }
        byte[] data = imageCacheRecord.getData();
        if (data != null) {
            Table.nativeSetByteArray(nativePtr, kNRealmRawMapMeshTextENColumnInfo.dataColumnIndex, findFirstInt, data, false);
        } else {
            // Likewise, absent data clears the existing row's bytes.
            Table.nativeSetNull(nativePtr, kNRealmRawMapMeshTextENColumnInfo.dataColumnIndex, findFirstInt, false);
        }
        return findFirstInt;
    }

    // Inserts a new row; an existing row with the same primary key is rejected.
    public static long insertNew(Realm realm, com.brisavik.knsdk.cache.ImageCacheRecord imageCacheRecord, Map<RealmModel, Long> map) {
        // Takes the same early return as insert for a live proxy already in this Realm.
        if (imageCacheRecord instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) imageCacheRecord;
            if (!RealmObject.isFrozen(imageCacheRecord) && realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return ObjectKeyUtil.getObjectKey2(realmObjectProxy);
            }
        }
        Table table = realm.getTable(com.brisavik.knsdk.cache.ImageCacheRecord.class);
        long nativePtr = table.getNativePtr();
        KNRealmRawMapMeshTextENColumnInfo kNRealmRawMapMeshTextENColumnInfo = (KNRealmRawMapMeshTextENColumnInfo) realm.getSchema().getColumnInfo(com.brisavik.knsdk.cache.ImageCacheRecord.class);
        long j = kNRealmRawMapMeshTextENColumnInfo.idColumnIndex;
        Integer key = imageCacheRecord.getKey();
        long findFirstInt = key != null ? Table.nativeFindFirstInt(nativePtr, j, imageCacheRecord.getKey()) : -1;
        if (findFirstInt == -1) {
            findFirstInt = OsObject.createRowWithPrimaryKey(table, j, imageCacheRecord.getKey());
        } else {
            // An id that is already present makes this throw, so no existing row is changed.
            Table.throwDuplicatePrimaryKeyException(key);
        }
        map.put(imageCacheRecord, Long.valueOf(findFirstInt));
        Table.nativeSetLong(nativePtr, kNRealmRawMapMeshTextENColumnInfo.versionColumnIndex, findFirstInt, (long) imageCacheRecord.getVersion(), false);
        String md5 = imageCacheRecord.getMd5();
        // A null md5 or null data is not written, because the row is new and has no earlier value
        // to clear.
        if (md5 != null) {
            Table.nativeSetString(nativePtr, kNRealmRawMapMeshTextENColumnInfo.md5ColumnIndex, findFirstInt, md5, false);
        }
        byte[] data = imageCacheRecord.getData();
        if (data != null) {
            Table.nativeSetByteArray(nativePtr, kNRealmRawMapMeshTextENColumnInfo.dataColumnIndex, findFirstInt, data, false);
        }
        return findFirstInt;
    }

    public static com.brisavik.knsdk.cache.ImageCacheRecord createOrUpdateUsingJsonStream(Realm realm, JsonReader jsonReader) throws IOException {
        // Fields are read into an unmanaged record first and copied into the Realm only after the
        // whole JSON object has been consumed.
        com.brisavik.knsdk.cache.ImageCacheRecord imageCacheRecord = new com.brisavik.knsdk.cache.ImageCacheRecord();
        jsonReader.beginObject();
        // obj stays null until an id is read, and serves as the flag that the primary key was
        // present.
        Object obj = null;
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            if (nextName.equals("id")) {
                if (jsonReader.peek() != JsonToken.NULL) {
                    imageCacheRecord.setKey(jsonReader.nextInt());
                    obj = 1;
                } else {
                    // id and version are required, so a JSON null fails through
                    // JsonSkipUtil.skipAndFail, whose result is thrown here.
                    throw JsonSkipUtil.skipAndFail(jsonReader, "Trying to set non-nullable field 'id' to null.");
                }
            } else if (nextName.equals("version")) {
                if (jsonReader.peek() != JsonToken.NULL) {
                    imageCacheRecord.setVersion(jsonReader.nextInt());
                } else {
                    throw JsonSkipUtil.skipAndFail(jsonReader, "Trying to set non-nullable field 'version' to null.");
                }
            } else if (nextName.equals("md5")) {
                if (jsonReader.peek() != JsonToken.NULL) {
                    imageCacheRecord.setMd5(jsonReader.nextString());
                } else {
                    // The null token must still be consumed before md5 is set to null, or the
                    // reader would stall on it.
                    jsonReader.skipValue();
                    imageCacheRecord.setMd5((String) null);
                }
            } else if (nextName.equals("data")) {
                if (jsonReader.peek() != JsonToken.NULL) {
                    // data arrives as a JSON string and is turned into bytes by
                    // JsonUtils.stringToBytes.
                    imageCacheRecord.setData(JsonUtils.stringToBytes(jsonReader.nextString()));
                } else {
                    jsonReader.skipValue();
                    imageCacheRecord.setData((byte[]) null);
                }
            } else {
                // Unknown keys are skipped, so extra fields do not break parsing.
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        if (obj != null) {
            // copyToRealmOrUpdate inserts the record, or overwrites the row with this id.
            return realm.copyToRealmOrUpdate(imageCacheRecord);
        }
        throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
    }

    /**
     * Returns a managed record for imageCacheRecord. z asks for an update of an existing row with
     * the same id, map caches source-to-proxy results within one copy, and set carries the
     * ImportFlags for OsObjectBuilder.
     */
    public static com.brisavik.knsdk.cache.ImageCacheRecord copyOrUpdate(Realm realm, KNRealmRawMapMeshTextENColumnInfo kNRealmRawMapMeshTextENColumnInfo, com.brisavik.knsdk.cache.ImageCacheRecord imageCacheRecord, boolean z, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        if (imageCacheRecord instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) imageCacheRecord;
            if (!RealmObject.isFrozen(imageCacheRecord) && realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm realm$realm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
                // Realm objects are confined to their thread, so a live object from another
                // thread's Realm is refused, while one from this thread and file is returned
                // unchanged.
                if (realm$realm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (realm$realm.getPath().equals(realm.getPath())) {
                    return imageCacheRecord;
                }
            }
        }
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        // A record already copied in this operation returns its proxy, so it is not written twice.
        RealmObjectProxy realmObjectProxy2 = map.get(imageCacheRecord);
        if (realmObjectProxy2 != null) {
            return (com.brisavik.knsdk.cache.ImageCacheRecord) realmObjectProxy2;
        }
        KNRealmRawMapMeshTextENProxy kNRealmRawMapMeshTextENProxy = null;
        if (z) {
            Table table = realm.getTable(com.brisavik.knsdk.cache.ImageCacheRecord.class);
            // findFirstLong gives -1 when no row has this id, and z is then cleared so the record
            // is created instead.
            long findFirstLong = table.findFirstLong(kNRealmRawMapMeshTextENColumnInfo.idColumnIndex, imageCacheRecord.getKey());
            if (findFirstLong == -1) {
                z = false;
            } else {
                try {
                    // The context must be set for the proxy constructor to bind to this row.
                    // finally clears it even if construction throws, so a later construction on
                    // this thread cannot pick up a stale row.
                    realmObjectContext.set(realm, table.getUncheckedRow(findFirstLong), kNRealmRawMapMeshTextENColumnInfo, false, Collections.emptyList());
                    kNRealmRawMapMeshTextENProxy = new KNRealmRawMapMeshTextENProxy();
                    // Caching before the write makes a repeated reference to this record resolve
                    // to the same proxy.
                    map.put(imageCacheRecord, kNRealmRawMapMeshTextENProxy);
                } finally {
                    realmObjectContext.clear();
                }
            }
        }
        if (z) {
            OsObjectBuilder osObjectBuilder = new OsObjectBuilder(realm.getTable(com.brisavik.knsdk.cache.ImageCacheRecord.class), set);
            // All four columns are sent, including nulls for md5 and data, so the update covers
            // every field of the existing row. How each value is applied depends on the flags in
            // set.
            osObjectBuilder.addInteger(kNRealmRawMapMeshTextENColumnInfo.idColumnIndex, Integer.valueOf(imageCacheRecord.getKey()));
            osObjectBuilder.addInteger(kNRealmRawMapMeshTextENColumnInfo.versionColumnIndex, Integer.valueOf(imageCacheRecord.getVersion()));
            osObjectBuilder.addString(kNRealmRawMapMeshTextENColumnInfo.md5ColumnIndex, imageCacheRecord.getMd5());
            osObjectBuilder.addByteArray(kNRealmRawMapMeshTextENColumnInfo.dataColumnIndex, imageCacheRecord.getData());
            osObjectBuilder.updateExistingTopLevelObject();
            return kNRealmRawMapMeshTextENProxy;
        }
        realmObjectProxy2 = map.get(imageCacheRecord);
        if (realmObjectProxy2 != null) {
            return (com.brisavik.knsdk.cache.ImageCacheRecord) realmObjectProxy2;
        }
        Table table2 = realm.getTable(com.brisavik.knsdk.cache.ImageCacheRecord.class);
        OsObjectBuilder osObjectBuilder2 = new OsObjectBuilder(table2, set);
        osObjectBuilder2.addInteger(kNRealmRawMapMeshTextENColumnInfo.idColumnIndex, Integer.valueOf(imageCacheRecord.getKey()));
        osObjectBuilder2.addInteger(kNRealmRawMapMeshTextENColumnInfo.versionColumnIndex, Integer.valueOf(imageCacheRecord.getVersion()));
        osObjectBuilder2.addString(kNRealmRawMapMeshTextENColumnInfo.md5ColumnIndex, imageCacheRecord.getMd5());
        osObjectBuilder2.addByteArray(kNRealmRawMapMeshTextENColumnInfo.dataColumnIndex, imageCacheRecord.getData());
        // createNewObject inserts the row with all four values at once and returns it.
        UncheckedRow createNewObject = osObjectBuilder2.createNewObject();
        BaseRealm.RealmObjectContext realmObjectContext2 = BaseRealm.objectContext.get();
        // The context is set just long enough for the new proxy's constructor to bind to the row,
        // then cleared.
        realmObjectContext2.set(realm, createNewObject, realm.getSchema().getColumnInfo(com.brisavik.knsdk.cache.ImageCacheRecord.class), false, Collections.emptyList());
        KNRealmRawMapMeshTextENProxy kNRealmRawMapMeshTextENProxy2 = new KNRealmRawMapMeshTextENProxy();
        realmObjectContext2.clear();
        // Cached so that later references to the same source record within this copy reuse this
        // proxy.
        map.put(imageCacheRecord, kNRealmRawMapMeshTextENProxy2);
        return kNRealmRawMapMeshTextENProxy2;
    }
}
