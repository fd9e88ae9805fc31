package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmException;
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

import com.brisavik.knsdk.mapdata.LevelInfo;
import com.brisavik.knsdk.mapdata.MapInfo;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.realmmodel.IntBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MapInfoRealmProxy extends MapInfo implements RealmObjectProxy {

    /**
     * Built once in the static block from the six persisted properties below; describes the
     * columns this proxy expects the table to have.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    /**
     * Column keys for this table, set during context injection and used by every accessor to
     * address the row's cells.
     */
    public MapInfoColumnInfo columnInfo;
    /**
     * Holds the Realm, the row, the accept-default flag and the excluded field names;
     * isUnderConstruction() separates writes made while the object is being created from later
     * writes.
     */
    public ProxyState<MapInfo> proxyState;
    /**
     * Created lazily by getLevelInfos and returned on later calls, so repeated reads share one
     * RealmList over the same native list.
     */
    public RealmList<LevelInfo> levelInfosCache;

    static {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapInfo", false, 6, 0);
        // Flags follow Realm's primary-key, indexed and required order: "id" is the required
        // primary key, "version" and "precisionValue" are required, and "md5" may be null, which
        // matches the null handling in setMd5 and the JSON readers.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
        // Single-object link to the "KNRealmMBR" type; copyOrUpdate and setMapCoverage create it
        // as an embedded child of this row rather than linking a shared row.
        builder.addPersistedLinkProperty("", "mapCoverage", RealmFieldType.OBJECT, "KNRealmMBR");
        builder.addPersistedProperty("", "precisionValue", RealmFieldType.FLOAT, false, false, true);
        // List link to "KNRealmMapLevelInfo" rows; the copy paths also create each element as an
        // embedded row owned by this list.
        builder.addPersistedLinkProperty("", "levelInfos", RealmFieldType.LIST, "KNRealmMapLevelInfo");
        expectedObjectSchemaInfo = builder.build();
    }

    /**
     * Dereferences proxyState, so realm$injectObjectContext must already have filled it from the
     * object context that the creating code set up before calling this constructor.
     */
    public MapInfoRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Only the first call initialises the proxy; a repeat call keeps the row and Realm it
        // already has.
        if (this.proxyState != null) {
            return;
        }
        // The context is thread-local and is filled by the caller just before construction, for
        // example by objectContext.set in createOrUpdateUsingJsonObject and copyOrUpdate.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MapInfoColumnInfo) context.getColumnInfo();

        this.proxyState = new ProxyState<MapInfo>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public int getMapId() {
        this.proxyState.getRealm$realm().checkIfValid();
        // The column stores a long; the cast narrows it to the int the model exposes.
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.id);
    }

    @Override
    public void setMapId(int value) {
        // Writes made while the object is being created are ignored because the key is handed to
        // createObjectInternal or the row builder instead; any later call validates the Realm and
        // then always throws.
        if (this.proxyState.isUnderConstruction()) {
            return;
        }

        this.proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public int getRevision() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.version);
    }

    @Override
    public void setRevision(int value) {
        if (this.proxyState.isUnderConstruction()) {
            // During creation the value is written only when the context accepted default values;
            // otherwise the construction-time write is dropped.
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            // Writes through the table by object key with the final flag set, the form used for
            // construction-time writes, instead of the row setter used after creation.
            row.getTable().setLong(this.columnInfo.version, row.getObjectKey(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.version, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String getMd5() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) this.proxyState.getRow$realm().getString(this.columnInfo.md5);
    }

    @Override
    public void setMd5(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            // Because "md5" is nullable, a null value clears the cell instead of writing a string,
            // both during construction and afterwards.
            if (value == null) {
                row.getTable().setNull(this.columnInfo.md5, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.md5, row.getObjectKey(), value, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.md5);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.md5, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public IntBounds getMapCoverage() {
        this.proxyState.getRealm$realm().checkIfValid();
        // An unset link yields null rather than an accessor for a missing row.
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.mapCoverage)) {
            return null;
        }
        // Builds a managed accessor for the linked row with no excluded fields; each call returns
        // a new accessor.
        return this.proxyState.getRealm$realm().get(IntBounds.class, this.proxyState.getRow$realm().getLink(this.columnInfo.mapCoverage), false, Collections.<String>emptyList());
    }

    @Override
    public void setMapCoverage(IntBounds value) {
        // The cast means this setter only works on a typed Realm, because creating the embedded
        // child needs Realm.createEmbeddedObject.
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // A field the creating JSON will fill later is skipped here, so a default does not
            // create an embedded child that is then replaced.
            if (this.proxyState.getExcludeFields$realm().contains("mapCoverage")) {
                return;
            }
            // An unmanaged value is first turned into a managed embedded child of this object, and
            // its fields are copied in through MbrRealmProxy.updateEmbeddedObject; the link below
            // then points at that child.
            if (value != null && !RealmObject.isManaged(value)) {
                IntBounds proxyObject = realm.createEmbeddedObject(IntBounds.class, this, "mapCoverage");
                MbrRealmProxy.updateEmbeddedObject(realm, value, proxyObject, new HashMap<RealmModel, RealmObjectProxy>(), Collections.EMPTY_SET);
                value = proxyObject;
            }

            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(this.columnInfo.mapCoverage);
            } else {
                // By this point the value is managed, either because it was passed in that way or
                // because it was converted above, so it can be checked against this Realm before
                // its key is linked.
                this.proxyState.checkValidObject(value);
                row.getTable().setLink(this.columnInfo.mapCoverage, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            // Null removes the link and skips creating a new embedded child.
            if (value == null) {
                this.proxyState.getRow$realm().nullifyLink(this.columnInfo.mapCoverage);
                return;
            }
            // A managed value is only checked here; whether managed or not, a fresh embedded child
            // is created next and the value's fields are copied into it, so this object never
            // shares the passed row.
            if (RealmObject.isManaged(value)) {
                this.proxyState.checkValidObject(value);
            }
            IntBounds $mapcoverageRealmList = (IntBounds) realm.createEmbeddedObject(IntBounds.class, this, "mapCoverage");
            MbrRealmProxy.updateEmbeddedObject(realm, value, $mapcoverageRealmList, new HashMap<RealmModel, RealmObjectProxy>(), Collections.EMPTY_SET);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public float getMapScale() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (float) this.proxyState.getRow$realm().getFloat(this.columnInfo.precisionValue);
    }

    @Override
    public void setMapScale(float value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            row.getTable().setFloat(this.columnInfo.precisionValue, row.getObjectKey(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setFloat(this.columnInfo.precisionValue, value);
        }
    }

    @Override
    public RealmList<LevelInfo> getLevelInfos() {
        this.proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (levelInfosCache != null) {
            return levelInfosCache;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(this.columnInfo.levelInfos);
            levelInfosCache = new RealmList<LevelInfo>(LevelInfo.class, osList, this.proxyState.getRealm$realm());
            return levelInfosCache;
        }
    }

    @Override
    public void setLevelInfos(RealmList<LevelInfo> value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("levelInfos")) {
                return;
            }
            // During creation an unmanaged list is rebuilt: managed items and nulls are kept as
            // they are, and each unmanaged item is replaced by its copyToRealm result. The code
            // then falls through to the shared write below.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) this.proxyState.getRealm$realm();
                final RealmList<LevelInfo> original = value;
                value = new RealmList<LevelInfo>();
                for (LevelInfo item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        this.proxyState.getRealm$realm().checkIfValid();
        OsList links = this.proxyState.getRow$realm().getModelList(this.columnInfo.levelInfos);
        // A null list counts as zero elements.
        int objects = (value == null) ? 0 : value.size();

        // Equal lengths: each row is set in place; otherwise the list is rebuilt.
        if (value != null && value.size() == links.size()) {
            int count = value.size();
            LevelInfo linkedObject;
            // Each element is validated before the helper stores it at index i; the helper's
            // return value becomes the next index. For example, a three-item value over a
            // three-item list overwrites positions 0, 1 and 2 in place.
            for (int i = 0; i < count; i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, links, i, i, 1)) {
                linkedObject = value.get(i);
                this.proxyState.checkValidObject(linkedObject);
            }
        } else {
            // With unequal sizes the list is rebuilt: for example, two items over a three-item
            // list first empty it, then append the two in order. A null value leaves it empty.
            links.removeAll();
            if (value == null) {
                return;
            }
            LevelInfo linkedObject;
            // Same pattern as the in-place branch, except the helper appends each validated
            // element; the loop advances by the helper's return value.
            for (int i = 0; i < objects; i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, links, i, 1)) {
                linkedObject = value.get(i);
                this.proxyState.checkValidObject(linkedObject);
            }
        }
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // Returns a fixed text for a deleted or closed object before any getter can touch its row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces text such as KNRealmMapInfo = proxy[{id:7},{version:2},{md5:null},...]; the
        // embedded object appears only as its type name and the list only as its size.
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapInfo = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getMapId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{version:");
        stringBuilder.append(getRevision());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{md5:");
        stringBuilder.append(getMd5() != null ? getMd5() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mapCoverage:");
        stringBuilder.append(getMapCoverage() != null ? "KNRealmMBR" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{precisionValue:");
        stringBuilder.append(getMapScale());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{levelInfos:");
        stringBuilder.append("RealmList<KNRealmMapLevelInfo>[").append(getLevelInfos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash is built from the Realm path, the table name and the object key, so two proxies
        // over the same row in the same file hash alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits by XOR-ing its high and low halves; a key of 5
        // contributes 5, because its high half is zero.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return  true;
        // Only another proxy of this exact class can be equal, so an unmanaged MapInfo never
        // equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        MapInfoRealmProxy aMapInfo = (MapInfoRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aMapInfo.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // Proxies also differ when their frozen state or Realm version ID differ, even if they
        // point at the same row of the same file.
        if (proxyState.getRealm$realm().isFrozen() != aMapInfo.proxyState.getRealm$realm().isFrozen()) return false;
        if (!proxyState.getRealm$realm().sharedRealm.getVersionID().equals(aMapInfo.proxyState.getRealm$realm().sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aMapInfo.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // After the file, state and table match, equality comes down to the row's object key.
        if (proxyState.getRow$realm().getObjectKey() != aMapInfo.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    @SuppressWarnings("cast")
    public static MapInfoRealmProxy createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        ArrayList<String> excludeFields = new ArrayList<String>(2);
        MapInfoRealmProxy obj;
        if (update) {
            Table table = realm.getTable(MapInfo.class);
            MapInfoColumnInfo columnInfo = (MapInfoColumnInfo) realm.getSchema().getColumnInfo(MapInfo.class);
            long pkColumnIndex = columnInfo.id;
            // Stays NO_MATCH when "id" is null or missing; org.json's isNull treats a missing key
            // as null, so no lookup is done then.
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Wraps the found row with acceptDefaultValue false, so the setter calls below
                    // are normal writes on an existing object.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(MapInfo.class), false, Collections.<String> emptyList());
                    obj = new MapInfoRealmProxy();
                } finally {
                    objectContext.clear();
                }
            } else {
                obj = null;
            }
        } else {
            obj = null;
        }

        if (obj == null) {
            // When the JSON carries these fields, they are excluded from default creation, so
            // their setters skip work during construction and the values from the JSON are applied
            // below.
            if (json.has("mapCoverage")) {
                excludeFields.add("mapCoverage");
            }
            if (json.has("levelInfos")) {
                excludeFields.add("levelInfos");
            }
            if (json.has("id")) {
                // A JSON null "id" is passed on as a null primary key, while a missing "id" key is
                // rejected just below.
                if (json.isNull("id")) {
                    obj = (MapInfoRealmProxy) realm.createObjectInternal(MapInfo.class, null, true, excludeFields);
                } else {
                    obj = (MapInfoRealmProxy) realm.createObjectInternal(MapInfo.class, json.getInt("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }

        // Non-nullable columns reject an explicit JSON null with IllegalArgumentException rather
        // than writing zero.
        if (json.has("version")) {
            if (json.isNull("version")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
            } else {
                obj.setRevision((int) json.getInt("version"));
            }
        }
        if (json.has("md5")) {
            if (json.isNull("md5")) {
                obj.setMd5(null);
            } else {
                obj.setMd5((String) json.getString("md5"));
            }
        }
        if (json.has("mapCoverage")) {
            if (json.isNull("mapCoverage")) {
                obj.setMapCoverage(null);
            } else {
                // The embedded child is created or updated by MbrRealmProxy with this object as
                // its parent.
                MbrRealmProxy.createOrUpdateFromJson(realm, obj, "mapCoverage", json.getJSONObject("mapCoverage"), update);
            }
        }
        if (json.has("precisionValue")) {
            if (json.isNull("precisionValue")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'precisionValue' to null.");
            } else {
                obj.setMapScale((float) json.getDouble("precisionValue"));
            }
        }
        if (json.has("levelInfos")) {
            if (json.isNull("levelInfos")) {
                obj.setLevelInfos(null);
            } else {
                // Existing elements are cleared first, and each array element is then handed to
                // KNRealmMapLevelInfoProxy.populateFromJson with obj as its parent, so the list
                // ends with exactly the JSON elements.
                obj.getLevelInfos().clear();
                JSONArray array = json.getJSONArray("levelInfos");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    KNRealmMapLevelInfoProxy.populateFromJson(realm, obj, item);
                }
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static MapInfo createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        boolean jsonHasPrimaryKey = false;
        final MapInfo obj = new MapInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // A null in a required field throws the exception produced by
                    // JsonSkipUtil.skipAndFail.
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                } else {
                    obj.id = reader.nextInt();
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
                } else {
                    obj.version = reader.nextInt();
                }
            } else if (name.equals("md5")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.md5 = reader.nextString();
                } else {
                    reader.skipValue();
                    obj.md5 = null;
                }
            } else if (name.equals("mapCoverage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.mapCoverage = null;
                } else {
                    obj.mapCoverage = MbrRealmProxy.createFromJsonStream(reader);
                }
            } else if (name.equals("precisionValue")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'precisionValue' to null.");
                } else {
                    obj.precisionValue = (float) reader.nextDouble();
                }
            } else if (name.equals("levelInfos")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.levelInfos = null;
                } else {
                    obj.levelInfos = new RealmList<LevelInfo>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        LevelInfo item = KNRealmMapLevelInfoProxy.createFromJsonReader(reader);
                        obj.levelInfos.add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The primary-key check runs only after the closing brace, so an object without "id" is
        // read in full and then rejected.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Returns a managed MapInfo for the given object. It returns an unfrozen managed object from
     * the same file unchanged, returns an earlier copy found in the cache, edits the row with the
     * same id when update is set and the row exists, and otherwise creates a new row.
     */
    public static MapInfo copyOrUpdate(Realm realm, MapInfoColumnInfo columnInfo, MapInfo object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            // A live object owned by a Realm on another thread is rejected before its fields are
            // read.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (MapInfo) cachedRealmObject;
        }

        MapInfoRealmProxy realmObject = null;
        boolean canUpdate = update;
        // When no row has the key, canUpdate falls back to false, so update=true with an unknown
        // id creates a new object.
        if (canUpdate) {
            Table table = realm.getTable(MapInfo.class);
            long pkColumnIndex = columnInfo.id;
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getMapId());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new MapInfoRealmProxy();
                    // The proxy is cached before its children are copied, so a later reference to
                    // the same source object reuses it.
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            // Update the existing object
            Table table = realm.getTable(MapInfo.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            // Scalar values are staged in the builder and written only by
            // updateExistingTopLevelObject at the end of this branch.
            builder.addInteger(columnInfo.id, Integer.valueOf(object.getMapId()));
            builder.addInteger(columnInfo.version, Integer.valueOf(object.getRevision()));
            builder.addString(columnInfo.md5, object.getMd5());

            IntBounds mapCoverageObj = object.getMapCoverage();
            if (mapCoverageObj == null) {
                builder.addNull(columnInfo.mapCoverage);
            } else {
                // Finding the child already in the cache means another parent already owns it,
                // which an embedded object cannot allow, so the copy stops with an exception.
                IntBounds cachemapCoverage = (IntBounds) cache.get(mapCoverageObj);
                if (cachemapCoverage != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachemapCoverage.toString()");
                }
                // A new embedded child row is created under the existing parent, wrapped as a
                // proxy, cached, and then filled from the source object.
                long mapCoverageRowIndex = realmObject.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mapCoverage, RealmFieldType.OBJECT);
                MbrRealmProxy mapcoverageRealmList = MbrRealmProxy.createFromRow(realm, realm.getTable(IntBounds.class).getUncheckedRow(mapCoverageRowIndex));
                cache.put(mapCoverageObj, mapcoverageRealmList);
                MbrRealmProxy.updateEmbeddedObject(realm, mapCoverageObj, mapcoverageRealmList, cache, flags);
            }
            builder.addFloat(columnInfo.precisionValue, object.getMapScale());

            RealmList<LevelInfo> levelInfosObj = object.getLevelInfos();
            if (levelInfosObj != null) {
                RealmList<LevelInfo> levelInfosRealmList = new RealmList<LevelInfo>();
                OsList embeddedListlevelInfos = realmObject.getLevelInfos().getOsList();
                // The old embedded elements are deleted before the new ones are added, so the
                // stored list ends with exactly the source's elements in source order.
                embeddedListlevelInfos.deleteAll();
                for (int i = 0; i < levelInfosObj.size(); i++) {
                    LevelInfo levelInfosItem = levelInfosObj.get(i);
                    LevelInfo cachelevelInfos = (LevelInfo) cache.get(levelInfosItem);
                    if (cachelevelInfos != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelevelInfos.toString()");
                    }
                    // Each source element gets a new embedded row appended to the list; that row
                    // is wrapped, cached and filled through
                    // KNRealmMapLevelInfoProxy.updateEmbeddedObject.
                    long levelInfosRowIndex = embeddedListlevelInfos.createAndAddEmbeddedObject();
                    KNRealmMapLevelInfoProxy levelinfosRealmList = KNRealmMapLevelInfoProxy.createProxyFromRow(realm, realm.getTable(LevelInfo.class).getUncheckedRow(levelInfosRowIndex));
                    cache.put(levelInfosItem, levelinfosRealmList);
                    levelInfosRealmList.add(levelinfosRealmList);
                    new HashMap<RealmModel, RealmObjectProxy>();
                    KNRealmMapLevelInfoProxy.updateEmbeddedObject(realm, levelInfosItem, levelinfosRealmList, Collections.EMPTY_SET);
                }
            } else {
                // A null source list is handed to ObjectListInit.addEmptyObjectList for this
                // column before the builder writes the row.
                ObjectListInit.addEmptyObjectList(builder, columnInfo.levelInfos);
            }
            builder.updateExistingTopLevelObject();
            return realmObject;
        }

        // Copy as a new object
        RealmObjectProxy cachedNewObject = cache.get(object);
        if (cachedNewObject != null) {
            return (MapInfo) cachedNewObject;
        }

        Table table = realm.getTable(MapInfo.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.id, Integer.valueOf(object.getMapId()));
        builder.addInteger(columnInfo.version, Integer.valueOf(object.getRevision()));
        builder.addString(columnInfo.md5, object.getMd5());
        builder.addFloat(columnInfo.precisionValue, object.getMapScale());
        // Only the scalar columns go into the new row; the embedded child and list need a parent
        // row, so they are added after it exists.
        UncheckedRow row = builder.createNewObject();
        BaseRealm.RealmObjectContext newObjectContext = BaseRealm.objectContext.get();
        newObjectContext.set(realm, row, realm.getSchema().getColumnInfo(MapInfo.class), false, Collections.<String>emptyList());
        MapInfoRealmProxy newRealmObject = new MapInfoRealmProxy();
        newObjectContext.clear();
        // Cached right after creation so that nested references to this source object resolve to
        // the new proxy.
        cache.put(object, newRealmObject);

        // Create embedded MapCoverage
        IntBounds mapCoverageObj = object.getMapCoverage();
        if (mapCoverageObj == null) {
            // The proxy has finished construction by now, so this call takes the normal path and
            // removes the link.
            newRealmObject.setMapCoverage(null);
        } else {
            IntBounds cachemapCoverage = (IntBounds) cache.get(mapCoverageObj);
            if (cachemapCoverage != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachemapCoverage.toString()");
            }
            long mapCoverageRowIndex = newRealmObject.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mapCoverage, RealmFieldType.OBJECT);
            MbrRealmProxy mapcoverageRealmList = MbrRealmProxy.createFromRow(realm, realm.getTable(IntBounds.class).getUncheckedRow(mapCoverageRowIndex));
            cache.put(mapCoverageObj, mapcoverageRealmList);
            MbrRealmProxy.updateEmbeddedObject(realm, mapCoverageObj, mapcoverageRealmList, cache, flags);
        }

        // Create embedded LevelInfos
        RealmList<LevelInfo> levelInfosObj = object.getLevelInfos();
        if (levelInfosObj != null) {
            RealmList<LevelInfo> levelInfosRealmList = newRealmObject.getLevelInfos();
            // The new object's list is emptied before the source elements are added as embedded
            // rows one by one.
            levelInfosRealmList.clear();
            for (int i = 0; i < levelInfosObj.size(); i++) {
                LevelInfo levelInfosItem = levelInfosObj.get(i);
                LevelInfo cachelevelInfos = (LevelInfo) cache.get(levelInfosItem);
                if (cachelevelInfos != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelevelInfos.toString()");
                }
                long levelInfosRowIndex = levelInfosRealmList.getOsList().createAndAddEmbeddedObject();
                KNRealmMapLevelInfoProxy levelinfosRealmList = KNRealmMapLevelInfoProxy.createProxyFromRow(realm, realm.getTable(LevelInfo.class).getUncheckedRow(levelInfosRowIndex));
                cache.put(levelInfosItem, levelinfosRealmList);
                new HashMap<RealmModel, RealmObjectProxy>();
                KNRealmMapLevelInfoProxy.updateEmbeddedObject(realm, levelInfosItem, levelinfosRealmList, Collections.EMPTY_SET);
            }
        }

        return newRealmObject;
    }

    /**
     * Writes the object straight to the native table and returns its row key, without creating
     * proxies; an unfrozen managed object already in this file only has its key returned.
     */
    public static long insert(Realm realm, MapInfo object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(MapInfo.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoColumnInfo columnInfo = (MapInfoColumnInfo) realm.getSchema().getColumnInfo(MapInfo.class);
        long pkColumnIndex = columnInfo.id;
        long rowIndex = Table.NO_MATCH;
        // getMapId returns an int, so the boxed key is never null and the lookup always runs.
        Integer primaryKeyValue = object.getMapId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getMapId());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getMapId());
        } else {
            // An existing row with the same key raises a duplicate primary-key exception, so
            // insert never overwrites stored rows.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The key is cached before children are written, so embedded children can find their
        // parent and repeated references can be detected.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.version, rowIndex, object.getRevision(), false);
        String realmGet$md5 = object.getMd5();
        // A null md5 is not written, so the new row keeps the column's initial value.
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5, rowIndex, realmGet$md5, false);
        }

        IntBounds mapCoverageObj = object.getMapCoverage();
        if (mapCoverageObj != null) {
            Long cacheMapCoverage = cache.get(mapCoverageObj);
            if (cacheMapCoverage != null) {
                // An embedded object already in the cache has a parent, so inserting it under a
                // second parent throws and reports the cached key.
                throw new IllegalArgumentException(LongStringUtil.longToString(cacheMapCoverage, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            MbrRealmProxy.insert(realm, table, columnInfo.mapCoverage, rowIndex, mapCoverageObj, cache);
        }
        Table.nativeSetFloat(tableNativePtr, columnInfo.precisionValue, rowIndex, object.getMapScale(), false);

        RealmList<LevelInfo> levelInfosList = object.getLevelInfos();
        if (levelInfosList != null) {
            new OsList(table.getUncheckedRow(rowIndex), columnInfo.levelInfos);
            for (LevelInfo levelInfosItem : levelInfosList) {
                Long cachelevelInfos = cache.get(levelInfosItem);
                if (cachelevelInfos != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachelevelInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Each element is written by KNRealmMapLevelInfoProxy.insert under this row and
                // list column, with the duplicate-parent check applied to each one.
                KNRealmMapLevelInfoProxy.insert(realm, table, columnInfo.levelInfos, rowIndex, levelInfosItem, cache);
            }
        }

        return rowIndex;
    }

    /**
     * Runs the insert steps for each object from the iterator, skipping any object already in the
     * cache; an unfrozen managed object from this file only has its key recorded.
     */
    public static void insertList(Realm realm, Iterator objects, HashMap cache) {
        Table table = realm.getTable(MapInfo.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoColumnInfo columnInfo = (MapInfoColumnInfo) realm.getSchema().getColumnInfo(MapInfo.class);
        long pkColumnIndex = columnInfo.id;
        MapInfo object = null;
        while (objects.hasNext()) {
            object = (MapInfo) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Integer primaryKeyValue = object.getMapId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getMapId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getMapId());
                } else {
                    // As in insert, an id that is already stored aborts with a duplicate
                    // primary-key exception.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.version, rowIndex, object.getRevision(), false);
                String realmGetmd5 = object.getMd5();
                if (realmGetmd5 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.md5, rowIndex, realmGetmd5, false);
                }

                IntBounds mapCoverageObj = object.getMapCoverage();
                if (mapCoverageObj != null) {
                    Long cacheMapCoverage = (Long) cache.get(mapCoverageObj);
                    if (cacheMapCoverage != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheMapCoverage, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    MbrRealmProxy.insert(realm, table, columnInfo.mapCoverage, rowIndex, mapCoverageObj, cache);
                }
                Table.nativeSetFloat(tableNativePtr, columnInfo.precisionValue, rowIndex, object.getMapScale(), false);

                RealmList<LevelInfo> levelInfosList = object.getLevelInfos();
                if (levelInfosList != null) {
                    new OsList(table.getUncheckedRow(rowIndex), columnInfo.levelInfos);
                    for (LevelInfo levelInfosItem : levelInfosList) {
                        Long cachelevelInfos = (Long) cache.get(levelInfosItem);
                        if (cachelevelInfos != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cachelevelInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        KNRealmMapLevelInfoProxy.insert(realm, table, columnInfo.levelInfos, rowIndex, levelInfosItem, cache);
                    }
                }
            }
        }
    }

    /**
     * Like insert, but it reuses the row with a matching id instead of throwing, and it writes
     * every column, so cleared values overwrite stored ones.
     */
    public static long insertOrUpdate(Realm realm, MapInfo object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(MapInfo.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoColumnInfo columnInfo = (MapInfoColumnInfo) realm.getSchema().getColumnInfo(MapInfo.class);
        long pkColumnIndex = columnInfo.id;
        long rowIndex = Table.NO_MATCH;
        Integer primaryKeyValue = object.getMapId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getMapId());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getMapId());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.version, rowIndex, object.getRevision(), false);
        String realmGet$md5 = object.getMd5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5, rowIndex, realmGet$md5, false);
        } else {
            // Unlike insert, a null md5 is written explicitly, so an updated row loses a stale
            // value.
            Table.nativeSetNull(tableNativePtr, columnInfo.md5, rowIndex, false);
        }

        IntBounds mapCoverageObj = object.getMapCoverage();
        if (mapCoverageObj != null) {
            Long cacheMapCoverage = cache.get(mapCoverageObj);
            if (cacheMapCoverage != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cacheMapCoverage, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            MbrRealmProxy.insertOrUpdate(realm, table, columnInfo.mapCoverage, rowIndex, mapCoverageObj, cache);
        } else {
            // A missing embedded object removes any stored link instead of leaving the old child
            // in place.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.mapCoverage, rowIndex);
        }
        Table.nativeSetFloat(tableNativePtr, columnInfo.precisionValue, rowIndex, object.getMapScale(), false);

        OsList levelInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.levelInfos);
        RealmList<LevelInfo> levelInfosList = object.getLevelInfos();
        // The stored list is emptied before reinsertion: for example, a row holding three elements
        // updated from a source with one ends with that one element; a null source list leaves it
        // empty.
        levelInfosOsList.removeAll();
        if (levelInfosList != null) {
            for (LevelInfo levelInfosItem : levelInfosList) {
                Long cachelevelInfos = cache.get(levelInfosItem);
                if (cachelevelInfos != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachelevelInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                KNRealmMapLevelInfoProxy.insertOrUpdate(realm, table, columnInfo.levelInfos, rowIndex, levelInfosItem, cache);
            }
        }

        return rowIndex;
    }

    /**
     * Applies the insertOrUpdate steps to each object from the iterator, skipping objects already
     * in the cache and recording the keys of unfrozen managed objects from this file without
     * rewriting them.
     */
    public static void insertOrUpdateList(Realm realm, Iterator objects, HashMap cache) {
        Table table = realm.getTable(MapInfo.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoColumnInfo columnInfo = (MapInfoColumnInfo) realm.getSchema().getColumnInfo(MapInfo.class);
        long pkColumnIndex = columnInfo.id;
        MapInfo object = null;
        while (objects.hasNext()) {
            object = (MapInfo) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Integer primaryKeyValue = object.getMapId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getMapId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getMapId());
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.version, rowIndex, object.getRevision(), false);
                String realmGetmd5 = object.getMd5();
                if (realmGetmd5 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.md5, rowIndex, realmGetmd5, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.md5, rowIndex, false);
                }

                IntBounds mapCoverageObj = object.getMapCoverage();
                if (mapCoverageObj != null) {
                    Long cacheMapCoverage = (Long) cache.get(mapCoverageObj);
                    if (cacheMapCoverage != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheMapCoverage, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    MbrRealmProxy.insertOrUpdate(realm, table, columnInfo.mapCoverage, rowIndex, mapCoverageObj, cache);
                } else {
                    // Any stored link is cleared when the source object has no embedded value.
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.mapCoverage, rowIndex);
                }
                Table.nativeSetFloat(tableNativePtr, columnInfo.precisionValue, rowIndex, object.getMapScale(), false);

                OsList levelInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.levelInfos);
                RealmList<LevelInfo> levelInfosList = object.getLevelInfos();
                // Emptied before the loop, so after the update the list holds only the source
                // elements.
                levelInfosOsList.removeAll();
                if (levelInfosList != null) {
                    for (LevelInfo levelInfosItem : levelInfosList) {
                        Long cachelevelInfos = (Long) cache.get(levelInfosItem);
                        if (cachelevelInfos != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cachelevelInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        KNRealmMapLevelInfoProxy.insertOrUpdate(realm, table, columnInfo.levelInfos, rowIndex, levelInfosItem, cache);
                    }
                }
            }
        }
    }

    /**
     * Holds the six column keys of the "KNRealmMapInfo" table, each looked up by property name in
     * the schema. The copy constructor and copy(ColumnInfo, ColumnInfo) transfer all six keys so
     * that a copied instance addresses the same columns.
     */
    public static final class MapInfoColumnInfo extends ColumnInfo {
        public long id;
        public long version;
        public long md5;
        public long mapCoverage;
        public long precisionValue;
        public long levelInfos;

        public MapInfoColumnInfo(OsSchemaInfo schemaInfo) {
            // Sized for the six columns registered below.
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapInfo");
            this.id = addColumnDetails("id", "id", objectSchemaInfo);
            this.version = addColumnDetails("version", "version", objectSchemaInfo);
            this.md5 = addColumnDetails("md5", "md5", objectSchemaInfo);
            this.mapCoverage = addColumnDetails("mapCoverage", "mapCoverage", objectSchemaInfo);
            this.precisionValue = addColumnDetails("precisionValue", "precisionValue", objectSchemaInfo);
            this.levelInfos = addColumnDetails("levelInfos", "levelInfos", objectSchemaInfo);
        }

        public MapInfoColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            // Copies the keys from the source into this instance after the base class copies its
            // own state.
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new MapInfoColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments must be MapInfoColumnInfo instances; any other ColumnInfo fails the
            // cast.
            final MapInfoColumnInfo src = (MapInfoColumnInfo) rawSrc;
            final MapInfoColumnInfo dst = (MapInfoColumnInfo) rawDst;
            dst.id = src.id;
            dst.version = src.version;
            dst.md5 = src.md5;
            dst.mapCoverage = src.mapCoverage;
            dst.precisionValue = src.precisionValue;
            dst.levelInfos = src.levelInfos;
        }
    }
}
