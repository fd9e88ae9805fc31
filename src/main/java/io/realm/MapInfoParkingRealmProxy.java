/*
 * Binds rows of the Realm table KNRealmMapInfoParking to the BuildingInfo model. Accessors read
 * and write the bound row, and static methods bring data in from a JSONObject, a JSON stream,
 * unmanaged objects, or bulk iterators. The seven columns are declared once in the static schema
 * block and resolved to column keys by MapInfoParkingColumnInfo, which every accessor and writer
 * uses. A proxy picks up its realm, row and column keys from the thread-local
 * BaseRealm.objectContext, so callers set that context, construct the proxy, then clear it. The
 * three list columns hold embedded objects, and every writer throws when an embedded item is
 * already in the cache, because an embedded object may have only one parent.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.mapdata.AreaTypeDesc;
import com.brisavik.knsdk.mapdata.BuildingInfo;
import com.brisavik.knsdk.mapdata.FloorInfo;
import com.brisavik.knsdk.mapdata.ParkingLotInfo;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.realmmodel.FloatPair;
import com.brisavik.knsdk.realmmodel.IndexedPair;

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
 * Subclasses the model so a managed row can be returned wherever a BuildingInfo is expected. Each
 * overridden accessor goes through proxyState and columnInfo to the bound row. The accessor names
 * differ from the column names: getBuildingId/setBuildingId use "id", getRevision/setRevision use
 * "version", and getTotalFloors/setTotalFloors use "precision".
 */
