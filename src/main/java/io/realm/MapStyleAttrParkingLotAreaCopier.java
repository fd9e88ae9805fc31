/*
 * Backs a managed Realm embedded object that holds one list of embedded pairs; each pair carries
 * an int area type and an optional polygon style attribute object with two float lists and several
 * scalar fields. The static schema block and the column-info class describe the single list
 * column. Instances come only from createFromRow, which fills the thread-local object context that
 * realm$injectObjectContext reads back. Static helpers move data in both directions: JSON object
 * and stream readers build pairs and their style attributes, and copyOrUpdate and
 * updateEmbeddedObject copy unmanaged graphs into the Realm. insertEmbedded and
 * insertEmbeddedNoCheck write rows straight through native table calls, and createDetachedCopy
 * turns a managed object back into an unmanaged one up to a depth limit. Caches passed into these
 * calls map each source object to its copy or row key, so an embedded object reached a second time
 * is rejected.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.model.KNRealmMapStyleAttrParkingLotArea;
import com.brisavik.knsdk.model.KNRealmMapStyleAttrParkingLotAreaTypeAttrPair;
import com.brisavik.knsdk.model.MapStyleAttrContainer;
import com.brisavik.knsdk.model.PolygonStyleAttr;
import com.brisavik.knsdk.proxy.JsonReaderUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.proxy.PolygonStyleAttrProxyInterface;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.proxy.TypeAttrPairProxyInterface;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the model type and overrides its list getter and setter, so reads and writes go to the
 * row held in proxyState rather than to the model's own fields.
 */
public final class MapStyleAttrParkingLotAreaCopier extends KNRealmMapStyleAttrParkingLotArea implements RealmObjectProxy {
    /**
     * Built once in the static block below and describes this embedded type with its single list
     * property.
     */
    public static final OsObjectSchemaInfo schemaInfo;
    /**
     * Taken from the object context in realm$injectObjectContext; supplies the column key used for
     * every access to the typeWiseAttrs list.
     */
    public ParkingLotAreaColumnInfo columnInfo;
    /**
     * Must already be set when the constructor body runs, because that body calls
     * setConstructionFinished on it; it stays null until realm$injectObjectContext has filled it.
     */
    public ProxyState<KNRealmMapStyleAttrParkingLotArea> proxyState;
    /**
     * Lazily built wrapper around the native list; once created, getTypeWiseAttrs keeps returning
     * this same instance.
     */
    public RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> typeWiseAttrs2;

    static {
        // The true flag marks the type as embedded, which matches the createEmbeddedObject calls
        // used for it below; the builder is sized for one persisted property and no computed ones.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyleAttrParkingLotArea", true, 1, 0);
        // Declares typeWiseAttrs as a list of links to the pair type, the only persisted column of
        // this object.
        builder.addPersistedLinkProperty("", "typeWiseAttrs", RealmFieldType.LIST, "KNRealmMapStyleAttrParkingLotAreaTypeAttrPair");
        schemaInfo = builder.build();
    }

    /**
     * Caches the column key of the list so accessors do not have to look it up by name on every
     * call.
     */
    public static final class ParkingLotAreaColumnInfo extends ColumnInfo {
        public long typeWiseAttrsIndex;

        public ParkingLotAreaColumnInfo(OsSchemaInfo schemaInfo) {
            // Reserves room for exactly one column, matching the one property added to the schema.
            super(1);
            // Resolves the key by property name inside this class's object schema; both the Java
            // name and the internal name are typeWiseAttrs.
            this.typeWiseAttrsIndex = addColumnDetails("typeWiseAttrs", "typeWiseAttrs", schemaInfo.getObjectSchemaInfo("KNRealmMapStyleAttrParkingLotArea"));
        }

