/*
 * Persists TrafficObjectSet objects in the Realm table "KNRealmMapMeshTraffic" and maps its Java
 * properties to six columns: key to the integer primary key id, revision to version, md5 to a
 * nullable string, bounds to the embedded object mbr, trafficObjects to a list of embedded
 * objects, and data to the binary column vtxArr. A proxy instance reads and writes one bound row
 * through proxyState and columnInfo, which are both filled from the thread-local
 * BaseRealm.objectContext. Callers must set that context before calling new s() and clear it right
 * after. The JSON importers, copyOrUpdate and the insert family turn unmanaged objects into rows.
 * They share a cache map from source objects to managed copies or row keys, which is also used to
 * reject an embedded object that is reached from a second parent.
 */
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
import io.realm.internal.android.JsonUtils;
import io.realm.internal.objectstore.OsObjectBuilder;

import com.brisavik.knsdk.layer.TrafficObjectSet;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.RealmMapLayerObjectTrafficProxyInterface;
import com.brisavik.knsdk.model.RealmMapMeshTrafficProxyInterface;
import com.brisavik.knsdk.model.StringIntJoinUtil;
import com.brisavik.knsdk.model.StringJoinUtil;
import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.text.SpanData;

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

/**
 * Managed proxy for one row of the mesh-traffic table. It inherits the model's plain fields but
 * overrides every accessor, so values go to the database row instead of those fields.
 */
