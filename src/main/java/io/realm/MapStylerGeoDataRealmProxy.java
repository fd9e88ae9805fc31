/*
 * Maps the ResourceEntity model onto the Realm table KNRealmMapStylerGeoData: a proxy instance
 * reads and writes each field straight from the row held in proxyState, using the column keys kept
 * in MapStylerGeoDataColumnInfo. realm$injectObjectContext has to run before any accessor, because
 * it is what fills columnInfo and proxyState from the thread-local object context. The static
 * methods declare the expected table schema, turn a JSON object into an entity that is then copied
 * in by primary key, and write an unmanaged entity's fields into a row by hand, with insert
 * refusing an existing id and insertOrUpdate overwriting it. Each list getter caches its RealmList
 * in a field, so repeated calls return the same instance.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.cache2.IndexedStyle;
import com.brisavik.knsdk.cache2.ResourceEntity;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringJoinUtil;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Map;

/**
 * Managed view of one row; every accessor calls checkIfValid on the owning Realm before touching
 * the row, so use after the Realm can no longer be read fails there rather than in native code.
 */
public final class MapStylerGeoDataRealmProxy extends ResourceEntity implements RealmObjectProxy {

    /**
     * Built once when the class loads; describes the six columns this proxy expects, and its
     * column order matches MapStylerGeoDataColumnInfo.
     */
    public static final OsObjectSchemaInfo SCHEMA_INFO = createExpectedObjectSchemaInfo();

    /**
     * Column keys resolved from the schema; null until realm$injectObjectContext runs.
     */
    public MapStylerGeoDataColumnInfo columnInfo;
    public ProxyState<ResourceEntity> proxyState;
    /**
     * Cached wrapper over the backgroundColorDay column, filled on the first getScales call and
     * reused afterwards.
     */
    public RealmList<Float> backgroundColorDayList;
    /**
     * Cached wrapper over the backgroundColorNight column, filled on the first getOffsets call.
     */
    public RealmList<Float> backgroundColorNightList;
    /**
     * Cached wrapper over the layerIdStylePairs link list, filled on the first getMenuItems call.
     */
    public RealmList<IndexedStyle> layerIdStylePairsList;

