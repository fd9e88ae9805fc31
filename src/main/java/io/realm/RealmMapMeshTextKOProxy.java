/*
 * Binds FilterLayerSet model objects to rows of the KNRealmMapMeshTextKO table in a Realm
 * database. The Java properties key, revision, md5, bounds, layers and filterLayers map to the
 * columns id, version, md5, mbr, layers and filterLayers. Each instance reads and writes one row
 * through its ProxyState, which realm$injectObjectContext fills from the thread-local
 * BaseRealm.objectContext, so every `new` of this proxy here is bracketed by setting and clearing
 * that context. Static methods build or refresh rows from a JSONObject, a JSON stream or a plain
 * object, handing mbr to MbrRealmProxy and list items to MapLayerTextRealmProxy as embedded
 * children. A per-operation identity cache maps source objects to copies or keys and rejects an
 * embedded child reached a second time.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.layer.FilterLayerSet;
import com.brisavik.knsdk.lte.realm.LteLevelRecord;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.realmmodel.IntBounds;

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
 * Subclasses the model class so a managed instance can be used wherever a FilterLayerSet is
 * expected; the realmGet$ and realmSet$ overrides below work on the bound row rather than on Java
 * fields.
 */
public final class RealmMapMeshTextKOProxy extends FilterLayerSet implements RealmObjectProxy {

    /**
     * Table layout this proxy is built against, assembled once in the static block below.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    static {
        // The 6 and 0 are the counts of persisted and computed properties added next, and false
        // marks the table as a top-level type rather than an embedded one.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapMeshTextKO", false, 6, 0);
        // id is the primary key and required, version is required, and md5 is optional; this is
        // why only md5 has null branches in the setters and insert paths.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
        // mbr is a single link to a KNRealmMBR row, and both lists hold KNRealmMapLayerText rows;
        // the copy and insert paths treat all three targets as embedded objects owned by this row.
        builder.addPersistedLinkProperty("", "mbr", RealmFieldType.OBJECT, "KNRealmMBR");
        builder.addPersistedLinkProperty("", "layers", RealmFieldType.LIST, "KNRealmMapLayerText");
        builder.addPersistedLinkProperty("", "filterLayers", RealmFieldType.LIST, "KNRealmMapLayerText");
        expectedObjectSchemaInfo = builder.build();
    }

    /**
     * Holds the column keys of the six properties. They are resolved by name against the live
     * schema, so the accessors do not depend on column order in the file.
     */
    @SuppressWarnings("unused")
    public static final class FilterLayerSetColumnInfo extends ColumnInfo {
        /**
         * Filled by the constructors and passed to every Row and Table call below to select a
         * column.
         */
        public long idIndex;
        public long versionIndex;
        public long md5Index;
        public long mbrIndex;
        public long layersIndex;
        public long filterLayersIndex;

        /**
         * Looks up the KNRealmMapMeshTextKO schema and records each column's key. super(6) sizes
         * the base class for six columns, and the two names passed to addColumnDetails are
         * identical for every field.
         */
        public FilterLayerSetColumnInfo(OsSchemaInfo schemaInfo) {
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapMeshTextKO");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.versionIndex = addColumnDetails("version", "version", objectSchemaInfo);
            this.md5Index = addColumnDetails("md5", "md5", objectSchemaInfo);
            this.mbrIndex = addColumnDetails("mbr", "mbr", objectSchemaInfo);
            this.layersIndex = addColumnDetails("layers", "layers", objectSchemaInfo);
            this.filterLayersIndex = addColumnDetails("filterLayers", "filterLayers", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean). The base constructor copies shared state and the mutable flag,
         * then copy(src, this) transfers the six keys.
         */
        public FilterLayerSetColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new FilterLayerSetColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final FilterLayerSetColumnInfo src = (FilterLayerSetColumnInfo) rawSrc;
            final FilterLayerSetColumnInfo dst = (FilterLayerSetColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.versionIndex = src.versionIndex;
            dst.md5Index = src.md5Index;
            dst.mbrIndex = src.mbrIndex;
            dst.layersIndex = src.layersIndex;
            dst.filterLayersIndex = src.filterLayersIndex;
        }
    }

    /**
     * Column keys for the Realm that owns this proxy, assigned in realm$injectObjectContext.
     */
    public FilterLayerSetColumnInfo columnInfo;
    /**
     * Realm, row, default-value flag and excluded field names for this object. It is null until
     * realm$injectObjectContext runs, and every accessor dereferences it.
     */
    public ProxyState<FilterLayerSet> proxyState;
    /**
     * Lazily created live views of the two list columns, cached by their getters so repeated calls
     * return the same RealmList.
     */
    public RealmList<LteLevelRecord> layersRealmList;
    public RealmList<LteLevelRecord> filterLayersRealmList;

    /**
     * Every construction in this class happens while BaseRealm.objectContext holds a realm and
     * row, which realm$injectObjectContext reads to build proxyState. This call ends the
     * construction phase, during which setters either skip their value or store it as a default.
     */
    public RealmMapMeshTextKOProxy() {
        proxyState.setConstructionFinished();
    }

