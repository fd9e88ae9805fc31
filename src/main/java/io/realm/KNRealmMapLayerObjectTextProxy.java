/*
 * Backs an AttributeData model with a Realm table row. Each getter and setter reads or writes one
 * of four columns (pos binary, texts string list, poiId integer, score float) through the
 * ProxyState's row, using column keys held in KNRealmMapLayerObjectTextColumnInfo.
 * newProxyInstance puts the realm, row and column info into the thread-local object context, and
 * realm$injectObjectContext copies them into the instance. The static helpers move values between
 * unmanaged objects, JSON and the database: copyOrUpdate and updateEmbeddedObject use
 * OsObjectBuilder, the insertEmbedded pair write native cells under a parent object, and
 * createDetachedCopy builds an unmanaged copy.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.android.JsonUtils;
import io.realm.internal.objectstore.OsObjectBuilder;

import com.brisavik.knsdk.model.AttributeDataAccessor;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringIntJoinUtil;
import com.brisavik.knsdk.text.AttributeData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public final class KNRealmMapLayerObjectTextProxy extends AttributeData implements RealmObjectProxy {

    /**
     * Describes the four persisted properties; built once in the static block, and its property
     * names are what the column info later resolves to column keys.
     */
    public static final OsObjectSchemaInfo schemaInfo;
    /**
     * Column keys for the current schema, taken from the object context; every accessor indexes
     * the row through these keys.
     */
    public KNRealmMapLayerObjectTextColumnInfo columnInfo;
    /**
     * Holds the realm, row and construction flags for this instance; it stays null until
     * realm$injectObjectContext runs.
     */
    public ProxyState<AttributeData> proxyState;
    /**
     * Lazily created wrapper over the native string list, reused by later getNames calls so
     * repeated reads do not build new RealmList objects.
     */
    public RealmList<String> texts;

    public KNRealmMapLayerObjectTextProxy() {
        // Ends the construction phase, after which the setters stop treating writes as default
        // values and check the realm before writing to the row.
        proxyState.setConstructionFinished();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public void realm$injectObjectContext() {
        // Injection runs only once; a second call keeps the state already bound, so a proxy never
        // switches rows.
        if (this.proxyState != null) {
            return;
        }
        // The context is thread-local and set by newProxyInstance just before construction, so
        // this only yields a valid row on that same thread and before the context is cleared.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (KNRealmMapLayerObjectTextColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<AttributeData>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public byte[] getRawData() {
        // Fails on a closed or invalid realm before touching the row, as every accessor here does.
        proxyState.getRealm$realm().checkIfValid();
        return (byte[]) proxyState.getRow$realm().getBinaryByteArray(columnInfo.posIndex);
    }

    @Override
    public void setRawData(byte[] value) {
        // While the proxy is still being constructed, writes come from field initializers in the
        // model's constructor.
        if (proxyState.isUnderConstruction()) {
            // newProxyInstance sets acceptDefaultValue to false, so such initializer values are
            // dropped and the stored row value survives.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                // Writes through the table with the trailing true flag, which marks the value as a
                // default rather than an explicit change.
                row.getTable().setNull(columnInfo.posIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.posIndex, row.getObjectKey(), value, true);
            }
            return;
        }
        // Outside construction, a normal write goes to the row after the realm check.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.posIndex);
        } else {
            proxyState.getRow$realm().setBinaryByteArray(columnInfo.posIndex, value);
        }
    }

    @Override
    public RealmList<String> getNames() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (texts != null) {
            return texts;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.textsIndex, RealmFieldType.STRING_LIST);
            texts = new RealmList<String>(String.class, osList, proxyState.getRealm$realm());
            return texts;
        }
    }

    @Override
    public void setNames(RealmList<String> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // During construction the texts list is also skipped when it is named in the context's
            // excluded fields.
            if (proxyState.getExcludeFields$realm().contains("texts")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.textsIndex, RealmFieldType.STRING_LIST);
        // The list is always cleared first, so the call replaces rather than appends; for example
        // old ["a","b"] and value ["c"] leave ["c"].
        osList.removeAll();
        // A null value therefore leaves the stored list empty instead of null.
        if (value == null) {
            return;
        }
        for (String linkedObject : (RealmList<String>) value) {
            // Null entries are kept as null elements, so positions in the list match the input.
            if (linkedObject == null) {
                osList.addNull();
            } else {
                osList.addString(linkedObject);
            }
        }
    }

    @Override
    public Long getKey() {
        proxyState.getRealm$realm().checkIfValid();
        // A null cell maps to a null Long rather than 0, so callers can tell a missing key from
        // key 0.
        if (proxyState.getRow$realm().isNull(columnInfo.poiIdIndex)) {
            return null;
        }
        return (long) proxyState.getRow$realm().getLong(columnInfo.poiIdIndex);
    }

    @Override
    public void setKey(Long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.poiIdIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.poiIdIndex, row.getObjectKey(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.poiIdIndex);
        } else {
            proxyState.getRow$realm().setLong(columnInfo.poiIdIndex, value);
        }
    }

    @Override
    public Float getWeight() {
        proxyState.getRealm$realm().checkIfValid();
        // A null cell maps to a null Float, keeping an unset weight apart from 0.0.
        if (proxyState.getRow$realm().isNull(columnInfo.scoreIndex)) {
            return null;
        }
        return (float) proxyState.getRow$realm().getFloat(columnInfo.scoreIndex);
    }

    @Override
    public void setWeight(Float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.scoreIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setFloat(columnInfo.scoreIndex, row.getObjectKey(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.scoreIndex);
        } else {
            proxyState.getRow$realm().setFloat(columnInfo.scoreIndex, value);
        }
    }

    @Override
    public String toString() {
        // A deleted or closed object yields a fixed text instead of throwing from the accessors
        // below.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapLayerObjectText = proxy[");
        stringBuilder.append("{pos:");
        // The binary column is shown only by size, via StringIntJoinUtil around the byte length,
        // never by content; getRawData is read twice here.
        stringBuilder.append(getRawData() == null ? "null"
                : StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getRawData().length, ")"));
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{texts:");
        // The list is shown only by its element count.
        stringBuilder.append("RealmList<String>[").append(getNames().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{poiId:");
        stringBuilder.append(getKey() != null ? getKey() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{score:");
        stringBuilder.append(getWeight() != null ? getWeight() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Identity is the realm file path, the table name and the row's object key, matching the
        // fields compared in equals.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long objectKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits; for example key 4294967298 (high word 1, low word 2)
        // gives 1 XOR 2 = 3.
        result = 31 * result + (int) (objectKey ^ (objectKey >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KNRealmMapLayerObjectTextProxy aKNRealmMapLayerObjectText = (KNRealmMapLayerObjectTextProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aKNRealmMapLayerObjectText.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        // Two proxies are equal only if they point at the same realm file, have the same frozen
        // state and see the same version of it.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // The version check keeps a frozen snapshot from comparing equal to a live view of the
        // same row at another version.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aKNRealmMapLayerObjectText.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With file, version and table equal, the object key alone decides whether both proxies
        // address the same row.
        if (proxyState.getRow$realm().getObjectKey() != aKNRealmMapLayerObjectText.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    @SuppressWarnings("cast")
    public static AttributeData copyOrUpdate(Realm realm, KNRealmMapLayerObjectTextColumnInfo columnInfo, AttributeData object, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A managed, non-frozen source is used directly when it already lives in this realm;
        // frozen objects fall through and are copied.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (!RealmObject.isFrozen(object) && proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
                // Managed objects are bound to their thread, so a source from another thread is
                // rejected rather than read across threads.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object to the proxy created for it, so a source met twice
        // during one copy gives one database object.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (AttributeData) cachedRealmObject;
        }

        AttributeData realmObject = null;
        RealmObjectProxy cachedProxy = cache.get(object);
        if (cachedProxy != null) {
            realmObject = (AttributeData) cachedProxy;
        } else {
            Table table = realm.getTable(AttributeData.class);
            // The builder collects all four values and then creates the row in one step; the flags
            // control how the import treats the values.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);

            builder.addByteArray(columnInfo.posIndex, object.getRawData());
            builder.addStringList(columnInfo.textsIndex, object.getNames());
            builder.addInteger(columnInfo.poiIdIndex, object.getKey());
            builder.addFloat(columnInfo.scoreIndex, object.getWeight());

            // createNewObject inserts the row, and newProxyInstance wraps it in a fresh proxy
            // bound to this realm.
            UncheckedRow row = builder.createNewObject();
            realmObject = newProxyInstance(realm, row);

            // Recorded before returning so later references to the same source reuse this proxy.
            cache.put(object, realmObject);

        }
        return realmObject;
    }

    public static void insertEmbedded(Realm realm, Table table, long parentColumnKey, long parentObjectKey, AttributeData object, Map<RealmModel, Long> cache) {
        // A non-frozen managed object that already belongs to this realm is not inserted again;
        // ProxyKeyUtil.touchObjectKey is called on it and the method returns.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null && otherRealm.getPath().equals(realm.getPath())) {
                ProxyKeyUtil.touchObjectKey(proxy);
                return;
            }
        }
        Table embeddedTable = realm.getTable(AttributeData.class);
        long nativeTablePointer = embeddedTable.getNativePtr();
        KNRealmMapLayerObjectTextColumnInfo columnInfo = (KNRealmMapLayerObjectTextColumnInfo) realm.getSchema().getColumnInfo(AttributeData.class);
        // Creates a new embedded row under the parent object's column; the returned key addresses
        // that row in the cell writes below.
        long nativeRowPointer = OsObject.createEmbeddedObject(table, parentObjectKey, parentColumnKey);
        // The source is mapped to the new key so callers can find it after the insert.
        cache.put(object, Long.valueOf(nativeRowPointer));
        byte[] pos = object.getRawData();
        // Unlike the NonNull variant, every column is written, and nulls are stored explicitly, so
        // no cell keeps a default value.
        if (pos != null) {
            Table.nativeSetByteArray(nativeTablePointer,columnInfo.posIndex, nativeRowPointer, pos, false);
        } else {
            Table.nativeSetNull(nativeTablePointer, columnInfo.posIndex, nativeRowPointer, false);
        }
        OsList textsOsList = new OsList(embeddedTable.getUncheckedRow(nativeRowPointer), columnInfo.textsIndex);
        // The list is cleared before adding items, so the new row's list holds only the source's
        // entries.
        textsOsList.removeAll();
        RealmList<String> textsList = object.getNames();
        if (textsList != null) {
            for (String itemString : textsList) {
                if (itemString == null) {
                    textsOsList.addNull();
                }
                else {
                    textsOsList.addString(itemString);
                }
            }
        }
        Number poiId = object.getKey();
        if (poiId != null) {
            Table.nativeSetLong(nativeTablePointer,columnInfo.poiIdIndex, nativeRowPointer, poiId.longValue(), false);
        } else {
            Table.nativeSetNull(nativeTablePointer, columnInfo.poiIdIndex, nativeRowPointer, false);
        }
        Float score = object.getWeight();
        if (score != null) {
            Table.nativeSetFloat(nativeTablePointer,columnInfo.scoreIndex, nativeRowPointer, score, false);
        } else {
            Table.nativeSetNull(nativeTablePointer, columnInfo.scoreIndex, nativeRowPointer, false);
        }
    }

    /**
     * Same as insertEmbedded but without the same-realm check, and null fields are skipped, so
     * their cells keep the defaults of the freshly created row.
     */
    public static void insertEmbeddedNonNull(Realm realm, Table table, long parentColumnKey, long parentObjectKey, AttributeData object, Map<RealmModel, Long> cache) {
        Table embeddedTable = realm.getTable(AttributeData.class);
        long nativeTablePointer = embeddedTable.getNativePtr();
        KNRealmMapLayerObjectTextColumnInfo columnInfo = (KNRealmMapLayerObjectTextColumnInfo) realm.getSchema().getColumnInfo(AttributeData.class);
        long nativeRowPointer = OsObject.createEmbeddedObject(table, parentObjectKey, parentColumnKey);
        cache.put(object, Long.valueOf(nativeRowPointer));
        byte[] pos = object.getRawData();
        if (pos != null) {
            Table.nativeSetByteArray(nativeTablePointer,columnInfo.posIndex, nativeRowPointer, pos, false);
        }
        RealmList<String> textsList = object.getNames();
        // The native list is only opened when the source has one; a null list leaves the new row's
        // list as created.
        if (textsList != null) {
            OsList textsOsList = new OsList(embeddedTable.getUncheckedRow(nativeRowPointer), columnInfo.textsIndex);
            for (String itemString : textsList) {
                if (itemString == null) {
                    textsOsList.addNull();
                }
                else {
                    textsOsList.addString(itemString);
                }
            }
        }
        Number poiId = object.getKey();
        if (poiId != null) {
            Table.nativeSetLong(nativeTablePointer,columnInfo.poiIdIndex, nativeRowPointer, poiId.longValue(), false);
        }
        Float score = object.getWeight();
        if (score != null) {
            Table.nativeSetFloat(nativeTablePointer,columnInfo.scoreIndex, nativeRowPointer, score, false);
        }
    }

    /**
     * Writes all four values from object onto the existing managed embedded object, replacing its
     * column values instead of creating a new row.
     */
    public static void updateEmbeddedObject(Realm realm, AttributeData object, AttributeData existing, Set<ImportFlag> flags) {
        KNRealmMapLayerObjectTextColumnInfo columnInfo = (KNRealmMapLayerObjectTextColumnInfo) realm.getSchema().getColumnInfo(AttributeData.class);
        Table table = realm.getTable(AttributeData.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        builder.addByteArray(columnInfo.posIndex, object.getRawData());
        builder.addStringList(columnInfo.textsIndex, object.getNames());
        builder.addInteger(columnInfo.poiIdIndex, object.getKey());
        builder.addFloat(columnInfo.scoreIndex, object.getWeight());

        builder.updateExistingEmbeddedObject((RealmObjectProxy) existing);
    }

    public static AttributeData createDetachedCopy(AttributeData realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Beyond maxDepth, or for a null input, no copy is made and null is returned.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache keeps one unmanaged copy per managed object plus the smallest depth at which
        // it was filled.
        CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);
        AttributeData unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new AttributeData();
            // Caching before copying the fields lets later visits of the same object reuse this
            // instance.
            cache.put(realmObject, new CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (AttributeData)cachedObject.object;
            }
            unmanagedObject = (AttributeData) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        Realm realm = (Realm) ((RealmObjectProxy)realmObject).realmGet$proxyState().getRealm$realm();
        unmanagedObject.setRawData(realmObject.getRawData());
        // Deep copy of texts
        unmanagedObject.setNames(new RealmList<String>());
        unmanagedObject.getNames().addAll(realmObject.getNames());
        unmanagedObject.setKey(realmObject.getKey());
        unmanagedObject.setWeight(realmObject.getWeight());
        return unmanagedObject;
    }

    public static AttributeData createUsingJsonStream(JsonReader reader) throws IOException {
        AttributeData obj = new AttributeData();
        reader.beginObject();
        // Reads keys in any order; unknown keys are skipped, so extra JSON fields do not fail the
        // parse.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("pos")) {
                // A JSON null sets the field to null; otherwise the string is converted to bytes
                // by JsonUtils.stringToBytes.
                if (reader.peek() != JsonToken.NULL) {
                    obj.rawData = JsonUtils.stringToBytes(reader.nextString());
                } else {
                    reader.skipValue();
                    obj.rawData = null;
                }
            } else if (name.equals("texts")) {
                obj.names = ProxyUtils.<String>createRealmListWithJsonStream(String.class, reader);
            } else if (name.equals("poiId")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.key = reader.nextLong();
                } else {
                    reader.skipValue();
                    obj.key = null;
                }
            } else if (name.equals("score")) {
                if (reader.peek() != JsonToken.NULL) {
                    // The number is read as a double and narrowed to float, so values beyond float
                    // precision are rounded.
                    obj.weight = (float) reader.nextDouble();
                } else {
                    reader.skipValue();
                    obj.weight = null;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static void createOrUpdateUsingJsonObject(Realm realm, RealmModel parent, JSONObject json, boolean update) throws JSONException {
        List<String> excludeFields = new ArrayList<String>(1);
        if (json.has("texts")) {
            excludeFields.add("texts");
        }
        // Creates a new embedded object under the given parent; the values below are then set
        // through the accessor interface.
        AttributeDataAccessor obj = (AttributeData) realm.createEmbeddedObject(AttributeData.class, parent, "texts");
        // Keys absent from the JSON leave the field untouched, while an explicit JSON null sets it
        // to null.
        if (json.has("pos")) {
            if (json.isNull("pos")) {
                obj.setRawData((byte[]) null);
            } else {
                obj.setRawData(JsonUtils.stringToBytes(json.getString("pos")));
            }
        }
        // ProxyUtils fills the managed texts list from the JSON "texts" value, honouring the
        // update flag.
        ProxyUtils.setRealmListWithJsonObject(realm, obj.getNames(), json, "texts", update);
        if (json.has("poiId")) {
            if (json.isNull("poiId")) {
                obj.setKey((Long) null);
            } else {
                obj.setKey(Long.valueOf(json.getLong("poiId")));
            }
        }
        if (json.has("score")) {
            if (json.isNull("score")) {
                obj.setWeight((Float) null);
            } else {
                // Read as a double and narrowed to float, as in the stream reader.
                obj.setWeight(Float.valueOf((float) json.getDouble("score")));
            }
        }
    }

    public static KNRealmMapLayerObjectTextProxy newProxyInstance(BaseRealm realm, UncheckedRow row) {
        // The constructor takes realm, row and column info from this thread-local context, so the
        // context must be set first and cleared afterwards to avoid leaking into the next
        // construction.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // acceptDefaultValue is false and no fields are excluded, so field initializers cannot
        // overwrite the row's stored values.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(AttributeData.class), false, Collections.<String>emptyList());
        KNRealmMapLayerObjectTextProxy obj = new KNRealmMapLayerObjectTextProxy();
        objectContext.clear();
        return obj;
    }

    static {
        // Declares the class as an embedded object type with room for four persisted properties
        // and no computed ones.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapLayerObjectText", true, 4, 0);
        builder.addPersistedProperty("", "pos", RealmFieldType.BINARY, false, false, false);
        // texts is a list of primitive strings, not links to another class, so its items are
        // stored inline in the row.
        builder.addPersistedValueListProperty("", "texts", RealmFieldType.STRING_LIST, false);
        builder.addPersistedProperty("", "poiId", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "score", RealmFieldType.FLOAT, false, false, false);

        schemaInfo = builder.build();
    }

    /**
     * Maps each property name to its column key; the keys come from the live schema, so accessors
     * never rely on column order.
     */
    public static final class KNRealmMapLayerObjectTextColumnInfo extends ColumnInfo {
        public long posIndex;
        public long textsIndex;
        public long poiIdIndex;
        public long scoreIndex;

        public KNRealmMapLayerObjectTextColumnInfo(OsSchemaInfo schemaInfo) {
            // Reserves space for the four columns resolved below.
            super(4);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapLayerObjectText");
            // Each key is looked up by property name in the object schema; the Java name and the
            // stored name are the same for all four columns.
            this.posIndex = addColumnDetails("pos", "pos", objectSchemaInfo);
            this.textsIndex = addColumnDetails("texts", "texts", objectSchemaInfo);
            this.poiIdIndex = addColumnDetails("poiId", "poiId", objectSchemaInfo);
            this.scoreIndex = addColumnDetails("score", "score", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean); the mutable flag decides whether the new
         * instance may later be changed.
         */
        public KNRealmMapLayerObjectTextColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new KNRealmMapLayerObjectTextColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final KNRealmMapLayerObjectTextColumnInfo src = (KNRealmMapLayerObjectTextColumnInfo) rawSrc;
            final KNRealmMapLayerObjectTextColumnInfo dst = (KNRealmMapLayerObjectTextColumnInfo) rawDst;
            dst.posIndex = src.posIndex;
            dst.textsIndex = src.textsIndex;
            dst.poiIdIndex = src.poiIdIndex;
            dst.scoreIndex = src.scoreIndex;
        }
    }
}