    public MapStylerGeoDataRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        // The early return makes injection idempotent: a second call keeps the Realm, row and
        // column info from the first one.
        if (this.proxyState != null) {
            return;
        }
        // The Realm places these values in the thread-local context before it creates the proxy;
        // all four settings below come from that one snapshot.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MapStylerGeoDataColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ResourceEntity>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public final int getResourceCode() {
        proxyState.getRealm$realm().checkIfValid();
        // The column holds a long; the cast keeps its low 32 bits, which is the whole value
        // whenever it was written from an int.
        return (int) proxyState.getRow$realm().getLong(columnInfo.idColumnIndex);
    }

    @Override
    public final void setResourceCode(int resourceCode) {
        // Only calls made while the object is still under construction are swallowed; any later
        // call throws, even one passing the current id.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // This is the primary key
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public final int getVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.versionColumnIndex);
    }

    @Override
    public final void setVersion(int version) {
        if (proxyState.isUnderConstruction()) {
            // When the context does not accept default values, writes made during construction are
            // dropped, so field initializers cannot overwrite what the row already holds.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // Construction-time writes go through the table with the final true argument, unlike
            // the plain row setter used once the object is finished.
            row.getTable().setLong(columnInfo.versionColumnIndex, row.getObjectKey(), version, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.versionColumnIndex, version);
    }

    @Override
    public final String getMd5() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.md5ColumnIndex);
    }

    @Override
    public final void setMd5(String md5) {
        // Same construction rule as setVersion; md5 is the one optional scalar in the schema, so
        // null maps to setNull in both branches instead of being rejected.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (md5 == null) {
                row.getTable().setNull(columnInfo.md5ColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.md5ColumnIndex, row.getObjectKey(), md5, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (md5 == null) {
            proxyState.getRow$realm().setNull(columnInfo.md5ColumnIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.md5ColumnIndex, md5);
        }
    }

    @Override
    public final RealmList<Float> getScales() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (backgroundColorDayList != null) {
            return backgroundColorDayList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.backgroundColorDayColumnIndex, RealmFieldType.FLOAT_LIST);
            backgroundColorDayList = new RealmList<Float>(Float.class, osList, proxyState.getRealm$realm());
            return backgroundColorDayList;
        }
    }

    @Override
    public final void setScales(RealmList<Float> scales) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // A field listed in the context's exclude set is left as stored while the object is
            // under construction.
            if (proxyState.getExcludeFields$realm().contains("backgroundColorDay")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.backgroundColorDayColumnIndex, RealmFieldType.FLOAT_LIST);
        // The setter replaces the whole list: clearing first means null or an empty list leaves it
        // empty, and setting [1.0, null] over [3.0, 4.0, 5.0] leaves exactly [1.0, null].
        osList.removeAll();
        if (scales == null) {
            return;
        }
        for (Float item : scales) {
            // The schema declares this list as not required, so null elements are stored as nulls
            // rather than rejected.
            if (item == null) {
                osList.addNull();
            } else {
                osList.addFloat(item);
            }
        }
    }

    @Override
    public final RealmList<Float> getOffsets() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (backgroundColorNightList != null) {
            return backgroundColorNightList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.backgroundColorNightColumnIndex, RealmFieldType.FLOAT_LIST);
            backgroundColorNightList = new RealmList<Float>(Float.class, osList, proxyState.getRealm$realm());
            return backgroundColorNightList;
        }
    }

    @Override
    public final void setOffsets(RealmList<Float> offsets) {
        // Mirrors setScales for the backgroundColorNight column, including the exclude check and
        // the clear-then-append replacement.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("backgroundColorNight")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.backgroundColorNightColumnIndex, RealmFieldType.FLOAT_LIST);
        osList.removeAll();
        if (offsets == null) {
            return;
        }
        for (Float item : offsets) {
            if (item == null) {
                osList.addNull();
            } else {
                osList.addFloat(item);
            }
        }
    }

    @Override
    public final RealmList<IndexedStyle> getMenuItems() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (layerIdStylePairsList != null) {
            return layerIdStylePairsList;
        } else {
            // getMenuItems reads a list of links to rows in another table, so it uses getModelList
            // rather than a value list.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.layerIdStylePairsColumnIndex);
            layerIdStylePairsList = new RealmList<IndexedStyle>(IndexedStyle.class, osList, proxyState.getRealm$realm());
            return layerIdStylePairsList;
        }
    }

    @Override
    public final void setMenuItems(RealmList<IndexedStyle> menuItems) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("layerIdStylePairs")) {
                return;
            }
            // During construction an unmanaged list is rebuilt so every element can be linked:
            // nulls and already managed items are kept as they are, while each unmanaged item is
            // copied in with copyToRealm; the cast requires the owning Realm to be a Realm
            // instance.
            if (menuItems != null && !menuItems.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<IndexedStyle> original = menuItems;
                menuItems = new RealmList<IndexedStyle>();
                for (IndexedStyle item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        menuItems.add(item);
                    } else {
                        IndexedStyle copy = realm.copyToRealm(item);
                        menuItems.add(copy);
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.layerIdStylePairsColumnIndex);
        int objects = (menuItems == null) ? 0 : menuItems.size();
        // An equal size overwrites each slot in place; otherwise the list is cleared and rebuilt.
        // With 3 links stored, 3 new items means setRow on slots 0 to 2, while 2 new items means
        // removeAll followed by two addRow calls. A null argument over an empty list counts as
        // size 0 on both sides and writes nothing.
        if (objects == osList.size()) {
            // Update Mode
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = menuItems.get(i);
                // Each element goes through checkValidObject before its row key is read, and the
                // cast that follows requires it to be a managed proxy.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            // Insert Mode
            osList.removeAll();
            if (menuItems == null) {
                return;
            }
            for (RealmModel linkedObject : menuItems) {
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Six persisted and zero computed properties, matching the six add calls below and the
        // super(6) in the column info; the false marks the class as not embedded.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStylerGeoData", false, 6, 0);
        // Only id is flagged as primary key; id and version are required, while md5 passes false
        // for required and may hold null.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
        builder.addPersistedValueListProperty("", "backgroundColorDay", RealmFieldType.FLOAT_LIST, false);
        builder.addPersistedValueListProperty("", "backgroundColorNight", RealmFieldType.FLOAT_LIST, false);
        // A list of links to rows of the KNRealmMapIdStylePair table.
        builder.addPersistedLinkProperty("", "layerIdStylePairs", RealmFieldType.LIST, "KNRealmMapIdStylePair");
        return builder.build();
    }

    /**
     * Parses one JSON object into a new unmanaged entity, then copies it with copyToRealmOrUpdate,
     * so an existing row with the same id is updated rather than duplicated. For
     * {"id":7,"md5":null,"extra":1} it sets id 7, stores md5 as null, skips extra and copies the
     * result.
     */
    public static ResourceEntity createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        ResourceEntity obj = new ResourceEntity();
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // id and version are non-nullable, so a JSON null throws the exception built
                    // by JsonSkipUtil.skipAndFail instead of being stored.
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                } else {
                    obj.id = reader.nextInt();
                    jsonHasPrimaryKey = true;
                }
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
                } else {
                    obj.version = reader.nextInt();
                }
            } else if (name.equals("md5")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.md5 = null;
                } else {
                    obj.md5 = reader.nextString();
                }
            } else if (name.equals("backgroundColorDay")) {
                // Both float arrays are read by the shared ProxyUtils helper rather than element
                // by element here.
                obj.backgroundColorDay = ProxyUtils.createRealmListWithJsonStream(Float.class, reader);
            } else if (name.equals("backgroundColorNight")) {
                obj.backgroundColorNight = ProxyUtils.createRealmListWithJsonStream(Float.class, reader);
            } else if (name.equals("layerIdStylePairs")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.layerIdStylePairs = null;
                } else {
                    obj.layerIdStylePairs = new RealmList<IndexedStyle>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each array element is parsed by
                        // MapIdStylePairProxy.createUsingJsonStream, which takes no Realm, and is
                        // held in the unmanaged list until the copy at the end.
                        IndexedStyle item = MapIdStylePairProxy.createUsingJsonStream(reader);
                        obj.layerIdStylePairs.add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Keys outside the six schema fields are skipped, so extra JSON content does not
                // fail the parse.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The id check runs only after endObject, so the whole object has been consumed even when
        // the exception is thrown.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        return realm.copyToRealmOrUpdate(obj);
    }

    public static long insert(Realm realm, ResourceEntity object, Map<RealmModel, Long> cache) {
        // A proxy that is not frozen and already lives in the Realm file at this path is not
        // written again; its existing row key is returned.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey();
        }
        Table table = realm.getTable(ResourceEntity.class);
        long tableNativePtr = table.getNativePtr();
        MapStylerGeoDataColumnInfo columnInfo = (MapStylerGeoDataColumnInfo) realm.getSchema().getColumnInfo(ResourceEntity.class);
        long pkColumnIndex = columnInfo.idColumnIndex;
        Integer primaryKeyValue = object.getResourceCode();
        long rowIndex = Table.NO_MATCH;
        // primaryKeyValue comes from autoboxing the int id, so the lookup for an existing row
        // always runs.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getResourceCode());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getResourceCode());
        } else {
            // An id already present in the table goes to Table.throwDuplicatePrimaryKeyException
            // instead of reusing that row.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The cache maps each written source object to its row key; it is filled before the
        // children are written and checked for every child below.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionColumnIndex, rowIndex, object.getVersion(), false);
        String realmGet$md5 = object.getMd5();
        // A null md5 is simply not written, so a newly created row keeps the column's initial
        // value.
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5ColumnIndex, rowIndex, realmGet$md5, false);
        }
        RealmList<Float> scalesList = object.getScales();
        if (scalesList != null) {
            OsList scalesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.backgroundColorDayColumnIndex);
            for (Float scalesItem : scalesList) {
                if (scalesItem == null) {
                    scalesOsList.addNull();
                } else {
                    scalesOsList.addFloat(scalesItem);
                }
            }
        }
        RealmList<Float> offsetsList = object.getOffsets();
        if (offsetsList != null) {
            OsList offsetsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.backgroundColorNightColumnIndex);
            for (Float offsetsItem : offsetsList) {
                if (offsetsItem == null) {
                    offsetsOsList.addNull();
                } else {
                    offsetsOsList.addFloat(offsetsItem);
                }
            }
        }
        RealmList<IndexedStyle> menuItemsList = object.getMenuItems();
        if (menuItemsList != null) {
            new OsList(table.getUncheckedRow(rowIndex), columnInfo.layerIdStylePairsColumnIndex);
            for (IndexedStyle menuItemsItem : menuItemsList) {
                // An item that already has an entry in the cache, such as one written earlier in
                // the same pass, makes the method throw IllegalArgumentException with that row key
                // appended to the message.
                Long cacheItemIndexmenuItems = cache.get(menuItemsItem);
                if (cacheItemIndexmenuItems != null) {
                    throw new IllegalArgumentException(StringJoinUtil.appendTwo(cacheItemIndexmenuItems,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Each child is written by MapIdStylePairProxy.insert against this parent's table,
                // link column and row.
                MapIdStylePairProxy.insert(realm, table, columnInfo.layerIdStylePairsColumnIndex, rowIndex, menuItemsItem, cache);
            }
        }
        return rowIndex;
    }

    /**
     * Same flow as insert, except that an existing row with this id is reused and every field is
     * overwritten, including clearing values the source no longer has.
     */
    public static long insertOrUpdate(Realm realm, ResourceEntity object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey();
        }
        Table table = realm.getTable(ResourceEntity.class);
        long tableNativePtr = table.getNativePtr();
        MapStylerGeoDataColumnInfo columnInfo = (MapStylerGeoDataColumnInfo) realm.getSchema().getColumnInfo(ResourceEntity.class);
        long pkColumnIndex = columnInfo.idColumnIndex;
        Integer primaryKeyValue = object.getResourceCode();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getResourceCode());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getResourceCode());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionColumnIndex, rowIndex, object.getVersion(), false);
        String realmGet$md5 = object.getMd5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5ColumnIndex, rowIndex, realmGet$md5, false);
        } else {
            // Unlike insert, a null md5 is written as null explicitly, since the row may already
            // hold an older value.
            Table.nativeSetNull(tableNativePtr, columnInfo.md5ColumnIndex, rowIndex, false);
        }
        OsList scalesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.backgroundColorDayColumnIndex);
        // Clearing first keeps elements from an existing row from surviving alongside the new
        // ones; a null source list leaves the column empty.
        scalesOsList.removeAll();
        RealmList<Float> scalesList = object.getScales();
        if (scalesList != null) {
            for (Float scalesItem : scalesList) {
                if (scalesItem == null) {
                    scalesOsList.addNull();
                } else {
                    scalesOsList.addFloat(scalesItem);
                }
            }
        }
        OsList offsetsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.backgroundColorNightColumnIndex);
        offsetsOsList.removeAll();
        RealmList<Float> offsetsList = object.getOffsets();
        if (offsetsList != null) {
            for (Float offsetsItem : offsetsList) {
                if (offsetsItem == null) {
                    offsetsOsList.addNull();
                } else {
                    offsetsOsList.addFloat(offsetsItem);
                }
            }
        }
        OsList menuItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.layerIdStylePairsColumnIndex);
        RealmList<IndexedStyle> menuItemsList = object.getMenuItems();
        // The link list is cleared before the children are written, so a reused row ends up
        // holding only the children written in this call.
        menuItemsOsList.removeAll();
        if (menuItemsList != null) {
            for (IndexedStyle menuItemsItem : menuItemsList) {
                Long cacheItemIndexmenuItems = cache.get(menuItemsItem);
                if (cacheItemIndexmenuItems != null) {
                    throw new IllegalArgumentException(StringJoinUtil.appendTwo(cacheItemIndexmenuItems,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                MapIdStylePairProxy.insertOrUpdate(realm, table, columnInfo.layerIdStylePairsColumnIndex, rowIndex, menuItemsItem, cache);
            }
        }
        return rowIndex;
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public final String toString() {
        // Reading the fields of a deleted or closed object would fail, so this case returns a
        // fixed string first.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapStylerGeoData = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getResourceCode());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{version:");
        stringBuilder.append(getVersion());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{md5:");
        stringBuilder.append(getMd5() != null ? getMd5() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{backgroundColorDay:");
        // Lists are printed by size only, giving output such as
        // {backgroundColorDay:RealmList<Float>[3]}.
        stringBuilder.append("RealmList<Float>[").append(getScales().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{backgroundColorNight:");
        stringBuilder.append("RealmList<Float>[").append(getOffsets().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{layerIdStylePairs:");
        stringBuilder.append("RealmList<KNRealmMapIdStylePair>[").append(getMenuItems().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final int hashCode() {
        // Hashes the same path, table name and object key that equals compares, so objects that
        // are equal produce equal hashes; the frozen flag and version are left out, which is
        // allowed because unequal objects may share a hash.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long objectKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int by XOR-ing its two halves; a key of 5 contributes 5,
        // since its upper half is zero.
        result = 31 * result + (int) (objectKey ^ (objectKey >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Only another proxy of this exact class can be equal; an unmanaged ResourceEntity never
        // is.
        if (o == null || getClass() != o.getClass()) { return false; }

        MapStylerGeoDataRealmProxy aMapStylerGeoData = (MapStylerGeoDataRealmProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aMapStylerGeoData.proxyState.getRealm$realm();
        String path1 = realm.getPath();
        String path2 = otherRealm.getPath();
        // Path, frozen state, snapshot version, table name and object key must all match, so the
        // same row read from two different snapshot versions compares unequal.
        if (path1 == null ? path2 != null : !path1.equals(path2)) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aMapStylerGeoData.proxyState);
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;
        if (proxyState.getRow$realm().getObjectKey() != aMapStylerGeoData.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    /**
     * Holds the column key of each of the six fields, looked up by name in the
     * KNRealmMapStylerGeoData schema.
     */
    public static final class MapStylerGeoDataColumnInfo extends ColumnInfo {
        public long idColumnIndex;
        public long versionColumnIndex;
        public long md5ColumnIndex;
        public long backgroundColorDayColumnIndex;
        public long backgroundColorNightColumnIndex;
        public long layerIdStylePairsColumnIndex;

        public MapStylerGeoDataColumnInfo(OsSchemaInfo schemaInfo) {
            // Six column slots, one per field registered below.
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapStylerGeoData");
            // addColumnDetails takes the Java field name and the stored column name, identical for
            // every field here, and returns the column key.
            this.idColumnIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.versionColumnIndex = addColumnDetails("version", "version", objectSchemaInfo);
            this.md5ColumnIndex = addColumnDetails("md5", "md5", objectSchemaInfo);
            this.backgroundColorDayColumnIndex = addColumnDetails("backgroundColorDay", "backgroundColorDay", objectSchemaInfo);
            this.backgroundColorNightColumnIndex = addColumnDetails("backgroundColorNight", "backgroundColorNight", objectSchemaInfo);
            this.layerIdStylePairsColumnIndex = addColumnDetails("layerIdStylePairs", "layerIdStylePairs", objectSchemaInfo);
        }

        /**
         * Copy constructor; the super call carries the base data and the mutable flag, and copy
         * then fills the six keys from src.
         */
        public MapStylerGeoDataColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new MapStylerGeoDataColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments are cast to this class, so passing column info of another type throws
            // ClassCastException.
            final MapStylerGeoDataColumnInfo src = (MapStylerGeoDataColumnInfo) rawSrc;
            final MapStylerGeoDataColumnInfo dst = (MapStylerGeoDataColumnInfo) rawDst;
            dst.idColumnIndex = src.idColumnIndex;
            dst.versionColumnIndex = src.versionColumnIndex;
            dst.md5ColumnIndex = src.md5ColumnIndex;
            dst.backgroundColorDayColumnIndex = src.backgroundColorDayColumnIndex;
            dst.backgroundColorNightColumnIndex = src.backgroundColorNightColumnIndex;
            dst.layerIdStylePairsColumnIndex = src.layerIdStylePairsColumnIndex;
        }
    }
}