public final class MapInfoParkingRealmProxy extends BuildingInfo
    implements RealmObjectProxy {

    /**
     * Built once when the class loads and public, so the object schema can be read without an
     * instance. MapInfoParkingColumnInfo later looks the same class name up in the realm's schema
     * to find the real column keys.
     */
    public static final OsObjectSchemaInfo schemaInfo;

    static {
        // The builder takes the internal class name KNRealmMapInfoParking, a false embedded flag
        // (so this is a top-level object with its own primary key), 7 persisted properties, which
        // matches the seven add calls below, and 0 computed properties.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapInfoParking", false, 7, 0);
        // "id" is the primary key and required, so it can never hold null. This is why JSON input
        // with a null id and setBuildingId after creation both fail.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
        // md5 is the only optional scalar column (required flag false). The md5 setters and the
        // insert methods therefore have separate branches that store null with setNull instead of
        // a string.
        builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
        // Each of the three LIST properties links to another object class by internal name. The
        // writers below fill these with embedded rows created inside this object's list, never
        // with links to free-standing rows.
        builder.addPersistedLinkProperty("", "parkingLotInfos", RealmFieldType.LIST, "KNRealmParkingLotInfo");
        builder.addPersistedLinkProperty("", "logicalLevels", RealmFieldType.LIST, "KNRealmParkingLogicalLevel");
        // The "precision" column is the one behind getTotalFloors and setTotalFloors. Its values
        // are narrowed to int on read, just like "id" and "version".
        builder.addPersistedProperty("", "precision", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedLinkProperty("", "areaTypeDescs", RealmFieldType.LIST, "KNRealmParkingLotAreaTypeDescription");
        schemaInfo = builder.build();
    }

    /**
     * Column keys for the bound table. They are assigned in realm$injectObjectContext from the
     * context's column info, and every getter and setter indexes the row with them.
     */
    public MapInfoParkingColumnInfo columnInfo;
    /**
     * Holds the realm, row, acceptDefaultValue flag and excluded field names for this proxy. It
     * must be non-null before any accessor or the constructor runs. The field has no initializer,
     * so a value set by realm$injectObjectContext before the constructor body runs is not
     * overwritten.
     */
    public ProxyState<BuildingInfo> proxyState;
    /**
     * These three fields cache the RealmList wrappers handed out by the list getters. Each is
     * created on the first getter call and then reused. The list setters do not touch these
     * caches; they write through a fresh OsList for the same row column.
     */
    public RealmList<IndexedPair> logicalLevels2;
    public RealmList<AreaTypeDesc> areaTypeDescs2;
    public RealmList<ParkingLotInfo> parkingLotInfos2;

    /**
     * Constructed only while BaseRealm.objectContext holds a realm, row and column info. The
     * static methods here always set that context just before `new MapInfoParkingRealmProxy()` and
     * clear it right after.
     */
    public MapInfoParkingRealmProxy() {
        // Ends the construction phase. From here on, the setters stop taking the
        // isUnderConstruction branch and write to the row directly after checking that the realm
        // is valid.
        proxyState.setConstructionFinished();
    }

    /**
     * Reads the "id" column as a long and narrows it to int. For example, a stored 4294967297
     * (2^32 + 1) keeps only its low 32 bits and is returned as 1.
     */
    @Override
    @SuppressWarnings("cast")
    public int getBuildingId() {
        // Throws if the realm is closed or is used from a thread other than the one that opened
        // it, so a stale proxy fails here instead of reading the row.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.idColumnKey);
    }

    /**
     * The primary key is fixed when the row is created, through createObjectInternal,
     * createRowWithPrimaryKey or the object builder. After construction, any call to this setter
     * fails even when the new value equals the stored one.
     */
    @Override
    public void setBuildingId(int value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // The realm is checked first, so a closed or wrong-thread realm reports that condition
        // rather than the primary key message.
        proxyState.getRealm$realm().checkIfValid();
        // Primary Key
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * Reads the "version" column and narrows it to int, the same way getBuildingId does.
     */
    @Override
    @SuppressWarnings("cast")
    public int getRevision() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.versionColumnKey);
    }

    /**
     * Has two paths. During construction the value is written as a default value, and only if the
     * context allowed defaults. After construction it is an ordinary row write, made once the
     * realm has been checked.
     */
    @Override
    public void setRevision(int value) {
        if (proxyState.isUnderConstruction()) {
            // Every objectContext.set call in this file passes false for acceptDefaultValue. For
            // proxies built here, any setRevision call made during construction is therefore
            // dropped and the row keeps what the builder or JSON writer stored.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Writes through the table by object key with the default flag set to true, which
            // marks the value as a default rather than an explicit assignment.
            row.getTable().setLong(columnInfo.versionColumnKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.versionColumnKey, value);
    }

    @Override
    public String getMd5() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.md5ColumnKey);
    }

    /**
     * Null and non-null values take separate branches in both phases, because the column is
     * optional. Null goes to setNull and any string goes to setString.
     */
    @Override
    public void setMd5(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.md5ColumnKey, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.md5ColumnKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.md5ColumnKey);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.md5ColumnKey, value);
    }

    /**
     * Creates the managed list wrapper once per proxy and returns the same instance afterwards.
     * Changes made through it go straight to the row's list column.
     */
    @Override
    public RealmList<ParkingLotInfo> getParkingLotInfos() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (parkingLotInfos2 != null) {
            return parkingLotInfos2;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.parkingLotInfosColumnKey);
            parkingLotInfos2 = new RealmList<ParkingLotInfo>(ParkingLotInfo.class, osList, proxyState.getRealm$realm());
            return parkingLotInfos2;
        }
    }

    /**
     * Replaces the contents of the parkingLotInfos column. During construction it can be skipped,
     * or it first makes sure every item is managed. After that, it overwrites the existing entries
     * in place when the sizes match, or clears the column and appends the new items.
     */
    @Override
    public void setParkingLotInfos(RealmList<ParkingLotInfo> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // createOrUpdateUsingJsonObject puts a list's name in the excluded fields when the
            // JSON carries that key. The default list is then not written here, and the JSON
            // values fill the column instead.
            if (proxyState.getExcludeFields$realm().contains("parkingLotInfos")) {
                return;
            }
            // An unmanaged input list is rebuilt. Null items and already-managed items are kept as
            // they are, and every other item is replaced by the result of realm.copyToRealm. For
            // example, [managed a, unmanaged b] becomes [a, managed copy of b]. The cast to Realm
            // fails if the proxy belongs to a different BaseRealm subtype.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ParkingLotInfo> original = value;
                value = new RealmList<ParkingLotInfo>();
                for (ParkingLotInfo item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Every path that reaches this line, whether construction or a normal call, checks realm
        // validity before it touches the list column.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.parkingLotInfosColumnKey);
        // Lists of equal length are updated element by element, others are cleared and refilled.
        if (value != null && value.size() == osList.size()) {
            // Example: when the column has 3 entries and the new list has 3, positions 0, 1 and 2
            // are handled one by one. When the new list has 2, the column is cleared and 2 items
            // are appended.
            int objects = value.size();
            ParkingLotInfo linkedObject;
            // The loop counter is not a plain j++. It takes the value returned by
            // ListRowSetUtil.setRowAndSum, which receives the current item cast to
            // RealmObjectProxy, the list, the index twice and a step of 1. checkValidObject in the
            // body runs for item j before that call is made with it.
            for (int j = 0; j < objects; j = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, j, j, 1)) {
                linkedObject = value.get(j);
                proxyState.checkValidObject(linkedObject);
            }
        } else {
            // Clearing happens before the null check, so passing null leaves the column empty
            // instead of unchanged.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            ParkingLotInfo linkedObject;
            // Same pattern as the equal-size loop, except ListRowAddUtil.addRowAndSum gets only
            // one index. It produces the next value of j after item j has been checked.
            for (int j = 0; j < objects; j = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, j, 1)) {
                linkedObject = value.get(j);
                proxyState.checkValidObject(linkedObject);
            }
        }
    }

    /**
     * Lazily builds and caches the managed wrapper for the "logicalLevels" column, typed by
     * IndexedPair.
     */
    @Override
    public RealmList<IndexedPair> getLogicalLevels() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (logicalLevels2 != null) {
            return logicalLevels2;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.logicalLevelsColumnKey);
            logicalLevels2 = new RealmList<IndexedPair>(IndexedPair.class, osList, proxyState.getRealm$realm());
            return logicalLevels2;
        }
    }

    /**
     * Same algorithm as setParkingLotInfos, applied to the "logicalLevels" column with IndexedPair
     * items. The excluded-field check uses the name "logicalLevels", which
     * createOrUpdateUsingJsonObject adds when the JSON contains that key.
     */
    @Override
    public void setLogicalLevels(RealmList<IndexedPair> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("logicalLevels")) {
                return;
            }
            // Unmanaged IndexedPair items are copied with copyToRealm. Null or managed ones are
            // kept, so the later cast to RealmObjectProxy sees proxies.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<IndexedPair> original = value;
                value = new RealmList<IndexedPair>();
                for (IndexedPair item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.logicalLevelsColumnKey);
        // Lists of equal length are updated element by element, others are cleared and refilled.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            IndexedPair linkedObject;
            for (int j = 0; j < objects; j = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, j, j, 1)) {
                linkedObject = value.get(j);
                proxyState.checkValidObject(linkedObject);
            }
        } else {
            // Null or a size mismatch both clear the column first. Null then returns with the
            // column empty, and a non-null list is appended item by item.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            IndexedPair linkedObject;
            for (int j = 0; j < objects; j = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, j, 1)) {
                linkedObject = value.get(j);
                proxyState.checkValidObject(linkedObject);
            }
        }
    }

    /**
     * Reads the "precision" column, not a column named after floors, and narrows it to int.
     */
    @Override
    @SuppressWarnings("cast")
    public int getTotalFloors() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.precisionColumnKey);
    }

    /**
     * Writes the "precision" column, following the same construction-phase rules as setRevision.
     */
    @Override
    public void setTotalFloors(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.precisionColumnKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.precisionColumnKey, value);
    }

    /**
     * Lazily builds and caches the managed wrapper for the "areaTypeDescs" column, typed by
     * AreaTypeDesc.
     */
    @Override
    public RealmList<AreaTypeDesc> getAreaTypeDescs() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (areaTypeDescs2 != null) {
            return areaTypeDescs2;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.areaTypeDescsColumnKey);
            areaTypeDescs2 = new RealmList<AreaTypeDesc>(AreaTypeDesc.class, osList, proxyState.getRealm$realm());
            return areaTypeDescs2;
        }
    }

    /**
     * Same algorithm as setParkingLotInfos, applied to the "areaTypeDescs" column. It is skipped
     * during construction when "areaTypeDescs" is excluded.
     */
    @Override
    public void setAreaTypeDescs(RealmList<AreaTypeDesc> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("areaTypeDescs")) {
                return;
            }
            // Unmanaged AreaTypeDesc items are replaced by managed copies before the column is
            // written. Null and managed items pass through as they are.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<AreaTypeDesc> original = value;
                value = new RealmList<AreaTypeDesc>();
                for (AreaTypeDesc item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.areaTypeDescsColumnKey);
        // Lists of equal length are updated element by element, others are cleared and refilled.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            AreaTypeDesc linkedObject;
            for (int j = 0; j < objects; j = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, j, j, 1)) {
                linkedObject = value.get(j);
                proxyState.checkValidObject(linkedObject);
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            AreaTypeDesc linkedObject;
            for (int j = 0; j < objects; j = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, j, 1)) {
                linkedObject = value.get(j);
                proxyState.checkValidObject(linkedObject);
            }
        }
    }

    /**
     * Turns one JSONObject into a managed row. With update true, an existing row with the same id
     * is reused. Otherwise a new row is created with the JSON id as primary key. Afterwards only
     * the keys present in the JSON are applied. Absent keys keep the stored values, a null for a
     * required field throws, and each present list is cleared and rebuilt from its array.
     */
    @SuppressWarnings("all")
    public static MapInfoParkingRealmProxy createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Holds at most the three list names "parkingLotInfos", "logicalLevels" and
        // "areaTypeDescs". It is used only when a new row is created.
        final ArrayList<String> excludeFields = new ArrayList<String>(3);
        MapInfoParkingRealmProxy obj = null;
        // The lookup needs a non-null id. org.json's isNull also returns true for a missing key,
        // so without an id rowIndex stays NO_MATCH and execution falls through to the creation
        // path.
        if (update) {
            Table table = realm.getTable(BuildingInfo.class);
            long pkColumnIndex = ((MapInfoParkingColumnInfo) realm.getSchema().getColumnInfo(BuildingInfo.class)).idColumnKey;
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The proxy reads its realm, row and column info from this thread-local during
                // construction. The finally block clears it even when the constructor throws, so a
                // later construction on this thread cannot pick up this row.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(BuildingInfo.class), false, Collections.<String> emptyList());
                    obj = new MapInfoParkingRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached when update is false or no row matched. Each list key present in the JSON is
        // excluded, so the construction-phase list setters skip it and the arrays below are the
        // only source of list contents.
        if (obj == null) {
            if (json.has("parkingLotInfos")) {
                excludeFields.add("parkingLotInfos");
            }
            if (json.has("logicalLevels")) {
                excludeFields.add("logicalLevels");
            }
            if (json.has("areaTypeDescs")) {
                excludeFields.add("areaTypeDescs");
            }
            if (json.has("id")) {
                // An explicit JSON null id asks createObjectInternal for a null primary key. The
                // schema declares "id" as required, so the outcome depends on
                // createObjectInternal.
                if (json.isNull("id")) {
                    obj = (MapInfoParkingRealmProxy) realm.createObjectInternal(BuildingInfo.class, null, true, excludeFields);
                } else {
                    // Example: {"id": 12, "version": 3} creates a row with primary key 12. The
                    // version value is applied further down by setRevision.
                    obj = (MapInfoParkingRealmProxy) realm.createObjectInternal(BuildingInfo.class, Integer.valueOf(json.getInt("id")), true, excludeFields);
                }
            } else {
                // A JSON object without the "id" key cannot produce a row. With update true it
                // still reaches this throw, because the lookup above is skipped and obj stays
                // null.
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }
        // A missing "version" leaves the column as it is, and an explicit null is rejected because
        // the column is required. The same rule applies to "precision" below.
        if (json.has("version")) {
            if (json.isNull("version")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
            } else {
                obj.setRevision((int) json.getInt("version"));
            }
        }
        // Unlike version, md5 accepts an explicit JSON null and stores null in the row.
        if (json.has("md5")) {
            if (json.isNull("md5")) {
                obj.setMd5(null);
            } else {
                obj.setMd5((String) json.getString("md5"));
            }
        }
        // A JSON null empties the list through setParkingLotInfos(null). An array replaces the
        // contents: the list is cleared first, so on the update path entries from the earlier
        // stored state do not survive next to the new ones.
        if (json.has("parkingLotInfos")) {
            if (json.isNull("parkingLotInfos")) {
                obj.setParkingLotInfos(null);
            } else {
                obj.getParkingLotInfos().clear();
                JSONArray array = json.getJSONArray("parkingLotInfos");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    OsObjectSchemaInfo parkingLotInfoSchema = ParkingLotInfoRealmProxy.schemaInfo;
                    ArrayList<String> itemExcludeFields = new ArrayList<String>(2);
                    if (item.has("floorInfos")) {
                        itemExcludeFields.add("floorInfos");
                    }
                    if (item.has("boundaryPoints")) {
                        itemExcludeFields.add("boundaryPoints");
                    }
                    // createEmbeddedObject creates the row already attached to obj's
                    // "parkingLotInfos" list, so the list keeps the JSON array order. Fields are
                    // then set on the returned managed object.
                    ParkingLotInfo parkingLotInfo = realm.createEmbeddedObject(ParkingLotInfo.class, obj, "parkingLotInfos");
                    // Inside a parking lot entry, "id" may be missing (the field keeps its initial
                    // value) but not null.
                    if (item.has("id")) {
                        if (item.isNull("id")) {
                            throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                        }
                        parkingLotInfo.setId(item.getInt("id"));
                    }
                    if (item.has("name")) {
                        if (item.isNull("name")) {
                            parkingLotInfo.setName(null);
                        } else {
                            parkingLotInfo.setName(item.getString("name"));
                        }
                    }
                    // Nested one level deeper: floor entries are created inside this parking lot's
                    // "floorInfos" list, after that list has been cleared.
                    if (item.has("floorInfos")) {
                        if (item.isNull("floorInfos")) {
                            parkingLotInfo.setFloorInfos(null);
                        } else {
                            parkingLotInfo.getFloorInfos().clear();
                            JSONArray floorArray = item.getJSONArray("floorInfos");
                            for (int j = 0; j < floorArray.length(); j++) {
                                JSONObject floorJson = floorArray.getJSONObject(j);
                                OsObjectSchemaInfo floorInfoSchema = FloorInfoRealmProxy.schemaInfo;
                                Collections.emptyList();
                                FloorInfo floorInfo = realm.createEmbeddedObject(FloorInfo.class, parkingLotInfo, "floorInfos");
                                if (floorJson.has("referenceIndex")) {
                                    if (floorJson.isNull("referenceIndex")) {
                                        throw new IllegalArgumentException("Trying to set non-nullable field 'referenceIndex' to null.");
                                    }
                                    floorInfo.setReferenceIndex(floorJson.getInt("referenceIndex"));
                                }
                                if (floorJson.has("floorIndex")) {
                                    if (floorJson.isNull("floorIndex")) {
                                        throw new IllegalArgumentException("Trying to set non-nullable field 'floorIndex' to null.");
                                    }
                                    // JSON numbers arrive as double and are narrowed to float. For
                                    // example, 2.5 is stored exactly, while 0.1 becomes the
                                    // nearest float.
                                    floorInfo.setFloorIndex((float) floorJson.getDouble("floorIndex"));
                                }
                                if (floorJson.has("name")) {
                                    if (floorJson.isNull("name")) {
                                        floorInfo.setName(null);
                                    } else {
                                        floorInfo.setName(floorJson.getString("name"));
                                    }
                                }
                            }
                        }
                    }
                    // Boundary points follow the same clear-then-append rule under the parking
                    // lot. Both coordinates are required floats, so a null x or y throws.
                    if (item.has("boundaryPoints")) {
                        if (item.isNull("boundaryPoints")) {
                            parkingLotInfo.setBoundaryPoints(null);
                        } else {
                            parkingLotInfo.getBoundaryPoints().clear();
                            JSONArray pointArray = item.getJSONArray("boundaryPoints");
                            for (int j = 0; j < pointArray.length(); j++) {
                                JSONObject pointJson = pointArray.getJSONObject(j);
                                OsObjectSchemaInfo floatPairSchema = FloatPairRealmProxy.schemaInfo;
                                Collections.emptyList();
                                FloatPair point = realm.createEmbeddedObject(FloatPair.class, parkingLotInfo, "boundaryPoints");
                                if (pointJson.has("x")) {
                                    if (pointJson.isNull("x")) {
                                        throw new IllegalArgumentException("Trying to set non-nullable field 'x' to null.");
                                    }
                                    point.setX((float) pointJson.getDouble("x"));
                                }
                                if (pointJson.has("y")) {
                                    if (pointJson.isNull("y")) {
                                        throw new IllegalArgumentException("Trying to set non-nullable field 'y' to null.");
                                    }
                                    point.setY((float) pointJson.getDouble("y"));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each array element becomes an IndexedPair embedded in obj's "logicalLevels" list. id,
        // minScale and maxScale may each be absent but not null.
        if (json.has("logicalLevels")) {
            if (json.isNull("logicalLevels")) {
                obj.setLogicalLevels(null);
            } else {
                obj.getLogicalLevels().clear();
                JSONArray array = json.getJSONArray("logicalLevels");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    OsObjectSchemaInfo logicalLevelSchema = ParkingLogicalLevelRealmProxy.schemaInfo;
                    Collections.emptyList();
                    IndexedPair logicalLevel = realm.createEmbeddedObject(IndexedPair.class, obj, "logicalLevels");
                    if (item.has("id")) {
                        if (item.isNull("id")) {
                            throw new IllegalArgumentException("Trying to set non-nullable field 'id' to null.");
                        }
                        logicalLevel.setId(item.getInt("id"));
                    }
                    if (item.has("minScale")) {
                        if (item.isNull("minScale")) {
                            throw new IllegalArgumentException("Trying to set non-nullable field 'minScale' to null.");
                        }
                        logicalLevel.setMinScale((float) item.getDouble("minScale"));
                    }
                    if (item.has("maxScale")) {
                        if (item.isNull("maxScale")) {
                            throw new IllegalArgumentException("Trying to set non-nullable field 'maxScale' to null.");
                        }
                        logicalLevel.setMaxScale((float) item.getDouble("maxScale"));
                    }
                }
            }
        }
        // The JSON key is "precision", and the value is written through setTotalFloors, because
        // that setter owns the precision column.
        if (json.has("precision")) {
            if (json.isNull("precision")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'precision' to null.");
            } else {
                obj.setTotalFloors((int) json.getInt("precision"));
            }
        }
        // Area type descriptions: "areaType" is a required int, and "description" is a string that
        // may be null.
        if (json.has("areaTypeDescs")) {
            if (json.isNull("areaTypeDescs")) {
                obj.setAreaTypeDescs(null);
            } else {
                obj.getAreaTypeDescs().clear();
                JSONArray array = json.getJSONArray("areaTypeDescs");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    OsObjectSchemaInfo areaTypeDescSchema = ParkingLotAreaTypeDescriptionRealmProxy.schemaInfo;
                    Collections.emptyList();
                    AreaTypeDesc areaTypeDesc = realm.createEmbeddedObject(AreaTypeDesc.class, obj, "areaTypeDescs");
                    if (item.has("areaType")) {
                        if (item.isNull("areaType")) {
                            throw new IllegalArgumentException("Trying to set non-nullable field 'areaType' to null.");
                        }
                        areaTypeDesc.setAreaType(item.getInt("areaType"));
                    }
                    if (item.has("description")) {
                        if (item.isNull("description")) {
                            areaTypeDesc.setDescription(null);
                        } else {
                            areaTypeDesc.setDescription(item.getString("description"));
                        }
                    }
                }
            }
        }
        // On the update path the returned proxy is bound to the existing row, and any top-level
        // keys absent from the JSON were left untouched.
        return obj;
    }

    /**
     * Streams one JSON object into an unmanaged BuildingInfo, then hands it to
     * copyToRealmOrUpdate. Unlike the JSONObject variant, a row with the same id is always updated
     * rather than duplicated. Unknown keys are skipped at every nesting level, so extra JSON
     * fields do not break parsing.
     */
    @SuppressWarnings("all")
    public static BuildingInfo createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The whole tree is built in memory first. Nothing is written to the realm until parsing
        // has finished and the id check has passed.
        BuildingInfo obj = new BuildingInfo();
        reader.beginObject();
        // Records whether "id" was seen. A missing id can only be detected after the closing
        // brace, because keys may come in any order.
        boolean hasId = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The exception thrown here is produced by JsonSkipUtil.skipAndFail from the
                    // reader and the message. A null id fails here, before hasId is set.
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                } else {
                    obj.setBuildingId((int) reader.nextInt());
                }
                hasId = true;
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
                } else {
                    obj.setRevision((int) reader.nextInt());
                }
            } else if (name.equals("md5")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token must be consumed explicitly. Otherwise the next nextName call
                    // would find a value where a name is expected.
                    reader.skipValue();
                    obj.setMd5(null);
                } else {
                    obj.setMd5((String) reader.nextString());
                }
            } else if (name.equals("parkingLotInfos")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setParkingLotInfos(null);
                } else {
                    // A fresh list is installed before the array is read, and each parsed item is
                    // appended through getParkingLotInfos(). The getter therefore has to return
                    // the list just set here for the items to be kept.
                    obj.setParkingLotInfos(new RealmList<ParkingLotInfo>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        OsObjectSchemaInfo parkingLotInfoSchema = ParkingLotInfoRealmProxy.schemaInfo;
                        ParkingLotInfo item = new ParkingLotInfo();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String itemName = reader.nextName();
                            if (itemName.equals("id")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                                }
                                item.setId(reader.nextInt());
                            } else if (itemName.equals("name")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                    item.setName(null);
                                } else {
                                    item.setName(reader.nextString());
                                }
                            } else if (itemName.equals("floorInfos")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                    item.setFloorInfos(null);
                                } else {
                                    // Floor entries are built unmanaged and added to the item's
                                    // floorInfos list in array order. Keys other than
                                    // referenceIndex, floorIndex and name are skipped.
                                    item.setFloorInfos(new RealmList<FloorInfo>());
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        OsObjectSchemaInfo floorInfoSchema = FloorInfoRealmProxy.schemaInfo;
                                        FloorInfo floorInfo = new FloorInfo();
                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            String floorName = reader.nextName();
                                            if (floorName.equals("referenceIndex")) {
                                                if (reader.peek() == JsonToken.NULL) {
                                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'referenceIndex' to null.");
                                                }
                                                floorInfo.setReferenceIndex(reader.nextInt());
                                            } else if (floorName.equals("floorIndex")) {
                                                if (reader.peek() == JsonToken.NULL) {
                                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'floorIndex' to null.");
                                                }
                                                floorInfo.setFloorIndex((float) reader.nextDouble());
                                            } else if (floorName.equals("name")) {
                                                if (reader.peek() == JsonToken.NULL) {
                                                    reader.skipValue();
                                                    floorInfo.setName(null);
                                                } else {
                                                    floorInfo.setName(reader.nextString());
                                                }
                                            } else {
                                                // Skipping unknown values keeps the reader aligned
                                                // on the next name, including when the unknown value
                                                // is an object or array.
                                                reader.skipValue();
                                            }
                                        }
                                        reader.endObject();
                                        item.getFloorInfos().add(floorInfo);
                                    }
                                    reader.endArray();
                                }
                            } else if (itemName.equals("boundaryPoints")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                    item.setBoundaryPoints(null);
                                } else {
                                    // Boundary points are read as x/y pairs, each narrowed from
                                    // double to float. A null coordinate fails through
                                    // skipAndFail.
                                    item.setBoundaryPoints(new RealmList<FloatPair>());
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        OsObjectSchemaInfo floatPairSchema = FloatPairRealmProxy.schemaInfo;
                                        FloatPair point = new FloatPair();
                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            String pointName = reader.nextName();
                                            if (pointName.equals("x")) {
                                                if (reader.peek() == JsonToken.NULL) {
                                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'x' to null.");
                                                }
                                                point.setX((float) reader.nextDouble());
                                            } else if (pointName.equals("y")) {
                                                if (reader.peek() == JsonToken.NULL) {
                                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'y' to null.");
                                                }
                                                point.setY((float) reader.nextDouble());
                                            } else {
                                                reader.skipValue();
                                            }
                                        }
                                        reader.endObject();
                                        item.getBoundaryPoints().add(point);
                                    }
                                    reader.endArray();
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        obj.getParkingLotInfos().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("logicalLevels")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setLogicalLevels(null);
                } else {
                    // Logical levels are parsed into unmanaged IndexedPair objects with id,
                    // minScale and maxScale, and appended in array order.
                    obj.setLogicalLevels(new RealmList<IndexedPair>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        OsObjectSchemaInfo logicalLevelSchema = ParkingLogicalLevelRealmProxy.schemaInfo;
                        IndexedPair item = new IndexedPair();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String itemName = reader.nextName();
                            if (itemName.equals("id")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                                }
                                item.setId(reader.nextInt());
                            } else if (itemName.equals("minScale")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'minScale' to null.");
                                }
                                item.setMinScale((float) reader.nextDouble());
                            } else if (itemName.equals("maxScale")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'maxScale' to null.");
                                }
                                item.setMaxScale((float) reader.nextDouble());
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        obj.getLogicalLevels().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("precision")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'precision' to null.");
                } else {
                    // The stream key "precision" is stored through setTotalFloors, which matches
                    // the JSONObject path.
                    obj.setTotalFloors((int) reader.nextInt());
                }
            } else if (name.equals("areaTypeDescs")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setAreaTypeDescs(null);
                } else {
                    // Area type descriptions are parsed into unmanaged AreaTypeDesc objects. A
                    // null description is allowed, and a null areaType throws.
                    obj.setAreaTypeDescs(new RealmList<AreaTypeDesc>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        OsObjectSchemaInfo areaTypeDescSchema = ParkingLotAreaTypeDescriptionRealmProxy.schemaInfo;
                        AreaTypeDesc item = new AreaTypeDesc();
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String itemName = reader.nextName();
                            if (itemName.equals("areaType")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'areaType' to null.");
                                }
                                item.setAreaType(reader.nextInt());
                            } else if (itemName.equals("description")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                    item.setDescription(null);
                                } else {
                                    item.setDescription(reader.nextString());
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        obj.getAreaTypeDescs().add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        // Consumes the closing brace before the id check, so after a failure the reader has still
        // passed the whole object.
        reader.endObject();
        if (!hasId) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // copyToRealmOrUpdate writes the parsed tree in one step. An existing row with the same id
        // is updated, and the managed result is returned in place of the unmanaged object.
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Copies a BuildingInfo into realm, or updates the row with the same id when update is true.
     * The cache maps each source object to its managed counterpart and is shared with callers. A
     * source already in the cache returns its counterpart, and an embedded child already in the
     * cache means a second parent and throws.
     */
    public static BuildingInfo copyOrUpdate(Realm realm, MapInfoParkingColumnInfo columnInfo, BuildingInfo object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only live managed objects take this shortcut. Frozen objects and unmanaged objects are
        // always copied.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            // A managed object from another thread's realm instance cannot be read here, so this
            // fails before any row is touched.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // An object already stored in this same realm file is returned as is. A managed object
            // from a different file on the same thread falls through and is copied.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (BuildingInfo) cachedRealmObject;
        }

        MapInfoParkingRealmProxy realmObject = null;
        // canUpdate starts as the update argument and is reset to false when no row has the
        // object's id, which sends the call down the insert path.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(BuildingInfo.class);
            long pkColumnIndex = columnInfo.idColumnKey;
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getBuildingId());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // Binds the new proxy to the found row through the thread-local context. The
                    // finally block always clears it, even when the constructor throws.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new MapInfoParkingRealmProxy();
                    // The source is cached against the proxy before its lists are processed, so
                    // nested lookups during this call already see the mapping.
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        if (canUpdate) {
            // Existing object: rewrite its fields and rebuild its embedded lists.
            Table table = realm.getTable(BuildingInfo.class);
            // Collects the scalar values and applies them together in
            // updateExistingTopLevelObject. The flags decide how that update treats the values.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.addInteger(columnInfo.idColumnKey, Integer.valueOf(object.getBuildingId()));
            builder.addInteger(columnInfo.versionColumnKey, Integer.valueOf(object.getRevision()));
            builder.addString(columnInfo.md5ColumnKey, object.getMd5());

            RealmList<ParkingLotInfo> parkingLotInfosList = object.getParkingLotInfos();
            if (parkingLotInfosList != null) {
                RealmList<ParkingLotInfo> parkingLotInfosManagedList = new RealmList<ParkingLotInfo>();
                // Every existing embedded entry in the stored list is deleted before the source
                // items are added. Updating with a 2-item list over a stored 5-item list therefore
                // leaves exactly 2 entries.
                OsList osList = realmObject.getParkingLotInfos().getOsList();
                osList.deleteAll();
                for (int i = 0; i < parkingLotInfosList.size(); i++) {
                    ParkingLotInfo parkingLotInfosItem = parkingLotInfosList.get(i);
                    ParkingLotInfo cacheparkingLotInfos = (ParkingLotInfo) cache.get(parkingLotInfosItem);
                    if (cacheparkingLotInfos != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheparkingLotInfos.toString()");
                    }
                    // Each source item gets a new embedded row inside the stored list. A proxy is
                    // then bound to that row through the context, cached, and filled from the
                    // source by updateEmbeddedObject.
                    long embeddedObjectKey = osList.createAndAddEmbeddedObject();
                    UncheckedRow row = realm.getTable(ParkingLotInfo.class).getUncheckedRow(embeddedObjectKey);
                    OsObjectSchemaInfo parkingLotInfoSchema = ParkingLotInfoRealmProxy.schemaInfo;
                    BaseRealm.RealmObjectContext embeddedContext = BaseRealm.objectContext.get();
                    embeddedContext.set(realm, row, realm.getSchema().getColumnInfo(ParkingLotInfo.class), false, Collections.<String>emptyList());
                    ParkingLotInfoRealmProxy target = new ParkingLotInfoRealmProxy();
                    embeddedContext.clear();
                    cache.put(parkingLotInfosItem, target);
                    parkingLotInfosManagedList.add(target);
                    ParkingLotInfoRealmProxy.updateEmbeddedObject(realm, parkingLotInfosItem, target, new HashMap(), Collections.EMPTY_SET);
                }
            } else {
                // A null source list does not delete the stored entries here. The builder is given
                // an empty list for this column, so the column becomes empty when the update is
                // applied.
                ObjectListInit.addEmptyObjectList(builder, columnInfo.parkingLotInfosColumnKey);
            }

            RealmList<IndexedPair> logicalLevelsList = object.getLogicalLevels();
            if (logicalLevelsList != null) {
                RealmList<IndexedPair> logicalLevelsManagedList = new RealmList<IndexedPair>();
                OsList osList = realmObject.getLogicalLevels().getOsList();
                osList.deleteAll();
                for (int i = 0; i < logicalLevelsList.size(); i++) {
                    IndexedPair logicalLevelsItem = logicalLevelsList.get(i);
                    IndexedPair cachelogicalLevels = (IndexedPair) cache.get(logicalLevelsItem);
                    if (cachelogicalLevels != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelogicalLevels.toString()");
                    }
                    long embeddedObjectKey = osList.createAndAddEmbeddedObject();
                    UncheckedRow row = realm.getTable(IndexedPair.class).getUncheckedRow(embeddedObjectKey);
                    OsObjectSchemaInfo logicalLevelSchema = ParkingLogicalLevelRealmProxy.schemaInfo;
                    BaseRealm.RealmObjectContext embeddedContext = BaseRealm.objectContext.get();
                    embeddedContext.set(realm, row, realm.getSchema().getColumnInfo(IndexedPair.class), false, Collections.<String>emptyList());
                    ParkingLogicalLevelRealmProxy target = new ParkingLogicalLevelRealmProxy();
                    embeddedContext.clear();
                    cache.put(logicalLevelsItem, target);
                    logicalLevelsManagedList.add(target);
                    new HashMap<>();
                    // Logical level children are filled through
                    // ParkingLogicalLevelRealmProxy.updateEmbeddedObject. This overload gets no
                    // nested cache map, unlike the parking lot call above.
                    ParkingLogicalLevelRealmProxy.updateEmbeddedObject(realm, logicalLevelsItem, target, Collections.EMPTY_SET);
                }
            } else {
                ObjectListInit.addEmptyObjectList(builder, columnInfo.logicalLevelsColumnKey);
            }

            // The "precision" value comes from getTotalFloors and is queued with the other
            // scalars, to be written by updateExistingTopLevelObject.
            builder.addInteger(columnInfo.precisionColumnKey, Integer.valueOf(object.getTotalFloors()));

            RealmList<AreaTypeDesc> areaTypeDescsList = object.getAreaTypeDescs();
            if (areaTypeDescsList != null) {
                RealmList<AreaTypeDesc> areaTypeDescsManagedList = new RealmList<AreaTypeDesc>();
                OsList osList = realmObject.getAreaTypeDescs().getOsList();
                osList.deleteAll();
                for (int i = 0; i < areaTypeDescsList.size(); i++) {
                    AreaTypeDesc areaTypeDescsItem = areaTypeDescsList.get(i);
                    AreaTypeDesc cacheareaTypeDescs = (AreaTypeDesc) cache.get(areaTypeDescsItem);
                    if (cacheareaTypeDescs != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheareaTypeDescs.toString()");
                    }
                    long embeddedObjectKey = osList.createAndAddEmbeddedObject();
                    UncheckedRow row = realm.getTable(AreaTypeDesc.class).getUncheckedRow(embeddedObjectKey);
                    OsObjectSchemaInfo areaTypeDescSchema = ParkingLotAreaTypeDescriptionRealmProxy.schemaInfo;
                    BaseRealm.RealmObjectContext embeddedContext = BaseRealm.objectContext.get();
                    embeddedContext.set(realm, row, realm.getSchema().getColumnInfo(AreaTypeDesc.class), false, Collections.<String>emptyList());
                    ParkingLotAreaTypeDescriptionRealmProxy target = new ParkingLotAreaTypeDescriptionRealmProxy();
                    embeddedContext.clear();
                    cache.put(areaTypeDescsItem, target);
                    areaTypeDescsManagedList.add(target);
                    new HashMap<>();
                    ParkingLotAreaTypeDescriptionRealmProxy.updateEmbeddedObject(realm, areaTypeDescsItem, target, Collections.EMPTY_SET);
                }
            } else {
                ObjectListInit.addEmptyObjectList(builder, columnInfo.areaTypeDescsColumnKey);
            }

            // Writes the queued scalar and empty-list values to the existing row. The embedded
            // list entries created above stay in place, since they were added directly through the
            // row's lists.
            builder.updateExistingTopLevelObject();
            return realmObject;
        }

        // Insert path. The cache is checked again because the update branch can hand control here
        // after the earlier check.
        RealmObjectProxy cachedCopy = cache.get(object);
        if (cachedCopy != null) {
            return (BuildingInfo) cachedCopy;
        }

        Table table = realm.getTable(BuildingInfo.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.idColumnKey, Integer.valueOf(object.getBuildingId()));
        builder.addInteger(columnInfo.versionColumnKey, Integer.valueOf(object.getRevision()));
        builder.addString(columnInfo.md5ColumnKey, object.getMd5());
        builder.addInteger(columnInfo.precisionColumnKey, Integer.valueOf(object.getTotalFloors()));
        // Creates the row with the four scalar columns only. The list columns are filled
        // afterwards, because each embedded entry is created inside realmObjectCopy's own list.
        UncheckedRow newRow = builder.createNewObject();
        BaseRealm.RealmObjectContext newContext = BaseRealm.objectContext.get();
        newContext.set(realm, newRow, realm.getSchema().getColumnInfo(BuildingInfo.class), false, Collections.<String>emptyList());
        MapInfoParkingRealmProxy realmObjectCopy = new MapInfoParkingRealmProxy();
        newContext.clear();
        // The source is registered before its children, so a child object that is also this source
        // would be found in the cache.
        cache.put(object, realmObjectCopy);

        RealmList<ParkingLotInfo> parkingLotInfosList = object.getParkingLotInfos();
        if (parkingLotInfosList != null) {
            RealmList<ParkingLotInfo> parkingLotInfosRealmList = realmObjectCopy.getParkingLotInfos();
            // The new row's list is cleared before appending, so the copy holds exactly the source
            // items in source order.
            parkingLotInfosRealmList.clear();
            for (int i = 0; i < parkingLotInfosList.size(); i++) {
                ParkingLotInfo parkingLotInfosItem = parkingLotInfosList.get(i);
                ParkingLotInfo cacheparkingLotInfos = (ParkingLotInfo) cache.get(parkingLotInfosItem);
                if (cacheparkingLotInfos != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheparkingLotInfos.toString()");
                }
                long embeddedObjectKey = parkingLotInfosRealmList.getOsList().createAndAddEmbeddedObject();
                UncheckedRow row = realm.getTable(ParkingLotInfo.class).getUncheckedRow(embeddedObjectKey);
                OsObjectSchemaInfo parkingLotInfoSchema = ParkingLotInfoRealmProxy.schemaInfo;
                BaseRealm.RealmObjectContext embeddedContext = BaseRealm.objectContext.get();
                embeddedContext.set(realm, row, realm.getSchema().getColumnInfo(ParkingLotInfo.class), false, Collections.<String>emptyList());
                ParkingLotInfoRealmProxy target = new ParkingLotInfoRealmProxy();
                embeddedContext.clear();
                cache.put(parkingLotInfosItem, target);

                // Each new parking lot row is filled from the source item by
                // ParkingLotInfoRealmProxy.updateEmbeddedObject, which is given a fresh map as its
                // cache.
                ParkingLotInfoRealmProxy.updateEmbeddedObject(realm, parkingLotInfosItem, target, new HashMap(), Collections.EMPTY_SET);
            }
        }

        RealmList<IndexedPair> logicalLevelsList = object.getLogicalLevels();
        if (logicalLevelsList != null) {
            RealmList<IndexedPair> logicalLevelsRealmList = realmObjectCopy.getLogicalLevels();
            logicalLevelsRealmList.clear();
            for (int i = 0; i < logicalLevelsList.size(); i++) {
                IndexedPair logicalLevelsItem = logicalLevelsList.get(i);
                IndexedPair cachelogicalLevels = (IndexedPair) cache.get(logicalLevelsItem);
                if (cachelogicalLevels != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelogicalLevels.toString()");
                }
                long embeddedObjectKey = logicalLevelsRealmList.getOsList().createAndAddEmbeddedObject();
                UncheckedRow row = realm.getTable(IndexedPair.class).getUncheckedRow(embeddedObjectKey);
                OsObjectSchemaInfo logicalLevelSchema = ParkingLogicalLevelRealmProxy.schemaInfo;
                BaseRealm.RealmObjectContext embeddedContext = BaseRealm.objectContext.get();
                embeddedContext.set(realm, row, realm.getSchema().getColumnInfo(IndexedPair.class), false, Collections.<String>emptyList());
                ParkingLogicalLevelRealmProxy target = new ParkingLogicalLevelRealmProxy();
                embeddedContext.clear();
                cache.put(logicalLevelsItem, target);

                new HashMap<>();
                ParkingLogicalLevelRealmProxy.updateEmbeddedObject(realm, logicalLevelsItem, target, Collections.EMPTY_SET);
            }
        }

        RealmList<AreaTypeDesc> areaTypeDescsList = object.getAreaTypeDescs();
        if (areaTypeDescsList != null) {
            RealmList<AreaTypeDesc> areaTypeDescsRealmList = realmObjectCopy.getAreaTypeDescs();
            areaTypeDescsRealmList.clear();
            for (int i = 0; i < areaTypeDescsList.size(); i++) {
                AreaTypeDesc areaTypeDescsItem = areaTypeDescsList.get(i);
                AreaTypeDesc cacheareaTypeDescs = (AreaTypeDesc) cache.get(areaTypeDescsItem);
                if (cacheareaTypeDescs != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheareaTypeDescs.toString()");
                }
                long embeddedObjectKey = areaTypeDescsRealmList.getOsList().createAndAddEmbeddedObject();
                UncheckedRow row = realm.getTable(AreaTypeDesc.class).getUncheckedRow(embeddedObjectKey);
                OsObjectSchemaInfo areaTypeDescSchema = ParkingLotAreaTypeDescriptionRealmProxy.schemaInfo;
                BaseRealm.RealmObjectContext embeddedContext = BaseRealm.objectContext.get();
                embeddedContext.set(realm, row, realm.getSchema().getColumnInfo(AreaTypeDesc.class), false, Collections.<String>emptyList());
                ParkingLotAreaTypeDescriptionRealmProxy target = new ParkingLotAreaTypeDescriptionRealmProxy();
                embeddedContext.clear();
                cache.put(areaTypeDescsItem, target);

                new HashMap<>();
                ParkingLotAreaTypeDescriptionRealmProxy.updateEmbeddedObject(realm, areaTypeDescsItem, target, Collections.EMPTY_SET);
            }
        }

        // The returned proxy is bound to the newly created row and is also the value stored in the
        // cache for object.
        return realmObjectCopy;
    }

    /**
     * Inserts one object as a new row and returns its object key, and never updates. If a row with
     * the same id exists, Table.throwDuplicatePrimaryKeyException is called. The cache maps each
     * written object, including embedded children, to its object key.
     */
    public static long insert(Realm realm, BuildingInfo object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                // An object already managed by this realm file is not written again. Its existing
                // key is returned through ObjectKeyUtil.getObjectKey2.
                return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
            }
        }
        Table table = realm.getTable(BuildingInfo.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoParkingColumnInfo columnInfo = (MapInfoParkingColumnInfo) realm.getSchema().getColumnInfo(BuildingInfo.class);
        long pkColumnIndex = columnInfo.idColumnKey;
        long rowIndex = Table.NO_MATCH;
        Integer primaryKeyValue = object.getBuildingId();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getBuildingId());
        }
        if (rowIndex == Table.NO_MATCH) {
            // A new row is created with the id as primary key. All other columns are set
            // afterwards through native calls on that row.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getBuildingId());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The parent is cached before its children. The key stored here is the value a later
        // duplicate-parent message would include.
        cache.put(object, rowIndex);
        // The last argument false writes the value as an explicit assignment, not a default.
        Table.nativeSetLong(tableNativePtr, columnInfo.versionColumnKey, rowIndex, object.getRevision(), false);
        String realmGet$md5 = object.getMd5();
        // A null md5 writes nothing, so the new row keeps the value it was created with.
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5ColumnKey, rowIndex, realmGet$md5, false);
        }
        RealmList<ParkingLotInfo> realmGet$parkingLotInfos = object.getParkingLotInfos();
        if (realmGet$parkingLotInfos != null) {
            OsList parkingLotInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.parkingLotInfosColumnKey);
            for (ParkingLotInfo parkingLotInfosItem : realmGet$parkingLotInfos) {
                Long cacheItemIndexparkingLotInfos = cache.get(parkingLotInfosItem);
                if (cacheItemIndexparkingLotInfos != null) {
                    // The cached Long key of the earlier parent is appended to the message through
                    // LongStringUtil.longToString before the exception is thrown.
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexparkingLotInfos,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Parking lot entries, with their own nested lists, are written by
                // ParkingLotInfoRealmProxy.insertEmbedded, which receives the parent table, column
                // key, row key and the shared cache.
                ParkingLotInfoRealmProxy.insertEmbedded(realm, table, columnInfo.parkingLotInfosColumnKey, rowIndex, parkingLotInfosItem, cache);
            }
        }
        RealmList<IndexedPair> realmGet$logicalLevels = object.getLogicalLevels();
        if (realmGet$logicalLevels != null) {
            OsList logicalLevelsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.logicalLevelsColumnKey);
            for (IndexedPair logicalLevelsItem : realmGet$logicalLevels) {
                Long cacheItemIndexlogicalLevels = cache.get(logicalLevelsItem);
                if (cacheItemIndexlogicalLevels != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexlogicalLevels,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                long logicalLevelsColumnKey = columnInfo.logicalLevelsColumnKey;
                OsObjectSchemaInfo logicalLevelSchema = ParkingLogicalLevelRealmProxy.schemaInfo;
                long embeddedTableNativePtr = realm.getTable(IndexedPair.class).getNativePtr();
                ParkingLogicalLevelRealmProxy.ParkingLogicalLevelColumnInfo embeddedColumnInfo = (ParkingLogicalLevelRealmProxy.ParkingLogicalLevelColumnInfo) realm.getSchema().getColumnInfo(IndexedPair.class);
                // Logical level rows are written inline. Each is created as an embedded object of
                // this row's list column, cached under its source object, and given id, minScale
                // and maxScale with the default flag false.
                long embeddedObjectKey = OsObject.createEmbeddedObject(table, rowIndex, logicalLevelsColumnKey);
                cache.put(logicalLevelsItem, embeddedObjectKey);
                Table.nativeSetLong(embeddedTableNativePtr, embeddedColumnInfo.idColumnKey, embeddedObjectKey, logicalLevelsItem.getId(), false);
                Table.nativeSetFloat(embeddedTableNativePtr, embeddedColumnInfo.minScaleColumnKey, embeddedObjectKey, logicalLevelsItem.getMinScale(), false);
                Table.nativeSetFloat(embeddedTableNativePtr, embeddedColumnInfo.maxScaleColumnKey, embeddedObjectKey, logicalLevelsItem.getMaxScale(), false);
            }
        }
        // "precision" is written after the list columns; column order here does not affect the
        // result.
        Table.nativeSetLong(tableNativePtr, columnInfo.precisionColumnKey, rowIndex, object.getTotalFloors(), false);
        RealmList<AreaTypeDesc> realmGet$areaTypeDescs = object.getAreaTypeDescs();
        if (realmGet$areaTypeDescs != null) {
            OsList areaTypeDescsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.areaTypeDescsColumnKey);
            for (AreaTypeDesc areaTypeDescsItem : realmGet$areaTypeDescs) {
                Long cacheItemIndexareaTypeDescs = cache.get(areaTypeDescsItem);
                if (cacheItemIndexareaTypeDescs != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexareaTypeDescs,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                long areaTypeDescsColumnKey = columnInfo.areaTypeDescsColumnKey;
                OsObjectSchemaInfo areaTypeDescSchema = ParkingLotAreaTypeDescriptionRealmProxy.schemaInfo;
                long embeddedTableNativePtr = realm.getTable(AreaTypeDesc.class).getNativePtr();
                ParkingLotAreaTypeDescriptionRealmProxy.ParkingLotAreaTypeDescriptionColumnInfo embeddedColumnInfo = (ParkingLotAreaTypeDescriptionRealmProxy.ParkingLotAreaTypeDescriptionColumnInfo) realm.getSchema().getColumnInfo(AreaTypeDesc.class);
                // Each area type description becomes an embedded row of the "areaTypeDescs"
                // column, with areaType always set and description set only when it is non-null.
                long embeddedObjectKey = OsObject.createEmbeddedObject(table, rowIndex, areaTypeDescsColumnKey);
                cache.put(areaTypeDescsItem, embeddedObjectKey);
                Table.nativeSetLong(embeddedTableNativePtr, embeddedColumnInfo.areaTypeColumnKey, embeddedObjectKey, areaTypeDescsItem.getAreaType(), false);
                String realmGet$description = areaTypeDescsItem.getDescription();
                if (realmGet$description != null) {
                    Table.nativeSetString(embeddedTableNativePtr, embeddedColumnInfo.descriptionColumnKey, embeddedObjectKey, realmGet$description, false);
                }
            }
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert over an iterator of BuildingInfo objects. It looks up the table, its
     * native pointer and the column keys once and reuses them for every object. An object already
     * in the cache, for example one that occurs twice in the iterator, is skipped.
     */
    public static void insertAll(Realm realm, Iterator objects, HashMap cache) {
        Table table = realm.getTable(BuildingInfo.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoParkingColumnInfo columnInfo = (MapInfoParkingColumnInfo) realm.getSchema().getColumnInfo(BuildingInfo.class);
        long pkColumnIndex = columnInfo.idColumnKey;
        BuildingInfo object = null;
        while (objects.hasNext()) {
            object = (BuildingInfo) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
                    if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // A same-file managed object is only recorded under its row's object key.
                        // None of its columns are written.
                        cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                Integer primaryKeyValue = object.getBuildingId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getBuildingId());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getBuildingId());
                } else {
                    // As in insert, an id that already exists in the table leads to the duplicate
                    // primary key exception, which stops the rest of the batch.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                // The cache here is a raw HashMap, so values read back from it are cast to Long at
                // each lookup.
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.versionColumnKey, rowIndex, object.getRevision(), false);
                String realmGet$md5 = object.getMd5();
                if (realmGet$md5 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.md5ColumnKey, rowIndex, realmGet$md5, false);
                }
                RealmList<ParkingLotInfo> realmGet$parkingLotInfos = object.getParkingLotInfos();
                if (realmGet$parkingLotInfos != null) {
                    OsList parkingLotInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.parkingLotInfosColumnKey);
                    for (ParkingLotInfo parkingLotInfosItem : realmGet$parkingLotInfos) {
                        Long cacheItemIndexparkingLotInfos = (Long) cache.get(parkingLotInfosItem);
                        if (cacheItemIndexparkingLotInfos != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexparkingLotInfos,
                                    new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        ParkingLotInfoRealmProxy.insertEmbedded(realm, table, columnInfo.parkingLotInfosColumnKey, rowIndex, parkingLotInfosItem, cache);
                    }
                }
                RealmList<IndexedPair> realmGet$logicalLevels = object.getLogicalLevels();
                if (realmGet$logicalLevels != null) {
                    OsList logicalLevelsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.logicalLevelsColumnKey);
                    for (IndexedPair logicalLevelsItem : realmGet$logicalLevels) {
                        Long cacheItemIndexlogicalLevels = (Long) cache.get(logicalLevelsItem);
                        if (cacheItemIndexlogicalLevels != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexlogicalLevels,
                                    new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        long logicalLevelsColumnKey = columnInfo.logicalLevelsColumnKey;
                        OsObjectSchemaInfo logicalLevelSchema = ParkingLogicalLevelRealmProxy.schemaInfo;
                        long embeddedTableNativePtr = realm.getTable(IndexedPair.class).getNativePtr();
                        ParkingLogicalLevelRealmProxy.ParkingLogicalLevelColumnInfo embeddedColumnInfo = (ParkingLogicalLevelRealmProxy.ParkingLogicalLevelColumnInfo) realm.getSchema().getColumnInfo(IndexedPair.class);
                        // Logical levels and area type descriptions are written inline exactly as
                        // in insert: create the embedded row, cache it, then set its columns.
                        long embeddedObjectKey = OsObject.createEmbeddedObject(table, rowIndex, logicalLevelsColumnKey);
                        cache.put(logicalLevelsItem, embeddedObjectKey);
                        Table.nativeSetLong(embeddedTableNativePtr, embeddedColumnInfo.idColumnKey, embeddedObjectKey, logicalLevelsItem.getId(), false);
                        Table.nativeSetFloat(embeddedTableNativePtr, embeddedColumnInfo.minScaleColumnKey, embeddedObjectKey, logicalLevelsItem.getMinScale(), false);
                        Table.nativeSetFloat(embeddedTableNativePtr, embeddedColumnInfo.maxScaleColumnKey, embeddedObjectKey, logicalLevelsItem.getMaxScale(), false);
                    }
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.precisionColumnKey, rowIndex, object.getTotalFloors(), false);
                RealmList<AreaTypeDesc> realmGet$areaTypeDescs = object.getAreaTypeDescs();
                if (realmGet$areaTypeDescs != null) {
                    OsList areaTypeDescsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.areaTypeDescsColumnKey);
                    for (AreaTypeDesc areaTypeDescsItem : realmGet$areaTypeDescs) {
                        Long cacheItemIndexareaTypeDescs = (Long) cache.get(areaTypeDescsItem);
                        if (cacheItemIndexareaTypeDescs != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexareaTypeDescs,
                                    new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        long areaTypeDescsColumnKey = columnInfo.areaTypeDescsColumnKey;
                        OsObjectSchemaInfo areaTypeDescSchema = ParkingLotAreaTypeDescriptionRealmProxy.schemaInfo;
                        long embeddedTableNativePtr = realm.getTable(AreaTypeDesc.class).getNativePtr();
                        ParkingLotAreaTypeDescriptionRealmProxy.ParkingLotAreaTypeDescriptionColumnInfo embeddedColumnInfo = (ParkingLotAreaTypeDescriptionRealmProxy.ParkingLotAreaTypeDescriptionColumnInfo) realm.getSchema().getColumnInfo(AreaTypeDesc.class);
                        long embeddedObjectKey = OsObject.createEmbeddedObject(table, rowIndex, areaTypeDescsColumnKey);
                        cache.put(areaTypeDescsItem, embeddedObjectKey);
                        Table.nativeSetLong(embeddedTableNativePtr, embeddedColumnInfo.areaTypeColumnKey, embeddedObjectKey, areaTypeDescsItem.getAreaType(), false);
                        String realmGet$description = areaTypeDescsItem.getDescription();
                        if (realmGet$description != null) {
                            Table.nativeSetString(embeddedTableNativePtr, embeddedColumnInfo.descriptionColumnKey, embeddedObjectKey, realmGet$description, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts or overwrites the row whose primary key equals the object's id and returns its
     * object key. Unlike insert, an existing row is reused without error. Every column is
     * overwritten, including null md5 and all three lists.
     */
    public static long insertOrUpdate(Realm realm, BuildingInfo object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
            }
        }
        Table table = realm.getTable(BuildingInfo.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoParkingColumnInfo columnInfo = (MapInfoParkingColumnInfo) realm.getSchema().getColumnInfo(BuildingInfo.class);
        long pkColumnIndex = columnInfo.idColumnKey;
        long rowIndex = Table.NO_MATCH;
        if (Integer.valueOf(object.getBuildingId())!=null)
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getBuildingId());
        // Only a missing id creates a row. A present id selects the existing row for overwriting.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getBuildingId());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionColumnKey, rowIndex, object.getRevision(), false);
        String realmGet$md5 = object.getMd5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5ColumnKey, rowIndex, realmGet$md5, false);
        } else {
            // Writing null explicitly matters on this path, because an existing row may hold an
            // older md5 that would otherwise survive.
            Table.nativeSetNull(tableNativePtr, columnInfo.md5ColumnKey, rowIndex, false);
        }
        OsList parkingLotInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.parkingLotInfosColumnKey);
        RealmList<ParkingLotInfo> realmGet$parkingLotInfos = object.getParkingLotInfos();
        // The stored entries are removed before the new ones are written. A null source list
        // therefore leaves the column empty, and a 2-item list over 5 stored entries leaves 2.
        parkingLotInfosOsList.removeAll();
        if (realmGet$parkingLotInfos != null) {
            for (ParkingLotInfo parkingLotInfosItem : realmGet$parkingLotInfos) {
                Long cacheItemIndexparkingLotInfos = cache.get(parkingLotInfosItem);
                if (cacheItemIndexparkingLotInfos != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexparkingLotInfos,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Each parking lot entry is written by
                // ParkingLotInfoRealmProxy.insertOrUpdateEmbedded into this row's list, with the
                // shared cache for the one-parent check.
                ParkingLotInfoRealmProxy.insertOrUpdateEmbedded(realm, table, columnInfo.parkingLotInfosColumnKey, rowIndex, parkingLotInfosItem, cache);
            }
        }
        OsList logicalLevelsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.logicalLevelsColumnKey);
        RealmList<IndexedPair> realmGet$logicalLevels = object.getLogicalLevels();
        logicalLevelsOsList.removeAll();
        if (realmGet$logicalLevels != null) {
            for (IndexedPair logicalLevelsItem : realmGet$logicalLevels) {
                Long cacheItemIndexlogicalLevels = cache.get(logicalLevelsItem);
                if (cacheItemIndexlogicalLevels != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexlogicalLevels,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Logical levels are delegated to
                // ParkingLogicalLevelRealmProxy.insertOrUpdateEmbedded here, while insert writes
                // them inline.
                ParkingLogicalLevelRealmProxy.insertOrUpdateEmbedded(realm, table, columnInfo.logicalLevelsColumnKey, rowIndex, logicalLevelsItem, cache);
            }
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.precisionColumnKey, rowIndex, object.getTotalFloors(), false);
        OsList areaTypeDescsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.areaTypeDescsColumnKey);
        RealmList<AreaTypeDesc> realmGet$areaTypeDescs = object.getAreaTypeDescs();
        // Same clear-then-append rule for the "areaTypeDescs" column. Each item goes through
        // ParkingLotAreaTypeDescriptionRealmProxy.insertOrUpdateEmbedded.
        areaTypeDescsOsList.removeAll();
        if (realmGet$areaTypeDescs != null) {
            for (AreaTypeDesc areaTypeDescsItem : realmGet$areaTypeDescs) {
                Long cacheItemIndexareaTypeDescs = cache.get(areaTypeDescsItem);
                if (cacheItemIndexareaTypeDescs != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexareaTypeDescs,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                ParkingLotAreaTypeDescriptionRealmProxy.insertOrUpdateEmbedded(realm, table, columnInfo.areaTypeDescsColumnKey, rowIndex, areaTypeDescsItem, cache);
            }
        }
        return rowIndex;
    }

    /**
     * Bulk form of insertOrUpdate with the per-table lookups done once. Each object not yet in the
     * cache is written to the row with its id, which is created if needed. Every scalar column,
     * null md5 included, and every list column is overwritten.
     */
    public static void insertOrUpdateAll(Realm realm, Iterator objects, HashMap cache) {
        Table table = realm.getTable(BuildingInfo.class);
        long tableNativePtr = table.getNativePtr();
        MapInfoParkingColumnInfo columnInfo = (MapInfoParkingColumnInfo) realm.getSchema().getColumnInfo(BuildingInfo.class);
        long pkColumnIndex = columnInfo.idColumnKey;
        BuildingInfo object = null;
        while (objects.hasNext()) {
            object = (BuildingInfo) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
                    if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // Same-file managed objects are only mapped to their current object key,
                        // and their rows are left as they are.
                        cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                long rowIndex = Table.NO_MATCH;
                if (Integer.valueOf(object.getBuildingId())!=null)
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getBuildingId());
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getBuildingId());
                }
                // Cached before the lists, so an embedded child that is also a top-level object in
                // the iterator is caught by the one-parent check.
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.versionColumnKey, rowIndex, object.getRevision(), false);
                String realmGet$md5 = object.getMd5();
                if (realmGet$md5 != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.md5ColumnKey, rowIndex, realmGet$md5, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.md5ColumnKey, rowIndex, false);
                }
                OsList parkingLotInfosOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.parkingLotInfosColumnKey);
                RealmList<ParkingLotInfo> realmGet$parkingLotInfos = object.getParkingLotInfos();
                parkingLotInfosOsList.removeAll();
                if (realmGet$parkingLotInfos != null) {
                    for (ParkingLotInfo parkingLotInfosItem : realmGet$parkingLotInfos) {
                        Long cacheItemIndexparkingLotInfos = (Long) cache.get(parkingLotInfosItem);
                        if (cacheItemIndexparkingLotInfos != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexparkingLotInfos,
                                    new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        ParkingLotInfoRealmProxy.insertOrUpdateEmbedded(realm, table, columnInfo.parkingLotInfosColumnKey, rowIndex, parkingLotInfosItem, cache);
                    }
                }
                OsList logicalLevelsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.logicalLevelsColumnKey);
                RealmList<IndexedPair> realmGet$logicalLevels = object.getLogicalLevels();
                logicalLevelsOsList.removeAll();
                if (realmGet$logicalLevels != null) {
                    for (IndexedPair logicalLevelsItem : realmGet$logicalLevels) {
                        Long cacheItemIndexlogicalLevels = (Long) cache.get(logicalLevelsItem);
                        if (cacheItemIndexlogicalLevels != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexlogicalLevels,
                                    new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        ParkingLogicalLevelRealmProxy.insertOrUpdateEmbedded(realm, table, columnInfo.logicalLevelsColumnKey, rowIndex, logicalLevelsItem, cache);
                    }
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.precisionColumnKey, rowIndex, object.getTotalFloors(), false);
                OsList areaTypeDescsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.areaTypeDescsColumnKey);
                RealmList<AreaTypeDesc> realmGet$areaTypeDescs = object.getAreaTypeDescs();
                areaTypeDescsOsList.removeAll();
                if (realmGet$areaTypeDescs != null) {
                    for (AreaTypeDesc areaTypeDescsItem : realmGet$areaTypeDescs) {
                        Long cacheItemIndexareaTypeDescs = (Long) cache.get(areaTypeDescsItem);
                        if (cacheItemIndexareaTypeDescs != null) {
                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexareaTypeDescs,
                                    new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                        }
                        ParkingLotAreaTypeDescriptionRealmProxy.insertOrUpdateEmbedded(realm, table, columnInfo.areaTypeDescsColumnKey, rowIndex, areaTypeDescsItem, cache);
                    }
                }
            }
        }
    }

    /**
     * Exposes the proxy's state to realm code, for example the realm path and row checks made by
     * copyOrUpdate and the insert methods.
     */
    @Override
    @SuppressWarnings("unchecked")
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Reads the thread-local context that the caller set before construction and copies the realm,
     * row, column info, default flag and excluded fields into a new ProxyState.
     */
    @Override
    public void realm$injectObjectContext() {
        // Runs at most once per instance. Later calls keep the first binding even if the context
        // has changed since.
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The context's column info must be a MapInfoParkingColumnInfo. A context prepared for
        // another class fails here with ClassCastException.
        this.columnInfo = (MapInfoParkingColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<BuildingInfo>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public String toString() {
        // A deleted row or closed realm gives this fixed text, which avoids reads that would
        // throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Lists are shown by size only. Example: id 5, version 2, no md5, three lots, one level,
        // precision 4, no descriptions gives KNRealmMapInfoParking =
        // proxy[{id:5},{version:2},{md5:null},{parkingLotInfos:RealmList<KNRealmParkingLotInfo>[3]},{logicalLevels:RealmList<KNRealmParkingLogicalLevel>[1]},{precision:4},{areaTypeDescs:RealmList<KNRealmParkingLotAreaTypeDescription>[0]}].
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapInfoParking = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getBuildingId());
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
        stringBuilder.append("{parkingLotInfos:");
        stringBuilder.append("RealmList<KNRealmParkingLotInfo>[").append(getParkingLotInfos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{logicalLevels:");
        stringBuilder.append("RealmList<KNRealmParkingLogicalLevel>[").append(getLogicalLevels().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{precision:");
        stringBuilder.append(getTotalFloors());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{areaTypeDescs:");
        stringBuilder.append("RealmList<KNRealmParkingLotAreaTypeDescription>[").append(getAreaTypeDescs().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the row identity, meaning realm path, table name and object key, not the field
     * values. Editing a field therefore does not change the hash. Two proxies equal under equals
     * share path, table and key, so their hashes match.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long rowObjectKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int. Key 5 contributes 5, while key 4294967297 gives
        // (2^32+1) XOR 1 = 2^32, which casts to 0.
        result = 31 * result + (int) (rowObjectKey ^ (rowObjectKey >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row (same file path, table name and object
     * key) in the same frozen state and the same realm version. A proxy from a frozen snapshot and
     * a live one for the same row are not equal.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MapInfoParkingRealmProxy.class != o.getClass()) return false;
        MapInfoParkingRealmProxy aBuildingInfo = (MapInfoParkingRealmProxy)o;

        final BaseRealm realm = proxyState.getRealm$realm();
        final BaseRealm otherRealm = aBuildingInfo.proxyState.getRealm$realm();
        String path1 = realm.getPath();
        String path2 = otherRealm.getPath();
        if (path1 == null ? path2 != null : !path1.equals(path2)) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // Equal paths are not enough: both realms must be at the same version, so proxies read at
        // different versions compare unequal even though their hash codes match.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aBuildingInfo.proxyState);
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;

        // The object key is the final test. Same path, version and table with different keys means
        // different rows.
        if (proxyState.getRow$realm().getObjectKey() != aBuildingInfo.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    /**
     * Holds one native column key per schema property. The keys are resolved from the realm's
     * schema at runtime, so the accessors never rely on a fixed column position.
     */
    public static final class MapInfoParkingColumnInfo extends ColumnInfo {
        public long idColumnKey;
        public long versionColumnKey;
        public long md5ColumnKey;
        public long parkingLotInfosColumnKey;
        public long logicalLevelsColumnKey;
        public long precisionColumnKey;
        public long areaTypeDescsColumnKey;

        public MapInfoParkingColumnInfo(OsSchemaInfo schemaInfo) {
            // 7 matches the seven keys resolved below and the property count given to the schema
            // builder.
            super(7);
            // The class name must match the one given to the schema builder. Otherwise no object
            // schema is found to resolve keys from.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapInfoParking");
            // Each call resolves a property's key in the object schema and registers its details
            // with the base class. The returned key is stored in the matching field.
            idColumnKey = addColumnDetails("id", "id", objectSchemaInfo);
            versionColumnKey = addColumnDetails("version", "version", objectSchemaInfo);
            md5ColumnKey = addColumnDetails("md5", "md5", objectSchemaInfo);
            parkingLotInfosColumnKey = addColumnDetails("parkingLotInfos", "parkingLotInfos", objectSchemaInfo);
            logicalLevelsColumnKey = addColumnDetails("logicalLevels", "logicalLevels", objectSchemaInfo);
            precisionColumnKey = addColumnDetails("precision", "precision", objectSchemaInfo);
            areaTypeDescsColumnKey = addColumnDetails("areaTypeDescs", "areaTypeDescs", objectSchemaInfo);
        }

        /**
         * Copies all seven keys from src. mutable is passed to the ColumnInfo base constructor
         * together with src.
         */
        public MapInfoParkingColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Returns an independent holder with the same keys, so a caller can change one copy
         * without affecting the other.
         */
        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new MapInfoParkingColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to MapInfoParkingColumnInfo, so passing column info for another
         * class throws ClassCastException before any key is copied.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final MapInfoParkingColumnInfo src = (MapInfoParkingColumnInfo) rawSrc;
            final MapInfoParkingColumnInfo dst = (MapInfoParkingColumnInfo) rawDst;
            dst.idColumnKey = src.idColumnKey;
            dst.versionColumnKey = src.versionColumnKey;
            dst.md5ColumnKey = src.md5ColumnKey;
            dst.parkingLotInfosColumnKey = src.parkingLotInfosColumnKey;
            dst.logicalLevelsColumnKey = src.logicalLevelsColumnKey;
            dst.precisionColumnKey = src.precisionColumnKey;
            dst.areaTypeDescsColumnKey = src.areaTypeDescsColumnKey;
        }
    }
}