    @SuppressWarnings("cast")
    @Override
    public final void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (FilterLayerSetColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<FilterLayerSet>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    @Override
    public final int realmGet$key() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    @Override
    public final void realmSet$key(int value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // Primary Key
        proxyState.getRealm$realm().checkIfValid();
        // Once construction is over, every call throws, even with the current value, because a
        // primary key cannot change after the row exists.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @SuppressWarnings("cast")
    @Override
    public final int realmGet$revision() {
        // Reads the version column after the same validity check as the other getters.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.versionIndex);
    }

    @Override
    public final void realmSet$revision(int value) {
        // While under construction, a value is stored only when the context accepts defaults. It
        // is written through the table with the trailing true, which marks it as a default value.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.versionIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // After construction: validate the Realm, then overwrite the version column directly on
        // the row.
        proxyState.getRow$realm().setLong(columnInfo.versionIndex, value);
    }

    @SuppressWarnings("cast")
    @Override
    public final String realmGet$md5() {
        // Returns null when the optional md5 column holds null.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.md5Index);
    }

    @Override
    public final void realmSet$md5(String value) {
        // Follows the same two-phase pattern as realmSet$revision, but sends null to setNull
        // because md5 is the only optional scalar column.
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
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.md5Index);
        } else {
            proxyState.getRow$realm().setString(columnInfo.md5Index, value);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public final IntBounds realmGet$bounds() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.mbrIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(IntBounds.class, proxyState.getRow$realm().getLink(columnInfo.mbrIndex), false, Collections.<String>emptyList());
    }

    @Override
    public final void realmSet$bounds(IntBounds value) {
        // Cast to Realm because embedded objects are created through Realm's createEmbeddedObject.
        Realm realm = (Realm) proxyState.getRealm$realm();

        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // A field named in excludeFields is skipped because the JSON import that created the
            // object sets it itself afterwards.
            if (proxyState.getExcludeFields$realm().contains("mbr")) {
                return;
            }
            // An unmanaged value is copied into a new embedded object created under this row's mbr
            // link, and the copy replaces value. A managed value is checked with checkValidObject
            // and then linked as is.
            if (value != null && !RealmObject.isManaged(value)) {
                IntBounds embeddedObject = realm.createEmbeddedObject(IntBounds.class, this, "mbr");
                MbrRealmProxy.updateEmbeddedObject(realm, value, embeddedObject, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
                value = embeddedObject;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.mbrIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.mbrIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)value), true);
            }
            return;
        }