        /**
         * Copy constructor behind copy(boolean); the mutable flag decides whether the copy may be
         * changed later.
         */
        public ParkingLotAreaColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new ParkingLotAreaColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            ParkingLotAreaColumnInfo src = (ParkingLotAreaColumnInfo) rawSrc;
            ((ParkingLotAreaColumnInfo) rawDst).typeWiseAttrsIndex = src.typeWiseAttrsIndex;
        }
    }

    public MapStyleAttrParkingLotAreaCopier() {
        this.proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState == null) {
            BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
            this.columnInfo = (ParkingLotAreaColumnInfo) context.getColumnInfo();
            ProxyState<KNRealmMapStyleAttrParkingLotArea> proxyState2 = new ProxyState<>(this);
            this.proxyState = proxyState2;
            proxyState2.setRealm$realm(context.getRealm());
            this.proxyState.setRow$realm(context.getRow());
            this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
            this.proxyState.setExcludeFields$realm(context.getExcludeFields());
        }
    }

    @Override // io.realm.internal.RealmObjectProxy
    public ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    @Override
    public RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> getTypeWiseAttrs() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.typeWiseAttrs2 != null) {
            return this.typeWiseAttrs2;
        }
        this.typeWiseAttrs2 = new RealmList<>(KNRealmMapStyleAttrParkingLotAreaTypeAttrPair.class, this.proxyState.getRow$realm().getModelList(this.columnInfo.typeWiseAttrsIndex), this.proxyState.getRealm$realm());
        return this.typeWiseAttrs2;
    }

    @Override
    public void setTypeWiseAttrs(RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> value) {
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            OsList modelList = this.proxyState.getRow$realm().getModelList(this.columnInfo.typeWiseAttrsIndex);
            // When sizes differ or the value is null, the list is emptied and refilled; when sizes
            // match, rows are overwritten in place. For example, three stored rows and two new
            // items cause removeAll and then two appends, while two stored rows and two new items
            // set positions 0 and 1.
            if (value == null || value.size() != modelList.size()) {
                modelList.removeAll();
                if (value != null) {
                    int i = 0;
                    int n = value.size();
                    while (i < n) {
                        KNRealmMapStyleAttrParkingLotAreaTypeAttrPair linkedObject = value.get(i);
                        // Each item must be a valid managed object of this same Realm before its
                        // row can be linked into the list.
                        this.proxyState.checkValidObject(linkedObject);
                        // The value returned by the helper becomes the next index, so the loop
                        // runs until it reaches the item count.
                        i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, modelList, i, 1);
                    }
                    return;
                }
                return;
            }
            int n2 = value.size();
            int i2 = 0;
            while (i2 < n2) {
                KNRealmMapStyleAttrParkingLotAreaTypeAttrPair linkedObject2 = value.get(i2);
                this.proxyState.checkValidObject(linkedObject2);
                // Same-size path: each item replaces the row at the same position instead of being
                // appended.
                i2 = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject2, modelList, i2, i2, 1);
            }
        } else if (this.proxyState.getAcceptDefaultValue$realm() && !this.proxyState.getExcludeFields$realm().contains("typeWiseAttrs")) {
            // A null list or an already managed list can be written as is; only an unmanaged list
            // needs its items copied into the Realm first.
            if (value == null || value.isManaged()) {
                RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> originalList = value;
                this.proxyState.getRealm$realm().checkIfValid();
                OsList modelList2 = this.proxyState.getRow$realm().getModelList(this.columnInfo.typeWiseAttrsIndex);
                if (originalList != null && originalList.size() == modelList2.size()) {
                    int n3 = originalList.size();
                    int i3 = 0;
                    while (i3 < n3) {
                        KNRealmMapStyleAttrParkingLotAreaTypeAttrPair linkedObject3 = originalList.get(i3);
                        this.proxyState.checkValidObject(linkedObject3);
                        i3 = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject3, modelList2, i3, i3, 1);
                    }
                    return;
                }
                modelList2.removeAll();
                if (originalList != null) {
                    int i4 = 0;
                    int n4 = originalList.size();
                    while (i4 < n4) {
                        KNRealmMapStyleAttrParkingLotAreaTypeAttrPair linkedObject4 = originalList.get(i4);
                        this.proxyState.checkValidObject(linkedObject4);
                        i4 = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject4, modelList2, i4, 1);
                    }
                    return;
                }
                return;
            }
            // The unmanaged branch needs a Realm instance, not a BaseRealm, because copyToRealm is
            // called on it.
            Realm realm = (Realm) this.proxyState.getRealm$realm();
            RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> unmanagedList = new RealmList<>();
            Iterator<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> it2 = value.iterator();
            while (it2.hasNext()) {
                KNRealmMapStyleAttrParkingLotAreaTypeAttrPair item = it2.next();
                // Null entries and entries that are already managed are kept as they are; only
                // unmanaged entries are copied.
                if (item == null || RealmObject.isManaged(item)) {
                    unmanagedList.add(item);
                } else {
                    // copyToRealm returns the managed copy, and that copy, not the original item,
                    // is what gets linked into the list.
                    unmanagedList.add(realm.copyToRealm(item));
                }
            }
            RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> originalList2 = unmanagedList;
            this.proxyState.getRealm$realm().checkIfValid();
            OsList modelList3 = this.proxyState.getRow$realm().getModelList(this.columnInfo.typeWiseAttrsIndex);
            if (originalList2 == null || originalList2.size() != modelList3.size()) {
                modelList3.removeAll();
                if (originalList2 != null) {
                    int i5 = 0;
                    int n5 = originalList2.size();
                    while (i5 < n5) {
                        KNRealmMapStyleAttrParkingLotAreaTypeAttrPair linkedObject5 = originalList2.get(i5);
                        this.proxyState.checkValidObject(linkedObject5);
                        i5 = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject5, modelList3, i5, 1);
                    }
                    return;
                }
                return;
            }
            int n6 = originalList2.size();
            int i6 = 0;
            while (i6 < n6) {
                KNRealmMapStyleAttrParkingLotAreaTypeAttrPair linkedObject6 = originalList2.get(i6);
                this.proxyState.checkValidObject(linkedObject6);
                i6 = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject6, modelList3, i6, i6, 1);
            }
        }
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapStyleAttrParkingLotArea = proxy[");
        stringBuilder.append("{typeWiseAttrs:");
        stringBuilder.append("RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair>[");
        stringBuilder.append(getTypeWiseAttrs().size());
        stringBuilder.append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Creates a new embedded object under the parent's propertyName, then fills its list from the
     * JSON. The object is created even when typeWiseAttrs is absent, leaving an empty list. A JSON
     * null for the list clears it and returns, because the setter's null path calls removeAll.
     */
    public static void createUsingJsonObject(Realm realm, MapStyleAttrContainer realmObj, String propertyName, JSONObject json, boolean update) throws JSONException {
        List<String> excludeFields = new ArrayList<>(1);
        if (json.has("typeWiseAttrs")) {
            excludeFields.add("typeWiseAttrs");
        }
        // The object is created before any field is read, so a failure on a later pair leaves this
        // object partly filled.
        KNRealmMapStyleAttrParkingLotArea obj = realm.createEmbeddedObject(KNRealmMapStyleAttrParkingLotArea.class, realmObj, propertyName);
        if (json.has("typeWiseAttrs")) {
            if (json.isNull("typeWiseAttrs")) {
                obj.setTypeWiseAttrs(null);
                return;
            }
            // Clearing first means the JSON array replaces existing entries instead of adding to
            // them.
            obj.getTypeWiseAttrs().clear();
            JSONArray array = json.getJSONArray("typeWiseAttrs");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jSONObject = array.getJSONObject(i);
                OsObjectSchemaInfo pairSchemaInfo = AreaTypeAttrPairRealmProxy.schemaInfo;
                List<String> pairExcludeFields = new ArrayList<>(1);
                if (jSONObject.has("typeWiseAttr")) {
                    pairExcludeFields.add("typeWiseAttr");
                }
                // Each pair is created as a new embedded element under obj's typeWiseAttrs
                // property, so array order becomes list order.
                KNRealmMapStyleAttrParkingLotAreaTypeAttrPair pairObj = realm.createEmbeddedObject(KNRealmMapStyleAttrParkingLotAreaTypeAttrPair.class, obj, "typeWiseAttrs");
                if (jSONObject.has("areaType")) {
                    // areaType is a primitive int, so a JSON null is rejected with
                    // IllegalArgumentException, while an absent key leaves the field at its
                    // default.
                    if (jSONObject.isNull("areaType")) {
                        throw new IllegalArgumentException("Trying to set non-nullable field 'areaType' to null.");
                    }
                    pairObj.setAreaType(jSONObject.getInt("areaType"));
                }
                if (jSONObject.has("typeWiseAttr")) {
                    if (jSONObject.isNull("typeWiseAttr")) {
                        // A JSON null for typeWiseAttr clears the pair's link rather than creating
                        // an empty attribute object.
                        pairObj.setTypeWiseAttr(null);
                    } else {
                        JSONObject attrJson = jSONObject.getJSONObject("typeWiseAttr");
                        OsObjectSchemaInfo attrSchemaInfo = MapStyleAttrParkingLotAreaAttrCopier.schemaInfo;
                        List<String> attrExcludeFields = new ArrayList<>(2);
                        if (attrJson.has("polygonFillColor")) {
                            attrExcludeFields.add("polygonFillColor");
                        }
                        if (attrJson.has("borderFillColor")) {
                            attrExcludeFields.add("borderFillColor");
                        }
                        // The attribute object is created as an embedded child of this pair under
                        // typeWiseAttr before any of its fields are set.
                        PolygonStyleAttrProxyInterface attrObj = realm.createEmbeddedObject(PolygonStyleAttr.class, pairObj, "typeWiseAttr");
                        // ProxyUtils fills the managed float list from the named JSON key, passing
                        // the update flag along.
                        ProxyUtils.setRealmListWithJsonObject(realm, attrObj.getPolygonFillColor(), attrJson, "polygonFillColor", update);
                        if (attrJson.has("useBorder")) {
                            if (attrJson.isNull("useBorder")) {
                                throw new IllegalArgumentException("Trying to set non-nullable field 'useBorder' to null.");
                            }
                            attrObj.setUseBorder(attrJson.getBoolean("useBorder"));
                        }
                        ProxyUtils.setRealmListWithJsonObject(realm, attrObj.getBorderFillColor(), attrJson, "borderFillColor", update);
                        if (attrJson.has("borderWidthType")) {
                            if (attrJson.isNull("borderWidthType")) {
                                throw new IllegalArgumentException("Trying to set non-nullable field 'borderWidthType' to null.");
                            }
                            attrObj.setBorderWidthType(attrJson.getInt("borderWidthType"));
                        }
                        if (attrJson.has("borderWidth")) {
                            if (attrJson.isNull("borderWidth")) {
                                throw new IllegalArgumentException("Trying to set non-nullable field 'borderWidth' to null.");
                            }
                            // The JSON number is read as a double and narrowed to float, so
                            // precision beyond float is lost.
                            attrObj.setBorderWidth((float) attrJson.getDouble("borderWidth"));
                        }
                        if (attrJson.has("borderStrokeType")) {
                            if (attrJson.isNull("borderStrokeType")) {
                                throw new IllegalArgumentException("Trying to set non-nullable field 'borderStrokeType' to null.");
                            }
                            // Narrowing to byte keeps only the low eight bits; for example 300
                            // becomes 44, and 255 becomes -1.
                            attrObj.setBorderStrokeType((byte) attrJson.getInt("borderStrokeType"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a plain unmanaged object from a JSON stream without touching any Realm. Unknown names
     * are skipped at every level, an absent typeWiseAttrs leaves the field as the model
     * initializes it, and null values for primitive fields throw through JsonReaderUtil.
     */
    public static KNRealmMapStyleAttrParkingLotArea createUsingJsonStream(JsonReader reader) throws IOException {
        KNRealmMapStyleAttrParkingLotArea obj = new KNRealmMapStyleAttrParkingLotArea();
        reader.beginObject();
        while (reader.hasNext()) {
            if (!reader.nextName().equals("typeWiseAttrs")) {
                reader.skipValue();
            } else if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                obj.typeWiseAttrs = null;
            } else {
                // A fresh list is made each time the key appears, so if the key repeats in one
                // object only the last array is kept.
                obj.typeWiseAttrs = new RealmList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    // Each array element is read as one pair object, and its fields may come in
                    // any order.
                    OsObjectSchemaInfo pairSchemaInfo = AreaTypeAttrPairRealmProxy.schemaInfo;
                    KNRealmMapStyleAttrParkingLotAreaTypeAttrPair pairObj = new KNRealmMapStyleAttrParkingLotAreaTypeAttrPair();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if (name.equals("areaType")) {
                            if (reader.peek() == JsonToken.NULL) {
                                throw JsonReaderUtil.nonNullableFieldError(reader, "Trying to set non-nullable field 'areaType' to null.");
                            }
                            pairObj.areaType = reader.nextInt();
                        } else if (name.equals("typeWiseAttr")) {
                            if (reader.peek() == JsonToken.NULL) {
                                // The null token has to be consumed before continue moves on to
                                // the next name, or the reader would stay on the null token.
                                reader.skipValue();
                                pairObj.typeWiseAttr = null;
                                continue;
                            }
                            OsObjectSchemaInfo attrSchemaInfo = MapStyleAttrParkingLotAreaAttrCopier.schemaInfo;
                            PolygonStyleAttr attrObj = new PolygonStyleAttr();
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String attrName = reader.nextName();
                                if (attrName.equals("polygonFillColor")) {
                                    // The float list is parsed by ProxyUtils straight from the
                                    // reader, which advances past the whole value.
                                    attrObj.polygonFillColor = ProxyUtils.createRealmListWithJsonStream(Float.class, reader);
                                } else if (attrName.equals("useBorder")) {
                                    if (reader.peek() == JsonToken.NULL) {
                                        throw JsonReaderUtil.nonNullableFieldError(reader, "Trying to set non-nullable field 'useBorder' to null.");
                                    }
                                    attrObj.useBorder = reader.nextBoolean();
                                } else if (attrName.equals("borderFillColor")) {
                                    attrObj.borderFillColor = ProxyUtils.createRealmListWithJsonStream(Float.class, reader);
                                } else if (attrName.equals("borderWidthType")) {
                                    if (reader.peek() == JsonToken.NULL) {
                                        throw JsonReaderUtil.nonNullableFieldError(reader, "Trying to set non-nullable field 'borderWidthType' to null.");
                                    }
                                    attrObj.borderWidthType = reader.nextInt();
                                } else if (attrName.equals("borderWidth")) {
                                    if (reader.peek() == JsonToken.NULL) {
                                        throw JsonReaderUtil.nonNullableFieldError(reader, "Trying to set non-nullable field 'borderWidth' to null.");
                                    }
                                    // As in the object-based reader, the number is narrowed from
                                    // double to float.
                                    attrObj.borderWidth = (float) reader.nextDouble();
                                } else if (attrName.equals("borderStrokeType")) {
                                    if (reader.peek() == JsonToken.NULL) {
                                        throw JsonReaderUtil.nonNullableFieldError(reader, "Trying to set non-nullable field 'borderStrokeType' to null.");
                                    }
                                    // The int is cut to its low byte, so values outside -128 to
                                    // 127 wrap around.
                                    attrObj.borderStrokeType = (byte) reader.nextInt();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                            pairObj.typeWiseAttr = attrObj;
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // The pair is appended only after its closing brace is read, so a malformed
                    // pair throws before it is added.
                    obj.typeWiseAttrs.add(pairObj);
                }
                reader.endArray();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the given object unchanged when it is a live managed object of this same Realm file,
     * and throws when it belongs to a Realm on another thread. Otherwise it returns an earlier
     * copy from the cache or creates a new row and copies every pair into it. Frozen objects
     * always take the copy path.
     */
    public static KNRealmMapStyleAttrParkingLotArea copyOrUpdate(Realm realm, KNRealmMapStyleAttrParkingLotArea newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (newObject instanceof RealmObjectProxy && !RealmObject.isFrozen(newObject)) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) newObject;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                } else if (otherRealm.getPath().equals(realm.getPath())) {
                    return newObject;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject2 = cache.get(newObject);
        if (cachedRealmObject2 != null) {
            return (KNRealmMapStyleAttrParkingLotArea) cachedRealmObject2;
        }
        RealmObjectProxy cachedRealmObject3 = cache.get(newObject);
        if (cachedRealmObject3 != null) {
            return (KNRealmMapStyleAttrParkingLotArea) cachedRealmObject3;
        }
        Table table = realm.getTable(KNRealmMapStyleAttrParkingLotArea.class);
        // OsObjectBuilder creates the row, and createFromRow wraps it in a proxy through the
        // thread-local context.
        MapStyleAttrParkingLotAreaCopier realmObjectTarget = createFromRow(realm, new OsObjectBuilder(table, flags).createNewObject());
        // The new copy is cached before its children are visited, so a pair that turns up again is
        // seen as already copied.
        cache.put(newObject, realmObjectTarget);
        RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> typeWiseAttrsList = newObject.getTypeWiseAttrs();
        if (typeWiseAttrsList != null) {
            RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> typeWiseAttrsRealmList = realmObjectTarget.getTypeWiseAttrs();
            typeWiseAttrsRealmList.clear();
            int i = 0;
            while (i < typeWiseAttrsList.size()) {
                KNRealmMapStyleAttrParkingLotAreaTypeAttrPair typeWiseAttrsItem = typeWiseAttrsList.get(i);
                // An embedded object may have only one parent, so the same pair instance appearing
                // twice, here or anywhere earlier in the copy, throws instead of being copied
                // twice.
                if (cache.get(typeWiseAttrsItem) != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetypeWiseAttrs.toString()");
                }
                // Appends a new empty embedded row to the target list and returns its key, which
                // is then looked up in the pair table.
                long embeddedObjectKey = typeWiseAttrsRealmList.getOsList().createAndAddEmbeddedObject();
                UncheckedRow uncheckedRow = realm.getTable(KNRealmMapStyleAttrParkingLotAreaTypeAttrPair.class).getUncheckedRow(embeddedObjectKey);
                OsObjectSchemaInfo pairSchemaInfo = AreaTypeAttrPairRealmProxy.schemaInfo;
                BaseRealm.RealmObjectContext pairContext = BaseRealm.objectContext.get();
                ColumnInfo pairColumnInfo = realm.getSchema().getColumnInfo(KNRealmMapStyleAttrParkingLotAreaTypeAttrPair.class);
                List<String> excludeFields = Collections.emptyList();
                // The pair proxy's constructor reads this context, so it has to be set just before
                // the new and cleared just after, as in createFromRow.
                pairContext.set(realm, uncheckedRow, pairColumnInfo, false, excludeFields);
                AreaTypeAttrPairRealmProxy pairProxy = new AreaTypeAttrPairRealmProxy();
                pairContext.clear();
                cache.put(typeWiseAttrsItem, pairProxy);
                // The pair's own fields are copied by the pair proxy, given a fresh cache and no
                // import flags for that step.
                AreaTypeAttrPairRealmProxy.updateEmbeddedObject(realm, typeWiseAttrsItem, pairProxy, new HashMap(), Collections.EMPTY_SET);
                i++;
            }
        }
        return realmObjectTarget;
    }

    /**
     * Depth limits how far links are followed: with maxDepth 0 the object is returned with a null
     * list, and with maxDepth 1 the list is copied and each pair is copied at depth 1. obj must be
     * a managed proxy, because it is cast to RealmObjectProxy to read its Realm.
     */
    public static KNRealmMapStyleAttrParkingLotArea createDetachedCopy(KNRealmMapStyleAttrParkingLotArea obj, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        KNRealmMapStyleAttrParkingLotArea unmanagedObject;
        if (currentDepth > maxDepth || obj == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(obj);
        // The cache keeps one unmanaged copy per managed object, along with the smallest depth at
        // which it has been filled.
        if (cachedObject == null) {
            unmanagedObject = new KNRealmMapStyleAttrParkingLotArea();
            cache.put(obj, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
        } else if (currentDepth >= cachedObject.minDepth) {
            return (KNRealmMapStyleAttrParkingLotArea) cachedObject.object;
        } else {
            // Reached at a smaller depth than before, the same copy is filled again so it holds
            // more levels. For example, first seen at depth 2 and then at depth 1, minDepth
            // becomes 1 and the list is rebuilt.
            unmanagedObject = (KNRealmMapStyleAttrParkingLotArea) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        Realm realm = (Realm) ((RealmObjectProxy) obj).realmGet$proxyState().getRealm$realm();
        if (currentDepth == maxDepth) {
            // At the depth limit links are not followed, so the list is set to null rather than to
            // an empty list.
            unmanagedObject.setTypeWiseAttrs(null);
        } else {
            RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> managedTypeWiseAttrsList = obj.getTypeWiseAttrs();
            RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> unmanagedTypeWiseAttrsList = new RealmList<>();
            // The new list is attached before it is filled, and then each pair is copied one level
            // deeper.
            unmanagedObject.setTypeWiseAttrs(unmanagedTypeWiseAttrsList);
            int nextDepth = currentDepth + 1;
            int size = managedTypeWiseAttrsList.size();
            for (int i = 0; i < size; i++) {
                unmanagedTypeWiseAttrsList.add(AreaTypeAttrPairRealmProxy.createDetachedCopy(managedTypeWiseAttrsList.get(i), nextDepth, maxDepth, cache));
            }
        }
        return unmanagedObject;
    }

    /**
     * Sets the thread-local context so the constructor's injection picks up this realm and row,
     * then clears it so a later construction cannot reuse them.
     */
    public static MapStyleAttrParkingLotAreaCopier createFromRow(BaseRealm realm, UncheckedRow row) {
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(KNRealmMapStyleAttrParkingLotArea.class), false, Collections.emptyList());
        MapStyleAttrParkingLotAreaCopier obj = new MapStyleAttrParkingLotAreaCopier();
        context.clear();
        return obj;
    }

    /**
     * Writes the object and its pairs straight through native table calls, for bulk insert. An
     * object that is already managed in this same Realm file is left in place; only its object key
     * is touched. Every newly written object is recorded in the cache with its row key.
     */
    public static void insertEmbedded(Realm realm, Table parentTable, long columnIndex, long parentObjKey, KNRealmMapStyleAttrParkingLotArea rowObject, Map<RealmModel, Long> cache) {
        if ((rowObject instanceof RealmObjectProxy) && !RealmObject.isFrozen(rowObject)) {
            RealmObjectProxy rowObjectProxy = (RealmObjectProxy) rowObject;
            if (rowObjectProxy.realmGet$proxyState().getRealm$realm() != null && rowObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                ProxyKeyUtil.touchObjectKey(rowObjectProxy);
                return;
            }
        }
        Table table = realm.getTable(KNRealmMapStyleAttrParkingLotArea.class);
        table.getNativePtr();
        ParkingLotAreaColumnInfo columnInfo = (ParkingLotAreaColumnInfo) realm.getSchema().getColumnInfo(KNRealmMapStyleAttrParkingLotArea.class);
        // The new embedded row hangs off the parent object's key at the given column, so the
        // parent must already exist.
        long objKey = OsObject.createEmbeddedObject(parentTable, parentObjKey, columnIndex);
        // Recording the key before visiting the children lets a repeated pair or attribute be
        // detected as a second parent.
        cache.put(rowObject, objKey);
        OsList typeWiseAttrsOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.typeWiseAttrsIndex);
        RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> typeWiseAttrsList = rowObject.getTypeWiseAttrs();
        typeWiseAttrsOsList.removeAll();
        if (typeWiseAttrsList != null) {
            for (KNRealmMapStyleAttrParkingLotAreaTypeAttrPair typeWiseAttrsItem : typeWiseAttrsList) {
                Long cacheItemIndex = cache.get(typeWiseAttrsItem);
                // A pair already in the cache was written under another parent, and an embedded
                // object can have only one, so this throws and puts the earlier row key in the
                // message.
                if (cacheItemIndex != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                long pairColumnIndex = columnInfo.typeWiseAttrsIndex;
                OsObjectSchemaInfo pairSchemaInfo = AreaTypeAttrPairRealmProxy.schemaInfo;
                // A pair already managed in this Realm file is not written again; only its key is
                // touched, and the loop moves on to the next pair.
                if (typeWiseAttrsItem instanceof RealmObjectProxy && !RealmObject.isFrozen(typeWiseAttrsItem)) {
                    RealmObjectProxy itemProxy = (RealmObjectProxy) typeWiseAttrsItem;
                    if (itemProxy.realmGet$proxyState().getRealm$realm() != null && itemProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        ProxyKeyUtil.touchObjectKey(itemProxy);
                        continue;
                    }
                }
                Table pairTable = realm.getTable(KNRealmMapStyleAttrParkingLotAreaTypeAttrPair.class);
                long pairTableNativePtr = pairTable.getNativePtr();
                AreaTypeAttrPairRealmProxy.TypeAttrPairColumnInfo pairColumnInfo = (AreaTypeAttrPairRealmProxy.TypeAttrPairColumnInfo) realm.getSchema().getColumnInfo(KNRealmMapStyleAttrParkingLotAreaTypeAttrPair.class);
                // Each pair gets its own embedded row created under this object's list column,
                // which appends it to the list.
                long pairObjKey = OsObject.createEmbeddedObject(table, objKey, pairColumnIndex);
                cache.put(typeWiseAttrsItem, pairObjKey);
                // areaType is written directly by column key; the final false is passed as the
                // default flag of the native setter.
                Table.nativeSetLong(pairTableNativePtr, pairColumnInfo.areaTypeIndex, pairObjKey, typeWiseAttrsItem.getAreaType(), false);
                PolygonStyleAttr attr = typeWiseAttrsItem.getTypeWiseAttr();
                if (attr != null) {
                    // The same one-parent rule applies one level down, to the pair's style
                    // attribute object.
                    Long attrCacheIndex = cache.get(attr);
                    if (attrCacheIndex != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(attrCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    long attrColumnIndex = pairColumnInfo.typeWiseAttrIndex;
                    OsObjectSchemaInfo attrSchemaInfo = MapStyleAttrParkingLotAreaAttrCopier.schemaInfo;
                    if (attr instanceof RealmObjectProxy && !RealmObject.isFrozen(attr)) {
                        RealmObjectProxy attrProxy = (RealmObjectProxy) attr;
                        if (attrProxy.realmGet$proxyState().getRealm$realm() != null && attrProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                            ProxyKeyUtil.touchObjectKey(attrProxy);
                            continue;
                        }
                    }
                    Table attrTable = realm.getTable(PolygonStyleAttr.class);
                    long attrTableNativePtr = attrTable.getNativePtr();
                    MapStyleAttrParkingLotAreaAttrCopier.AttrColumnInfo attrColumnInfo = (MapStyleAttrParkingLotAreaAttrCopier.AttrColumnInfo) realm.getSchema().getColumnInfo(PolygonStyleAttr.class);
                    // The attribute row is created under the pair row's typeWiseAttr link column,
                    // nesting it one level below the pair.
                    long attrObjKey = OsObject.createEmbeddedObject(pairTable, pairObjKey, attrColumnIndex);
                    cache.put(attr, attrObjKey);
                    OsList polygonFillColorOsList = new OsList(attrTable.getUncheckedRow(attrObjKey), attrColumnInfo.polygonFillColorIndex);
                    polygonFillColorOsList.removeAll();
                    RealmList<Float> polygonFillColorList = attr.getPolygonFillColor();
                    if (polygonFillColorList != null) {
                        // Null elements of the float list are stored as nulls, so element
                        // positions stay as in the source.
                        for (Float value : polygonFillColorList) {
                            if (value == null) {
                                polygonFillColorOsList.addNull();
                                continue;
                            }
                            polygonFillColorOsList.addFloat(value);
                        }
                    }
                    Table.nativeSetBoolean(attrTableNativePtr, attrColumnInfo.useBorderIndex, attrObjKey, attr.isUseBorder(), false);
                    OsList borderFillColorOsList = new OsList(attrTable.getUncheckedRow(attrObjKey), attrColumnInfo.borderFillColorIndex);
                    borderFillColorOsList.removeAll();
                    RealmList<Float> borderFillColorList = attr.getBorderFillColor();
                    if (borderFillColorList != null) {
                        for (Float value : borderFillColorList) {
                            if (value == null) {
                                borderFillColorOsList.addNull();
                                continue;
                            }
                            borderFillColorOsList.addFloat(value);
                        }
                    }
                    Table.nativeSetLong(attrTableNativePtr, attrColumnInfo.borderWidthTypeIndex, attrObjKey, attr.getBorderWidthType(), false);
                    Table.nativeSetFloat(attrTableNativePtr, attrColumnInfo.borderWidthIndex, attrObjKey, attr.getBorderWidth(), false);
                    Table.nativeSetLong(attrTableNativePtr, attrColumnInfo.borderStrokeTypeIndex, attrObjKey, attr.getBorderStrokeType(), false);
                } else {
                    // Without an attribute object, the pair's link is written as null.
                    Table.nativeNullifyLink(pairTableNativePtr, pairColumnInfo.typeWiseAttrIndex, pairObjKey);
                }
            }
        }
    }

    /**
     * Same write path as insertEmbedded, but it skips the check for objects already managed in
     * this Realm, does not clear list columns before appending, and leaves the link untouched when
     * a pair has no attribute object. Cache values are read back as Long, so the map must hold
     * only row keys.
     */
    public static void insertEmbeddedNoCheck(Realm realm, Table parentTable, long columnIndex, long parentObjKey, KNRealmMapStyleAttrParkingLotArea rowObject, Map cache) {
        Table table = realm.getTable(KNRealmMapStyleAttrParkingLotArea.class);
        table.getNativePtr();
        ParkingLotAreaColumnInfo columnInfo = (ParkingLotAreaColumnInfo) realm.getSchema().getColumnInfo(KNRealmMapStyleAttrParkingLotArea.class);
        long objKey = OsObject.createEmbeddedObject(parentTable, parentObjKey, columnIndex);
        cache.put(rowObject, objKey);
        RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> typeWiseAttrsList = rowObject.getTypeWiseAttrs();
        if (typeWiseAttrsList != null) {
            new OsList(table.getUncheckedRow(objKey), columnInfo.typeWiseAttrsIndex);
            Iterator<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> it2 = typeWiseAttrsList.iterator();
            while (it2.hasNext()) {
                TypeAttrPairProxyInterface typeWiseAttrsItem = it2.next();
                Long cacheItemIndex = (Long) cache.get(typeWiseAttrsItem);
                if (cacheItemIndex != null) {
                    // A repeated pair throws just as in insertEmbedded, naming the key recorded
                    // earlier.
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                long pairColumnIndex = columnInfo.typeWiseAttrsIndex;
                OsObjectSchemaInfo pairSchemaInfo = AreaTypeAttrPairRealmProxy.schemaInfo;
                Table pairTable = realm.getTable(KNRealmMapStyleAttrParkingLotAreaTypeAttrPair.class);
                long pairTableNativePtr = pairTable.getNativePtr();
                AreaTypeAttrPairRealmProxy.TypeAttrPairColumnInfo pairColumnInfo = (AreaTypeAttrPairRealmProxy.TypeAttrPairColumnInfo) realm.getSchema().getColumnInfo(KNRealmMapStyleAttrParkingLotAreaTypeAttrPair.class);
                long pairObjKey = OsObject.createEmbeddedObject(table, objKey, pairColumnIndex);
                cache.put(typeWiseAttrsItem, pairObjKey);
                // The pair's fields are written through the proxy interface, so model objects and
                // proxies are handled the same way.
                Table.nativeSetLong(pairTableNativePtr, pairColumnInfo.areaTypeIndex, pairObjKey, typeWiseAttrsItem.getAreaType(), false);
                PolygonStyleAttrProxyInterface attr = typeWiseAttrsItem.getTypeWiseAttr();
                if (attr != null) {
                    Long attrCacheIndex = (Long) cache.get(attr);
                    if (attrCacheIndex != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(attrCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    long attrColumnIndex = pairColumnInfo.typeWiseAttrIndex;
                    OsObjectSchemaInfo attrSchemaInfo = MapStyleAttrParkingLotAreaAttrCopier.schemaInfo;
                    Table attrTable = realm.getTable(PolygonStyleAttr.class);
                    long attrTableNativePtr = attrTable.getNativePtr();
                    MapStyleAttrParkingLotAreaAttrCopier.AttrColumnInfo attrColumnInfo = (MapStyleAttrParkingLotAreaAttrCopier.AttrColumnInfo) realm.getSchema().getColumnInfo(PolygonStyleAttr.class);
                    long attrObjKey = OsObject.createEmbeddedObject(pairTable, pairObjKey, attrColumnIndex);
                    cache.put(attr, attrObjKey);
                    // A float list is written only when it is non-null; a null list adds nothing
                    // to that column.
                    RealmList<Float> polygonFillColorList = attr.getPolygonFillColor();
                    if (polygonFillColorList != null) {
                        OsList polygonFillColorOsList = new OsList(attrTable.getUncheckedRow(attrObjKey), attrColumnInfo.polygonFillColorIndex);
                        for (Float value : polygonFillColorList) {
                            if (value == null) {
                                polygonFillColorOsList.addNull();
                                continue;
                            }
                            polygonFillColorOsList.addFloat(value);
                        }
                    }
                    Table.nativeSetBoolean(attrTableNativePtr, attrColumnInfo.useBorderIndex, attrObjKey, attr.isUseBorder(), false);
                    RealmList<Float> borderFillColorList = attr.getBorderFillColor();
                    if (borderFillColorList != null) {
                        OsList borderFillColorOsList = new OsList(attrTable.getUncheckedRow(attrObjKey), attrColumnInfo.borderFillColorIndex);
                        for (Float value : borderFillColorList) {
                            if (value == null) {
                                borderFillColorOsList.addNull();
                                continue;
                            }
                            borderFillColorOsList.addFloat(value);
                        }
                    }
                    Table.nativeSetLong(attrTableNativePtr, attrColumnInfo.borderWidthTypeIndex, attrObjKey, attr.getBorderWidthType(), false);
                    Table.nativeSetFloat(attrTableNativePtr, attrColumnInfo.borderWidthIndex, attrObjKey, attr.getBorderWidth(), false);
                    Table.nativeSetLong(attrTableNativePtr, attrColumnInfo.borderStrokeTypeIndex, attrObjKey, attr.getBorderStrokeType(), false);
                }
            }
        }
    }

    /**
     * Replaces the list of an existing managed embedded object with copies of the unmanaged
     * object's pairs, in the same order. When the source list is null, the builder is given an
     * empty list instead. The builder's values are applied last, to the row behind realmObject.
     */
    public static void updateEmbeddedObject(Realm realm, KNRealmMapStyleAttrParkingLotArea unmanagedObject, KNRealmMapStyleAttrParkingLotArea realmObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        ParkingLotAreaColumnInfo columnInfo = (ParkingLotAreaColumnInfo) realm.getSchema().getColumnInfo(KNRealmMapStyleAttrParkingLotArea.class);
        Table table = realm.getTable(KNRealmMapStyleAttrParkingLotArea.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> typeWiseAttrsList = unmanagedObject.getTypeWiseAttrs();
        if (typeWiseAttrsList != null) {
            RealmList<KNRealmMapStyleAttrParkingLotAreaTypeAttrPair> newTypeWiseAttrsList = new RealmList<>();
            OsList existingTypeWiseAttrsList = realmObject.getTypeWiseAttrs().getOsList();
            // Every existing pair is dropped first, so afterwards the list holds exactly the
            // source's entries.
            existingTypeWiseAttrsList.deleteAll();
            for (int i = 0; i < typeWiseAttrsList.size(); i++) {
                KNRealmMapStyleAttrParkingLotAreaTypeAttrPair typeWiseAttrsItem = typeWiseAttrsList.get(i);
                // A pair already in the cache has another parent, and embedded objects allow only
                // one, so this throws.
                if (cache.get(typeWiseAttrsItem) != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetypeWiseAttrs.toString()");
                }
                long uncheckedRowKey = existingTypeWiseAttrsList.createAndAddEmbeddedObject();
                UncheckedRow uncheckedRow = realm.getTable(KNRealmMapStyleAttrParkingLotAreaTypeAttrPair.class).getUncheckedRow(uncheckedRowKey);
                OsObjectSchemaInfo pairSchemaInfo = AreaTypeAttrPairRealmProxy.schemaInfo;
                BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
                // The context has to be set around the proxy construction so the new pair proxy
                // binds to the row just appended.
                context.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(KNRealmMapStyleAttrParkingLotAreaTypeAttrPair.class), false, Collections.emptyList());
                AreaTypeAttrPairRealmProxy typeWiseAttrs = new AreaTypeAttrPairRealmProxy();
                context.clear();
                cache.put(typeWiseAttrsItem, typeWiseAttrs);
                newTypeWiseAttrsList.add(typeWiseAttrs);
                // The pair's own fields are copied by its proxy, using a fresh cache and no flags.
                AreaTypeAttrPairRealmProxy.updateEmbeddedObject(realm, typeWiseAttrsItem, typeWiseAttrs, new HashMap(), Collections.EMPTY_SET);
            }
        } else {
            ObjectListInit.addEmptyObjectList(builder, columnInfo.typeWiseAttrsIndex);
        }
        builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
    }

    @Override
    public boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MapStyleAttrParkingLotAreaCopier aKNRealmMapStyleAttrParkingLotArea = (MapStyleAttrParkingLotAreaCopier) o;
        String path = this.proxyState.getRealm$realm().getPath();
        String otherPath = aKNRealmMapStyleAttrParkingLotArea.proxyState.getRealm$realm().getPath();
        if (path == null ? otherPath != null : !path.equals(otherPath)) {
            return false;
        }
        if (this.proxyState.getRealm$realm().isFrozen() != aKNRealmMapStyleAttrParkingLotArea.proxyState.getRealm$realm().isFrozen()) {
            return false;
        }
        // Comparing version IDs means the same row seen through two snapshot versions is not
        // treated as equal.
        if (!this.proxyState.getRealm$realm().sharedRealm.getVersionID().equals(aKNRealmMapStyleAttrParkingLotArea.proxyState.getRealm$realm().sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aKNRealmMapStyleAttrParkingLotArea.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }
        if (this.proxyState.getRow$realm().getObjectKey() != aKNRealmMapStyleAttrParkingLotArea.proxyState.getRow$realm().getObjectKey()) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        long objKey = this.proxyState.getRow$realm().getObjectKey();
        int result = 0;
        int result2 = ((527 + (realmName != null ? realmName.hashCode() : 0)) * 31) + (tableName != null ? tableName.hashCode() : 0);
        // The long key is folded into an int by XORing its two halves. For example, key
        // 0x0000000100000002 gives 1 XOR 2 = 3, so with null path and table the hash is 16337
        // times 31 plus 3, which is 506450. A key of 0 contributes 0.
        if (objKey != 0) {
            result = (int) (objKey ^ (objKey >>> 32));
        }
        return (result2 * 31) + result;
    }
}
