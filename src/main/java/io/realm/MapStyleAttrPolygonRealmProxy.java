/*
 * Maps PolygonBorderStyle objects onto the embedded Realm table "KNRealmMapStyleAttrPolygon",
 * which has two float-list columns and four scalar columns. The instance accessors read and write
 * the proxy's row through column keys that MapStyleAttrPolygonColumnInfo resolves from the live
 * schema. Several accessor names differ from their columns: getVisible is useBorder,
 * getDimensionId is borderWidthType, getFillOpacity is borderWidth and getBlendMode is
 * borderStrokeType. The static helpers write unmanaged objects into embedded rows under a parent,
 * copy managed rows back out, and build objects from JSON. realm$injectObjectContext depends on
 * the thread-local context that newProxyInstance sets before construction and clears afterwards.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.cache2.PolygonBorderStyle;
import com.brisavik.knsdk.model.PolygonStyleOwner;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class MapStyleAttrPolygonRealmProxy extends PolygonBorderStyle implements RealmObjectProxy {
    /**
     * Built once when the class loads; it describes the table layout this proxy expects, and
     * createExpectedObjectSchemaInfo must list the same columns that MapStyleAttrPolygonColumnInfo
     * looks up.
     */
    public static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Column keys for the Realm this object belongs to, assigned during injection; every getter
     * and setter indexes the row through these keys.
     */
    public MapStyleAttrPolygonColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; afterwards it holds the Realm, the row and the
     * default-value flags that the setters consult.
     */
    public ProxyState<PolygonBorderStyle> proxyState;
    /**
     * Lazily created wrappers that are reused on later calls; the setters write to a freshly
     * obtained OsList for the same row column, so these wrappers still view the same stored list.
     */
    public RealmList<Float> polygonFillColorList;
    public RealmList<Float> borderFillColorList;

    public MapStyleAttrPolygonRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Makes injection run once; a second call would otherwise replace proxyState and drop the
        // row binding already in place.
        if (this.proxyState != null) {
            return;
        }

        // Reads the context that newProxyInstance filled; the cast assumes that the context's
        // column info was taken for PolygonBorderStyle.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MapStyleAttrPolygonColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<PolygonBorderStyle>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // newProxyInstance passes false here, so any setter that runs while the object is under
        // construction returns without writing.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @SuppressWarnings("cast")
    @Override
    public RealmList<Float> getPolygonFillColor() {
        // Validates the Realm before any native access, so a closed or unusable Realm fails here
        // rather than inside the row lookup.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (polygonFillColorList != null) {
            return polygonFillColorList;
        } else {
            // On the first call a wrapper is built over the row's float-list column; it lives as
            // long as this proxy.
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.polygonFillColorIndex, RealmFieldType.FLOAT_LIST);
            polygonFillColorList = new RealmList<>(Float.class, osList, proxyState.getRealm$realm());
            return polygonFillColorList;
        }
    }

    @Override
    public void setPolygonFillColor(RealmList<Float> value) {
        // During construction a list setter writes only when defaults are accepted and its field
        // name is absent from excludeFields; after construction it always writes.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()
                    || proxyState.getExcludeFields$realm().contains("polygonFillColor")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.polygonFillColorIndex, RealmFieldType.FLOAT_LIST);
        // Replaces the list instead of merging: a stored [1.0, 2.0] set to [null, 3.5] becomes
        // [null, 3.5], and a null value leaves the column empty.
        osList.removeAll();
        if (value == null) {
            return;
        }
        Iterator<Float> i = value.iterator();
        while (i.hasNext()) {
            Float linkedObject = (Float) i.next();
            // Null elements are kept as null entries, so positions in the stored list match
            // positions in the source list.
            if (linkedObject == null) {
                osList.addNull();
            } else {
                osList.addFloat(linkedObject.floatValue());
            }

        }
    }

    @Override
    public boolean getVisible() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the useBorder column.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.useBorderIndex);
    }

    @Override
    public void setVisible(boolean value) {
        // Under construction the value is written through the table with the trailing flag true,
        // which marks it as a default value; the normal path checks validity first and then writes
        // through the row.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.useBorderIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.useBorderIndex, value);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public RealmList<Float> getBorderFillColor() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (borderFillColorList != null) {
            return borderFillColorList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.borderFillColorIndex, RealmFieldType.FLOAT_LIST);
            borderFillColorList = new RealmList<>(Float.class, osList, proxyState.getRealm$realm());
            return borderFillColorList;
        }
    }

    @Override
    public void setBorderFillColor(RealmList<Float> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()
                    || proxyState.getExcludeFields$realm().contains("borderFillColor")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.borderFillColorIndex, RealmFieldType.FLOAT_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        Iterator<Float> i = value.iterator();
        while (i.hasNext()) {
            Float linkedObject = (Float) i.next();
            if (linkedObject == null) {
                osList.addNull();
            } else {
                osList.addFloat(linkedObject.floatValue());
            }

        }
    }

    @Override
    public int getDimensionId() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads borderWidthType as a long and narrows it to int, so a stored 4294967301 (2^32 + 5)
        // comes back as 5.
        return (int) proxyState.getRow$realm().getLong(columnInfo.borderWidthTypeIndex);
    }

    @Override
    public void setDimensionId(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The int widens to long unchanged, including its sign.
            row.getTable().setLong(columnInfo.borderWidthTypeIndex, row.getObjectKey(), (long) value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.borderWidthTypeIndex, (long) value);
        }
    }

    @Override
    public float getFillOpacity() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the borderWidth float column.
        return (float) proxyState.getRow$realm().getFloat(columnInfo.borderWidthIndex);
    }

    @Override
    public void setFillOpacity(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.borderWidthIndex, row.getObjectKey(), (float) value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.borderWidthIndex, (float) value);
        }
    }

    @Override
    public byte getBlendMode() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the borderStrokeType integer column and keeps only its low 8 bits: a stored 300
        // returns 44, and a stored 200 returns -56.
        return (byte) proxyState.getRow$realm().getLong(columnInfo.borderStrokeTypeIndex);
    }

    @Override
    public void setBlendMode(byte value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The byte is sign-extended when widened, so -1 is stored as -1, not as 255.
            row.getTable().setLong(columnInfo.borderStrokeTypeIndex, row.getObjectKey(), (long) value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.borderStrokeTypeIndex, (long) value);
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares six persisted properties, which is the count passed here, and their names must
        // match the names MapStyleAttrPolygonColumnInfo resolves.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyleAttrPolygon", true, 6, 0);
        builder.addPersistedValueListProperty("", "polygonFillColor", RealmFieldType.FLOAT_LIST, false);
        // The scalar columns are declared required, which is consistent with the JSON readers
        // rejecting null for useBorder, borderWidthType, borderWidth and borderStrokeType.
        builder.addPersistedProperty("", "useBorder", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedValueListProperty("", "borderFillColor", RealmFieldType.FLOAT_LIST, false);
        builder.addPersistedProperty("", "borderWidthType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "borderWidth", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("", "borderStrokeType", RealmFieldType.INTEGER, false, false, true);
        return builder.build();
    }

    /**
     * Holds the column keys of the six columns as resolved in a particular schema, so the
     * accessors never look columns up by name.
     */
    public static final class MapStyleAttrPolygonColumnInfo extends ColumnInfo {
        public long polygonFillColorIndex;
        public long useBorderIndex;
        public long borderFillColorIndex;
        public long borderWidthTypeIndex;
        public long borderWidthIndex;
        public long borderStrokeTypeIndex;

        public MapStyleAttrPolygonColumnInfo(OsSchemaInfo schemaInfo) {
            // Sized for the six columns that are registered below.
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapStyleAttrPolygon");
            // Each call looks up the named property in the object schema, records its details and
            // returns the column key stored in the matching field.
            this.polygonFillColorIndex = addColumnDetails("polygonFillColor", "polygonFillColor", objectSchemaInfo);
            this.useBorderIndex = addColumnDetails("useBorder", "useBorder", objectSchemaInfo);
            this.borderFillColorIndex = addColumnDetails("borderFillColor", "borderFillColor", objectSchemaInfo);
            this.borderWidthTypeIndex = addColumnDetails("borderWidthType", "borderWidthType", objectSchemaInfo);
            this.borderWidthIndex = addColumnDetails("borderWidth", "borderWidth", objectSchemaInfo);
            this.borderStrokeTypeIndex = addColumnDetails("borderStrokeType", "borderStrokeType", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean); the base class takes the mutable flag and
         * copy(src, this) fills in the six keys.
         */
        public MapStyleAttrPolygonColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new MapStyleAttrPolygonColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts throw ClassCastException if a ColumnInfo from another table is passed in.
            final MapStyleAttrPolygonColumnInfo src = (MapStyleAttrPolygonColumnInfo) rawSrc;
            final MapStyleAttrPolygonColumnInfo dst = (MapStyleAttrPolygonColumnInfo) rawDst;
            dst.polygonFillColorIndex = src.polygonFillColorIndex;
            dst.useBorderIndex = src.useBorderIndex;
            dst.borderFillColorIndex = src.borderFillColorIndex;
            dst.borderWidthTypeIndex = src.borderWidthTypeIndex;
            dst.borderWidthIndex = src.borderWidthIndex;
            dst.borderStrokeTypeIndex = src.borderStrokeTypeIndex;
        }
    }

    @Override
    public String toString() {
        // Checked first because the getters below validate the Realm and read the row, which a
        // deleted object or a closed Realm would turn into an exception.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapStyleAttrPolygon = proxy[");
        stringBuilder.append("{polygonFillColor:");
        // Lists print only their size, for example "RealmList<Float>[3]", not their elements.
        stringBuilder.append("RealmList<Float>[").append(getPolygonFillColor().size()).append("]");
        stringBuilder.append("},");
        stringBuilder.append("{useBorder:");
        // Labels use the column names, while the values come from the accessors mapped to those
        // columns.
        stringBuilder.append(getVisible());
        stringBuilder.append("},");
        stringBuilder.append("{borderFillColor:");
        stringBuilder.append("RealmList<Float>[").append(getBorderFillColor().size()).append("]");
        stringBuilder.append("},");
        stringBuilder.append("{borderWidthType:");
        stringBuilder.append(getDimensionId());
        stringBuilder.append("},");
        stringBuilder.append("{borderWidth:");
        stringBuilder.append(getFillOpacity());
        stringBuilder.append("},");
        stringBuilder.append("{borderStrokeType:");
        stringBuilder.append(getBlendMode());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash depends only on identity (Realm path, table name and object key), not on field
        // values, so changing a field leaves it unchanged.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits the same way Long.hashCode does; key 5 contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match is required, so an unmanaged PolygonBorderStyle never equals a proxy,
        // even when its field values match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MapStyleAttrPolygonRealmProxy aMapStyleAttrPolygon = (MapStyleAttrPolygonRealmProxy) o;

        io.realm.BaseRealm otherRealm = aMapStyleAttrPolygon.proxyState.getRealm$realm();
        io.realm.BaseRealm thisRealm = proxyState.getRealm$realm();
        String path = thisRealm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // A frozen and a live view of the same row are not equal, and neither are two views taken
        // at different Realm versions.
        if (thisRealm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aMapStyleAttrPolygon.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Once Realm, version and table agree, identity comes down to the object key.
        if (proxyState.getRow$realm().getObjectKey() != aMapStyleAttrPolygon.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    /**
     * Always creates a new embedded row under the parent's column and then copies each field in; a
     * null list leaves that column as it was created, and scalars are written with the default
     * flag false.
     */
    public static void insertEmbedded(Realm realm, Table parentObjectTable, long parentColumnKey, long parentObjectKey, PolygonBorderStyle object, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(PolygonBorderStyle.class);
        long tableNativePtr = table.getNativePtr();
        MapStyleAttrPolygonColumnInfo columnInfo = (MapStyleAttrPolygonColumnInfo) realm.getSchema().getColumnInfo(PolygonBorderStyle.class);
        long objKey = OsObject.createEmbeddedObject(parentObjectTable, parentObjectKey, parentColumnKey);
        // Registers the new key before the fields are written, so the caller's cache already maps
        // this object when the method returns.
        cache.put(object, objKey);

        RealmList<Float> polygonFillColorList = object.getPolygonFillColor();
        if (polygonFillColorList != null) {
            // The OsList is opened only when the source list is non-null.
            OsList polygonFillColorOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.polygonFillColorIndex);
            for (Float polygonFillColorItem : polygonFillColorList) {
                if (polygonFillColorItem == null) {
                    polygonFillColorOsList.addNull();
                } else {
                    polygonFillColorOsList.addFloat(polygonFillColorItem);
                }
            }
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.useBorderIndex, objKey, object.getVisible(), false);
        RealmList<Float> borderFillColorList = object.getBorderFillColor();
        if (borderFillColorList != null) {
            OsList borderFillColorOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.borderFillColorIndex);
            for (Float borderFillColorItem : borderFillColorList) {
                if (borderFillColorItem == null) {
                    borderFillColorOsList.addNull();
                } else {
                    borderFillColorOsList.addFloat(borderFillColorItem);
                }
            }
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.borderWidthTypeIndex, objKey, object.getDimensionId(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.borderWidthIndex, objKey, object.getFillOpacity(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.borderStrokeTypeIndex, objKey, object.getBlendMode(), false);
    }

    public static void insertOrUpdate(Realm realm, Table parentObjectTable, long parentColumnKey, long parentObjectKey, PolygonBorderStyle object, Map<RealmModel, Long> cache) {
        // A live proxy that already belongs to this realm is handed to
        // ProxyKeyUtil.touchObjectKey, and nothing is written. Frozen objects and objects
        // from other realms fall through and are copied.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null
                    && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                ProxyKeyUtil.touchObjectKey(proxy);
                return;
            }
        }
        Table table = realm.getTable(PolygonBorderStyle.class);
        long tableNativePtr = table.getNativePtr();
        MapStyleAttrPolygonColumnInfo columnInfo = (MapStyleAttrPolygonColumnInfo) realm.getSchema().getColumnInfo(PolygonBorderStyle.class);
        // On the copy path a new embedded row is always created, even if the parent column already
        // held one.
        long objKey = OsObject.createEmbeddedObject(parentObjectTable, parentObjectKey, parentColumnKey);
        cache.put(object, objKey);

        OsList polygonFillColorOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.polygonFillColorIndex);
        // Clears before appending, so the column ends with exactly the source elements, or empty
        // when the source list is null.
        polygonFillColorOsList.removeAll();
        RealmList<Float> polygonFillColorList = object.getPolygonFillColor();
        if (polygonFillColorList != null) {
            for (Float polygonFillColorItem : polygonFillColorList) {
                if (polygonFillColorItem == null) {
                    polygonFillColorOsList.addNull();
                } else {
                    polygonFillColorOsList.addFloat(polygonFillColorItem);
                }
            }
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.useBorderIndex, objKey, object.getVisible(), false);
        OsList borderFillColorOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.borderFillColorIndex);
        borderFillColorOsList.removeAll();
        RealmList<Float> borderFillColorList = object.getBorderFillColor();
        if (borderFillColorList != null) {
            for (Float borderFillColorItem : borderFillColorList) {
                if (borderFillColorItem == null) {
                    borderFillColorOsList.addNull();
                } else {
                    borderFillColorOsList.addFloat(borderFillColorItem);
                }
            }
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.borderWidthTypeIndex, objKey, object.getDimensionId(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.borderWidthIndex, objKey, object.getFillOpacity(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.borderStrokeTypeIndex, objKey, object.getBlendMode(), false);
    }

    /**
     * Returns an unmanaged copy, or null once currentDepth exceeds maxDepth or the input is null.
     * The cache stores each copy with the smallest depth at which it was filled. For example, if
     * an object is first copied at depth 2 and met again at depth 1, the same instance is refilled
     * and minDepth drops to 1; meeting it later at depth 3 returns that instance unchanged.
     */
    public static PolygonBorderStyle createDetachedCopy(PolygonBorderStyle realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        PolygonBorderStyle unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new PolygonBorderStyle();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse the cached copy unless it was made deeper than the current depth
            if (currentDepth >= cachedObject.minDepth) {
                return (PolygonBorderStyle) cachedObject.object;
            }
            unmanagedObject = (PolygonBorderStyle) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        // Each list is copied into a new unmanaged RealmList so that the copy holds its own
        // element values rather than a view of the managed column.
        unmanagedObject.setPolygonFillColor(new RealmList<Float>());
        unmanagedObject.getPolygonFillColor().addAll(realmObject.getPolygonFillColor());
        unmanagedObject.setVisible(realmObject.getVisible());
        unmanagedObject.setBorderFillColor(new RealmList<Float>());
        unmanagedObject.getBorderFillColor().addAll(realmObject.getBorderFillColor());
        unmanagedObject.setDimensionId(realmObject.getDimensionId());
        unmanagedObject.setFillOpacity(realmObject.getFillOpacity());
        unmanagedObject.setBlendMode(realmObject.getBlendMode());
        return unmanagedObject;
    }

    /**
     * Gathers all six values from the unmanaged object into one builder, then applies them to the
     * existing embedded managed object; the flags go to the builder unchanged.
     */
    public static void updateEmbeddedObject(Realm realm, PolygonBorderStyle unmanagedObject, PolygonBorderStyle managedObject, Set<ImportFlag> flags) {
        MapStyleAttrPolygonColumnInfo columnInfo = (MapStyleAttrPolygonColumnInfo) realm.getSchema().getColumnInfo(PolygonBorderStyle.class);
        Table table = realm.getTable(PolygonBorderStyle.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addFloatList(columnInfo.polygonFillColorIndex, unmanagedObject.getPolygonFillColor());
        builder.addBoolean(columnInfo.useBorderIndex, unmanagedObject.getVisible());
        builder.addFloatList(columnInfo.borderFillColorIndex, unmanagedObject.getBorderFillColor());
        builder.addInteger(columnInfo.borderWidthTypeIndex, Integer.valueOf(unmanagedObject.getDimensionId()));
        builder.addFloat(columnInfo.borderWidthIndex, unmanagedObject.getFillOpacity());
        // The byte is boxed as a Byte so that it reaches the integer column as the same signed
        // value.
        builder.addInteger(columnInfo.borderStrokeTypeIndex, Byte.valueOf(unmanagedObject.getBlendMode()));
        builder.updateExistingEmbeddedObject((RealmObjectProxy) managedObject);
    }

    public static MapStyleAttrPolygonRealmProxy newProxyInstance(BaseRealm realm, UncheckedRow row) {
        // Ignore default values
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Defaults are refused and nothing is excluded, so construction adopts the row's stored
        // values without writing to it.
        objectContext.set(realm, row,
                realm.getSchema().getColumnInfo(PolygonBorderStyle.class),
                false, Collections.<String>emptyList());
        MapStyleAttrPolygonRealmProxy obj = new MapStyleAttrPolygonRealmProxy();
        // Clears the thread-local context so that a later construction on this thread cannot pick
        // up this row.
        objectContext.clear();
        return obj;
    }

    /**
     * Builds an unmanaged object by assigning its fields directly, without going through the
     * setters. Unknown keys are skipped, a repeated key takes the last value, and JSON null for
     * any scalar field throws the exception that JsonSkipUtil.skipAndFail returns.
     */
    public static PolygonBorderStyle createFromJsonStream(JsonReader reader) throws IOException {
        PolygonBorderStyle obj = new PolygonBorderStyle();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("polygonFillColor")) {
                obj.polygonFillColor = ProxyUtils.createRealmListWithJsonStream(Float.class, reader);
            } else if (name.equals("useBorder")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'useBorder' to null.");
                } else {
                    obj.useBorder = reader.nextBoolean();
                }
            } else if (name.equals("borderFillColor")) {
                obj.borderFillColor = ProxyUtils.createRealmListWithJsonStream(Float.class, reader);
            } else if (name.equals("borderWidthType")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'borderWidthType' to null.");
                } else {
                    obj.borderWidthType = reader.nextInt();
                }
            } else if (name.equals("borderWidth")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'borderWidth' to null.");
                } else {
                    // The double read from JSON is narrowed to float, so digits beyond float
                    // precision are lost.
                    obj.borderWidth = (float) reader.nextDouble();
                }
            } else if (name.equals("borderStrokeType")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'borderStrokeType' to null.");
                } else {
                    // The int is narrowed to a byte, so 300 becomes 44, which matches
                    // getBlendMode's narrowing of stored values.
                    obj.borderStrokeType = (byte) reader.nextInt();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Creates a new embedded object under the parent's property and then applies only the keys
     * present in the JSON; absent scalar keys keep the values the new object was created with. A
     * null scalar throws IllegalArgumentException after the object has been created and any
     * earlier fields have been set.
     */
    public static void createOrUpdateFromJson(Realm realm, PolygonStyleOwner parentObject, String parentProperty, JSONObject json, boolean update) throws JSONException {
        ArrayList<String> excludeFields = new ArrayList<>(2);
        if (json.has("polygonFillColor")) {
            excludeFields.add("polygonFillColor");
        }
        if (json.has("borderFillColor")) {
            excludeFields.add("borderFillColor");
        }
        PolygonBorderStyle obj = realm.createEmbeddedObject(PolygonBorderStyle.class, parentObject, parentProperty);
        // Both lists are always handed to ProxyUtils, whether or not their key is present,
        // together with the update flag.
        ProxyUtils.setRealmListWithJsonObject(realm, obj.getPolygonFillColor(), json, "polygonFillColor", update);
        if (json.has("useBorder")) {
            if (json.isNull("useBorder")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'useBorder' to null.");
            } else {
                obj.setVisible((boolean) json.getBoolean("useBorder"));
            }
        }
        ProxyUtils.setRealmListWithJsonObject(realm, obj.getBorderFillColor(), json, "borderFillColor", update);
        if (json.has("borderWidthType")) {
            if (json.isNull("borderWidthType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'borderWidthType' to null.");
            } else {
                obj.setDimensionId((int) json.getInt("borderWidthType"));
            }
        }
        if (json.has("borderWidth")) {
            if (json.isNull("borderWidth")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'borderWidth' to null.");
            } else {
                obj.setFillOpacity((float) json.getDouble("borderWidth"));
            }
        }
        if (json.has("borderStrokeType")) {
            if (json.isNull("borderStrokeType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'borderStrokeType' to null.");
            } else {
                // Narrowed to a byte exactly as in createFromJsonStream, so 300 is stored as 44.
                obj.setBlendMode((byte) json.getInt("borderStrokeType"));
            }
        }
    }
}
