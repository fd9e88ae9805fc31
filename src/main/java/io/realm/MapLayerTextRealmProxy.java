/*
 * Binds the LteLevelRecord model to rows of the embedded Realm class KNRealmMapLayerText, which
 * has an integer layerId, a list of KNRealmMapLayerObjectText entries and a boolean isFiltering.
 * The static block declares that schema, and MapLayerTextColumnInfo resolves the column keys that
 * every getter and setter reads the row through. newProxyFromRow fills the thread-local object
 * context, constructs the proxy, which takes realm and row from that context in
 * realm$injectObjectContext, and then clears the context. The static helpers copy unmanaged
 * objects into Realm, copy managed ones out, or parse JSON, and they hand each list element to
 * KNRealmMapLayerObjectTextRealmProxy. The map passed through these helpers records every object
 * already copied, so an element reached from a second parent raises IllegalArgumentException.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.lte.realm.LteLevelRecord;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.text.AttributeData;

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

public final class MapLayerTextRealmProxy extends LteLevelRecord
    implements RealmObjectProxy {

    /**
     * Schema this proxy expects for KNRealmMapLayerText; it is built once in the static block
     * below.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    /**
     * Column keys for the three properties; every row access in this class goes through them.
     */
    public MapLayerTextColumnInfo columnInfo;
    /**
     * Holds the realm, row and construction flags; realm$injectObjectContext creates it from the
     * thread-local context.
     */
    public ProxyState<LteLevelRecord> proxyState;
    /**
     * Lazily created wrapper over the texts list column, reused by later getEntries calls.
     */
    public RealmList<AttributeData> texts;

    // Schema of the embedded KNRealmMapLayerText class
    static {
        // The builder is sized for three persisted properties and no computed ones, and the true
        // flag marks the class as embedded, matching the comment above.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapLayerText", true, 3, 0);
        // The trailing flags make layerId not a primary key, not indexed and required, so it can
        // never hold null.
        builder.addPersistedProperty("", "layerId", RealmFieldType.INTEGER, false, false, true);
        // texts links to KNRealmMapLayerObjectText rows, which the list helpers below create as
        // embedded children.
        builder.addPersistedLinkProperty("", "texts", RealmFieldType.LIST, "KNRealmMapLayerObjectText");
        // isFiltering is likewise required, which is why the JSON readers reject a null value for
        // it.
        builder.addPersistedProperty("", "isFiltering", RealmFieldType.BOOLEAN, false, false, true);
        expectedObjectSchemaInfo = builder.build();
    }

    /**
     * Column keys looked up by property name in the live schema, so the getters and setters never
     * depend on column order.
     */
    public static final class MapLayerTextColumnInfo extends ColumnInfo {
        public long isFilteringColumnKey;
        public long layerIdColumnKey;
        public long textsColumnKey;

        public MapLayerTextColumnInfo(OsSchemaInfo schemaInfo) {
            // Capacity for the three columns registered below.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapLayerText");
            this.layerIdColumnKey = addColumnDetails("layerId", "layerId", objectSchemaInfo);
            this.textsColumnKey = addColumnDetails("texts", "texts", objectSchemaInfo);
            this.isFilteringColumnKey = addColumnDetails("isFiltering", "isFiltering", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean); the mutable flag is handed to ColumnInfo, and
         * the keys are then copied field by field.
         */
        public MapLayerTextColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new MapLayerTextColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            MapLayerTextColumnInfo src = (MapLayerTextColumnInfo) rawSrc;
            MapLayerTextColumnInfo dst = (MapLayerTextColumnInfo) rawDst;
            dst.layerIdColumnKey = src.layerIdColumnKey;
            dst.textsColumnKey = src.textsColumnKey;
            dst.isFilteringColumnKey = src.isFilteringColumnKey;
        }
    }

    /**
     * Expects proxyState to be filled from the thread-local context while the object is being
     * constructed; marking construction finished lets later setter calls write to the row
     * directly.
     */
    public MapLayerTextRealmProxy() {
        this.proxyState.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        // Runs its body only once: when proxyState already exists, a later call keeps the original
        // realm and row.
        if (this.proxyState == null) {
            BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
            this.columnInfo = (MapLayerTextColumnInfo) context.getColumnInfo();
            this.proxyState = new ProxyState<>(this);
            this.proxyState.setRealm$realm(context.getRealm());
            this.proxyState.setRow$realm(context.getRow());
            // The default-value flag and the excluded fields control how setters behave while
            // construction is still under way.
            this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
            this.proxyState.setExcludeFields$realm(context.getExcludeFields());
        }
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    /**
     * Reads layerId from the row after checking that the realm is still open; the stored long is
     * narrowed to int, which keeps all values written by setLevel unchanged.
     */
    @Override
    public final int getLevel() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.layerIdColumnKey);
    }

    @Override
    public final void setLevel(int value) {
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.layerIdColumnKey, (long) value);
        } else if (this.proxyState.getAcceptDefaultValue$realm()) {
            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.layerIdColumnKey, row.getObjectKey(), (long) value, true);
        }
    }

    @Override
    public final RealmList<AttributeData> getEntries() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.texts != null) {
            return this.texts;
        }
        this.texts = new RealmList<>(AttributeData.class, this.proxyState.getRow$realm().getModelList(this.columnInfo.textsColumnKey), this.proxyState.getRealm$realm());
        return this.texts;
    }

    @Override
    public final void setEntries(RealmList<AttributeData> realmList) {
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm() && !this.proxyState.getExcludeFields$realm().contains("texts")) {
                // An unmanaged list is rebuilt with each unmanaged element copied into the realm
                // with copyToRealm; null and managed elements are kept as they are.
                if (!(realmList == null || realmList.isManaged())) {
                    Realm realm = (Realm) this.proxyState.getRealm$realm();
                    RealmList<AttributeData> unmanagedTexts = new RealmList<>();
                    Iterator it = realmList.iterator();
                    while (it.hasNext()) {
                        AttributeData item = (AttributeData) it.next();
                        if (item == null || RealmObject.isManaged(item)) {
                            unmanagedTexts.add(item);
                        } else {
                            unmanagedTexts.add(realm.copyToRealm(item));
                        }
                    }
                    realmList = unmanagedTexts;
                }
            } else {
                return;
            }
        }
        this.proxyState.getRealm$realm().checkIfValid();
        OsList osList = this.proxyState.getRow$realm().getModelList(this.columnInfo.textsColumnKey);
        int i;
        // When the sizes differ, or the new list is null, the stored list is cleared and refilled;
        // with a null list it simply stays empty.
        if (realmList == null || realmList.size() != osList.size()) {
            osList.removeAll();
            if (realmList != null) {
                i = 0;
                int s = realmList.size();
                while (i < s) {
                    AttributeData item = realmList.get(i);
                    // checkValidObject rejects an element that cannot be linked from this realm
                    // before its row is added; the helper's return value becomes the next index.
                    this.proxyState.checkValidObject(item);
                    i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) item, osList, i, 1);
                }
                return;
            }
            return;
        }
        // When the sizes match, each position is overwritten in place; for example, three new
        // entries over three stored ones set positions 0, 1 and 2 without clearing the list first.
        int objects = realmList.size();
        for (i = 0; i < objects; ) {
            AttributeData item = realmList.get(i);
            this.proxyState.checkValidObject(item);
            i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) item, osList, i, i, 1);
        }
    }

    @Override
    public final boolean isActive() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getBoolean(this.columnInfo.isFilteringColumnKey);
    }

    @Override
    public final void setActive(boolean isActive) {
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setBoolean(this.columnInfo.isFilteringColumnKey, isActive);
        } else if (this.proxyState.getAcceptDefaultValue$realm()) {
            Row row = this.proxyState.getRow$realm();
            row.getTable().setBoolean(this.columnInfo.isFilteringColumnKey, row.getObjectKey(), isActive, true);
        }
    }

    /**
     * Returns a managed copy of object under a new embedded row. An object already managed by a
     * realm on the same thread with the same path is returned unchanged. One from another thread's
     * realm throws, and frozen or unmanaged objects are copied.
     */
    public static LteLevelRecord copyOrUpdateEmbedded(Realm realm, MapLayerTextColumnInfo columnInfo, LteLevelRecord object, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (!(RealmObject.isFrozen(object) || realmObjectProxy.realmGet$proxyState().getRealm$realm() == null)) {
                if (realmObjectProxy.realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // An object copied earlier in this operation is returned from the map instead of being
        // copied a second time.
        RealmObjectProxy realmObjectProxy2 = (RealmObjectProxy) map.get(object);
        if (realmObjectProxy2 != null) {
            return (LteLevelRecord) realmObjectProxy2;
        }
        realmObjectProxy2 = (RealmObjectProxy) map.get(object);
        if (realmObjectProxy2 != null) {
            return (LteLevelRecord) realmObjectProxy2;
        }
        Table table = realm.getTable(LteLevelRecord.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, set);
        // Only the scalar fields go through the builder; the texts list is filled after the row
        // exists, because its elements are created inside that row's list.
        builder.addInteger(columnInfo.layerIdColumnKey, Integer.valueOf(object.getLevel()));
        builder.addBoolean(columnInfo.isFilteringColumnKey, Boolean.valueOf(object.isActive()));
        MapLayerTextRealmProxy objectProxy = newProxyFromRow(realm, builder.createNewObject());
        // The new proxy is registered before its children, so any object already in the map is
        // known as copied.
        map.put(object, objectProxy);
        RealmList<AttributeData> textsList = object.getEntries();
        if (textsList != null) {
            RealmList<AttributeData> proxyTexts = objectProxy.getEntries();
            proxyTexts.clear();
            for (int i = 0; i < textsList.size(); i++) {
                final AttributeData textsItem = (AttributeData) textsList.get(i);
                final AttributeData cache = (AttributeData) map.get(textsItem);
                // A text element already present in the map has a parent, and an embedded object
                // may have only one.
                if (cache != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetexts.toString()");
                }
                // Each element gets a fresh embedded row appended to the list, and its fields are
                // then filled by the element proxy's updateEmbeddedObject.
                long objKey = proxyTexts.getOsList().createAndAddEmbeddedObject();
                KNRealmMapLayerObjectTextRealmProxy copy = KNRealmMapLayerObjectTextRealmProxy.createProxyFromRow(realm, realm.getTable(AttributeData.class).getUncheckedRow(objKey));
                map.put(textsItem, copy);
                new HashMap<>();
                KNRealmMapLayerObjectTextRealmProxy.updateEmbeddedObject(realm, textsItem, copy, Collections.EMPTY_SET);
            }
        }
        return objectProxy;
    }

    /**
     * Builds an unmanaged copy that goes at most maxDepth levels deep. A null object, or a depth
     * beyond the limit, gives null.
     */
    public static LteLevelRecord createDetachedCopy(LteLevelRecord realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        LteLevelRecord unmanagedObject;
        // The cache stops cycles and repeat copies. An object cached at the same or a shallower
        // depth is returned as it is, while one cached deeper is refilled at the shallower depth
        // so that more of its list is kept.
        if (cachedObject == null) {
            unmanagedObject = new LteLevelRecord();
            cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
        } else if (currentDepth >= cachedObject.minDepth) {
            return (LteLevelRecord) cachedObject.object;
        } else {
            unmanagedObject = (LteLevelRecord) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        unmanagedObject.setLevel(realmObject.getLevel());
        int nextDepth = currentDepth + 1;
        // At the deepest allowed level the list is set to null; for example, with maxDepth 0 the
        // top object keeps layerId and isFiltering but gets no texts.
        if (currentDepth == maxDepth) {
            unmanagedObject.setEntries(null);
        } else {
            RealmList<AttributeData> managedtextsList = realmObject.getEntries();
            RealmList<AttributeData> unmanagedtextsList = new RealmList<>();
            unmanagedObject.setEntries(unmanagedtextsList);
            int size = managedtextsList.size();
            for (int i = 0; i < size; i++) {
                // Elements are copied one level deeper and share the same cache, so an element
                // reached twice yields the same unmanaged instance.
                unmanagedtextsList.add(KNRealmMapLayerObjectTextRealmProxy.createDetachedCopy((AttributeData) managedtextsList.get(i), nextDepth, maxDepth, cache));
            }
        }
        unmanagedObject.setActive(realmObject.isActive());
        return unmanagedObject;
    }

    /**
     * Builds an unmanaged object from a streamed JSON object. Unknown names are skipped, a JSON
     * null for layerId or isFiltering throws, and a null texts value leaves the list null.
     */
    public static LteLevelRecord createUsingJsonStream(JsonReader reader) throws IOException {
        LteLevelRecord obj = new LteLevelRecord();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("layerId")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'layerId' to null.");
                } else {
                    obj.layerId = reader.nextInt();
                }
            } else if (name.equals("texts")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.texts = null;
                } else {
                    obj.texts = new RealmList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each array element is parsed by the element proxy's own stream reader,
                        // so the reader must sit at the start of an object each time.
                        obj.texts.add(KNRealmMapLayerObjectTextRealmProxy.createUsingJsonStream(reader));
                    }
                    reader.endArray();
                }
            } else if (name.equals("isFiltering")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'isFiltering' to null.");
                } else {
                    obj.isFiltering = reader.nextBoolean();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Realm and row are passed to the constructor through the thread-local context, with default
     * values refused and no excluded fields. The context is cleared afterwards so that the next
     * object created on this thread does not take this row.
     */
    public static MapLayerTextRealmProxy newProxyFromRow(BaseRealm realm, UncheckedRow row) {
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(LteLevelRecord.class), false, Collections.emptyList());
        MapLayerTextRealmProxy obj = new MapLayerTextRealmProxy();
        context.clear();
        return obj;
    }

    @Override
    public final String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapLayerText = proxy[");
        stringBuilder.append("{layerId:");
        stringBuilder.append(getLevel());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{texts:");
        stringBuilder.append("RealmList<KNRealmMapLayerObjectText>[");
        stringBuilder.append(getEntries().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isFiltering:");
        stringBuilder.append(isActive());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MapLayerTextRealmProxy aText = (MapLayerTextRealmProxy) o;
        BaseRealm otherRealm = this.proxyState.getRealm$realm();
        BaseRealm realm = aText.proxyState.getRealm$realm();
        String path = otherRealm.getPath();
        String otherPath = realm.getPath();
        if (path == null ? otherPath != null : !path.equals(otherPath)) {
            return false;
        }
        if (otherRealm.isFrozen() != realm.isFrozen()) {
            return false;
        }
        if (!otherRealm.sharedRealm.getVersionID().equals(realm.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aText.proxyState);
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) {
            return false;
        }
        if (this.proxyState.getRow$realm().getObjectKey() != aText.proxyState.getRow$realm().getObjectKey()) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = 0;
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        long objKey = this.proxyState.getRow$realm().getObjectKey();
        int hashCode = ((realmName != null ? realmName.hashCode() : 0) + 527) * 31;
        if (tableName != null) {
            i = tableName.hashCode();
        }
        return ((hashCode + i) * 31) + ((int) (objKey ^ (objKey >>> 32)));
    }

    // Clears the stored text list before inserting the new entries
    public static void insertOrUpdate(Realm realm, Table parentTable, long columnKey, long objKey, LteLevelRecord object, Map<RealmModel, Long> map) {
        // An object already managed by this realm and not frozen is left untouched apart from
        // touching its object key.
        if ((object instanceof RealmObjectProxy) && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            ProxyKeyUtil.touchObjectKey((RealmObjectProxy) object);
            return;
        }
        Table table = realm.getTable(LteLevelRecord.class);
        long tableNativePtr = table.getNativePtr();
        MapLayerTextColumnInfo columnInfo = (MapLayerTextColumnInfo) realm.getSchema().getColumnInfo(LteLevelRecord.class);
        // Creates the embedded row under the parent row objKey in the parent column columnKey, and
        // records its key so repeated elements can be detected.
        long nativeAddEmbeddedObject = OsObject.createEmbeddedObject(parentTable, objKey, columnKey);
        map.put(object, Long.valueOf(nativeAddEmbeddedObject));
        Table.nativeSetLong(tableNativePtr, columnInfo.layerIdColumnKey, nativeAddEmbeddedObject, (long) object.getLevel(), false);
        OsList textsOsList = new OsList(table.getUncheckedRow(nativeAddEmbeddedObject), columnInfo.textsColumnKey);
        RealmList<AttributeData> textsList = object.getEntries();
        // The list of the fresh row is emptied before filling, so a null source list leaves it
        // empty.
        textsOsList.removeAll();
        if (textsList != null) {
            Iterator it = textsList.iterator();
            while (it.hasNext()) {
                final AttributeData textsItem = (AttributeData) it.next();
                final Long cacheIndex = (Long) map.get(textsItem);
                // An element already in the map was inserted under another parent; its key is
                // included in the exception message.
                if (cacheIndex != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                KNRealmMapLayerObjectTextRealmProxy.insertOrUpdate(realm, table, columnInfo.textsColumnKey, nativeAddEmbeddedObject, textsItem, map);
            }
        }
        // isFiltering is written after the list; false as the last argument writes it as an
        // explicit value, not a default.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isFilteringColumnKey, nativeAddEmbeddedObject, object.isActive(), false);
    }

    /**
     * Same as insertOrUpdate but with no check for an object that is already managed and no
     * clearing of the list; the list is opened only when the source list is non-null.
     */
    public static void insert(Realm realm, Table parentTable, long columnKey, long objKey, LteLevelRecord object, Map<RealmModel, Long> map) {
        Table table = realm.getTable(LteLevelRecord.class);
        long tableNativePtr = table.getNativePtr();
        MapLayerTextColumnInfo columnInfo = (MapLayerTextColumnInfo) realm.getSchema().getColumnInfo(LteLevelRecord.class);
        long nativeAddEmbeddedObject = OsObject.createEmbeddedObject(parentTable, objKey, columnKey);
        map.put(object, Long.valueOf(nativeAddEmbeddedObject));
        Table.nativeSetLong(tableNativePtr, columnInfo.layerIdColumnKey, nativeAddEmbeddedObject, (long) object.getLevel(), false);
        RealmList<AttributeData> textsList = object.getEntries();
        if (textsList != null) {
            OsList textsOsList = new OsList(table.getUncheckedRow(nativeAddEmbeddedObject), columnInfo.textsColumnKey);
            Iterator it = textsList.iterator();
            while (it.hasNext()) {
                final AttributeData textsItem = (AttributeData) it.next();
                final Long cacheIndexText = (Long) map.get(textsItem);
                if (cacheIndexText != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheIndexText, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                KNRealmMapLayerObjectTextRealmProxy.insert(realm, table, columnInfo.textsColumnKey, nativeAddEmbeddedObject, textsItem, map);
            }
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isFilteringColumnKey, nativeAddEmbeddedObject, object.isActive(), false);
    }

    /**
     * Creates a new embedded object under fieldName of the parent and applies only the keys
     * present in json, so a missing key leaves the default value. A JSON null for layerId or
     * isFiltering throws, and a null texts value empties the list.
     */
    public static void createOrUpdateEmbeddedUsingJsonObject(Realm realm, RealmObjectProxy parentRealmObject, String fieldName, JSONObject json, boolean update) throws JSONException {
        ArrayList<String> excludeFields = new ArrayList<>(1);
        if (json.has("texts")) {
            excludeFields.add("texts");
        }
        LteLevelRecord obj = (LteLevelRecord) realm.createEmbeddedObject(LteLevelRecord.class, parentRealmObject, fieldName);
        if (json.has("layerId")) {
            if (json.isNull("layerId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'layerId' to null.");
            }
            obj.setLevel(json.getInt("layerId"));
        }
        if (json.has("texts")) {
            if (json.isNull("texts")) {
                obj.setEntries(null);
            } else {
                // The existing list is cleared, then each array element is created by the element
                // proxy with obj as its parent, which appends it to this list.
                obj.getEntries().clear();
                JSONArray array = json.getJSONArray("texts");
                for (int i = 0; i < array.length(); i++) {
                    KNRealmMapLayerObjectTextRealmProxy.createOrUpdateUsingJsonObject(realm, obj, array.getJSONObject(i), update);
                }
            }
        }
        if (json.has("isFiltering")) {
            if (json.isNull("isFiltering")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isFiltering' to null.");
            }
            obj.setActive(json.getBoolean("isFiltering"));
        }
    }

    /**
     * Writes every field of newObject into the existing embedded row of realmObject. With a
     * non-null source list the old embedded elements are deleted and recreated one by one; with a
     * null list the builder stores an empty list.
     */
    public static void updateEmbeddedObject(Realm realm, LteLevelRecord newObject, LteLevelRecord realmObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        MapLayerTextColumnInfo columnInfo = (MapLayerTextColumnInfo) realm.getSchema().getColumnInfo(LteLevelRecord.class);
        Table table = realm.getTable(LteLevelRecord.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.layerIdColumnKey, Integer.valueOf(newObject.getLevel()));
        RealmList<AttributeData> textsList = newObject.getEntries();
        if (textsList != null) {
            RealmList<AttributeData> textsManagedList = new RealmList<>();
            OsList textsOsList = realmObject.getEntries().getOsList();
            // deleteAll removes the embedded elements themselves, not just the links, because an
            // embedded object cannot exist without a parent.
            textsOsList.deleteAll();
            for (int i = 0; i < textsList.size(); i++) {
                final AttributeData textsItem = (AttributeData) textsList.get(i);
                final AttributeData cache2 = (AttributeData) cache.get(textsItem);
                // An element already copied during this operation would get a second parent, so it
                // is refused.
                if (cache2 != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetexts.toString()");
                }
                long objKey = textsOsList.createAndAddEmbeddedObject();
                KNRealmMapLayerObjectTextRealmProxy copy = KNRealmMapLayerObjectTextRealmProxy.createProxyFromRow(realm, realm.getTable(AttributeData.class).getUncheckedRow(objKey));
                cache.put(textsItem, copy);
                textsManagedList.add(copy);
                new HashMap<>();
                KNRealmMapLayerObjectTextRealmProxy.updateEmbeddedObject(realm, textsItem, copy, Collections.EMPTY_SET);
            }
        } else {
            ObjectListInit.addEmptyObjectList(builder, columnInfo.textsColumnKey);
        }
        builder.addBoolean(columnInfo.isFilteringColumnKey, Boolean.valueOf(newObject.isActive()));
        // The builder's scalar values and list are applied to the row behind realmObject, which
        // must be a managed proxy for the cast to succeed.
        builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
    }
}
