/*
 * Maps the LteIndexedSet model onto an embedded Realm object stored in the KNRealmParkingLayerText
 * table. That object has two integer columns and a list of embedded LteIndexRecord children, whose
 * own entries are AttributeData objects. The proxy z reads and writes its row through a ProxyState
 * filled from the thread-local BaseRealm.objectContext, so a proxy must be constructed while that
 * context is set. The static helpers cover every other route in or out: bulk insert and
 * insert-or-update into native tables, copy of an unmanaged object into a Realm, update of an
 * existing embedded object, JSON import from a JSONObject or a JsonReader, and a detached copy
 * down to a chosen depth. Writers descend into items through the w column info and helpers and
 * into entries through e0; the insert, copy and update paths share one identity cache and throw on
 * any child already in it, because an embedded object may have only one parent.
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
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brisavik.knsdk.text.AttributeData;
import com.brisavik.knsdk.lte.realm.LteIndexRecord;
import com.brisavik.knsdk.lte.realm.LteIndexedSet;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.layer.FloorMesh;

/**
 * Managed proxy for LteIndexedSet whose accessors read and write the bound row instead of Java
 * fields: layerId backs index, floorRefIndex backs count and langTypeWiseObjects backs items.
 */
@SuppressWarnings("all")
public final class z extends LteIndexedSet
    implements RealmObjectProxy {

    /**
     * Column keys for the three persisted properties, looked up by name in the live schema so they
     * match the table actually opened rather than fixed positions.
     */
    public static final class a_2 extends ColumnInfo {

        /**
         * Key of the layerId column, used by getIndex and setIndex.
         */
        public long a;
        /**
         * Key of the floorRefIndex column, used by getCount and setCount.
         */
        public long b;
        /**
         * Key of the langTypeWiseObjects list column, used by getItems and setItems.
         */
        public long c;

        /**
         * The 3 passed to super sizes the column map for exactly the three properties added below;
         * adding a property means raising it.
         */
        public a_2(OsSchemaInfo schemaInfo) {
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmParkingLayerText");
            this.a = addColumnDetails("layerId", "layerId", objectSchemaInfo);
            this.b = addColumnDetails("floorRefIndex", "floorRefIndex", objectSchemaInfo);
            this.c = addColumnDetails("langTypeWiseObjects", "langTypeWiseObjects", objectSchemaInfo);
        }

        /**
         * The base copy runs first and the keys are then copied by copy(ColumnInfo, ColumnInfo),
         * so a new key field must be added there too or copies will hold zero for it.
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
         * Both arguments must be a_2 instances, otherwise the casts throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final a_2 src = (a_2) rawSrc;
            final a_2 dst = (a_2) rawDst;
            dst.a = src.a;
            dst.b = src.b;
            dst.c = src.c;
        }
    }

    /**
     * Schema built once in the static initializer and shared by every proxy and helper of this
     * class.
     */
    public static final OsObjectSchemaInfo g;
    /**
     * Column keys for this proxy, set from the thread-local context in realm$injectObjectContext.
     */
    public a_2 d;
    /**
     * Binding to realm and row; it stays null until realm$injectObjectContext runs, which also
     * uses it as the already-injected flag.
     */
    public ProxyState<LteIndexedSet> e_3;
    /**
     * Lazily created live view of the langTypeWiseObjects column, returned again by later getItems
     * calls.
     */
    public RealmList<LteIndexRecord> f_2;

    public z() {
        // e_3 is dereferenced here, so realm$injectObjectContext must already have filled it;
        // marking construction finished switches the setters from default-value mode to ordinary
        // checked writes.
        e_3.setConstructionFinished();
    }

    /**
     * Copies realm, row, column info, the default-value policy and the excluded fields out of
     * BaseRealm.objectContext into a new ProxyState. The early return makes any later call a
     * no-op, so the first binding is permanent.
     */
    @Override
    public final void realm$injectObjectContext() {
        if (this.e_3 != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.d = (a_2) context.getColumnInfo();
        this.e_3 = new ProxyState<LteIndexedSet>(this);
        e_3.setRealm$realm(context.getRealm());
        e_3.setRow$realm(context.getRow());
        e_3.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        e_3.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public final int getIndex() {
        // Each getter validates the realm before reading, so a proxy used after its realm is
        // closed fails here rather than reading the row.
        e_3.getRealm$realm().checkIfValid();
        // The column holds a 64-bit value and the cast keeps only the low 32 bits, so a stored
        // 4294967297 reads back as 1.
        return (int) e_3.getRow$realm().getLong(d.a);
    }

    /**
     * While the object is under construction the value is written only if the context accepts
     * defaults, and it goes through the table as a default; afterwards it is an ordinary checked
     * row write.
     */
    @Override
    public final void setIndex(int value) {
        if (e_3.isUnderConstruction()) {
            // default value of the field was already set on model creation.
            if (!e_3.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = e_3.getRow$realm();
            // The trailing true stores the value as a default, unlike the false used by the native
            // insert helpers below.
            row.getTable().setLong(d.a, row.getObjectKey(), (long) value, true);
            return;
        }

        e_3.getRealm$realm().checkIfValid();
        e_3.getRow$realm().setLong(d.a, value);
    }

    @Override
    @SuppressWarnings("cast")
    public final int getCount() {
        e_3.getRealm$realm().checkIfValid();
        return (int) e_3.getRow$realm().getLong(d.b);
    }

    /**
     * Follows the same construction rules as setIndex, applied to the floorRefIndex column.
     */
    @Override
    public final void setCount(int value) {
        if (e_3.isUnderConstruction()) {
            // default value of the field was already set on model creation.
            if (!e_3.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = e_3.getRow$realm();
            row.getTable().setLong(d.b, row.getObjectKey(), (long) value, true);
            return;
        }

        e_3.getRealm$realm().checkIfValid();
        e_3.getRow$realm().setLong(d.b, value);
    }

    /**
     * Every call after the first returns the same RealmList instance, so all callers share one
     * live view of the embedded list.
     */
    @Override
    @SuppressWarnings("cast")
    public final RealmList<LteIndexRecord> getItems() {
        e_3.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (f_2 != null) {
            return f_2;
        } else {
            // The RealmList wraps the native list of the link column and is bound to this realm,
            // so changes to it write straight to the table.
            OsList osList = e_3.getRow$realm().getModelList(d.c);
            f_2 = new RealmList<LteIndexRecord>(LteIndexRecord.class, osList, e_3.getRealm$realm());
            return f_2;
        }
    }

    /**
     * Replaces the whole langTypeWiseObjects list. During construction an unmanaged list is first
     * turned into one holding only managed objects; the write then either overwrites rows in place
     * or clears the list and rebuilds it.
     */
    @Override
    public final void setItems(RealmList<LteIndexRecord> value) {
        if (e_3.isUnderConstruction()) {
            if (!e_3.getAcceptDefaultValue$realm()) {
                return;
            }
            // A property named in the exclude list keeps whatever value construction gave it and
            // is not touched here.
            if (e_3.getExcludeFields$realm().contains("langTypeWiseObjects")) {
                return;
            }
            // Null items and items already managed are kept as they are, and every other item is
            // copied with copyToRealm, so a list [unmanagedA, managedB] becomes [copyOfA,
            // managedB].
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) e_3.getRealm$realm();
                final RealmList<LteIndexRecord> original = value;
                value = new RealmList<>();
                for (LteIndexRecord item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // This point is reached both after construction-time preparation and on ordinary calls, so
        // the validity check covers both paths.
        e_3.getRealm$realm().checkIfValid();
        OsList osList = e_3.getRow$realm().getModelList(d.c);
        // The two branches are chosen by length. An old list of 3 and a new list of 3 rewrites
        // slots 0, 1 and 2; a new list of 2 clears the old 3 and appends 2.
        if (value != null && value.size() == osList.size()) {
            // Same length: overwrite the rows in place.
            int objects = value.size();
            LteIndexRecord linkedObject;
            // The advance step writes the current object into slot i and yields the next index, so
            // checkValidObject in the body always runs before the same item is written.
            for (int i = 0; i < objects; i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, i, 1)) {
                linkedObject = value.get(i);
                e_3.checkValidObject(linkedObject);
            }
        } else {
            // A length mismatch or a null value empties the list first, so a null value ends as an
            // empty list, not a null column.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            LteIndexRecord linkedObject;
            // Same pattern as the in-place loop, except that each validated item is appended
            // instead of set.
            for (int i = 0; i < objects; i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1)) {
                linkedObject = value.get(i);
                e_3.checkValidObject(linkedObject);
            }
        }
    }

    static {
        // The true argument declares the class embedded, which is why every writer below creates
        // rows with createEmbeddedObject or createAndAddEmbeddedObject under a parent.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmParkingLayerText", true, 3, 0);
        // The flags mark the integer properties as not a primary key, not indexed and required,
        // matching the JSON readers that reject null for them.
        builder.addPersistedProperty("", "layerId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "floorRefIndex", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedLinkProperty("", "langTypeWiseObjects", RealmFieldType.LIST, "KNRealmParkingLangTypeWiseObjects");
        g = builder.build();
    }

    /**
     * Bulk insert of an unmanaged object as a new embedded row under parentRowKey in column
     * parentColKey of parentTable, using native setters and no proxies. The cache maps each
     * written model to its row key, and any list item already in the cache makes the call throw.
     * Each LteIndexRecord is written inline into its own embedded row, and its AttributeData
     * entries are passed to e0.a under that row.
     */
    public static void a(Realm realm, Table parentTable, long parentColKey, long parentRowKey, LteIndexedSet object, Map cache) {
        Table table = realm.getTable(LteIndexedSet.class);
        long tableNativePtr = table.getNativePtr();
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(LteIndexedSet.class);
        long rowKey = OsObject.createEmbeddedObject(parentTable, parentRowKey, parentColKey);
        // Caching the row key before the children are written lets a second reference to this
        // object anywhere in the tree be caught as a second parent.
        cache.put(object, rowKey);
        // The false flag stores ordinary values rather than defaults.
        Table.nativeSetLong(tableNativePtr, columnInfo.a, rowKey, object.getIndex(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.b, rowKey, object.getCount(), false);

        RealmList<LteIndexRecord> langTypeWiseObjectsList = object.getItems();
        if (langTypeWiseObjectsList != null) {
            new OsList(table.getUncheckedRow(rowKey), columnInfo.c);
            for (LteIndexRecord langTypeWiseObjectsItem : langTypeWiseObjectsList) {
                Long cacheItemIndexlangTypeWiseObjects = (Long) cache.get(langTypeWiseObjectsItem);
                if (cacheItemIndexlangTypeWiseObjects != null) {
                    // The exception carries the earlier row key together with the message prefix.
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexlangTypeWiseObjects,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                long parentColumn = columnInfo.c;
                OsObjectSchemaInfo itemSchemaInfo = w.f;
                Table itemTable = realm.getTable(LteIndexRecord.class);
                long itemTableNativePtr = itemTable.getNativePtr();
                w.a_2 itemColumnInfo = (w.a_2) realm.getSchema().getColumnInfo(LteIndexRecord.class);
                // Each item row is created as an embedded child of the row just made, in column c.
                long itemRowKey = OsObject.createEmbeddedObject(table, rowKey, parentColumn);
                cache.put(langTypeWiseObjectsItem, itemRowKey);
                Table.nativeSetLong(itemTableNativePtr, itemColumnInfo.a, itemRowKey, langTypeWiseObjectsItem.getIndex(), false);
                RealmList<AttributeData> entries = langTypeWiseObjectsItem.getEntries();
                if (entries != null) {
                    new OsList(itemTable.getUncheckedRow(itemRowKey), itemColumnInfo.b);
                    for (AttributeData entry : entries) {
                        Long cacheItemIndexEntry = (Long) cache.get(entry);
                        if (cacheItemIndexEntry != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexEntry,
                                    new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        // The entry's parent is the item row in item column b, and the same cache
                        // is passed on, so duplicates are caught across the whole tree.
                        e0.a(realm, itemTable, itemColumnInfo.b, itemRowKey, entry, cache);
                    }
                }
            }
        }
    }

    /**
     * Insert-or-update variant of the bulk insert. An object already managed by a non-frozen realm
     * with the same path is not rewritten, only passed to ProxyKeyUtil.touchObjectKey. Otherwise a
     * new embedded row is made, its list is emptied before items are added, and entries go to e0.b
     * instead of e0.a.
     */
    public static void b(Realm realm, Table parentTable, long parentColKey, long parentRowKey, LteIndexedSet object, Map cache) {
        if (object instanceof RealmObjectProxy
            && !RealmObject.isFrozen(object)
            && (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null)
            && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            ProxyKeyUtil.touchObjectKey(((RealmObjectProxy) object));
            return;
        }
        Table table = realm.getTable(LteIndexedSet.class);
        long tableNativePtr = table.getNativePtr();
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(LteIndexedSet.class);
        long rowKey = OsObject.createEmbeddedObject(parentTable, parentRowKey, parentColKey);
        cache.put(object, rowKey);
        Table.nativeSetLong(tableNativePtr, columnInfo.a, rowKey, object.getIndex(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.b, rowKey, object.getCount(), false);

        // Unlike the plain insert, this keeps the list handle so the list can be emptied before
        // new items are created.
        OsList osList = new OsList(table.getUncheckedRow(rowKey), columnInfo.c);
        RealmList<LteIndexRecord> langTypeWiseObjectsList = object.getItems();
        osList.removeAll();
        if (langTypeWiseObjectsList != null) {
            for (LteIndexRecord langTypeWiseObjectsItem : langTypeWiseObjectsList) {
                Long cacheItemIndexlangTypeWiseObjects = (Long) cache.get(langTypeWiseObjectsItem);
                if (cacheItemIndexlangTypeWiseObjects != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexlangTypeWiseObjects,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                long parentColumn = columnInfo.c;
                OsObjectSchemaInfo itemSchemaInfo = w.f;
                // List items already managed by a realm with this path get the same treatment as
                // the parent: they are touched and skipped, not written again.
                if (langTypeWiseObjectsItem instanceof RealmObjectProxy
                    && !RealmObject.isFrozen(langTypeWiseObjectsItem)
                    && (((RealmObjectProxy) langTypeWiseObjectsItem).realmGet$proxyState().getRealm$realm() != null)
                    && ((RealmObjectProxy) langTypeWiseObjectsItem).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    ProxyKeyUtil.touchObjectKey(((RealmObjectProxy) langTypeWiseObjectsItem));
                    continue;
                }
                Table itemTable = realm.getTable(LteIndexRecord.class);
                long itemTableNativePtr = itemTable.getNativePtr();
                w.a_2 itemColumnInfo = (w.a_2) realm.getSchema().getColumnInfo(LteIndexRecord.class);
                long itemRowKey = OsObject.createEmbeddedObject(table, rowKey, parentColumn);
                cache.put(langTypeWiseObjectsItem, itemRowKey);
                Table.nativeSetLong(itemTableNativePtr, itemColumnInfo.a, itemRowKey, langTypeWiseObjectsItem.getIndex(), false);
                OsList entryOsList = new OsList(itemTable.getUncheckedRow(itemRowKey), itemColumnInfo.b);
                RealmList<AttributeData> entries = langTypeWiseObjectsItem.getEntries();
                // Emptying each item's entry list before refilling it keeps the same order of
                // operations used for the parent list.
                entryOsList.removeAll();
                if (entries != null) {
                    for (AttributeData entry : entries) {
                        Long cacheItemIndexEntry = (Long) cache.get(entry);
                        if (cacheItemIndexEntry != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexEntry,
                                    new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        e0.b(realm, itemTable, itemColumnInfo.b, itemRowKey, entry, cache);
                    }
                }
            }
        }
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return e_3;
    }

    /**
     * Proxies are equal only when they point at the same object key of the same table, in the same
     * realm file, with the same frozen state and version. A live proxy and a frozen proxy of the
     * same row are therefore unequal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        z aKNRealmParkingLayerText = (z) o;

        BaseRealm realm = this.e_3.getRealm$realm();
        BaseRealm otherRealm = aKNRealmParkingLayerText.e_3.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) {
            return false;
        }
        if (realm.isFrozen() != otherRealm.isFrozen()) {
            return false;
        }
        // Comparing version IDs makes frozen snapshots taken at different versions unequal, even
        // when path and key match.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = ProxyStateUtil.getTableName(e_3);
        String otherTableName = ProxyStateUtil.getTableName(aKNRealmParkingLayerText.e_3);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }

        if (this.e_3.getRow$realm().getObjectKey() != aKNRealmParkingLayerText.e_3.getRow$realm().getObjectKey()) {
            return false;
        }

        return true;
    }

    /**
     * Combines path, table name and object key in the 17/31 scheme. These are all compared by
     * equals, so equal proxies always hash equally.
     */
    @Override
    public final int hashCode() {
        String realmName = e_3.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(e_3);
        long rowIndex = e_3.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the high 32 bits of the key into the low ones: key 4294967299 gives 4294967299 ^ 1
        // = 4294967298, which casts to 2.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Produces, for instance, KNRealmParkingLayerText =
     * proxy[{layerId:4},{floorRefIndex:1},{langTypeWiseObjects:RealmList<KNRealmParkingLangTypeWiseObjects>[2]}];
     * for the list it prints only the size, not the items.
     */
    @Override
    public final String toString() {
        // A deleted object, or one whose realm is closed, is reported as text instead of letting
        // the getters below throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmParkingLayerText = proxy[");
		stringBuilder.append("{layerId:");
		stringBuilder.append(getIndex());
		stringBuilder.append("}");
        stringBuilder.append(",");
		stringBuilder.append("{floorRefIndex:");
		stringBuilder.append(getCount());
		stringBuilder.append("}");
        stringBuilder.append(",");
		stringBuilder.append("{langTypeWiseObjects:");
		stringBuilder.append("RealmList<KNRealmParkingLangTypeWiseObjects>[").append(getItems().size()).append("]");
		stringBuilder.append("}");
		stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Creates a new embedded LteIndexedSet under obj's layerProperty and fills it from a
     * JSONObject, touching only keys that are present, so absent keys keep their defaults. A null
     * layerId or floorRefIndex throws IllegalArgumentException. A null langTypeWiseObjects sets
     * the list to null, while an array replaces the list with one new embedded LteIndexRecord per
     * element.
     */
    public static void a(Realm realm, FloorMesh obj, String layerProperty, JSONObject json, boolean update) throws JSONException {
        ArrayList<String> excludeFields = new ArrayList<String>(1);
        if (json.has("langTypeWiseObjects")) {
            excludeFields.add("langTypeWiseObjects");
        }
        LteIndexedSet layerObj = realm.createEmbeddedObject(LteIndexedSet.class, obj, layerProperty);
        if (json.has("layerId")) {
            if (json.isNull("layerId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'layerId' to null.");
            } else {
                layerObj.setIndex(json.getInt("layerId"));
            }
        }
        if (json.has("floorRefIndex")) {
            if (json.isNull("floorRefIndex")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'floorRefIndex' to null.");
            } else {
                layerObj.setCount(json.getInt("floorRefIndex"));
            }
        }
        if (json.has("langTypeWiseObjects")) {
            if (json.isNull("langTypeWiseObjects")) {
                layerObj.setItems(null);
            } else {
                // Clearing first makes the array replace any existing items rather than extend
                // them.
                layerObj.getItems().clear();
                JSONArray array = json.getJSONArray("langTypeWiseObjects");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJson = array.getJSONObject(i);
                    OsObjectSchemaInfo itemSchemaInfo = w.f;
                    ArrayList<String> itemExcludeFields = new ArrayList<String>(1);
                    if (itemJson.has("texts")) {
                        itemExcludeFields.add("texts");
                    }
                    // Each array element gets its own embedded row attached to layerObj's
                    // langTypeWiseObjects list, and its languageType is stored through setIndex.
                    LteIndexRecord item = realm.createEmbeddedObject(LteIndexRecord.class, layerObj, "langTypeWiseObjects");
                    if (itemJson.has("languageType")) {
                        if (itemJson.isNull("languageType")) {
                            throw new IllegalArgumentException("Trying to set non-nullable field 'languageType' to null.");
                        } else {
                            item.setIndex(itemJson.getInt("languageType"));
                        }
                    }
                    if (itemJson.has("texts")) {
                        if (itemJson.isNull("texts")) {
                            item.setEntries(null);
                        } else {
                            item.getEntries().clear();
                            JSONArray textsArray = itemJson.getJSONArray("texts");
                            for (int j = 0; j < textsArray.length(); j++) {
                                // Each text object is created under item by e0.a, with the update
                                // flag passed through.
                                e0.a(realm, item, textsArray.getJSONObject(j), update);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Parses one JSON object from a stream into a new unmanaged LteIndexedSet, assigning the
     * model's fields directly without any realm. Unknown keys are skipped and absent keys keep the
     * fields' initial values. A null layerId, floorRefIndex or languageType aborts with the
     * exception that JsonSkipUtil.skipAndFail returns.
     */
    @SuppressWarnings("cast")
    public static LteIndexedSet a(JsonReader reader) throws IOException {
        LteIndexedSet obj = new LteIndexedSet();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("layerId")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'layerId' to null.");
                } else {
                    // nextInt throws when the token cannot be read as an int, so a value that is
                    // fractional or too large fails here.
                    obj.index = reader.nextInt();
                }
            } else if (name.equals("floorRefIndex")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field "
                        + "'floorRefIndex' to null.");
                } else {
                    obj.count = reader.nextInt();
                }
            } else if (name.equals("langTypeWiseObjects")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // The null token must still be consumed with skipValue, otherwise the next
                    // nextName call would meet it.
                    obj.items = null;
                } else {
                    obj.items = new RealmList<LteIndexRecord>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        OsObjectSchemaInfo itemSchemaInfo = w.f;
                        LteIndexRecord item = new LteIndexRecord();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String itemName = reader.nextName();
                            if (itemName.equals("languageType")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'languageType' to null.");
                                } else {
                                    item.index = reader.nextInt();
                                }
                            } else if (itemName.equals("texts")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                    item.entries = null;
                                } else {
                                    item.entries = new RealmList<AttributeData>();
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        // Each text element is parsed by e0.a and appended in
                                        // document order.
                                        AttributeData entry = e0.a(reader);
                                        item.entries.add(entry);
                                    }
                                    reader.endArray();
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        obj.items.add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Skipping the whole value of an unknown key, including nested objects or arrays,
                // keeps the reader positioned on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Creates a managed proxy for row. The context must be set before the constructor runs,
     * because injection reads it. It is cleared right after, so a later construction on this
     * thread cannot pick up the same row.
     */
    public static z a(BaseRealm realm, UncheckedRow row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(LteIndexedSet.class), false, Collections.<String>emptyList());
        z proxy = new z();
        objectContext.clear();
        return proxy;
    }

    /**
     * Copies an unmanaged object into realm as a new row through OsObjectBuilder, then recreates
     * each list item as an embedded row filled by w.a. An object already managed on this thread by
     * a realm with the same path is returned unchanged. The cache maps each source to its created
     * proxy, so a repeated top-level source returns the earlier copy, while a list item already in
     * the cache throws.
     */
    public static LteIndexedSet a(Realm realm, a_2 columnInfo, LteIndexedSet object, Map cache, Set imports) {
        if (object instanceof RealmObjectProxy
            && !RealmObject.isFrozen(object)
            && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // This thread check comes before the path comparison, so a managed object from another
            // thread is refused even when it points at the same file.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other"
                   + " threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(object);
        if (cachedRealmObject != null) {
            return (LteIndexedSet) cachedRealmObject;
        }
        RealmObjectProxy cachedRealmObjectAgain = (RealmObjectProxy) cache.get(object);
        if (cachedRealmObjectAgain != null) {
            return (LteIndexedSet) cachedRealmObjectAgain;
        }

        Table table = realm.getTable(LteIndexedSet.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, imports);
        builder.addInteger(columnInfo.a, object.getIndex());
        builder.addInteger(columnInfo.b, object.getCount());
        // createNewObject returns the new row, which a(BaseRealm, UncheckedRow) wraps in a proxy.
        z realmObject = a(realm, builder.createNewObject());
        // Cached before the items are copied, so the source maps to this copy for the whole loop.
        cache.put(object, realmObject);

        RealmList<LteIndexRecord> langTypeWiseObjectsList = object.getItems();
        if (langTypeWiseObjectsList != null) {
            RealmList<LteIndexRecord> langTypeWiseObjectsRealmList = realmObject.getItems();
            langTypeWiseObjectsRealmList.clear();
            for (int i = 0; i < langTypeWiseObjectsList.size(); i++) {
                LteIndexRecord item = langTypeWiseObjectsList.get(i);
                LteIndexRecord cachelangTypeWiseObjects = (LteIndexRecord) cache.get(item);
                if (cachelangTypeWiseObjects != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. "
                       + "This object was already copied, so another object is pointing to it: cache"
                       + "langTypeWiseObjects.toString()");
                }
                // The embedded row is created directly inside the new object's list, so the copy
                // keeps the order of the source list.
                long rowObjKey = langTypeWiseObjectsRealmList.getOsList().createAndAddEmbeddedObject();
                UncheckedRow itemRow = realm.getTable(LteIndexRecord.class).getUncheckedRow(rowObjKey);
                OsObjectSchemaInfo itemSchemaInfo = w.f;
                BaseRealm.RealmObjectContext itemContext = BaseRealm.objectContext.get();
                ColumnInfo itemColumnInfo = realm.getSchema().getColumnInfo(LteIndexRecord.class);
                List<String> itemExcludeFields = Collections.emptyList();
                // Uses the same set, construct, clear order as a(BaseRealm, UncheckedRow), here to
                // build the w proxy for LteIndexRecord.
                itemContext.set(realm, itemRow, itemColumnInfo, false, itemExcludeFields);
                w langTypeWiseObjectsItem = new w();
                itemContext.clear();
                cache.put(item, langTypeWiseObjectsItem);
                // Each item's own fields are copied with a fresh HashMap and no import flags, so
                // the outer cache is not passed below this level.
                w.a(realm, item, langTypeWiseObjectsItem, new HashMap(), Collections.EMPTY_SET);
            }
        }
        return realmObject;
    }

    // Unmanaged copy of a managed object, following links down to maxDepth.
    public static LteIndexedSet a(LteIndexedSet realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Returns null past maxDepth or for a null input. The cache records the smallest depth at
        // which each source was copied. A source first copied at depth 2 and met again at depth 1
        // is refilled from depth 1, so its list reaches one level further; a repeat at depth 2 or
        // deeper just returns the earlier copy.
        if (currentDepth <= maxDepth && realmObject != null) {
            RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
            LteIndexedSet unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new LteIndexedSet();
                cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
            } else {
                if (currentDepth >= cachedObject.minDepth) {
                    return (LteIndexedSet) cachedObject.object;
                }
                unmanagedObject = (LteIndexedSet) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
            unmanagedObject.setIndex(realmObject.getIndex());
            unmanagedObject.setCount(realmObject.getCount());
            // At the depth limit the list is set to null rather than copied, so with maxDepth 0
            // the result has index and count but null items.
            if (currentDepth == maxDepth) {
                unmanagedObject.setItems(null);
                return unmanagedObject;
            }
            RealmList<LteIndexRecord> managedItems = realmObject.getItems();
            RealmList<LteIndexRecord> unmanagedItems = new RealmList<LteIndexRecord>();
            unmanagedObject.setItems(unmanagedItems);
            // Items are copied one level deeper through w.a; with currentDepth 0 and maxDepth 1
            // each item is copied at depth 1.
            int nextDepth = currentDepth + 1;
            int size = managedItems.size();
            for (int i = 0; i < size; i++) {
                unmanagedItems.add(w.a(managedItems.get(i), nextDepth, maxDepth, cache));
            }
            return unmanagedObject;
        }
        return null;
    }

    /**
     * Rewrites the embedded object with the values of newObject. Index and count go into an
     * OsObjectBuilder. The existing items of object are deleted, and each item of newObject is
     * recreated as a new embedded row filled by w.a. The builder is then applied to object.
     */
    public static void a(Realm realm, LteIndexedSet newObject, LteIndexedSet object, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        a_2 columnInfo5 = (a_2) realm.getSchema().getColumnInfo(LteIndexedSet.class);

        OsObjectBuilder builder5 = new OsObjectBuilder(realm.getTable(LteIndexedSet.class), flags);
        builder5.addInteger(columnInfo5.a, newObject.getIndex());
        builder5.addInteger(columnInfo5.b, newObject.getCount());

        RealmList<LteIndexRecord> langTypeWiseObjectsList = newObject.getItems();
        if (langTypeWiseObjectsList != null) {
            RealmList<LteIndexRecord> langTypeWiseObjectsManagedCopy = new RealmList<LteIndexRecord>();
            OsList existingLanglangTypeWiseObjectsOsList = object.getItems().getOsList();
            // deleteAll removes the old item rows themselves, not only the links to them, before
            // the new rows are created in the same list.
            existingLanglangTypeWiseObjectsOsList.deleteAll();
            for (int i = 0; i < langTypeWiseObjectsList.size(); i++) {
                LteIndexRecord langTypeWiseObjectsItem = langTypeWiseObjectsList.get(i);
                LteIndexRecord cachelangTypeWiseObjects = (LteIndexRecord) cache.get(langTypeWiseObjectsItem);
                if (cachelangTypeWiseObjects != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. "
                       + "This object was already copied, so another object is pointing to it: cache"
                       + "langTypeWiseObjects.toString()");
                } else {
                    // Each new embedded row is created inside object's existing list, so the
                    // rebuilt list follows newObject's order.
                    long rowObjKey = existingLanglangTypeWiseObjectsOsList.createAndAddEmbeddedObject();
                    UncheckedRow itemRow = realm.getTable(LteIndexRecord.class).getUncheckedRow(rowObjKey);
                    OsObjectSchemaInfo itemSchemaInfo = w.f;
                    BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                    objectContext.set(realm, itemRow, realm.getSchema().getColumnInfo(LteIndexRecord.class), false, Collections.<String>emptyList());
                    w realmObjectlangTypeWiseObject = new w();
                    objectContext.clear();
                    cache.put(langTypeWiseObjectsItem, realmObjectlangTypeWiseObject);
                    langTypeWiseObjectsManagedCopy.add(realmObjectlangTypeWiseObject);
                    w.a(realm, langTypeWiseObjectsItem, realmObjectlangTypeWiseObject, new HashMap(), Collections.EMPTY_SET);
                }
            }
        } else {
            // A null list on newObject never reaches deleteAll; instead, column c is handed to
            // ObjectListInit.addEmptyObjectList on the builder.
            ObjectListInit.addEmptyObjectList(builder5, columnInfo5.c);
        }

        // This runs last, after every column has been added to the builder, because it is the
        // single write of the collected values onto object's row.
        builder5.updateExistingEmbeddedObject((RealmObjectProxy) object);
    }

}
