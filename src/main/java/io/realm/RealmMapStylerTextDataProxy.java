/*
 * Maps ResourceGroupEntity onto the Realm table "KNRealmMapStylerTextData": an int primary key
 * "id", a required int "version", a nullable string "md5" and a list of links to
 * "KNRealmMapIdStylePair" rows. Instance accessors read and write the bound row through the column
 * keys in columnInfo and the realm/row held by proxyState. Both are set once by
 * realm$injectObjectContext and must exist before any accessor runs. The static insert and
 * insertOrUpdate write an unmanaged object straight into the table through native calls.
 * createUsingJsonStream parses JSON into an unmanaged object and then hands it to
 * copyToRealmOrUpdate.
 */
package io.realm;

import com.brisavik.knsdk.model.StringJoinUtil;

import com.brisavik.knsdk.model.ProxyStateUtil;

import com.brisavik.knsdk.model.ObjectKeyUtil;

import com.brisavik.knsdk.model.ListRowSetUtil;

import com.brisavik.knsdk.model.JsonSkipUtil;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.cache2.IndexedStyle;
import com.brisavik.knsdk.cache2.ResourceGroupEntity;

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

/** RealmObjectProxy implementation */
public final class RealmMapStylerTextDataProxy extends ResourceGroupEntity
        implements RealmObjectProxy {

    /**
     * Schema this class expects the table to have; built once when the class loads.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    static {
        // false marks the class as not embedded; the capacities of four persisted and zero
        // computed properties match the four properties added below.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStylerTextData", false, 4, 0);
        // Flags are primary key, indexed and required, so "id" is a required primary key that is
        // not indexed separately.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
        // The last flag is false, so "md5" may hold null, unlike "id" and "version".
        builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
        // A list of links whose elements live in the "KNRealmMapIdStylePair" table.
        builder.addPersistedLinkProperty("", "layerIdStylePairs", RealmFieldType.LIST, "KNRealmMapIdStylePair");
        expectedObjectSchemaInfo = builder.build();
    }

    /** Column keys of the KNRealmMapStylerTextData table. */
    public static final class MapStylerTextDataColumnInfo extends ColumnInfo {
        /**
         * Column keys resolved at runtime from the schema; every accessor and the native insert
         * calls address cells through these values.
         */
        public long idColumnIndex;
        public long versionColumnIndex;
        public long md5ColumnIndex;
        public long layerIdStylePairsColumnIndex;

        public MapStylerTextDataColumnInfo(OsSchemaInfo schemaInfo) {
            // Reserves room for the four columns registered below.
            super(4);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapStylerTextData");
            // Looks up the column key for the property in the live schema; the Java-side name and
            // the column name are the same here.
            this.idColumnIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.versionColumnIndex = addColumnDetails("version", "version", objectSchemaInfo);
            this.md5ColumnIndex = addColumnDetails("md5", "md5", objectSchemaInfo);
            this.layerIdStylePairsColumnIndex = addColumnDetails("layerIdStylePairs", "layerIdStylePairs", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean); the mutable flag is passed through to
         * ColumnInfo.
         */
        public MapStylerTextDataColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new MapStylerTextDataColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to this subclass, so passing any other ColumnInfo type throws
         * ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final MapStylerTextDataColumnInfo src = (MapStylerTextDataColumnInfo) rawSrc;
            final MapStylerTextDataColumnInfo dst = (MapStylerTextDataColumnInfo) rawDst;
            dst.idColumnIndex = src.idColumnIndex;
            dst.versionColumnIndex = src.versionColumnIndex;
            dst.md5ColumnIndex = src.md5ColumnIndex;
            dst.layerIdStylePairsColumnIndex = src.layerIdStylePairsColumnIndex;
        }
    }

    /**
     * Null until realm$injectObjectContext runs; the accessors dereference it without checking.
     */
    public MapStylerTextDataColumnInfo columnInfo;
    public ProxyState<ResourceGroupEntity> proxyState;
    /**
     * Cached list wrapper for the link column, created lazily by getMenuItems and then reused.
     */
    public RealmList<IndexedStyle> layerIdStylePairsRealmList;

    public RealmMapStylerTextDataProxy() {
        // proxyState must already be injected when this body runs. After this call, setters stop
        // taking their under-construction branch.
        proxyState.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        // Injection happens only once; later calls keep the first context instead of rebinding to
        // another row.
        if (this.proxyState != null) {
            return;
        }
        // Reads the per-thread context that Realm fills in just before it creates a proxy,
        // supplying the realm, row, column info and default-value settings.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MapStylerTextDataColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ResourceGroupEntity>(this);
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
    public final int getResourceCode() {
        // Throws if the Realm is closed or used from the wrong thread, before any native read.
        proxyState.getRealm$realm().checkIfValid();
        // The column stores a 64-bit integer that is narrowed to int here, so stored values
        // outside the int range would wrap.
        return (int) proxyState.getRow$realm().getLong(columnInfo.idColumnIndex);
    }

    @Override
    public final void setResourceCode(int resourceCode) {
        // While under construction, a field initializer's value for the key is dropped; the key is
        // set when the row is created.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key field is ignored.
            return;
        }

        // The primary key of a managed object cannot be changed.
        proxyState.getRealm$realm().checkIfValid();
        // Once the object is managed, any call fails, even if the value equals the current key.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public final int getVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.versionColumnIndex);
    }

    @Override
    public final void setVersion(int version) {
        if (proxyState.isUnderConstruction()) {
            // When default values are not accepted, initializer values are skipped so they don't
            // overwrite data being copied in.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = this.proxyState.getRow$realm();
            // The final true marks the write as a default value instead of an ordinary change.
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
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = this.proxyState.getRow$realm();
            // Null and non-null need separate native calls; the column is nullable, so null is
            // accepted.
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
    public final RealmList<IndexedStyle> getMenuItems() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (layerIdStylePairsRealmList != null) {
            return layerIdStylePairsRealmList;
        } else {
            // Native list handle for the link column of the bound row.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.layerIdStylePairsColumnIndex);
            layerIdStylePairsRealmList = new RealmList<IndexedStyle>(IndexedStyle.class, osList, proxyState.getRealm$realm());
            return layerIdStylePairsRealmList;
        }
    }

    @Override
    public final void setMenuItems(RealmList<IndexedStyle> menuItems) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Fields excluded in the construction context are left untouched.
            if (proxyState.getExcludeFields$realm().contains("layerIdStylePairs")) {
                return;
            }
            // An unmanaged list is rebuilt with managed elements: nulls and already managed items
            // are kept, others are copied in. For example, [managed A, unmanaged B] becomes [A,
            // copyToRealm(B)].
            if (menuItems != null && !menuItems.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<IndexedStyle> layerIdStylePairsList = new RealmList<IndexedStyle>();
                for (IndexedStyle layerIdStylePairsItem : menuItems) {
                    if (layerIdStylePairsItem == null || RealmObject.isManaged(layerIdStylePairsItem)) {
                        layerIdStylePairsList.add(layerIdStylePairsItem);
                    } else {
                        layerIdStylePairsList.add(realm.copyToRealm(layerIdStylePairsItem));
                    }
                }
                menuItems = layerIdStylePairsList;
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList modelList = proxyState.getRow$realm().getModelList(columnInfo.layerIdStylePairsColumnIndex);
        // With equal sizes, each position is overwritten in place; otherwise the list is cleared
        // and rebuilt. For example, with 3 new and 3 stored items, indexes 0 to 2 are set; with 2
        // new and 3 stored, all 3 are removed and 2 are appended. A null argument leaves the list
        // empty.
        if (menuItems != null && menuItems.size() == modelList.size()) {
            // For lists of equal lengths, we need to set each element directly as some
            // elements might just have changed internally.
            int objectCount = menuItems.size();
            int i = 0;
            while (i < objectCount) {
                IndexedStyle linkedObject = menuItems.get(i);
                // Rejects any element that is not a valid managed object of this same Realm before
                // its row key is used.
                proxyState.checkValidObject(linkedObject);
                // The loop moves forward only by the returned value, so that helper controls how i
                // advances.
                i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, modelList, i, i, 1);
            }
        } else {
            // Otherwise, remove existing links and add in the correct order.
            modelList.removeAll();
            if (menuItems != null) {
                int objectCount = menuItems.size();
                int i = 0;
                while (i < objectCount) {
                    IndexedStyle linkedObject = menuItems.get(i);
                    proxyState.checkValidObject(linkedObject);
                    // Appends the element's row to the link list and returns the next index for
                    // the loop.
                    i = com.brisavik.knsdk.model.OsListAddRowUtil.addRow((RealmObjectProxy) linkedObject, modelList, i, 1);
                }
            }
        }
    }

    /**
     * Writes an object into the table without building proxies and returns its object key. The
     * cache maps each written object to its key so shared references can be detected.
     */
    public static long insert(Realm realm, ResourceGroupEntity object, Map<RealmModel, Long> cache) {
        // An object already managed by a Realm at the same file path, and not frozen, is not
        // written again; its existing key is returned.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return com.brisavik.knsdk.model.ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(ResourceGroupEntity.class);
        long tableNativePtr = table.getNativePtr();
        MapStylerTextDataColumnInfo columnInfo = (MapStylerTextDataColumnInfo) realm.getSchema().getColumnInfo(ResourceGroupEntity.class);
        long pkColumnKey = columnInfo.idColumnIndex;
        Integer primaryKeyValue = object.getResourceCode();
        long objKey;
        if (primaryKeyValue != null) {
            // Searches the primary key column for an existing row with this id.
            objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.getResourceCode());
        } else {
            objKey = Table.NO_MATCH;
        }
        if (objKey == Table.NO_MATCH) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getResourceCode());
        } else {
            // insert never updates: an existing row with the same id makes it throw a duplicate
            // primary key exception.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The parent is recorded before its list items are written.
        cache.put(object, objKey);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionColumnIndex, objKey, object.getVersion(), false);
        String realmGet$md5 = object.getMd5();
        // A null md5 is skipped; the new row keeps its null default.
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5ColumnIndex, objKey, realmGet$md5, false);
        }
        RealmList<IndexedStyle> realmGet$menuItems = object.getMenuItems();
        if (realmGet$menuItems != null) {
            new OsList(table.getUncheckedRow(objKey), columnInfo.layerIdStylePairsColumnIndex);
            for (IndexedStyle realmListItem : realmGet$menuItems) {
                // Finding a list item already in the cache means it was written under another
                // parent. These items may have only one parent, so this fails.
                Long cacheItemIndexlayerIdStylePairs = cache.get(realmListItem);
                if (cacheItemIndexlayerIdStylePairs != null) {
                    throw new IllegalArgumentException(StringJoinUtil.appendTwo(cacheItemIndexlayerIdStylePairs,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Each item is written by the related proxy under this row's link column.
                io.realm.RealmMapIdStylePairProxy.insert(realm, table, columnInfo.layerIdStylePairsColumnIndex, objKey, realmListItem, cache);
            }
        }
        return objKey;
    }

    /**
     * Same as insert, except that a row with a matching id is reused and its fields are
     * overwritten instead of raising an error.
     */
    public static long insertOrUpdate(Realm realm, ResourceGroupEntity object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return com.brisavik.knsdk.model.ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(ResourceGroupEntity.class);
        long tableNativePtr = table.getNativePtr();
        MapStylerTextDataColumnInfo columnInfo = (MapStylerTextDataColumnInfo) realm.getSchema().getColumnInfo(ResourceGroupEntity.class);
        long pkColumnKey = columnInfo.idColumnIndex;
        long objKey;
        if (Integer.valueOf(object.getResourceCode()) != null) {
            objKey = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.getResourceCode());
        } else {
            objKey = Table.NO_MATCH;
        }
        if (objKey == Table.NO_MATCH) {
            objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getResourceCode());
        }
        cache.put(object, objKey);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionColumnIndex, objKey, object.getVersion(), false);
        String realmGet$md5 = object.getMd5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5ColumnIndex, objKey, realmGet$md5, false);
        } else {
            // The row may already exist, so a null md5 must be written out to clear any old value.
            Table.nativeSetNull(tableNativePtr, columnInfo.md5ColumnIndex, objKey, false);
        }
        OsList osList = new OsList(table.getUncheckedRow(objKey), columnInfo.layerIdStylePairsColumnIndex);
        RealmList<IndexedStyle> realmGet$menuItems = object.getMenuItems();
        // Delete the existing list and recreate it.
        osList.removeAll();
        if (realmGet$menuItems != null) {
            for (IndexedStyle realmListItem : realmGet$menuItems) {
                Long cacheItemIndexlayerIdStylePairs = cache.get(realmListItem);
                if (cacheItemIndexlayerIdStylePairs != null) {
                    throw new IllegalArgumentException(StringJoinUtil.appendTwo(cacheItemIndexlayerIdStylePairs,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                io.realm.RealmMapIdStylePairProxy.insertOrUpdate(realm, table, columnInfo.layerIdStylePairsColumnIndex, objKey, realmListItem, cache);
            }
        }
        return objKey;
    }

    /**
     * Builds an unmanaged object from one JSON object and then saves it. Unknown keys are skipped,
     * "id" is required, and a null is rejected for "id" or "version".
     */
    public static ResourceGroupEntity createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        ResourceGroupEntity obj = new ResourceGroupEntity();
        boolean hasId = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The exception produced by the helper is thrown here, so parsing stops at the
                    // null id.
                    throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                }
                obj.resourceCode = reader.nextInt();
                hasId = true;
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
                }
                obj.version = reader.nextInt();
            } else if (name.equals("md5")) {
                if (reader.peek() == JsonToken.NULL) {
                    // A JSON null must still be consumed so the reader moves on to the next name.
                    reader.skipValue();
                    obj.md5 = null;
                } else {
                    obj.md5 = reader.nextString();
                }
            } else if (name.equals("layerIdStylePairs")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.menuItems = null;
                } else {
                    // An array replaces the list with new unmanaged items, each parsed by the
                    // related proxy.
                    obj.menuItems = new RealmList<IndexedStyle>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        IndexedStyle item = io.realm.RealmMapIdStylePairProxy.createUsingJsonStream(reader);
                        obj.menuItems.add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Missing ids are only detected after the whole object has been read.
        if (!hasId) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // Inserts a new row, or updates the existing row with the same id, and returns the managed
        // copy.
        return realm.copyToRealmOrUpdate(obj);
    }

    @Override
    public final String toString() {
        // A deleted object or a closed Realm gives this fixed text instead of reading columns.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces text such as KNRealmMapStylerTextData =
        // proxy[{id:5},{version:2},{md5:null},{layerIdStylePairs:RealmList<KNRealmMapIdStylePair>[3]}],
        // showing only the list's size.
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapStylerTextData = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getResourceCode());
        stringBuilder.append("}")
                .append(",")
                .append("{")
                .append("version:")
                .append(getVersion())
                .append("}")
                .append(",")
                .append("{")
                .append("md5:")
                .append(getMd5() != null ? getMd5() : "null")
                .append("}")
                .append(",")
                .append("{")
                .append("layerIdStylePairs:")
                .append("RealmList<KNRealmMapIdStylePair>[")
                .append(getMenuItems().size())
                .append("]")
                .append("}")
                .append("]");
        return stringBuilder.toString();
    }

    @Override
    public final int hashCode() {
        // The hash uses the Realm path, the table name and the object key. Objects that equals
        // treats as equal share all three, so their hashes match.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int; a key of 0x100000002 gives 0x100000002 ^ 0x1 =
        // 0x100000003, truncated to 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Exact class match, so a plain ResourceGroupEntity never equals this proxy.
        if (getClass() != o.getClass()) return false;

        RealmMapStylerTextDataProxy aKNRealmMapStylerTextData = (RealmMapStylerTextDataProxy)o;

        BaseRealm realm = this.proxyState.getRealm$realm();
        BaseRealm otherRealm = aKNRealmMapStylerTextData.proxyState.getRealm$realm();
        String path1 = realm.getPath();
        String path2 = otherRealm.getPath();
        if (path1 == null ? path2 != null : !path1.equals(path2)) return false;
        // The same row seen from a frozen and a live Realm, or at different versions, is treated
        // as different.
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(this.proxyState);
        String otherTableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(aKNRealmMapStylerTextData.proxyState);
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;

        // The same file, version and table reduce equality to the row's object key.
        if (proxyState.getRow$realm().getObjectKey() != aKNRealmMapStylerTextData.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

}