public final class s extends TrafficObjectSet
        implements RealmObjectProxy {

    /**
     * Schema description shared by all proxies, built once when the class loads. The count 6 given
     * to the builder matches the six persisted properties added in the static block.
     */
    public static final OsObjectSchemaInfo schemaInfo;

    /**
     * Column keys for the six columns. The field is null until realm$injectObjectContext copies it
     * from the thread's object context, so no accessor may run before that.
     */
    public MeshTrafficColumnInfo columnInfo;
    /**
     * Binds this proxy to its Realm and row. It reports isUnderConstruction until the constructor
     * calls setConstructionFinished, and the setters use that flag to choose their write path.
     */
    public ProxyState<TrafficObjectSet> proxyState;
    /**
     * Lazily built wrapper around the native list column. Once the first realmGet$trafficObjects
     * call creates it, later calls return this same instance.
     */
    public RealmList<SpanData> trafficObjects2RealmList;

    static {
        // The flags after the field type mark id as primary key and required and version as
        // required, while md5 and vtxArr stay nullable; createOrUpdateUsingJsonObject and the
        // stream reader enforce the same rules by rejecting null id and version.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapMeshTraffic", false, 6, 0);
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
        // Single link to an embedded KNRealmMBR object. The setters and copy paths always create a
        // fresh embedded row for it rather than pointing at an existing object.
        builder.addPersistedLinkProperty("", "mbr", RealmFieldType.OBJECT, "KNRealmMBR");
        // List of embedded KNRealmMapLayerObjectTraffic objects. Each element has its own row in
        // that class's table, and the embedded-object rule allows exactly one parent per row.
        builder.addPersistedLinkProperty("", "trafficObjects", RealmFieldType.LIST, "KNRealmMapLayerObjectTraffic");
        builder.addPersistedProperty("", "vtxArr", RealmFieldType.BINARY, false, false, false);
        schemaInfo = builder.build();
    }

    /**
     * proxyState must already exist when this line runs, which means realm$injectObjectContext
     * must have read a filled thread context; otherwise the call throws NullPointerException.
     * Marking construction finished switches later setter calls from the default-value path to the
     * checked write path.
     */
    public s() {
        proxyState.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        // Returning early makes injection idempotent, so a second call keeps the first context
        // instead of rebinding the proxy to whatever row the thread context now holds.
        if (proxyState != null) {
            return;
        }
        // The context is per thread. createOrUpdateUsingJsonObject and copyOrUpdate fill it just
        // before new s() and clear it right after, so a proxy takes whatever row was set last on
        // the current thread.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MeshTrafficColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public final int realmGet$key() {
        proxyState.getRealm$realm().checkIfValid();
        // The column stores a long and the cast keeps only the low 32 bits. Every value written
        // through this class comes from an int, so it round-trips unchanged.
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    @Override
    public final void realmSet$key(int value) {
        // While the object is being built, the default value of the key is dropped so that the
        // primary key already given to createObjectInternal is kept. After construction, any call
        // checks that the Realm is valid and then always throws, even when the new value equals
        // the old one.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // Primary Key.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public final int realmGet$revision() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.versionIndex);
    }

    @Override
    public final void realmSet$revision(int value) {
        // During construction, a value is stored only when the context accepts default values. It
        // goes through Table.setLong on the row's object key, and the trailing true flags the
        // write as a default value. Outside construction the Realm must be valid, and the value is
        // written straight to the row.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.versionIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.versionIndex, value);
        }
    }

    @Override
    public final String realmGet$md5() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.md5Index);
    }

    @Override
    public final void realmSet$md5(String value) {
        // Same two write paths as realmSet$revision. A null md5 becomes an explicit column null,
        // which the schema allows because md5 is not required.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.md5Index, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.md5Index, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.md5Index);
            } else {
                proxyState.getRow$realm().setString(columnInfo.md5Index, value);
            }
        }
    }

    @Override
    public final IntBounds realmGet$bounds() {
        proxyState.getRealm$realm().checkIfValid();
        // A null link yields null instead of a proxy. Otherwise the linked row key is resolved to
        // an IntBounds through realm.get, with default values off and no excluded fields.
        if (proxyState.getRow$realm().isNullLink(columnInfo.mbrIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(IntBounds.class, proxyState.getRow$realm().getLink(columnInfo.mbrIndex), false, Collections.<String>emptyList());
    }

    @Override
    public final void realmSet$bounds(IntBounds value) {
        // The cast requires a typed Realm; a proxy bound to any other BaseRealm subclass throws
        // ClassCastException here before any branch runs.
        final Realm realmObj = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject puts "mbr" in the exclude list when the JSON carries
            // it, so the default value is skipped here and the JSON value is applied afterwards.
            if (proxyState.getExcludeFields$realm().contains("mbr")) {
                return;
            }
            // An unmanaged value is not linked directly. A new embedded IntBounds is created under
            // this object's "mbr" field, and the value and the new object are passed to c.a with a
            // fresh map and no import flags. From then on, value refers to the managed object.
            if (value != null && !RealmObject.isManaged(value)) {
                IntBounds realmbr = realmObj.createEmbeddedObject(IntBounds.class, this, "mbr");
                c.a(realmObj, value, realmbr, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
                value = realmbr;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.mbrIndex);
                return;
            }
            // The link stores the managed object's key, obtained through
            // ObjectKeyUtil.getObjectKey2, with the default-value flag set.
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.mbrIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
            return;
        }
        // Outside construction, null clears the link and a managed value is only validated. In
        // both the managed and unmanaged cases, a new embedded object is created in "mbr" and
        // filled through c.a, so the stored object is never the one passed in.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.mbrIndex);
            return;
        } else if (RealmObject.isManaged(value)) {
            proxyState.checkValidObject(value);
        }
        c.a(realmObj, value, realmObj.createEmbeddedObject(IntBounds.class, this, "mbr"), new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
    }

    @Override
    public final RealmList<SpanData> realmGet$trafficObjects() {
        // The Realm is checked on every call, even on a cache hit, so a closed Realm throws
        // instead of returning the stale wrapper.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (trafficObjects2RealmList != null) {
            return trafficObjects2RealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.trafficObjectsIndex);
            trafficObjects2RealmList = new RealmList<SpanData>(SpanData.class, osList, proxyState.getRealm$realm());
            return trafficObjects2RealmList;
        }
    }

    @Override
    public final void realmSet$trafficObjects(RealmList<SpanData> value) {
        // During construction, the list is written only when defaults are accepted and the field
        // is not excluded. Unlike the scalar setters, this path then falls through to the same
        // write code used after construction.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("trafficObjects")) {
                return;
            }
            // An unmanaged list is rebuilt element by element: null and already managed elements
            // are kept as they are, and each unmanaged element is replaced by its copyToRealm
            // result. This ensures checkValidObject below only ever sees managed objects.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<SpanData> original = value;
                value = new RealmList<SpanData>();
                for (SpanData item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        // When the new list has as many elements as the stored one, each index is overwritten in
        // place. Any other size, or a null value, clears the stored list first, and null then
        // leaves it empty.
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.trafficObjectsIndex);
        // The list helpers write the element's row and return the next index.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; ) {
                SpanData linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                // The loop variable is advanced only by the helper's return value. For example,
                // with three elements on both sides, the loop writes indices 0, 1 and 2 and then
                // stops at 3.
                i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, i, 1);
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; ) {
                SpanData linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                // On the append path, the index passed in counts the elements already added. With
                // a stored size of 2 and a new size of 3, the list is cleared and the three
                // elements are appended as indices 0 to 2.
                i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1);
            }
        }
    }

    @Override
    public final byte[] realmGet$data() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.vtxArrIndex);
    }

    @Override
    public final void realmSet$data(byte[] value) {
        // Same two write paths as the md5 setter, applied to the binary vtxArr column. A null
        // array becomes a column null, which the schema permits.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.vtxArrIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.vtxArrIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.vtxArrIndex);
            } else {
                proxyState.getRow$realm().setBinaryByteArray(columnInfo.vtxArrIndex, value);
            }
        }
    }

    /**
     * Applies a JSON object to the table. With update set and a matching id, the existing row is
     * bound to a new proxy. Otherwise a new row is created. Keys absent from the JSON leave the
     * bound object's values untouched; present keys are written one by one afterwards.
     */
    public static s createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        final ArrayList<String> excludeFields = new ArrayList<String>(2);
        s obj = null;
        if (update) {
            Table table = realm.getTable(TrafficObjectSet.class);
            long pkColumnKey = ((MeshTrafficColumnInfo) realm.getSchema().getColumnInfo(TrafficObjectSet.class)).idIndex;
            long objKey = Table.NO_MATCH;
            // org.json's isNull is true both for an explicit null and for an absent key. In both
            // cases objKey stays NO_MATCH and control reaches the creation path below.
            if (!json.isNull("id")) {
                objKey = table.findFirstLong(pkColumnKey, json.getLong("id"));
            }
            if (objKey != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Default values are off here because the row already exists and must not be
                    // reset. The finally block clears the context even if the constructor throws,
                    // so no stale row stays on the thread.
                    objectContext.set(realm, table.getUncheckedRow(objKey), realm.getSchema().getColumnInfo(TrafficObjectSet.class), false, Collections.<String>emptyList());
                    obj = new s();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // When mbr or trafficObjects are present, they are added to the exclude list so that
            // creation does not fill them with defaults; the JSON values are written further down
            // instead.
            if (json.has("mbr")) {
                excludeFields.add("mbr");
            }
            if (json.has("trafficObjects")) {
                excludeFields.add("trafficObjects");
            }
            // The primary key is required only when a row is created. With update on and a
            // matching row, this check is never reached.
            if (!json.has("id")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
            if (json.isNull("id")) {
                obj = (s) realm.createObjectInternal(TrafficObjectSet.class, null, true, excludeFields);
            } else {
                // getInt coerces numeric JSON values; a value that cannot be read as an int makes
                // org.json throw JSONException.
                obj = (s) realm.createObjectInternal(TrafficObjectSet.class, Integer.valueOf(json.getInt("id")), true, excludeFields);
            }
        }
        if (json.has("version")) {
            // version is required, so an explicit null is rejected, while an absent key simply
            // keeps the current value.
            if (json.isNull("version")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
            }
            obj.realmSet$revision(json.getInt("version"));
        }
        if (json.has("md5")) {
            if (json.isNull("md5")) {
                obj.realmSet$md5(null);
            } else {
                obj.realmSet$md5(json.getString("md5"));
            }
        }
        if (json.has("mbr")) {
            if (json.isNull("mbr")) {
                obj.realmSet$bounds(null);
            } else {
                // A non-null mbr JSON object, the target proxy, the field name and the update flag
                // are passed to c.a; a JSON null instead clears the link through the setter.
                c.a(realm, obj, "mbr", json.getJSONObject("mbr"), update);
            }
        }
        if (json.has("trafficObjects")) {
            if (json.isNull("trafficObjects")) {
                obj.realmSet$trafficObjects(null);
            } else {
                // The stored list is emptied first, so the JSON array fully replaces its elements.
                // Each array entry becomes a new embedded row appended under obj's
                // "trafficObjects" field, and its fields are then set through the traffic-object
                // proxy interface.
                obj.realmGet$trafficObjects().clear();
                JSONArray array = json.getJSONArray("trafficObjects");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJson = array.getJSONObject(i);
                    OsObjectSchemaInfo trafficObjectSchemaInfo = f0.f_2;
                    Collections.emptyList();
                    RealmMapLayerObjectTrafficProxyInterface item = (SpanData) realm.createEmbeddedObject(SpanData.class, obj, "trafficObjects");
                    // Both traffic ids are required, so an explicit null throws. An entry that
                    // omits a field leaves that field of the new embedded row at its default.
                    if (itemJson.has("forwardTrafficId")) {
                        if (itemJson.isNull("forwardTrafficId")) {
                            throw new IllegalArgumentException("Trying to set non-nullable field 'forwardTrafficId' to null.");
                        }
                        item.realmSet$forwardTrafficId(itemJson.getLong("forwardTrafficId"));
                    }
                    if (itemJson.has("backwardTrafficId")) {
                        if (itemJson.isNull("backwardTrafficId")) {
                            throw new IllegalArgumentException("Trying to set non-nullable field 'backwardTrafficId' to null.");
                        }
                        item.realmSet$backwardTrafficId(itemJson.getLong("backwardTrafficId"));
                    }
                    if (itemJson.has("otherData")) {
                        if (itemJson.isNull("otherData")) {
                            item.realmSet$otherData(null);
                        } else {
                            // otherData arrives as a JSON string and is turned into bytes by
                            // JsonUtils.stringToBytes; a JSON null stores a null array.
                            item.realmSet$otherData(JsonUtils.stringToBytes(itemJson.getString("otherData")));
                        }
                    }
                }
            }
        }
        if (json.has("vtxArr")) {
            if (json.isNull("vtxArr")) {
                obj.realmSet$data(null);
                // Returning here gives the same result as falling through to the final return.
                return obj;
            }
            obj.realmSet$data(JsonUtils.stringToBytes(json.getString("vtxArr")));
        }
        return obj;
    }

    /**
     * Reads one JSON object into an unmanaged TrafficObjectSet, skipping unknown names. When a
     * name repeats, the last occurrence wins, because each branch overwrites the field. Only after
     * the whole object has been read is it passed to copyToRealmOrUpdate, so an existing row with
     * the same id is updated rather than duplicated.
     */
    public static TrafficObjectSet createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        final TrafficObjectSet obj = new TrafficObjectSet();
        reader.beginObject();
        boolean jsonHasPrimaryKey = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The exception returned by JsonSkipUtil.skipAndFail is thrown here, so
                    // parsing stops at the first null id.
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                }
                obj.key = reader.nextInt();
                // Presence is tracked with a separate flag because the int field cannot signal
                // whether an id was read.
                jsonHasPrimaryKey = true;
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
                }
                obj.revision = reader.nextInt();
            } else if (name.equals("md5")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.md5 = reader.nextString();
                } else {
                    reader.skipValue();
                    obj.md5 = null;
                }
            } else if (name.equals("mbr")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.bounds = null;
                } else {
                    // A non-null mbr object is read from the stream by c.a and stored as an
                    // unmanaged bounds value.
                    obj.bounds = c.a(reader);
                }
            } else if (name.equals("trafficObjects")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.trafficObjects = null;
                } else {
                    // The list is built from scratch, so a repeated trafficObjects key replaces
                    // the earlier list instead of extending it.
                    obj.trafficObjects = new RealmList<SpanData>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        OsObjectSchemaInfo trafficObjectSchemaInfo = f0.f_2;
                        SpanData item = new SpanData();
                        reader.beginObject();
                        // Each array element is read into a fresh unmanaged SpanData. The two ids
                        // reject null, otherData accepts null, and unknown names inside an element
                        // are skipped.
                        while (reader.hasNext()) {
                            String itemName = reader.nextName();
                            if (itemName.equals("forwardTrafficId")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'forwardTrafficId' to null.");
                                }
                                item.forwardTrafficId = reader.nextLong();
                            } else if (itemName.equals("backwardTrafficId")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'backwardTrafficId' to null.");
                                }
                                item.backwardTrafficId = reader.nextLong();
                            } else if (itemName.equals("otherData")) {
                                if (reader.peek() != JsonToken.NULL) {
                                    item.otherData = JsonUtils.stringToBytes(reader.nextString());
                                } else {
                                    reader.skipValue();
                                    item.otherData = null;
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        obj.trafficObjects.add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("vtxArr")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.data = JsonUtils.stringToBytes(reader.nextString());
                } else {
                    reader.skipValue();
                    obj.data = null;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The id check runs only after the reader has consumed the whole object, so a missing id
        // still leaves the reader positioned after the object's closing brace.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Returns a managed object for newObject. A live proxy of the same Realm file on the same
     * thread is returned unchanged. A proxy from another thread throws, and a frozen proxy is
     * treated as unmanaged and copied. With update set and a matching id, the existing row is
     * overwritten; otherwise a new row is created.
     */
    @SuppressWarnings("cast")
    public static TrafficObjectSet copyOrUpdate(Realm realm, MeshTrafficColumnInfo columnInfo, TrafficObjectSet newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (newObject instanceof RealmObjectProxy && !RealmObject.isFrozen(newObject)) {
            RealmObjectProxy proxy = (RealmObjectProxy) newObject;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // The thread check comes before the path check, so a proxy from another thread is
                // rejected even when it belongs to the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return newObject;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A cache hit returns the copy made earlier in this operation, so an object reached twice
        // in one graph maps to a single managed object.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (TrafficObjectSet) cachedRealmObject;
        }

        s realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(TrafficObjectSet.class);
            long pkColumnKey = columnInfo.idIndex;
            long rowIndex = table.findFirstLong(pkColumnKey, ((RealmMapMeshTrafficProxyInterface) newObject).realmGet$key());
            if (rowIndex != Table.NO_MATCH) {
                try {
                    // The proxy is cached before its embedded children are copied, so any later
                    // reference to newObject in the same graph returns this row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new s();
                    cache.put(newObject, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                // No row matches the key, so control falls through to the creation path below.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            // Update the existing object with the new values.
            RealmMapMeshTrafficProxyInterface realmObjectSource = (RealmMapMeshTrafficProxyInterface) newObject;
            Table table = realm.getTable(TrafficObjectSet.class);
            // Scalar columns are collected in the builder and written to the existing row only
            // when updateExistingTopLevelObject runs. The embedded mbr and list rows are written
            // directly on the proxy's row before that call.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);

            builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$key());
            builder.addInteger(columnInfo.versionIndex, realmObjectSource.realmGet$revision());
            builder.addString(columnInfo.md5Index, realmObjectSource.realmGet$md5());

            IntBounds boundsObj = realmObjectSource.realmGet$bounds();
            if (boundsObj == null) {
                builder.addNull(columnInfo.mbrIndex);
            } else {
                // An embedded object may have only one parent, so a bounds object already present
                // in the cache throws. Otherwise a new embedded row is created in the mbr column,
                // wrapped through c.a, cached, and filled from the source by the second c.a call.
                IntBounds mbrCache = (IntBounds) cache.get(boundsObj);
                if (mbrCache != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachembr.toString()");
                } else {
                    // Add the embedded object
                    long col = realmObject.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mbrIndex, RealmFieldType.OBJECT);
                    c managedBounds = c.a(realm, realm.getTable(IntBounds.class).getUncheckedRow(col));
                    cache.put(boundsObj, managedBounds);
                    c.a(realm, boundsObj, managedBounds, cache, flags);
                }
            }
            RealmList<SpanData> trafficObjectsList = realmObjectSource.realmGet$trafficObjects();
            if (trafficObjectsList != null) {
                RealmList<SpanData> trafficObjectsManagedCopy = new RealmList<SpanData>();
                // The stored list is emptied before any source element is added, so the result
                // contains exactly the source elements in source order.
                OsList originalList = realmObject.realmGet$trafficObjects().getOsList();
                originalList.deleteAll();
                for (int i = 0; i < trafficObjectsList.size(); i++) {
                    SpanData trafficObjectsItem = trafficObjectsList.get(i);
                    SpanData cachetrafficObjects = (SpanData) cache.get(trafficObjectsItem);
                    if (cachetrafficObjects != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetrafficObjects.toString()");
                    } else {
                        // Embed the object
                        long idx = originalList.createAndAddEmbeddedObject();
                        UncheckedRow row = realm.getTable(SpanData.class).getUncheckedRow(idx);
                        OsObjectSchemaInfo trafficObjectSchemaInfo = f0.f_2;
                        BaseRealm.RealmObjectContext itemContext = BaseRealm.objectContext.get();
                        itemContext.set(realm, row, realm.getSchema().getColumnInfo(SpanData.class), false, Collections.<String>emptyList());
                        f0 managedValue = new f0();
                        itemContext.clear();
                        cache.put(trafficObjectsItem, managedValue);
                        trafficObjectsManagedCopy.add(managedValue);
                        new HashMap<RealmModel, RealmObjectProxy>();
                        f0.a(realm, trafficObjectsItem, managedValue, Collections.<ImportFlag>emptySet());
                    }
                }
            } else {
                // When the source list is null, the builder receives
                // ObjectListInit.addEmptyObjectList for the list column instead of a list of
                // elements.
                ObjectListInit.addEmptyObjectList(builder, columnInfo.trafficObjectsIndex);
            }

            builder.addByteArray(columnInfo.vtxArrIndex, realmObjectSource.realmGet$data());

            builder.updateExistingTopLevelObject();
            return realmObject;
        }

        // The object was not found or may not be updated, so create it.
        RealmObjectProxy cachedObject = cache.get(newObject);
        if (cachedObject != null) {
            return (TrafficObjectSet) cachedObject;
        }

        RealmMapMeshTrafficProxyInterface realmObjectSource = (RealmMapMeshTrafficProxyInterface) newObject;
        Table table = realm.getTable(TrafficObjectSet.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.idIndex, realmObjectSource.realmGet$key());
        builder.addInteger(columnInfo.versionIndex, realmObjectSource.realmGet$revision());
        builder.addString(columnInfo.md5Index, realmObjectSource.realmGet$md5());
        builder.addByteArray(columnInfo.vtxArrIndex, realmObjectSource.realmGet$data());
        // The new row is created with its scalar columns first. The embedded mbr and list rows can
        // only be created afterwards because they need an existing parent row.
        UncheckedRow newRow = builder.createNewObject();

        BaseRealm.RealmObjectContext copyContext = BaseRealm.objectContext.get();
        copyContext.set(realm, newRow, realm.getSchema().getColumnInfo(TrafficObjectSet.class), false, Collections.<String>emptyList());
        s realmObjectCopy = new s();
        copyContext.clear();
        // Caching the copy before its embedded objects are handled makes any later reference to
        // newObject in this graph return the same row.
        cache.put(newObject, realmObjectCopy);

        IntBounds boundsObj = realmObjectSource.realmGet$bounds();
        if (boundsObj == null) {
            realmObjectCopy.realmSet$bounds(null);
        } else {
            // Same single-parent rule as the update path: a bounds object that is already cached
            // throws; otherwise a new embedded row is created under the copy's mbr column and
            // filled through c.a.
            IntBounds mbrCache = (IntBounds) cache.get(boundsObj);
            if (mbrCache != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachembr.toString()");
            } else {
                // Embed the object
                long col = realmObjectCopy.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mbrIndex, RealmFieldType.OBJECT);
                c managedBounds = c.a(realm, realm.getTable(IntBounds.class).getUncheckedRow(col));
                cache.put(boundsObj, managedBounds);
                c.a(realm, boundsObj, managedBounds, cache, flags);
            }
        }

        RealmList<SpanData> trafficObjectsList = realmObjectSource.realmGet$trafficObjects();
        if (trafficObjectsList != null) {
            // The list belonging to the new row is cleared and then filled with one new embedded
            // row per source element, each built and filled the same way as in the update path.
            RealmList<SpanData> trafficObjects2RealmList = realmObjectCopy.realmGet$trafficObjects();
            trafficObjects2RealmList.clear();

            for (int i = 0; i < trafficObjectsList.size(); i++) {
                SpanData trafficObjectsItem = trafficObjectsList.get(i);
                SpanData cache2 = (SpanData) cache.get(trafficObjectsItem);
                if (cache2 != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetrafficObjects.toString()");
                } else {
                    // Embed the object
                    long idx = trafficObjects2RealmList.getOsList().createAndAddEmbeddedObject();
                    UncheckedRow row = realm.getTable(SpanData.class).getUncheckedRow(idx);
                    OsObjectSchemaInfo trafficObjectSchemaInfo = f0.f_2;
                    BaseRealm.RealmObjectContext itemContext = BaseRealm.objectContext.get();
                    itemContext.set(realm, row, realm.getSchema().getColumnInfo(SpanData.class), false, Collections.<String>emptyList());
                    f0 managedValue = new f0();
                    itemContext.clear();
                    cache.put(trafficObjectsItem, managedValue);
                    new HashMap<RealmModel, RealmObjectProxy>();
                    f0.a(realm, trafficObjectsItem, managedValue, Collections.<ImportFlag>emptySet());
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Inserts one object and returns its row key without building proxies. A live proxy of the
     * same Realm file just returns its key. An id that already exists throws, so insert never
     * overwrites a row. Null md5 and vtxArr values are left unwritten, which leaves those columns
     * at their new-row state.
     */
    public static long insert(Realm realm, TrafficObjectSet object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(TrafficObjectSet.class);
        long tableNativePtr = table.getNativePtr();
        MeshTrafficColumnInfo columnInfo = (MeshTrafficColumnInfo) realm.getSchema().getColumnInfo(TrafficObjectSet.class);
        long pkColumnKey = columnInfo.idIndex;
        long objKey = Table.NO_MATCH;
        final Integer primaryKeyValue = ((RealmMapMeshTrafficProxyInterface) object).realmGet$key();
        if (primaryKeyValue != null) {
            // The primary key is boxed from an int, so the lookup runs for every object; a match
            // leads to the duplicate-key exception below.
            objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$key());
        }
        if (objKey == Table.NO_MATCH) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$key());
        } else {
            // Table.throwDuplicatePrimaryKeyException reports the clash with the value that was
            // searched for.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The key is recorded before the children are written so that every object reached during
        // this operation, including embedded ones, can be looked up in the cache.
        cache.put(object, objKey);

        Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, objKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$revision(), false);

        String realmGet$md5 = ((RealmMapMeshTrafficProxyInterface) object).realmGet$md5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5Index, objKey, realmGet$md5, false);
        }

        IntBounds boundsObj = ((RealmMapMeshTrafficProxyInterface) object).realmGet$bounds();
        // A bounds object already present in the cache throws, because it would gain a second
        // parent. Otherwise c.a writes it under the mbr column of the new row.
        if (boundsObj != null) {
            Long cachembr = cache.get(boundsObj);
            if (cachembr != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cachembr, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            c.a(realm, table, columnInfo.mbrIndex, objKey, boundsObj, cache);
        }

        RealmList<SpanData> realmGet$trafficObjects = ((RealmMapMeshTrafficProxyInterface) object).realmGet$trafficObjects();
        if (realmGet$trafficObjects != null) {
            OsList trafficObjectsOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.trafficObjectsIndex);
            Iterator<SpanData> trafficObjectsIterator = realmGet$trafficObjects.iterator();
            while (trafficObjectsIterator.hasNext()) {
                RealmMapLayerObjectTrafficProxyInterface trafficObjectsItem = trafficObjectsIterator.next();
                Long cachetrafficObjects = cache.get(trafficObjectsItem);
                // The same single-parent rule applies to each list element: an element that is
                // already cached throws, for example when one SpanData instance appears twice in
                // the list.
                if (cachetrafficObjects != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachetrafficObjects, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Write the embedded traffic object directly into its own table.
                long trafficObjectsColumnKey = columnInfo.trafficObjectsIndex;
                OsObjectSchemaInfo trafficObjectSchemaInfo = f0.f_2;
                long itemTableNativePtr = realm.getTable(SpanData.class).getNativePtr();
                f0.a_2 itemColumnInfo = (f0.a_2) realm.getSchema().getColumnInfo(SpanData.class);
                // Each element is appended as a new embedded row in the list column of objKey, and
                // its key is cached right away, so a repeat of the same instance later in this
                // list or graph is rejected.
                long embeddedKey = OsObject.createEmbeddedObject(table, objKey, trafficObjectsColumnKey);
                ((Map) cache).put(trafficObjectsItem, embeddedKey);
                // Both traffic ids are always written, while otherData is written only when it is
                // non-null; the three column keys come from the SpanData column info read from the
                // schema.
                Table.nativeSetLong(itemTableNativePtr, itemColumnInfo.a, embeddedKey, trafficObjectsItem.realmGet$forwardTrafficId(), false);
                Table.nativeSetLong(itemTableNativePtr, itemColumnInfo.b, embeddedKey, trafficObjectsItem.realmGet$backwardTrafficId(), false);
                byte[] otherData = trafficObjectsItem.realmGet$otherData();
                if (otherData != null) {
                    Table.nativeSetByteArray(itemTableNativePtr, itemColumnInfo.c, embeddedKey, otherData, false);
                }
            }
        }

        byte[] realmGet$data = ((RealmMapMeshTrafficProxyInterface) object).realmGet$data();
        if (realmGet$data != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.vtxArrIndex, objKey, realmGet$data, false);
        }
        return objKey;
    }

    /**
     * Batch form of insert that shares one table handle, column info and cache across all objects.
     * Objects already in the cache are skipped, and live proxies of the same Realm file are only
     * recorded with their existing key. Every other object follows the same steps as insert,
     * including the duplicate-key exception.
     */
    public static void insertAll(Realm realm, Iterator<? extends RealmModel> objects, HashMap<RealmModel, Long> cache) {
        Table table = realm.getTable(TrafficObjectSet.class);
        long tableNativePtr = table.getNativePtr();
        MeshTrafficColumnInfo columnInfo = (MeshTrafficColumnInfo) realm.getSchema().getColumnInfo(TrafficObjectSet.class);
        long pkColumnKey = columnInfo.idIndex;
        TrafficObjectSet object = null;
        while (objects.hasNext()) {
            object = (TrafficObjectSet) objects.next();
            // This skip also covers an object that appears twice in the iterator; only its first
            // occurrence is written.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                    continue;
                }
                long objKey = Table.NO_MATCH;
                final Integer primaryKeyValue = ((RealmMapMeshTrafficProxyInterface) object).realmGet$key();
                if (primaryKeyValue != null) {
                    objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$key());
                }
                if (objKey == Table.NO_MATCH) {
                    objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$key());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, objKey);

                Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, objKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$revision(), false);

                String realmGet$md5 = ((RealmMapMeshTrafficProxyInterface) object).realmGet$md5();
                if (realmGet$md5 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.md5Index, objKey, realmGet$md5, false);
                }

                IntBounds boundsObj = ((RealmMapMeshTrafficProxyInterface) object).realmGet$bounds();
                if (boundsObj != null) {
                    Long cachembr = cache.get(boundsObj);
                    if (cachembr != null) {
                        // Because the cache spans the whole batch, a bounds or traffic object
                        // shared by two top-level objects throws when the second parent reaches
                        // it.
                        throw new IllegalArgumentException(LongStringUtil.longToString(cachembr, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    c.a(realm, table, columnInfo.mbrIndex, objKey, boundsObj, cache);
                }

                RealmList<SpanData> realmGet$trafficObjects = ((RealmMapMeshTrafficProxyInterface) object).realmGet$trafficObjects();
                if (realmGet$trafficObjects != null) {
                    OsList trafficObjectsOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.trafficObjectsIndex);
                    Iterator<SpanData> trafficObjectsIterator = realmGet$trafficObjects.iterator();
                    while (trafficObjectsIterator.hasNext()) {
                        RealmMapLayerObjectTrafficProxyInterface trafficObjectsItem = trafficObjectsIterator.next();
                        Long cachetrafficObjects = cache.get(trafficObjectsItem);
                        if (cachetrafficObjects != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cachetrafficObjects, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        // Write the embedded traffic object directly into its own table.
                        long trafficObjectsColumnKey = columnInfo.trafficObjectsIndex;
                        OsObjectSchemaInfo trafficObjectSchemaInfo = f0.f_2;
                        long itemTableNativePtr = realm.getTable(SpanData.class).getNativePtr();
                        f0.a_2 itemColumnInfo = (f0.a_2) realm.getSchema().getColumnInfo(SpanData.class);
                        // Same direct write as in insert: a new embedded row is appended to the
                        // parent's list column, cached, and then its fields are set on the
                        // SpanData table.
                        long embeddedKey = OsObject.createEmbeddedObject(table, objKey, trafficObjectsColumnKey);
                        ((Map) cache).put(trafficObjectsItem, embeddedKey);
                        Table.nativeSetLong(itemTableNativePtr, itemColumnInfo.a, embeddedKey, trafficObjectsItem.realmGet$forwardTrafficId(), false);
                        Table.nativeSetLong(itemTableNativePtr, itemColumnInfo.b, embeddedKey, trafficObjectsItem.realmGet$backwardTrafficId(), false);
                        byte[] otherData = trafficObjectsItem.realmGet$otherData();
                        if (otherData != null) {
                            Table.nativeSetByteArray(itemTableNativePtr, itemColumnInfo.c, embeddedKey, otherData, false);
                        }
                    }

                }

                byte[] realmGet$data = ((RealmMapMeshTrafficProxyInterface) object).realmGet$data();
                if (realmGet$data != null) {
                    Table.nativeSetByteArray(tableNativePtr, columnInfo.vtxArrIndex, objKey, realmGet$data, false);
                }
            }
        }
    }

    /**
     * Like insert, except that a row with the same id is reused instead of rejected. Every column
     * is rewritten: nulls become explicit column nulls, a null bounds clears the link, and the
     * list is emptied before the elements are re-added. After the call, the row matches the object
     * exactly.
     */
    public static long insertOrUpdate(Realm realm, TrafficObjectSet object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(TrafficObjectSet.class);
        long tableNativePtr = table.getNativePtr();
        MeshTrafficColumnInfo columnInfo = (MeshTrafficColumnInfo) realm.getSchema().getColumnInfo(TrafficObjectSet.class);
        long pkColumnKey = columnInfo.idIndex;
        long objKey = Table.NO_MATCH;
        final Integer primaryKeyValue = ((RealmMapMeshTrafficProxyInterface) object).realmGet$key();
        if (primaryKeyValue != null) {
            objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$key());
        }
        // Only a missing id creates a row; a found row keeps its key and has its columns
        // overwritten below.
        if (objKey == Table.NO_MATCH) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$key());
        }
        cache.put(object, objKey);

        Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, objKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$revision(), false);

        String realmGet$md5 = ((RealmMapMeshTrafficProxyInterface) object).realmGet$md5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5Index, objKey, realmGet$md5, false);
        } else {
            // Writing null explicitly clears any md5 left from an earlier version of this row,
            // which a plain insert leaves untouched.
            Table.nativeSetNull(tableNativePtr, columnInfo.md5Index, objKey, false);
        }

        IntBounds boundsObj = ((RealmMapMeshTrafficProxyInterface) object).realmGet$bounds();
        if (boundsObj != null) {
            Long cachembr = cache.get(boundsObj);
            if (cachembr != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cachembr, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            // Bounds are written through c.b here, and through c.a in insert. A null bounds
            // nullifies the link so that no old embedded object stays attached.
            c.b(realm, table, columnInfo.mbrIndex, objKey, boundsObj, cache);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.mbrIndex, objKey);
        }

        OsList trafficObjectsOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.trafficObjectsIndex);
        RealmList<SpanData> realmGet$trafficObjects = ((RealmMapMeshTrafficProxyInterface) object).realmGet$trafficObjects();
        // The list is emptied even when the source list is null, so a null list leaves the row
        // with an empty list.
        trafficObjectsOsList.removeAll();
        if (realmGet$trafficObjects != null) {
            for (SpanData trafficObjectsItem : realmGet$trafficObjects) {
                Long cachetrafficObjects = cache.get(trafficObjectsItem);
                if (cachetrafficObjects != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachetrafficObjects, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Each element is written by f0.a under the parent's list column, after the same
                // single-parent check against the cache.
                f0.a(realm, table, columnInfo.trafficObjectsIndex, objKey, trafficObjectsItem, cache);
            }
        }
        byte[] realmGet$data = ((RealmMapMeshTrafficProxyInterface) object).realmGet$data();
        if (realmGet$data != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.vtxArrIndex, objKey, realmGet$data, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.vtxArrIndex, objKey, false);
        }
        return objKey;
    }

    /**
     * Batch form of insertOrUpdate with a shared cache. It skips objects already cached, only
     * records live proxies of the same Realm file, and upserts every other object with the same
     * full overwrite of its columns, link and list.
     */
    public static void insertOrUpdateAll(Realm realm, Iterator<? extends RealmModel> objects, HashMap<RealmModel, Long> cache) {
        Table table = realm.getTable(TrafficObjectSet.class);
        long tableNativePtr = table.getNativePtr();
        MeshTrafficColumnInfo columnInfo = (MeshTrafficColumnInfo) realm.getSchema().getColumnInfo(TrafficObjectSet.class);
        long pkColumnKey = columnInfo.idIndex;
        TrafficObjectSet object = null;
        while (objects.hasNext()) {
            object = (TrafficObjectSet) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                    continue;
                }
                long objKey = Table.NO_MATCH;
                final Integer primaryKeyValue = ((RealmMapMeshTrafficProxyInterface) object).realmGet$key();
                if (primaryKeyValue != null) {
                    objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$key());
                }
                if (objKey == Table.NO_MATCH) {
                    // The row is created only when no row with this id exists; otherwise its
                    // columns are overwritten in place.
                    objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$key());
                }
                cache.put(object, objKey);

                Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, objKey, ((RealmMapMeshTrafficProxyInterface) object).realmGet$revision(), false);

                String realmGet$md5 = ((RealmMapMeshTrafficProxyInterface) object).realmGet$md5();
                if (realmGet$md5 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.md5Index, objKey, realmGet$md5, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.md5Index, objKey, false);
                }

                IntBounds boundsObj = ((RealmMapMeshTrafficProxyInterface) object).realmGet$bounds();
                if (boundsObj != null) {
                    Long cachembr = cache.get(boundsObj);
                    if (cachembr != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cachembr, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    c.b(realm, table, columnInfo.mbrIndex, objKey, boundsObj, cache);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.mbrIndex, objKey);
                }

                OsList trafficObjectsOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.trafficObjectsIndex);
                RealmList<SpanData> realmGet$trafficObjects = ((RealmMapMeshTrafficProxyInterface) object).realmGet$trafficObjects();
                // As in insertOrUpdate, the stored list is emptied before the elements are
                // re-added, so the row ends up with exactly the source elements, or with none when
                // the source list is null.
                trafficObjectsOsList.removeAll();
                if (realmGet$trafficObjects != null) {
                    for (SpanData trafficObjectsItem : realmGet$trafficObjects) {
                        Long cachetrafficObjects = cache.get(trafficObjectsItem);
                        if (cachetrafficObjects != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cachetrafficObjects, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        f0.a(realm, table, columnInfo.trafficObjectsIndex, objKey, trafficObjectsItem, cache);
                    }

                }
                byte[] realmGet$data = ((RealmMapMeshTrafficProxyInterface) object).realmGet$data();
                if (realmGet$data != null) {
                    Table.nativeSetByteArray(tableNativePtr, columnInfo.vtxArrIndex, objKey, realmGet$data, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.vtxArrIndex, objKey, false);
                }
            }
        }
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public final String toString() {
        // A deleted or closed proxy prints "Invalid object" instead of reading its row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Labels use the schema names rather than the Java property names. mbr shows only the
        // linked class name or null, and the list shows only its size: for id 7, version 2, null
        // md5, no mbr and three traffic objects, the text so far is "KNRealmMapMeshTraffic =
        // proxy[{id:7},{version:2},{md5:null},{mbr:null},{trafficObjects:RealmList<KNRealmMapLayerObjectTraffic>[3]},{vtxArr:".
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapMeshTraffic = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$key());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{version:");
        stringBuilder.append(realmGet$revision());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{md5:");
        stringBuilder.append(realmGet$md5() != null ? realmGet$md5() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mbr:");
        stringBuilder.append(realmGet$bounds() != null ? "KNRealmMBR" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{trafficObjects:");
        stringBuilder.append("RealmList<KNRealmMapLayerObjectTraffic>[").append(realmGet$trafficObjects().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{vtxArr:");
        // The vtxArr part is either the text "null" or a binary( prefix followed by the array
        // length and a closing parenthesis. The result is then passed to StringJoinUtil.appendTwo
        // together with the closing "}]".
        return StringJoinUtil.appendTwo(stringBuilder,
                realmGet$data() != null ? StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), realmGet$data().length, ")") : "null",
                "}]");
    }

    @Override
    public final int hashCode() {
        // The hash uses the same Realm path, table name and object key that equals compares, so
        // equal proxies always hash alike. The frozen state and version that equals also checks
        // are left out, which only makes the hash coarser.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit key is folded into an int by xoring its high and low halves. For example, key
        // 5 contributes 5, since its high half is 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        // Two proxies are equal only when they have the same class, Realm path, frozen state and
        // Realm version, and point at the same table and object key. The same row read from Realms
        // at two different versions compares unequal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        s aMeshTraffic = (s) o;

        BaseRealm otherRealm = aMeshTraffic.proxyState.getRealm$realm();
        String path = proxyState.getRealm$realm().getPath();
        String otherPath = otherRealm.getPath();
        if (path == null ? otherPath != null : !path.equals(otherPath)) return false;
        if (proxyState.getRealm$realm().isFrozen() != otherRealm.isFrozen()) return false;
        // Comparing version IDs keeps a frozen snapshot from equalling the live row or a snapshot
        // taken at another version.
        if (!proxyState.getRealm$realm().sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aMeshTraffic.proxyState);
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;

        if (proxyState.getRow$realm().getObjectKey() != aMeshTraffic.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    /**
     * Holds the column key of each of the six properties, looked up by name in the
     * "KNRealmMapMeshTraffic" schema. The accessors and copy paths all address the row through
     * these keys.
     */
    public static final class MeshTrafficColumnInfo extends ColumnInfo {
        public long idIndex;
        public long versionIndex;
        public long md5Index;
        public long mbrIndex;
        public long trafficObjectsIndex;
        public long vtxArrIndex;

        public MeshTrafficColumnInfo(OsSchemaInfo schemaInfo) {
            // The capacity of 6 matches the six addColumnDetails calls below.
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapMeshTraffic");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.versionIndex = addColumnDetails("version", "version", objectSchemaInfo);
            this.md5Index = addColumnDetails("md5", "md5", objectSchemaInfo);
            this.mbrIndex = addColumnDetails("mbr", "mbr", objectSchemaInfo);
            this.trafficObjectsIndex = addColumnDetails("trafficObjects", "trafficObjects", objectSchemaInfo);
            this.vtxArrIndex = addColumnDetails("vtxArr", "vtxArr", objectSchemaInfo);
        }

        /**
         * Copy constructor; copy(src, this) carries over all six column keys after the base class
         * has copied its own state.
         */
        public MeshTrafficColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            // Returns a separate instance with the given mutability and the same column keys,
            // through the copy constructor above.
            return new MeshTrafficColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments must be MeshTrafficColumnInfo, or the casts throw ClassCastException;
            // all six keys are then copied from src to dst.
            final MeshTrafficColumnInfo src = (MeshTrafficColumnInfo) rawSrc;
            final MeshTrafficColumnInfo dst = (MeshTrafficColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.versionIndex = src.versionIndex;
            dst.md5Index = src.md5Index;
            dst.mbrIndex = src.mbrIndex;
            dst.trafficObjectsIndex = src.trafficObjectsIndex;
            dst.vtxArrIndex = src.vtxArrIndex;
        }
    }
}
