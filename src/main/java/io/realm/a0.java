/*
 * Realm proxy for MeshVertexData, stored as the embedded class KNRealmIdx with a required integer
 * idxCnt and a list of nullable binaries, vtxArr. The instance accessors read and write the bound
 * row through ProxyState d, using the column keys in c_3 that realm$injectObjectContext takes from
 * the thread's object context. a(BaseRealm, UncheckedRow) sets that context around construction.
 * The static a and b overloads copy values onto new or existing embedded rows, out into detached
 * copies, and in from JSONObject or JsonReader input.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.text.MeshBlock;
import com.brisavik.knsdk.text.MeshVertexData;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.MeshVertexDataAccessor;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class a0 extends MeshVertexData implements RealmObjectProxy {
    /**
     * Built once in the static block below; the true builder flag marks the class as embedded, so
     * its rows exist only inside a parent object.
     */
    public static final OsObjectSchemaInfo f_2;
    public a_2 c_3;
    /**
     * Stays null until realm$injectObjectContext runs, and every accessor dereferences it.
     */
    public ProxyState<MeshVertexData> d;
    /**
     * Lazily built live view of vtxArr, reused by later getVertices calls.
     */
    public RealmList<byte[]> e_3;

    static {
        // idxCnt is required, not a primary key and not indexed; the vtxArr list is not required,
        // which is what lets its elements be null.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmIdx", true, 2, 0);
        builder.addPersistedProperty("", "idxCnt", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedValueListProperty("", "vtxArr", RealmFieldType.BINARY_LIST, false);
        f_2 = builder.build();
    }

    /**
     * Native column keys, with a for idxCnt and b for vtxArr; both copy paths must move both
     * fields.
     */
    public static final class a_2 extends ColumnInfo {
        public long a;
        public long b;

        public a_2(OsSchemaInfo schemaInfo) {
            super(2);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmIdx");
            this.a = addColumnDetails("idxCnt", "idxCnt", objectSchemaInfo);
            this.b = addColumnDetails("vtxArr", "vtxArr", objectSchemaInfo);
        }

        public a_2(ColumnInfo columnInfo, boolean mutableColumns) {
            super(columnInfo, mutableColumns);
            copy(columnInfo, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutableColumns) {
            return new a_2(this, mutableColumns);
        }

        @Override
        public final void copy(ColumnInfo rawSrcColumnInfo, ColumnInfo rawDstColumnInfo) {
            a_2 src = (a_2) rawSrcColumnInfo;
            a_2 dst = (a_2) rawDstColumnInfo;
            dst.a = src.a;
            dst.b = src.b;
        }
    }

    /**
     * Dereferences d, so the object context must be in place while the object is built, as
     * a(BaseRealm, UncheckedRow) arranges. After this point, setters write to the row directly
     * instead of taking the default-value path.
     */
    public a0() {
        this.d.setConstructionFinished();
    }

    /**
     * Throws if the Realm is closed or used from the wrong thread. The column holds a 64-bit long
     * narrowed to int, so a stored 2^32 + 5 reads back as 5.
     */
    @Override
    public final int getCount() {
        this.d.getRealm$realm().checkIfValid();
        return (int) this.d.getRow$realm().getLong(this.c_3.a);
    }

    /**
     * Built on the first call and cached; it is backed by the native list, so the cached view
     * still shows later writes.
     */
    @Override
    public final RealmList<byte[]> getVertices() {
        this.d.getRealm$realm().checkIfValid();
        if (this.e_3 != null) {
            return this.e_3;
        }
        this.e_3 = new RealmList<>(byte[].class, this.d.getRow$realm().getValueList(this.c_3.b, RealmFieldType.BINARY_LIST), this.d.getRealm$realm());
        return this.e_3;
    }

    /**
     * Once construction is finished, the value goes straight to the row after a validity check.
     * During construction it is written only when default values are accepted, and then through
     * the table with the default flag set; otherwise the call does nothing.
     */
    @Override
    public final void setCount(int value) {
        if (!this.d.isUnderConstruction()) {
            this.d.getRealm$realm().checkIfValid();
            this.d.getRow$realm().setLong(this.c_3.a, value);
        } else if (this.d.getAcceptDefaultValue$realm()) {
            Row row$realm = this.d.getRow$realm();
            row$realm.getTable().setLong(this.c_3.a, row$realm.getObjectKey(), value, true);
        }
    }

    /**
     * Writes when construction is finished, or during construction when defaults are accepted and
     * vtxArr is not excluded. The stored list is emptied first, so null leaves it empty and [x,
     * null] stores two entries, the second a null binary. The elements are copied, and the passed
     * list itself is not kept.
     */
    @Override
    public final void setVertices(RealmList<byte[]> vtxArr) {
        if (!this.d.isUnderConstruction() || (this.d.getAcceptDefaultValue$realm() && !this.d.getExcludeFields$realm().contains("vtxArr"))) {
            this.d.getRealm$realm().checkIfValid();
            OsList osList = this.d.getRow$realm().getValueList(this.c_3.b, RealmFieldType.BINARY_LIST);
            osList.removeAll();
            if (vtxArr != null) {
                Iterator<byte[]> it = vtxArr.iterator();
                while (it.hasNext()) {
                    byte[] item = it.next();
                    if (item == null) {
                        osList.addNull();
                    } else {
                        osList.addBinary(item);
                    }
                }
            }
        }
    }

    /**
     * Runs only while d is null, so repeated calls keep the first binding. The thread-local
     * context must already be set, and its column info must be an a_2, or the cast fails.
     */
    @Override
    public final void realm$injectObjectContext() {
        if (this.d == null) {
            BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
            this.c_3 = (a_2) context.getColumnInfo();
            this.d = new ProxyState<>(this);
            this.d.setRealm$realm(context.getRealm());
            this.d.setRow$realm(context.getRow());
            this.d.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
            this.d.setExcludeFields$realm(context.getExcludeFields());
        }
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return this.d;
    }

    /**
     * Equal only with the same Realm path, frozen state, shared-Realm version, table name and
     * object key. Two proxies of one row read at different versions therefore compare unequal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || a0.class != o.getClass()) {
            return false;
        }
        a0 other = (a0) o;
        BaseRealm realm = this.d.getRealm$realm();
        BaseRealm otherRealm = other.d.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path == null ? otherPath != null : !path.equals(otherPath)) {
            return false;
        }
        if (realm.isFrozen() != otherRealm.isFrozen()) {
            return false;
        }
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = ProxyStateUtil.getTableName(this.d);
        String otherTableName = ProxyStateUtil.getTableName(other.d);
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) {
            return false;
        }
        if (this.d.getRow$realm().getObjectKey() == other.d.getRow$realm().getObjectKey()) {
            return true;
        }
        return false;
    }

    /**
     * Combines path, table name and object key; the key is folded to 32 bits by XOR of its halves.
     * Example: a null path, a null table and key 0 give 527 * 31 = 16337, then 16337 * 31 + 0 =
     * 506447.
     */
    @Override
    public final int hashCode() {
        int i = 0;
        String realmName = this.d.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(this.d);
        long objKey = this.d.getRow$realm().getObjectKey();
        int hashCode = realmName != null ? realmName.hashCode() : 0;
        int hashCode2 = (hashCode + 527) * 31;
        if (tableName != null) {
            i = tableName.hashCode();
        }
        return ((hashCode2 + i) * 31) + ((int) ((objKey >>> 32) ^ objKey));
    }

    /**
     * Returns a placeholder for an invalid object instead of reading its row. vtxArr is shown only
     * by size, e.g. KNRealmIdx = proxy[{idxCnt:3},{vtxArr:RealmList<byte[]>[2]}].
     */
    @Override
    public final String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmIdx = proxy[");
        stringBuilder.append("{idxCnt:");
        stringBuilder.append(getCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vtxArr:");
        stringBuilder.append("RealmList<byte[]>[");
        stringBuilder.append(getVertices().size());
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Overwrites an existing managed embedded object with the unmanaged object's idxCnt and vtxArr
     * in one builder write. managedObject must be a RealmObjectProxy, or the cast throws.
     */
    public static void a(Realm realm, MeshVertexData unmanagedObject, MeshVertexData managedObject, Set flags) {
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(MeshVertexData.class);
        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(MeshVertexData.class), flags);
        builder.addInteger(columnInfo.a, Integer.valueOf(unmanagedObject.getCount()));
        builder.addByteArrayList(columnInfo.b, unmanagedObject.getVertices());
        builder.updateExistingEmbeddedObject((RealmObjectProxy) managedObject);
    }

    /**
     * Copies newObject into realm and returns the managed result. A non-frozen proxy bound to a
     * Realm on another thread is rejected, and one already in a Realm at this path is returned
     * unchanged. Anything else (unmanaged, frozen, or from another path) gets a new row. The cache
     * maps the source to the new proxy, so repeated references within one copy resolve to the same
     * object.
     */
    public static MeshVertexData a(Realm realm, a_2 columnInfo, MeshVertexData newObject, Map cache, Set flags) {
        if (newObject instanceof RealmObjectProxy && !RealmObject.isFrozen(newObject)) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) newObject;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (otherRealm.getPath().equals(realm.getPath())) {
                    return newObject;
                }
            }
        }
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        RealmObjectProxy cached = (RealmObjectProxy) cache.get(newObject);
        if (cached != null) {
            return (MeshVertexData) cached;
        }
        RealmObjectProxy cached2 = (RealmObjectProxy) cache.get(newObject);
        if (cached2 != null) {
            return (MeshVertexData) cached2;
        }
        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(MeshVertexData.class), flags);
        builder.addInteger(columnInfo.a, Integer.valueOf(newObject.getCount()));
        builder.addByteArrayList(columnInfo.b, newObject.getVertices());
        a0 realmObject = a(realm, builder.createNewObject());
        cache.put(newObject, realmObject);
        return realmObject;
    }

    /**
     * The context carries realm, row and column info into realm$injectObjectContext, with defaults
     * not accepted and no fields excluded. It is cleared afterwards so the next construction on
     * this thread does not pick up this row.
     */
    public static a0 a(BaseRealm realm, UncheckedRow row) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(MeshVertexData.class), false, Collections.emptyList());
        a0 obj = new a0();
        objectContext.clear();
        return obj;
    }

    /**
     * Builds a detached copy, returning null past maxDepth or for null input. The cache keeps the
     * shallowest depth at which each source was copied. If it was copied at depth 1 and is met at
     * depth 2, that copy is returned. If it was copied at depth 2 and is met at depth 0, the same
     * copy is refilled and its minDepth lowered to 0.
     */
    public static MeshVertexData a(MeshVertexData realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        MeshVertexData unmanagedObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cacheData = cache.get(realmObject);
        if (cacheData == null) {
            unmanagedObject = new MeshVertexData();
            cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
        } else if (currentDepth >= cacheData.minDepth) {
            return (MeshVertexData) cacheData.object;
        } else {
            unmanagedObject = (MeshVertexData) cacheData.object;
            cacheData.minDepth = currentDepth;
        }
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        unmanagedObject.setCount(realmObject.getCount());
        // A fresh standalone list is set first, so the copy never holds the managed list itself.
        unmanagedObject.setVertices(new RealmList<byte[]>());
        unmanagedObject.getVertices().addAll(realmObject.getVertices());
        return unmanagedObject;
    }

    /**
     * Creates the embedded object under parentObject's parentProperty and fills it from JSON. A
     * missing idxCnt keeps the field's default, and an explicit null throws. vtxArr goes to
     * ProxyUtils with the update flag.
     */
    public static void a(Realm realm, MeshBlock parentObject, String parentProperty, JSONObject json, boolean update) throws JSONException {
        ArrayList<String> excludeFields = new ArrayList<>(1);
        if (json.has("vtxArr")) {
            excludeFields.add("vtxArr");
        }
        MeshVertexDataAccessor obj = (MeshVertexData) realm.createEmbeddedObject(MeshVertexData.class, parentObject, parentProperty);
        if (json.has("idxCnt")) {
            if (json.isNull("idxCnt")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'idxCnt' to null.");
            }
            obj.setCount(json.getInt("idxCnt"));
        }
        ProxyUtils.setRealmListWithJsonObject(realm, obj.getVertices(), json, "vtxArr", update);
    }

    /**
     * Reads one JSON object, starting at its opening brace, into a new unmanaged object, setting
     * the fields directly. Unknown keys are skipped, missing keys keep their defaults, and a null
     * idxCnt aborts through JsonSkipUtil.
     */
    public static MeshVertexData a(JsonReader reader) throws IOException {
        MeshVertexData obj = new MeshVertexData();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("idxCnt")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'idxCnt' to null.");
                }
                obj.idxCnt = reader.nextInt();
            } else if (name.equals("vtxArr")) {
                obj.vtxArr = ProxyUtils.createRealmListWithJsonStream(byte[].class, reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Insert-or-update for an embedded value. If the object is not a live, non-frozen proxy of a
     * Realm at this path, a new embedded row is created in the parent's column, its key is cached,
     * idxCnt is written and vtxArr is rebuilt, null entries included. Otherwise the object is only
     * passed to ProxyKeyUtil.touchObjectKey, and no columns are written.
     */
    public static void b(Realm realm, Table table, long rowIndex, long columnIndex, MeshVertexData embeddedObject, Map cache) {
        if (!(embeddedObject instanceof RealmObjectProxy) || RealmObject.isFrozen(embeddedObject) || ((RealmObjectProxy) embeddedObject).realmGet$proxyState().getRealm$realm() == null || !((RealmObjectProxy) embeddedObject).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            Table embeddedTable = realm.getTable(MeshVertexData.class);
            long embeddedTableNativePtr = embeddedTable.getNativePtr();
            a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(MeshVertexData.class);
            long embeddedObjectKey = OsObject.createEmbeddedObject(table, columnIndex, rowIndex);
            cache.put(embeddedObject, Long.valueOf(embeddedObjectKey));
            Table.nativeSetLong(embeddedTableNativePtr, columnInfo.a, embeddedObjectKey, embeddedObject.getCount(), false);
            OsList vtxArrOsList = new OsList(embeddedTable.getUncheckedRow(embeddedObjectKey), columnInfo.b);
            // Cleared before refilling, so the stored list matches the source exactly.
            vtxArrOsList.removeAll();
            RealmList<byte[]> vtxArr = embeddedObject.getVertices();
            if (vtxArr != null) {
                Iterator<byte[]> it = vtxArr.iterator();
                while (it.hasNext()) {
                    byte[] item = it.next();
                    if (item == null) {
                        vtxArrOsList.addNull();
                    } else {
                        vtxArrOsList.addBinary(item);
                    }
                }
            }
            return;
        }
        ProxyKeyUtil.touchObjectKey((RealmObjectProxy) embeddedObject);
    }

    /**
     * Plain insert: always creates a new embedded row without checking whether the object is
     * already managed, caches its key and writes idxCnt. vtxArr is appended to the new list
     * without clearing it first; a null list leaves the column empty.
     */
    public static void a(Realm realm, Table table, long rowIndex, long columnIndex, MeshVertexData embeddedObject, Map cache) {
        Table embeddedTable = realm.getTable(MeshVertexData.class);
        long embeddedTableNativePtr = embeddedTable.getNativePtr();
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(MeshVertexData.class);
        long embeddedObjectKey = OsObject.createEmbeddedObject(table, columnIndex, rowIndex);
        cache.put(embeddedObject, Long.valueOf(embeddedObjectKey));
        Table.nativeSetLong(embeddedTableNativePtr, columnInfo.a, embeddedObjectKey, embeddedObject.getCount(), false);
        RealmList<byte[]> vtxArrRealmList = embeddedObject.getVertices();
        if (vtxArrRealmList != null) {
            OsList vtxArrOsList = new OsList(embeddedTable.getUncheckedRow(embeddedObjectKey), columnInfo.b);
            Iterator<byte[]> it = vtxArrRealmList.iterator();
            while (it.hasNext()) {
                byte[] item = it.next();
                if (item == null) {
                    vtxArrOsList.addNull();
                } else {
                    vtxArrOsList.addBinary(item);
                }
            }
        }
    }
}