        // After construction, null clears the link. Every other value, managed or not, gets a new
        // embedded mbr object that is filled from value, so the row never points at value's own
        // row.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.mbrIndex);
            return;
        }
        // Only managed values are checked for belonging to this Realm; unmanaged ones have no
        // Realm to compare.
        if (RealmObject.isManaged(value)) {
            proxyState.checkValidObject(value);
        }
        MbrRealmProxy.updateEmbeddedObject(realm, value, realm.createEmbeddedObject(IntBounds.class, this, "mbr"), new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
    }

    @Override
    public final RealmList<LteLevelRecord> realmGet$layers() {
        // The cached list is a live view over the row's list column, so it stays current and can
        // be reused across calls.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (layersRealmList != null) {
            return layersRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.layersIndex);
            layersRealmList = new RealmList<LteLevelRecord>(LteLevelRecord.class, osList, proxyState.getRealm$realm());
            return layersRealmList;
        }
    }

    @Override
    public final void realmSet$layers(RealmList<LteLevelRecord> value) {
        // Under construction, an unmanaged list is rebuilt with copyToRealm copies of its
        // unmanaged items, while nulls and already managed items are kept. Unlike the scalar
        // setters, this branch does not return, so the rebuilt list is written by the code below.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("layers")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<LteLevelRecord> original = value;
                value = new RealmList<LteLevelRecord>();
                for (LteLevelRecord item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Worked cases: if the row list has 3 items and value has 3, the first branch overwrites
        // positions 0 to 2. If value has 2, the list is cleared and both are appended. If value is
        // null, the list is cleared and left empty.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.layersIndex);
        // Lists of equal length are overwritten row by row.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            RealmModel linkedObject;
            // The loop update runs after the body, so linkedObject is assigned and validated
            // before the helper writes it at position i. The helper's return value becomes the
            // next i, so it decides when the loop ends.
            for (int i = 0; i < objects; i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, i, 1)) {
                linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
            }
        } else {
            // removeAll runs before the null check, so passing null empties the list rather than
            // leaving it unchanged.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            RealmModel linkedObject;
            // Same ordering as the overwrite loop: the item is validated in the body and then
            // appended by the helper, whose result is the next index.
            for (int i = 0; i < objects; i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1)) {
                linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
            }
        }
    }

    @Override
    public final RealmList<LteLevelRecord> realmGet$filterLayers() {
        // Same caching as realmGet$layers, applied to the filterLayers column.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (filterLayersRealmList != null) {
            return filterLayersRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.filterLayersIndex);
            filterLayersRealmList = new RealmList<LteLevelRecord>(LteLevelRecord.class, osList, proxyState.getRealm$realm());
            return filterLayersRealmList;
        }
    }

    @Override
    public final void realmSet$filterLayers(RealmList<LteLevelRecord> value) {
        // Mirrors realmSet$layers for the filterLayers column, including the lack of a return
        // after the construction block; see that method for the overwrite and clear-and-append
        // cases.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("filterLayers")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<LteLevelRecord> original = value;
                value = new RealmList<LteLevelRecord>();
                for (LteLevelRecord item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.filterLayersIndex);
        // Lists of equal length are overwritten row by row.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            RealmModel linkedObject;
            for (int i = 0; i < objects; i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, i, 1)) {
                linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
            }
        } else {
            // As with layers, a null value leaves filterLayers empty rather than untouched.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            RealmModel linkedObject;
            for (int i = 0; i < objects; i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1)) {
                linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
            }
        }
    }

    @SuppressWarnings("cast")
    public static RealmMapMeshTextKOProxy createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
        // Sized for the three link and list fields that may be excluded from construction
        // defaults.
        final ArrayList<String> excludeFields = new ArrayList<String>(3);
        RealmMapMeshTextKOProxy obj = null;
        if (update) {
            Table table = realm.getTable(FilterLayerSet.class);
            FilterLayerSetColumnInfo columnInfo = (FilterLayerSetColumnInfo) realm.getSchema().getColumnInfo(FilterLayerSet.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex = Table.NO_MATCH;
            // A JSON null id skips the lookup, so rowIndex stays NO_MATCH and the code goes on to
            // create a new object.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                // objectContext is cleared in finally so the thread-local does not keep pointing
                // at this row if construction throws.
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(FilterLayerSet.class), false, Collections.<String> emptyList());
                    obj = new io.realm.RealmMapMeshTextKOProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Link and list fields present in the JSON are excluded from construction defaults,
        // because they are filled from the JSON further down.
        if (obj == null) {
            if (json.has("mbr")) {
                excludeFields.add("mbr");
            }
            if (json.has("layers")) {
                excludeFields.add("layers");
            }
            if (json.has("filterLayers")) {
                excludeFields.add("filterLayers");
            }
            // A missing id key is rejected, while an explicit JSON null passes a null primary key
            // to createObjectInternal.
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = (io.realm.RealmMapMeshTextKOProxy) realm.createObjectInternal(FilterLayerSet.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.RealmMapMeshTextKOProxy) realm.createObjectInternal(FilterLayerSet.class, json.getInt("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }

        // version is required: an explicit null throws, while an absent key keeps the row's
        // current or default value.
        if (json.has("version")) {
            if (json.isNull("version")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
            } else {
                obj.realmSet$revision((int) json.getInt("version"));
            }
        }
        if (json.has("md5")) {
            if (json.isNull("md5")) {
                obj.realmSet$md5(null);
            } else {
                obj.realmSet$md5((String) json.getString("md5"));
            }
        }
        // A non-null mbr object is handed whole to MbrRealmProxy.createOrUpdateFromJson along with
        // this object and the field name.
        if (json.has("mbr")) {
            if (json.isNull("mbr")) {
                obj.realmSet$bounds(null);
            } else {
                MbrRealmProxy.createOrUpdateFromJson(realm, obj, "mbr", json.getJSONObject("mbr"), update);
            }
        }
        // A JSON array replaces the stored list. The list is cleared, then each element is created
        // as an embedded child under the layers field, so an empty array leaves the list empty.
        // getJSONObject throws JSONException for any element that is not an object.
        if (json.has("layers")) {
            if (json.isNull("layers")) {
                obj.realmSet$layers(null);
            } else {
                obj.realmGet$layers().clear();
                JSONArray array = json.getJSONArray("layers");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    MapLayerTextRealmProxy.createEmbeddedFromJson(realm, obj, "layers", item, update);
                }
            }
        }
        // Same replace-by-array handling as layers, this time for the filterLayers field.
        if (json.has("filterLayers")) {
            if (json.isNull("filterLayers")) {
                obj.realmSet$filterLayers(null);
            } else {
                obj.realmGet$filterLayers().clear();
                JSONArray array = json.getJSONArray("filterLayers");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    MapLayerTextRealmProxy.createEmbeddedFromJson(realm, obj, "filterLayers", item, update);
                }
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static FilterLayerSet createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        final FilterLayerSet obj = new FilterLayerSet();
        // Records whether id appeared; the check runs only after the whole object has been
        // consumed.
        boolean hasKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // Unlike the JSONObject path, a null id is an error here, and the exception
                    // returned by the helper is thrown.
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                } else {
                    obj.key = reader.nextInt();
                }
                hasKey = true;
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
                } else {
                    obj.revision = reader.nextInt();
                }
            } else if (name.equals("md5")) {
                if (reader.peek() == JsonToken.NULL) {
                    // skipValue consumes the null token so the reader is positioned on the next
                    // name.
                    reader.skipValue();
                    obj.md5 = null;
                } else {
                    obj.md5 = reader.nextString();
                }
            } else if (name.equals("mbr")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.bounds = null;
                } else {
                    // Parsing of the nested mbr object is handed to MbrRealmProxy on the same
                    // reader.
                    obj.bounds = MbrRealmProxy.createUsingJsonStream(reader);
                }
            } else if (name.equals("layers")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.layers = null;
                } else {
                    // Elements are parsed one at a time into a new plain list, so an empty array
                    // gives an empty list rather than null.
                    obj.layers = new RealmList<LteLevelRecord>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        LteLevelRecord item = MapLayerTextRealmProxy.createUsingJsonStream(reader);
                        obj.layers.add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("filterLayers")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.filterLayers = null;
                } else {
                    obj.filterLayers = new RealmList<LteLevelRecord>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        LteLevelRecord item = MapLayerTextRealmProxy.createUsingJsonStream(reader);
                        obj.filterLayers.add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Example: {"version":3} is read to the end and then rejected here, because id never
        // appeared.
        if (!hasKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Returns a managed FilterLayerSet for object. It is the object itself if it already lives in
     * a Realm at this path, a copy already made during this call tree, an existing row refreshed
     * from object when update finds its id, or a newly created row.
     */
    public static FilterLayerSet copyOrUpdate(Realm realm, FilterLayerSetColumnInfo columnInfo, FilterLayerSet object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen proxies skip this shortcut and are copied as if they were plain objects.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = objProxy.realmGet$proxyState().getRealm$realm();
                // An object from a Realm on another thread is rejected. An object from the same
                // thread and path is already managed here, so nothing is copied.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to copies made in this operation, so an object reached
        // twice yields the same managed copy.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (FilterLayerSet) cachedRealmObject;
        }
        RealmMapMeshTextKOProxy realmObject = null;
        boolean canUpdate = update;
        // With update, a missing id switches to creating a new row. A found row gets a proxy that
        // is cached before any child is copied.
        if (canUpdate) {
            Table table = realm.getTable(FilterLayerSet.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex = table.findFirstLong(pkColumnIndex, object.realmGet$key());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    realmObjectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.RealmMapMeshTextKOProxy();
                    cache.put(object, realmObject);
                } finally {
                    realmObjectContext.clear();
                }
            }
        }

        if (canUpdate) {
            Table table = realm.getTable(FilterLayerSet.class);
            // The builder collects scalar values and writes them to the existing row only at
            // updateExistingTopLevelObject, after the embedded children have been rebuilt.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);

            // Add all non-"object reference" fields
            builder.addInteger(columnInfo.idIndex, object.realmGet$key());
            builder.addInteger(columnInfo.versionIndex, object.realmGet$revision());
            builder.addString(columnInfo.md5Index, object.realmGet$md5());

            IntBounds boundsObj = object.realmGet$bounds();
            if (boundsObj == null) {
                builder.addNull(columnInfo.mbrIndex);
            } else {
                // A bounds object already in the cache was copied under another parent, which the
                // message says an embedded object cannot have, so the copy stops here.
                IntBounds cachembr = (IntBounds) cache.get(boundsObj);
                if (cachembr != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachembr.toString()");
                }
                // A new embedded mbr object is created on the existing row, wrapped by
                // MbrRealmProxy, cached, and then filled from the source with the shared cache and
                // flags.
                long backlink = realmObject.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mbrIndex, RealmFieldType.OBJECT);
                MbrRealmProxy embeddedCopy = MbrRealmProxy.createFromRow(realm, realm.getTable(IntBounds.class).getUncheckedRow(backlink));
                cache.put(boundsObj, embeddedCopy);
                MbrRealmProxy.updateEmbeddedObject(realm, boundsObj, embeddedCopy, cache, flags);
            }

            // When the source list is not null, the existing children are removed with deleteAll.
            // Each source item then becomes a new embedded element through
            // createAndAddEmbeddedObject, is cached, and is filled by updateEmbeddedObject using a
            // fresh cache and no flags.
            RealmList<LteLevelRecord> layersList = object.realmGet$layers();
            if (layersList != null) {
                RealmList<LteLevelRecord> layersRealmList = new RealmList<LteLevelRecord>();
                OsList osList = realmObject.realmGet$layers().getOsList();
                osList.deleteAll();
                for (int i = 0; i < layersList.size(); i++) {
                    LteLevelRecord lteLevelRecord = layersList.get(i);
                    LteLevelRecord cachelayers = (LteLevelRecord) cache.get(lteLevelRecord);
                    if (cachelayers != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelayers.toString()");
                    }
                    long childBacklink = osList.createAndAddEmbeddedObject();
                    MapLayerTextRealmProxy mapLayerText = MapLayerTextRealmProxy.newProxyFromRow(realm, realm.getTable(LteLevelRecord.class).getUncheckedRow(childBacklink));
                    cache.put(lteLevelRecord, mapLayerText);
                    layersRealmList.add(mapLayerText);
                    MapLayerTextRealmProxy.updateEmbeddedObject(realm, lteLevelRecord, mapLayerText, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
                }
            } else {
                ObjectListInit.addEmptyObjectList(builder, columnInfo.layersIndex);
            }

            // Same rebuild as layers, this time for the filterLayers column of the existing row.
            RealmList<LteLevelRecord> filterLayersList = object.realmGet$filterLayers();
            if (filterLayersList != null) {
                RealmList<LteLevelRecord> filterLayersRealmList = new RealmList<LteLevelRecord>();
                OsList osList = realmObject.realmGet$filterLayers().getOsList();
                osList.deleteAll();
                for (int i = 0; i < filterLayersList.size(); i++) {
                    LteLevelRecord lteLevelRecord = filterLayersList.get(i);
                    LteLevelRecord cachefilterLayers = (LteLevelRecord) cache.get(lteLevelRecord);
                    if (cachefilterLayers != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachefilterLayers.toString()");
                    }
                    long childBacklink = osList.createAndAddEmbeddedObject();
                    MapLayerTextRealmProxy mapLayerText = MapLayerTextRealmProxy.newProxyFromRow(realm, realm.getTable(LteLevelRecord.class).getUncheckedRow(childBacklink));
                    cache.put(lteLevelRecord, mapLayerText);
                    filterLayersRealmList.add(mapLayerText);
                    MapLayerTextRealmProxy.updateEmbeddedObject(realm, lteLevelRecord, mapLayerText, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
                }
            } else {
                ObjectListInit.addEmptyObjectList(builder, columnInfo.filterLayersIndex);
            }

            // The scalar values collected at the start are written now, onto the row found by the
            // id lookup.
            builder.updateExistingTopLevelObject();
            return realmObject;
        }

        cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (FilterLayerSet) cachedRealmObject;
        }

        Table table = realm.getTable(FilterLayerSet.class);
        // Create path: the scalar columns go into the builder, and createNewObject creates the row
        // with them set.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, object.realmGet$key());
        builder.addInteger(columnInfo.versionIndex, object.realmGet$revision());
        builder.addString(columnInfo.md5Index, object.realmGet$md5());

        // Create the underlying object and cache it before setting any object/objectlist references
        UncheckedRow row = builder.createNewObject();
        // The proxy is built inside a set and clear of the context so realm$injectObjectContext
        // binds it to the new row. Caching it straight away lets any later lookup of object in
        // this call tree find this copy.
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(FilterLayerSet.class), false, Collections.<String>emptyList());
        io.realm.RealmMapMeshTextKOProxy realmObjectCopy = new io.realm.RealmMapMeshTextKOProxy();
        objectContext.clear();
        cache.put(object, realmObjectCopy);
        IntBounds bounds = object.realmGet$bounds();
        // A null bounds goes through the setter, which clears the link. Otherwise it gets the same
        // one-parent check and embedded copy as the update path, on the new row.
        if (bounds == null) {
            realmObjectCopy.realmSet$bounds(null);
        } else {
            IntBounds cachembr = (IntBounds) cache.get(bounds);
            if (cachembr != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachembr.toString()");
            }
            long backlink = realmObjectCopy.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mbrIndex, RealmFieldType.OBJECT);
            MbrRealmProxy embeddedCopy = MbrRealmProxy.createFromRow(realm, realm.getTable(IntBounds.class).getUncheckedRow(backlink));
            cache.put(bounds, embeddedCopy);
            MbrRealmProxy.updateEmbeddedObject(realm, bounds, embeddedCopy, cache, flags);
        }

        RealmList<LteLevelRecord> layersList = object.realmGet$layers();
        if (layersList != null) {
            // The new row's live list is cleared and refilled. Each child is created in place
            // through the list's OsList, so the RealmList sees it without any explicit add.
            RealmList<LteLevelRecord> layersRealmList = realmObjectCopy.realmGet$layers();
            layersRealmList.clear();
            for (int i = 0; i < layersList.size(); i++) {
                LteLevelRecord lteLevelRecord = layersList.get(i);
                LteLevelRecord cachelayers = (LteLevelRecord) cache.get(lteLevelRecord);
                if (cachelayers != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelayers.toString()");
                }
                long childBacklink = layersRealmList.getOsList().createAndAddEmbeddedObject();
                MapLayerTextRealmProxy mapLayerText = MapLayerTextRealmProxy.newProxyFromRow(realm, realm.getTable(LteLevelRecord.class).getUncheckedRow(childBacklink));
                cache.put(lteLevelRecord, mapLayerText);
                MapLayerTextRealmProxy.updateEmbeddedObject(realm, lteLevelRecord, mapLayerText, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
            }
        }

        RealmList<LteLevelRecord> filterLayersList = object.realmGet$filterLayers();
        if (filterLayersList != null) {
            // Same clear-and-refill as layers, this time for filterLayers.
            RealmList<LteLevelRecord> filterLayersRealmList = realmObjectCopy.realmGet$filterLayers();
            filterLayersRealmList.clear();
            for (int i = 0; i < filterLayersList.size(); i++) {
                LteLevelRecord lteLevelRecord = filterLayersList.get(i);
                LteLevelRecord cachefilterLayers = (LteLevelRecord) cache.get(lteLevelRecord);
                if (cachefilterLayers != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachefilterLayers.toString()");
                }
                long childBacklink = filterLayersRealmList.getOsList().createAndAddEmbeddedObject();
                MapLayerTextRealmProxy mapLayerText = MapLayerTextRealmProxy.newProxyFromRow(realm, realm.getTable(LteLevelRecord.class).getUncheckedRow(childBacklink));
                cache.put(lteLevelRecord, mapLayerText);
                MapLayerTextRealmProxy.updateEmbeddedObject(realm, lteLevelRecord, mapLayerText, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
            }
        }
        return realmObjectCopy;
    }

    /**
     * Writes object and its embedded children with low-level Table calls and returns the row's
     * object key, creating no proxies along the way. An existing row with the same id raises the
     * duplicate primary key exception, so insert never overwrites.
     */
    public static long insert(Realm realm, FilterLayerSet object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            // An object already managed by a Realm at this path is not written again; its existing
            // key is returned.
            if (objProxy.realmGet$proxyState().getRealm$realm() != null && objProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return ObjectKeyUtil.getObjectKey2(objProxy);
            }
        }
        Table table = realm.getTable(FilterLayerSet.class);
        long tableNativePtr = table.getNativePtr();
        FilterLayerSetColumnInfo columnInfo = (FilterLayerSetColumnInfo) realm.getSchema().getColumnInfo(FilterLayerSet.class);
        long pkColumnIndex = columnInfo.idIndex;
        long objKey = Table.NO_MATCH;
        Integer primaryKeyValue = object.realmGet$key();
        if (primaryKeyValue != null) {
            objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$key());
        }
        // No match means the row is created with the id as its primary key; a match goes to the
        // duplicate-key exception.
        if (objKey == Table.NO_MATCH) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$key());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The parent's key is cached before the children are written, so the cache already holds
        // this object while they are inserted.
        cache.put(object, objKey);
        // The trailing false writes these as explicit values rather than defaults.
        Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, objKey, object.realmGet$revision(), false);
        String realmGet$md5 = object.realmGet$md5();
        // A null md5 is not written, because the optional column of a newly created row already
        // holds null.
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5Index, objKey, realmGet$md5, false);
        }
        IntBounds bounds = object.realmGet$bounds();
        if (bounds != null) {
            // An embedded bounds already in the cache was inserted under another parent and is
            // rejected. The helper builds the message from the cached key.
            Long cachembr = cache.get(bounds);
            if (cachembr != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cachembr, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            MbrRealmProxy.insert(realm, table, columnInfo.mbrIndex, objKey, bounds, cache);
        }

        RealmList<LteLevelRecord> layersList = object.realmGet$layers();
        if (layersList != null) {
            new OsList(table.getUncheckedRow(objKey), columnInfo.layersIndex);
            // Each item passes the same one-parent check and is then inserted by
            // MapLayerTextRealmProxy as an embedded child in the layers column of row objKey.
            for (LteLevelRecord layersItem : layersList) {
                Long cachelayers = cache.get(layersItem);
                if (cachelayers != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachelayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                MapLayerTextRealmProxy.insert(realm, table, columnInfo.layersIndex, objKey, layersItem, cache);
            }
        }

        RealmList<LteLevelRecord> filterLayersList = object.realmGet$filterLayers();
        if (filterLayersList != null) {
            new OsList(table.getUncheckedRow(objKey), columnInfo.filterLayersIndex);
            // Same per-item check and embedded insert as layers, into the filterLayers column.
            for (LteLevelRecord filterLayersItem : filterLayersList) {
                Long cachefilterLayers = cache.get(filterLayersItem);
                if (cachefilterLayers != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachefilterLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                MapLayerTextRealmProxy.insert(realm, table, columnInfo.filterLayersIndex, objKey, filterLayersItem, cache);
            }
        }
        return objKey;
    }

    /**
     * Works like insert, except that an existing row with the same id is reused and every column
     * is rewritten. A null md5 is stored as null, a null bounds clears the link, and both lists
     * are emptied before refilling.
     */
    public static long insertOrUpdate(Realm realm, FilterLayerSet object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.realmGet$proxyState().getRealm$realm() != null && objProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return ObjectKeyUtil.getObjectKey2(objProxy);
            }
        }
        Table table = realm.getTable(FilterLayerSet.class);
        long tableNativePtr = table.getNativePtr();
        FilterLayerSetColumnInfo columnInfo = (FilterLayerSetColumnInfo) realm.getSchema().getColumnInfo(FilterLayerSet.class);
        long pkColumnIndex = columnInfo.idIndex;
        long objKey = Table.NO_MATCH;
        Integer primaryKeyValue = object.realmGet$key();
        if (primaryKeyValue != null) {
            objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$key());
        }
        // Unlike insert, a matching id is not an error: objKey keeps the found row, which is then
        // overwritten.
        if (objKey == Table.NO_MATCH) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$key());
        }
        cache.put(object, objKey);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, objKey, object.realmGet$revision(), false);
        String realmGet$md5 = object.realmGet$md5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5Index, objKey, realmGet$md5, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.md5Index, objKey, false);
        }
        IntBounds bounds = object.realmGet$bounds();
        if (bounds != null) {
            Long cachembr = cache.get(bounds);
            if (cachembr != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cachembr, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            MbrRealmProxy.insertOrUpdate(realm, table, columnInfo.mbrIndex, objKey, bounds, cache);
        } else {
            // A null bounds clears any existing mbr link, so the row does not keep the old
            // embedded object.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.mbrIndex, objKey);
        }

        // The list is emptied before the null check, so a null source list leaves the layers
        // column empty.
        OsList layersOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.layersIndex);
        RealmList<LteLevelRecord> layersList = object.realmGet$layers();
        layersOsList.removeAll();
        if (layersList != null) {
            for (LteLevelRecord layersItem : layersList) {
                Long cachelayers = cache.get(layersItem);
                if (cachelayers != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachelayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                MapLayerTextRealmProxy.insertOrUpdate(realm, table, columnInfo.layersIndex, objKey, layersItem, cache);
            }
        }

        // Same empty-then-refill for filterLayers; a null source list leaves it empty.
        OsList filterLayersOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.filterLayersIndex);
        RealmList<LteLevelRecord> filterLayersList = object.realmGet$filterLayers();
        filterLayersOsList.removeAll();
        if (filterLayersList != null) {
            for (LteLevelRecord filterLayersItem : filterLayersList) {
                Long cachefilterLayers = cache.get(filterLayersItem);
                if (cachefilterLayers != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachefilterLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                MapLayerTextRealmProxy.insertOrUpdate(realm, table, columnInfo.filterLayersIndex, objKey, filterLayersItem, cache);
            }
        }
        return objKey;
    }

    /**
     * Applies the single-object insert steps to every object from the iterator, sharing one table,
     * one column info and one cache. Objects already in the cache are skipped, so an object that
     * appears twice in the iterator is written once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, HashMap<RealmModel, Long> cache) {
        Table table = realm.getTable(FilterLayerSet.class);
        long tableNativePtr = table.getNativePtr();
        FilterLayerSetColumnInfo columnInfo = (FilterLayerSetColumnInfo) realm.getSchema().getColumnInfo(FilterLayerSet.class);
        long pkColumnIndex = columnInfo.idIndex;
        FilterLayerSet object = null;
        while (objects.hasNext()) {
            object = (FilterLayerSet) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) object;
                    if (objProxy.realmGet$proxyState().getRealm$realm() != null && objProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // A managed object from a Realm at this path is recorded with its existing
                        // row key and not rewritten.
                        cache.put(object, objProxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                long objKey = Table.NO_MATCH;
                Integer primaryKeyValue = object.realmGet$key();
                if (primaryKeyValue != null) {
                    objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$key());
                }
                // An id already in the table throws partway through the batch. Rows written for
                // earlier objects are not rolled back by this method.
                if (objKey == Table.NO_MATCH) {
                    objKey = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$key());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, objKey);
                Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, objKey, object.realmGet$revision(), false);
                String realmGet$md5 = object.realmGet$md5();
                if (realmGet$md5 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.md5Index, objKey, realmGet$md5, false);
                }
                IntBounds bounds = object.realmGet$bounds();
                if (bounds != null) {
                    Long cachembr = cache.get(bounds);
                    if (cachembr != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cachembr, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    MbrRealmProxy.insert(realm, table, columnInfo.mbrIndex, objKey, bounds, cache);
                }

                RealmList<LteLevelRecord> layersList = object.realmGet$layers();
                if (layersList != null) {
                    new OsList(table.getUncheckedRow(objKey), columnInfo.layersIndex);
                    for (LteLevelRecord layersItem : layersList) {
                        Long cachelayers = cache.get(layersItem);
                        if (cachelayers != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cachelayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        MapLayerTextRealmProxy.insert(realm, table, columnInfo.layersIndex, objKey, layersItem, cache);
                    }
                }

                RealmList<LteLevelRecord> filterLayersList = object.realmGet$filterLayers();
                if (filterLayersList != null) {
                    new OsList(table.getUncheckedRow(objKey), columnInfo.filterLayersIndex);
                    for (LteLevelRecord filterLayersItem : filterLayersList) {
                        Long cachefilterLayers = cache.get(filterLayersItem);
                        if (cachefilterLayers != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cachefilterLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        MapLayerTextRealmProxy.insert(realm, table, columnInfo.filterLayersIndex, objKey, filterLayersItem, cache);
                    }
                }
            }
        }
    }

    /**
     * Batch form of insertOrUpdate. A matching id overwrites instead of throwing, so if two
     * distinct objects in the iterator share an id, the later one's values end up on that single
     * row.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, HashMap<RealmModel, Long> cache) {
        Table table = realm.getTable(FilterLayerSet.class);
        long tableNativePtr = table.getNativePtr();
        FilterLayerSetColumnInfo columnInfo = (FilterLayerSetColumnInfo) realm.getSchema().getColumnInfo(FilterLayerSet.class);
        long pkColumnIndex = columnInfo.idIndex;
        FilterLayerSet object = null;
        while (objects.hasNext()) {
            object = (FilterLayerSet) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) object;
                    if (objProxy.realmGet$proxyState().getRealm$realm() != null && objProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // Same shortcut as the batch insert: a same-path managed object
                        // contributes only its existing key.
                        cache.put(object, objProxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                long objKey = Table.NO_MATCH;
                Integer primaryKeyValue = object.realmGet$key();
                if (primaryKeyValue != null) {
                    objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.realmGet$key());
                }
                if (objKey == Table.NO_MATCH) {
                    objKey = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.realmGet$key());
                }
                cache.put(object, objKey);
                Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, objKey, object.realmGet$revision(), false);
                String realmGet$md5 = object.realmGet$md5();
                if (realmGet$md5 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.md5Index, objKey, realmGet$md5, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.md5Index, objKey, false);
                }
                IntBounds bounds = object.realmGet$bounds();
                if (bounds != null) {
                    Long cachembr = cache.get(bounds);
                    if (cachembr != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cachembr, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    MbrRealmProxy.insertOrUpdate(realm, table, columnInfo.mbrIndex, objKey, bounds, cache);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.mbrIndex, objKey);
                }

                // Each object's lists are emptied before refilling, exactly as in the
                // single-object insertOrUpdate.
                OsList layersOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.layersIndex);
                RealmList<LteLevelRecord> layersList = object.realmGet$layers();
                layersOsList.removeAll();
                if (layersList != null) {
                    for (LteLevelRecord layersItem : layersList) {
                        Long cachelayers = cache.get(layersItem);
                        if (cachelayers != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cachelayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        MapLayerTextRealmProxy.insertOrUpdate(realm, table, columnInfo.layersIndex, objKey, layersItem, cache);
                    }
                }

                OsList filterLayersOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.filterLayersIndex);
                RealmList<LteLevelRecord> filterLayersList = object.realmGet$filterLayers();
                filterLayersOsList.removeAll();
                if (filterLayersList != null) {
                    for (LteLevelRecord filterLayersItem : filterLayersList) {
                        Long cachefilterLayers = cache.get(filterLayersItem);
                        if (cachefilterLayers != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cachefilterLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        MapLayerTextRealmProxy.insertOrUpdate(realm, table, columnInfo.filterLayersIndex, objKey, filterLayersItem, cache);
                    }
                }
            }
        }
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public final String toString() {
        // A deleted object or closed Realm yields the fixed text instead of reaching the getters,
        // which would fail their validity checks.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapMeshTextKO = proxy[");
        stringBuilder.append("{");
        stringBuilder.append("id");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$key());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("version");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$revision());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("md5");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$md5() != null ? realmGet$md5() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("mbr");
        stringBuilder.append(":");
        // The link shows only its target type name or null, and each list shows only its size, so
        // printing never walks the children.
        stringBuilder.append(realmGet$bounds() != null ? "KNRealmMBR" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("layers");
        stringBuilder.append(":");
        stringBuilder.append("RealmList<KNRealmMapLayerText>[").append(realmGet$layers().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("filterLayers");
        stringBuilder.append(":");
        stringBuilder.append("RealmList<KNRealmMapLayerText>[").append(realmGet$filterLayers().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public final int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits. For key 5 this gives 5. For key 2^32+1, the key XOR
        // its upper word 1 is 2^32, whose int value is 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RealmMapMeshTextKOProxy aRealmMapMeshTextKO = (RealmMapMeshTextKOProxy)o;

        final BaseRealm otherRealm = aRealmMapMeshTextKO.proxyState.getRealm$realm();
        final BaseRealm thisRealm = proxyState.getRealm$realm();
        final String otherRealmPath = otherRealm.getPath();
        final String realmPath = thisRealm.getPath();
        if (otherRealmPath == null ? realmPath != null : !otherRealmPath.equals(realmPath)) return false;
        // The same row seen from a frozen Realm and from a live one compares unequal.
        if (thisRealm.isFrozen() != otherRealm.isFrozen()) return false;
        // When the Realm versions differ, the method reaches the final false even if path, table
        // and key all match.
        if (thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            String tableName = ProxyStateUtil.getTableName(proxyState);
            String otherTableName = ProxyStateUtil.getTableName(aRealmMapMeshTextKO.proxyState);
            if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;
            // Same table and version, but a different object key, means a different row.
            if (proxyState.getRow$realm().getObjectKey() != aRealmMapMeshTextKO.proxyState.getRow$realm().getObjectKey()) return false;
            return true;
        }

        return false;
    }

}
