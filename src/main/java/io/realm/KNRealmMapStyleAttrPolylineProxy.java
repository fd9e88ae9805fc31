/*
 * Maps the LineStyle model onto rows of the embedded Realm table "KNRealmMapStyleAttrPolyline",
 * which has nine columns: two float lists and seven required scalars. PolylineColumnInfo looks up
 * each column's key from the schema once. The instance proxy then reads and writes its bound row
 * through those keys and its ProxyState, which realm$injectObjectContext must fill before any
 * accessor runs. Static helpers move data in and out: JSON streams or objects become unmanaged or
 * embedded LineStyle values, insert and insertEmbedded copy an object into a new embedded row,
 * updateEmbeddedObject overwrites an existing one, and createDetachedCopy copies a managed row
 * back out. Several accessors differ from their column names (getDimensionId reads lineWidthType,
 * getLineCap reads lineStrokeType, getVisible reads useBorder), so keys, columns and accessors
 * must be matched by this mapping rather than by name.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.cache2.LineStyle;
import com.brisavik.knsdk.cache2.StyleSet;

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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class KNRealmMapStyleAttrPolylineProxy extends LineStyle implements RealmObjectProxy {

    /**
     * Describes the nine persisted properties this proxy expects; createExpectedObjectSchemaInfo
     * builds it once, when the class is loaded.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Holds the column key of each property, looked up by name once, so accessors can address
     * columns by key instead of by string on every call.
     */
    public static final class PolylineColumnInfo extends ColumnInfo {
        public long lineFillColorIndex;
        public long lineWidthTypeIndex;
        public long lineWidthIndex;
        public long lineStrokeTypeIndex;
        public long useBorderIndex;
        public long borderFillColorIndex;
        public long borderWidthTypeIndex;
        public long borderWidthIndex;
        public long borderStrokeTypeIndex;

        /**
         * super(9) sizes the map for nine columns; each addColumnDetails call finds the named
         * property in the "KNRealmMapStyleAttrPolyline" schema and returns its key, so renaming a
         * property means changing it both here and in createExpectedObjectSchemaInfo.
         */
        public PolylineColumnInfo(OsSchemaInfo schemaInfo) {
            super(9);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapStyleAttrPolyline");
            this.lineFillColorIndex = addColumnDetails("lineFillColor", "lineFillColor", objectSchemaInfo);
            this.lineWidthTypeIndex = addColumnDetails("lineWidthType", "lineWidthType", objectSchemaInfo);
            this.lineWidthIndex = addColumnDetails("lineWidth", "lineWidth", objectSchemaInfo);
            this.lineStrokeTypeIndex = addColumnDetails("lineStrokeType", "lineStrokeType", objectSchemaInfo);
            this.useBorderIndex = addColumnDetails("useBorder", "useBorder", objectSchemaInfo);
            this.borderFillColorIndex = addColumnDetails("borderFillColor", "borderFillColor", objectSchemaInfo);
            this.borderWidthTypeIndex = addColumnDetails("borderWidthType", "borderWidthType", objectSchemaInfo);
            this.borderWidthIndex = addColumnDetails("borderWidth", "borderWidth", objectSchemaInfo);
            this.borderStrokeTypeIndex = addColumnDetails("borderStrokeType", "borderStrokeType", objectSchemaInfo);
        }

        /**
         * Builds a copy of another column map: super copies the shared details and copy(src, this)
         * copies the nine keys, so src must be a PolylineColumnInfo or the cast in copy throws.
         */
        public PolylineColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new PolylineColumnInfo(this, mutable);
        }

        /**
         * Copies every key field from src to dst; a column field added to this class must also be
         * added here, or copies will keep the field's default of zero.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final PolylineColumnInfo src = (PolylineColumnInfo) rawSrc;
            final PolylineColumnInfo dst = (PolylineColumnInfo) rawDst;
            dst.lineFillColorIndex = src.lineFillColorIndex;
            dst.lineWidthTypeIndex = src.lineWidthTypeIndex;
            dst.lineWidthIndex = src.lineWidthIndex;
            dst.lineStrokeTypeIndex = src.lineStrokeTypeIndex;
            dst.useBorderIndex = src.useBorderIndex;
            dst.borderFillColorIndex = src.borderFillColorIndex;
            dst.borderWidthTypeIndex = src.borderWidthTypeIndex;
            dst.borderWidthIndex = src.borderWidthIndex;
            dst.borderStrokeTypeIndex = src.borderStrokeTypeIndex;
        }
    }

    /**
     * Column keys for the Realm this proxy belongs to, assigned by realm$injectObjectContext from
     * the per-thread context.
     */
    public PolylineColumnInfo columnInfo;
    /**
     * Links the proxy to its Realm, row, default-value flag and excluded fields; stays null until
     * realm$injectObjectContext runs.
     */
    public ProxyState<LineStyle> proxyState;
    /**
     * Cached live wrapper over the lineFillColor list column, created on the first
     * getLineFillColor call and returned on every later one.
     */
    public RealmList<Float> lineFillColorRealmList;
    /**
     * Cached live wrapper over the borderFillColor list column, filled lazily by
     * getBorderFillColor and kept separate from the lineFillColor cache.
     */
    public RealmList<Float> borderFillColorRealmList;

    /**
     * Marks construction finished so setters called afterwards write straight to the row instead
     * of taking the default-value path; proxyState must already be set when this runs.
     */
    public KNRealmMapStyleAttrPolylineProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the Realm, row, column keys, default-value flag and excluded field names from the
     * per-thread context into a new ProxyState; the null check makes this run once, so a second
     * call keeps the first binding.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (PolylineColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    @Override
    public RealmList<Float> getLineFillColor() {
        // Throws if the Realm can no longer be used, before the cache or the row is touched.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (lineFillColorRealmList != null) {
            return lineFillColorRealmList;
        } else {
            // Wraps the native list of this row's lineFillColor column; the RealmList is a managed
            // view, so later reads see elements written through the native list by
            // setLineFillColor.
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.lineFillColorIndex, RealmFieldType.FLOAT_LIST);
            lineFillColorRealmList = new RealmList<>(Float.class, osList, proxyState.getRealm$realm());
            return lineFillColorRealmList;
        }
    }

    @Override
    public void setLineFillColor(RealmList<Float> value) {
        // During construction, a list write is skipped when defaults are not accepted or when the
        // field is in the excluded set, leaving the column as it is.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("lineFillColor")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.lineFillColorIndex, RealmFieldType.FLOAT_LIST);
        // Replaces the whole list: existing elements are removed first, then value's elements are
        // appended in order, with null elements kept. For value [1.0, null, 0.5] the column ends
        // as [1.0, null, 0.5]; a null value leaves it empty.
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (Float linkedObject : value) {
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
        // lineWidthType is stored as a long; the cast keeps its low 32 bits.
        return (int) proxyState.getRow$realm().getLong(columnInfo.lineWidthTypeIndex);
    }

    @Override
    public void setDimensionId(int value) {
        // While under construction, the write goes through the table with the default flag set, or
        // is dropped when defaults are not accepted; after construction it is a normal
        // validity-checked row write.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.lineWidthTypeIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.lineWidthTypeIndex, value);
        }
    }

    @Override
    public float getLineWidth() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the lineWidth float column of the bound row after the Realm validity check.
        return (float) proxyState.getRow$realm().getFloat(columnInfo.lineWidthIndex);
    }

    @Override
    public void setLineWidth(float value) {
        // Same default-value rule as setDimensionId, applied to the float lineWidth column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.lineWidthIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.lineWidthIndex, value);
        }
    }

    @Override
    public byte getLineCap() {
        proxyState.getRealm$realm().checkIfValid();
        // lineStrokeType holds a long but is returned as a byte, so only values in -128..127
        // round-trip; a stored 300 reads back as 44.
        return (byte) proxyState.getRow$realm().getLong(columnInfo.lineStrokeTypeIndex);
    }

    @Override
    public void setLineCap(byte value) {
        // The byte is widened to long before storing, so values written here always lie in
        // -128..127.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.lineStrokeTypeIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.lineStrokeTypeIndex, value);
        }
    }

    @Override
    public boolean getVisible() {
        proxyState.getRealm$realm().checkIfValid();
        // getVisible reads the useBorder boolean column.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.useBorderIndex);
    }

    @Override
    public void setVisible(boolean value) {
        // Same default-value rule as the other scalar setters; the flag is stored in the useBorder
        // column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.useBorderIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.useBorderIndex, value);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public RealmList<Float> getBorderFillColor() {
        // Same caching as getLineFillColor, but over the borderFillColor column.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (borderFillColorRealmList != null) {
            return borderFillColorRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getValueList(columnInfo.borderFillColorIndex, RealmFieldType.FLOAT_LIST);
            borderFillColorRealmList = new RealmList<>(Float.class, osList, proxyState.getRealm$realm());
            return borderFillColorRealmList;
        }
    }

    @Override
    public void setBorderFillColor(RealmList<Float> value) {
        // Same exclusion check and replace-all behaviour as setLineFillColor, applied to
        // borderFillColor; a null value empties the column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("borderFillColor")) {
                return;
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getValueList(columnInfo.borderFillColorIndex, RealmFieldType.FLOAT_LIST);
        osList.removeAll();
        if (value == null) {
            return;
        }
        for (Float linkedObject : value) {
            if (linkedObject == null) {
                osList.addNull();
            } else {
                osList.addFloat(linkedObject.floatValue());
            }
        }
    }

    @Override
    public int getBorderDimensionId() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads borderWidthType as a long and keeps its low 32 bits.
        return (int) proxyState.getRow$realm().getLong(columnInfo.borderWidthTypeIndex);
    }

    @Override
    public void setBorderDimensionId(int value) {
        // Same default-value rule as setDimensionId, for the borderWidthType column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.borderWidthTypeIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.borderWidthTypeIndex, value);
        }
    }

    @Override
    public float getBorderWidth() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.borderWidthIndex);
    }

    @Override
    public void setBorderWidth(float value) {
        // Same default-value rule as setLineWidth, for the borderWidth column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.borderWidthIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.borderWidthIndex, value);
        }
    }

    @Override
    public byte getBorderCap() {
        proxyState.getRealm$realm().checkIfValid();
        // As with getLineCap, borderStrokeType is narrowed to a byte, so values outside -128..127
        // wrap on read.
        return (byte) proxyState.getRow$realm().getLong(columnInfo.borderStrokeTypeIndex);
    }

    @Override
    public void setBorderCap(byte value) {
        // Same default-value rule as setLineCap; the byte is widened to long for the
        // borderStrokeType column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.borderStrokeTypeIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.borderStrokeTypeIndex, value);
        }
    }

    @SuppressWarnings("cast")
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The count 9 must equal the number of properties added below. Each scalar is added as
        // required, which is why every JSON path rejects null for it; the two float lists pass
        // false for the element flag, matching the addNull calls in the list setters.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyleAttrPolyline", true, 9, 0);
        builder.addPersistedValueListProperty("", "lineFillColor", RealmFieldType.FLOAT_LIST, false);
        builder.addPersistedProperty("", "lineWidthType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "lineWidth", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("", "lineStrokeType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "useBorder", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedValueListProperty("", "borderFillColor", RealmFieldType.FLOAT_LIST, false);
        builder.addPersistedProperty("", "borderWidthType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "borderWidth", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("", "borderStrokeType", RealmFieldType.INTEGER, false, false, true);
        return builder.build();
    }

    @SuppressWarnings("cast")
    public static LineStyle createUsingJsonStream(JsonReader reader) throws IOException {
        // Builds an unmanaged LineStyle by assigning its fields directly. JSON keys map to fields
        // as the accessors do: lineWidthType to dimensionId, lineStrokeType to lineCap and
        // useBorder to visible.
        LineStyle obj = new LineStyle();
        // The reader must be positioned at the start of a JSON object, or beginObject throws.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("lineFillColor")) {
                ((LineStyle) obj).lineFillColor = ProxyUtils.createRealmListWithJsonStream(Float.class, reader);
            } else if (name.equals("lineWidthType")) {
                // A JSON null for a required scalar is skipped and reported through the exception
                // that skipAndFail returns, instead of being stored.
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'lineWidthType' to null.");
                }
                ((LineStyle) obj).dimensionId = (int) reader.nextInt();

            } else if (name.equals("lineWidth")) {
                // lineWidth is read as a double and narrowed to float, so 1.25 stays exact while
                // 0.1 becomes the nearest float.
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'lineWidth' to null.");
                }
                ((LineStyle) obj).lineWidth = (float) reader.nextDouble();

            } else if (name.equals("lineStrokeType")) {
                // nextInt followed by a byte cast, so 300 in the JSON is stored as 44.
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'lineStrokeType' to null.");
                }
                ((LineStyle) obj).lineCap = (byte) reader.nextInt();

            } else if (name.equals("useBorder")) {
                // useBorder accepts only a JSON boolean; a number or string makes nextBoolean
                // throw.
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'useBorder' to null.");
                }
                ((LineStyle) obj).visible = reader.nextBoolean();

            } else if (name.equals("borderFillColor")) {
                ((LineStyle) obj).borderFillColor = ProxyUtils.createRealmListWithJsonStream(Float.class, reader);
            } else if (name.equals("borderWidthType")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'borderWidthType' to null.");
                }
                ((LineStyle) obj).borderDimensionId = (int) reader.nextInt();

            } else if (name.equals("borderWidth")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'borderWidth' to null.");
                }
                ((LineStyle) obj).borderWidth = (float) reader.nextDouble();

            } else if (name.equals("borderStrokeType")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'borderStrokeType' to null.");
                }
                ((LineStyle) obj).borderCap = (byte) reader.nextInt();

            } else {
                // Unknown keys are skipped together with their values, so extra fields in the
                // stream do not stop parsing.
                reader.skipValue();
            }
        }
        // Keys absent from the stream leave the LineStyle defaults in place.
        reader.endObject();
        return obj;
    }

    public static void insertEmbedded(Realm realm, Table table, long objKey, long dimensionKey, LineStyle object, Map<RealmModel,Long> cache) {
        // An object that is already a live proxy of this same Realm file is not copied: only its
        // object key is touched, and no row is created. Frozen objects, unmanaged objects and
        // proxies from another file fall through and are copied.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            ProxyKeyUtil.touchObjectKey((RealmObjectProxy) object );
            return;
        }
        // tmp is the native table pointer that the static Table.native setters below take.
        Table tmpTable = realm.getTable(LineStyle.class);
        long tmp = tmpTable.getNativePtr();
        PolylineColumnInfo columnInfo = (PolylineColumnInfo) realm.getSchema().getColumnInfo(LineStyle.class);
        // Creates the new embedded row under parent key objKey at property key dimensionKey, then
        // records the row's key in cache against the source object.
        long rowIndex = OsObject.createEmbeddedObject(table, dimensionKey, objKey);
        cache.put(object, rowIndex);
        OsList lineFillColorOsList = new OsList(tmpTable.getUncheckedRow(rowIndex), columnInfo.lineFillColorIndex);
        // Clears the new row's list before appending; a null source list leaves it empty, and null
        // elements are kept as nulls.
        lineFillColorOsList.removeAll();
        RealmList<Float> lineFillColorList = ((LineStyle)object).getLineFillColor();
        if ( lineFillColorList != null ) {
            for (Float item : lineFillColorList) {
                if (item == null) {
                    lineFillColorOsList.addNull();
                } else {
                    lineFillColorOsList.addFloat(item);
                }
            }
        }
        // Scalar columns are written with the default flag false; each value comes from the
        // source's accessors, so the column mapping matches the getters.
        Table.nativeSetLong(tmp, columnInfo.lineWidthTypeIndex, rowIndex, ((LineStyle)object).getDimensionId(), false);
        Table.nativeSetFloat(tmp, columnInfo.lineWidthIndex, rowIndex, ((LineStyle)object).getLineWidth(), false);
        Table.nativeSetLong(tmp, columnInfo.lineStrokeTypeIndex, rowIndex, ((LineStyle)object).getLineCap(), false);
        Table.nativeSetBoolean(tmp, columnInfo.useBorderIndex, rowIndex, ((LineStyle)object).getVisible(), false);
        // The border list follows the same clear-then-append order as the lineFillColor list.
        OsList borderFillColorOsList = new OsList(tmpTable.getUncheckedRow(rowIndex), columnInfo.borderFillColorIndex);
        borderFillColorOsList.removeAll();
        RealmList<Float> borderFillColorList = ((LineStyle)object).getBorderFillColor();
        if ( borderFillColorList != null ) {
            for (Float item : borderFillColorList) {
                if (item == null) {
                    borderFillColorOsList.addNull();
                } else {
                    borderFillColorOsList.addFloat(item);
                }
            }
        }
        Table.nativeSetLong(tmp, columnInfo.borderWidthTypeIndex, rowIndex, ((LineStyle)object).getBorderDimensionId(), false);
        Table.nativeSetFloat(tmp, columnInfo.borderWidthIndex, rowIndex, ((LineStyle)object).getBorderWidth(), false);
        Table.nativeSetLong(tmp, columnInfo.borderStrokeTypeIndex, rowIndex, ((LineStyle)object).getBorderCap(), false);
    }

    @SuppressWarnings("cast")
    public static void createUsingJsonObject(Realm realm, StyleSet borderType, String border, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = new ArrayList<String>(2);
        if (json.has("lineFillColor")) {
            excludeFields.add("lineFillColor");
        }
        if (json.has("borderFillColor")) {
            excludeFields.add("borderFillColor");
        }
        // The embedded object is created first, under parent borderType at property border, so its
        // row exists before any field is set; if a later key holds null, the exception leaves the
        // fields already set in place.
        LineStyle obj = realm.createEmbeddedObject(LineStyle.class, borderType, border);
        // Fills the object's lineFillColor list from the JSON key of the same name, passing update
        // through to ProxyUtils.
        ProxyUtils.setRealmListWithJsonObject(realm, (RealmList<Float>) obj.getLineFillColor(), json, "lineFillColor", update);
        // Each scalar key follows one rule: if absent, the default stays; if null,
        // IllegalArgumentException is thrown; otherwise the value goes through the mapped setter.
        if (json.has("lineWidthType")) {
            if (json.isNull("lineWidthType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'lineWidthType' to null.");
            } else {
                obj.setDimensionId((int) json.getInt("lineWidthType"));
            }
        }
        if (json.has("lineWidth")) {
            if (json.isNull("lineWidth")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'lineWidth' to null.");
            } else {
                // getDouble narrows to float here, as in the stream path.
                obj.setLineWidth((float) json.getDouble("lineWidth"));
            }
        }
        if (json.has("lineStrokeType")) {
            if (json.isNull("lineStrokeType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'lineStrokeType' to null.");
            } else {
                // getInt followed by a byte cast, so values outside -128..127 wrap before reaching
                // setLineCap.
                obj.setLineCap((byte) json.getInt("lineStrokeType"));
            }
        }
        if (json.has("useBorder")) {
            if (json.isNull("useBorder")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'useBorder' to null.");
            } else {
                obj.setVisible((boolean) json.getBoolean("useBorder"));
            }
        }
        // The border list is filled the same way as lineFillColor, after the first four scalars,
        // so a null scalar earlier on stops it from being set.
        ProxyUtils.setRealmListWithJsonObject(realm, (RealmList<Float>) obj.getBorderFillColor(), json, "borderFillColor", update);
        if (json.has("borderWidthType")) {
            if (json.isNull("borderWidthType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'borderWidthType' to null.");
            } else {
                obj.setBorderDimensionId((int) json.getInt("borderWidthType"));
            }
        }
        if (json.has("borderWidth")) {
            if (json.isNull("borderWidth")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'borderWidth' to null.");
            } else {
                obj.setBorderWidth((float) json.getDouble("borderWidth"));
            }
        }
        if (json.has("borderStrokeType")) {
            if (json.isNull("borderStrokeType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'borderStrokeType' to null.");
            } else {
                // Like lineStrokeType, borderStrokeType wraps outside -128..127.
                obj.setBorderCap((byte) json.getInt("borderStrokeType"));
            }
        }
    }

    public static KNRealmMapStyleAttrPolylineProxy bindRow(BaseRealm realm, UncheckedRow row) {
        // Puts the Realm, row and column keys into the per-thread context that
        // realm$injectObjectContext reads, with defaults off and no excluded fields. The context
        // is cleared right after construction, so no later proxy on this thread picks up this row.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(LineStyle.class), false, Collections.<String>emptyList());
        KNRealmMapStyleAttrPolylineProxy obj = new KNRealmMapStyleAttrPolylineProxy();
        objectContext.clear();
        return obj;
    }

    public static LineStyle createDetachedCopy(LineStyle realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Returns null for a null source or past maxDepth; for example, maxDepth 0 with
        // currentDepth 1 gives null.
        if ( (maxDepth ) < currentDepth || realmObject == null) {
            return null;
        }
        // cache maps each managed source to its copy and the shallowest depth at which it was
        // copied, so an object reached twice in one pass is copied once.
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        LineStyle unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new LineStyle();
            cache.put(realmObject, new CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // If the object was already copied at this depth or shallower, the copy is reused as
            // is. If it is reached now at a shallower depth, the same copy is refilled below and
            // minDepth is lowered; for example, cached at 2 and reached at 1 gives minDepth 1.
            if (currentDepth >= cachedObject.minDepth) {
                return (LineStyle) cachedObject.object;
            } else {
                unmanagedObject = (LineStyle) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        }
        Realm realm = (Realm) ((RealmObjectProxy) realmObject ).realmGet$proxyState().getRealm$realm();
        // Each list is set to a fresh unmanaged RealmList and then filled with the managed
        // elements, so the detached copy holds its own lists.
        unmanagedObject.setLineFillColor(new RealmList<Float>());
        unmanagedObject.getLineFillColor().addAll(realmObject.getLineFillColor());
        unmanagedObject.setDimensionId(realmObject.getDimensionId());
        unmanagedObject.setLineWidth(realmObject.getLineWidth());
        unmanagedObject.setLineCap(realmObject.getLineCap());
        unmanagedObject.setVisible(realmObject.getVisible());
        unmanagedObject.setBorderFillColor(new RealmList<Float>());
        unmanagedObject.getBorderFillColor().addAll(realmObject.getBorderFillColor());
        unmanagedObject.setBorderDimensionId(realmObject.getBorderDimensionId());
        unmanagedObject.setBorderWidth(realmObject.getBorderWidth());
        unmanagedObject.setBorderCap(realmObject.getBorderCap());
        return unmanagedObject;
    }

    public static void insert(Realm realm, Table table, long objKey, long dimensionKey, LineStyle object, Map<RealmModel,Long> cache) {
        // Unlike insertEmbedded, this always creates a new embedded row, even for a managed
        // source, and appends list elements without clearing first; a null source list leaves that
        // column untouched.
        Table tmpTable = realm.getTable(LineStyle.class);
        long tmp = tmpTable.getNativePtr();
        PolylineColumnInfo columnInfo = (PolylineColumnInfo) realm.getSchema().getColumnInfo(LineStyle.class);
        long rowIndex = OsObject.createEmbeddedObject(table, dimensionKey, objKey);
        cache.put(object, rowIndex);
        RealmList<Float> lineFillColorList = ((LineStyle)object).getLineFillColor();
        if ( lineFillColorList != null ) {
            OsList osList = new OsList(tmpTable.getUncheckedRow(rowIndex), columnInfo.lineFillColorIndex);
            for (Float item : lineFillColorList) {
                if (item == null) {
                    osList.addNull();
                } else {
                    osList.addFloat(item);
                }
            }
        }
        // Scalars are written with the default flag false, in the same column order as
        // insertEmbedded.
        Table.nativeSetLong(tmp, columnInfo.lineWidthTypeIndex, rowIndex, ((LineStyle)object).getDimensionId(), false);
        Table.nativeSetFloat(tmp, columnInfo.lineWidthIndex, rowIndex, ((LineStyle)object).getLineWidth(), false);
        Table.nativeSetLong(tmp, columnInfo.lineStrokeTypeIndex, rowIndex, ((LineStyle)object).getLineCap(), false);
        Table.nativeSetBoolean(tmp, columnInfo.useBorderIndex, rowIndex, ((LineStyle)object).getVisible(), false);
        RealmList<Float> borderFillColorList = ((LineStyle)object).getBorderFillColor();
        if ( borderFillColorList != null ) {
            OsList osList = new OsList(tmpTable.getUncheckedRow(rowIndex), columnInfo.borderFillColorIndex);
            for (Float item : borderFillColorList) {
                if (item == null) {
                    osList.addNull();
                } else {
                    osList.addFloat(item);
                }
            }
        }
        Table.nativeSetLong(tmp, columnInfo.borderWidthTypeIndex, rowIndex, ((LineStyle)object).getBorderDimensionId(), false);
        Table.nativeSetFloat(tmp, columnInfo.borderWidthIndex, rowIndex, ((LineStyle)object).getBorderWidth(), false);
        Table.nativeSetLong(tmp, columnInfo.borderStrokeTypeIndex, rowIndex, ((LineStyle)object).getBorderCap(), false);
    }

    public static void updateEmbeddedObject(Realm realm, LineStyle newObject, LineStyle realmObject, Set<ImportFlag> flags) {
        // Collects all nine values of newObject into an OsObjectBuilder keyed by column, then
        // writes them in one step onto realmObject's existing embedded row; flags are passed to
        // the builder unchanged.
        PolylineColumnInfo columnInfo = (PolylineColumnInfo) realm.getSchema().getColumnInfo(LineStyle.class);
        Table table = realm.getTable(LineStyle.class);
        final OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addFloatList(columnInfo.lineFillColorIndex, ((LineStyle) newObject).getLineFillColor());
        builder.addInteger(columnInfo.lineWidthTypeIndex, (int) ((LineStyle) newObject).getDimensionId());
        builder.addFloat(columnInfo.lineWidthIndex, (float) ((LineStyle) newObject).getLineWidth());
        // The byte from getLineCap is added as an integer value for the lineStrokeType column.
        builder.addInteger(columnInfo.lineStrokeTypeIndex, (byte) ((LineStyle) newObject).getLineCap());
        builder.addBoolean(columnInfo.useBorderIndex, (boolean) ((LineStyle) newObject).getVisible());
        builder.addFloatList(columnInfo.borderFillColorIndex, ((LineStyle) newObject).getBorderFillColor());
        builder.addInteger(columnInfo.borderWidthTypeIndex, (int) ((LineStyle) newObject).getBorderDimensionId());
        builder.addFloat(columnInfo.borderWidthIndex, (float) ((LineStyle) newObject).getBorderWidth());
        builder.addInteger(columnInfo.borderStrokeTypeIndex, (byte) ((LineStyle) newObject).getBorderCap());
        // realmObject must be a managed proxy, since it is cast to RealmObjectProxy to locate the
        // row being overwritten.
        builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public boolean equals(Object o) {
        // Two proxies are equal only when they share the Realm path, frozen state, Realm version,
        // table name and object key, so a frozen proxy and a live proxy of the same row are
        // unequal.
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }

        KNRealmMapStyleAttrPolylineProxy aKNRealmMapStyleAttrPolyline = (KNRealmMapStyleAttrPolylineProxy) o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aKNRealmMapStyleAttrPolyline.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) { return false; }

        boolean isFrozen = proxyState.getRealm$realm().isFrozen();
        boolean isFrozenOther = aKNRealmMapStyleAttrPolyline.proxyState.getRealm$realm().isFrozen();
        if (isFrozen != isFrozenOther) { return false; }

        // Proxies read at different versions of the same Realm are unequal, even when they point
        // at the same row.
        if (!proxyState.getRealm$realm().sharedRealm.getVersionID().equals(aKNRealmMapStyleAttrPolyline.proxyState.getRealm$realm().sharedRealm.getVersionID())) { return false; }

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aKNRealmMapStyleAttrPolyline.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) { return false; }

        if (proxyState.getRow$realm().getObjectKey() != aKNRealmMapStyleAttrPolyline.proxyState.getRow$realm().getObjectKey()) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only the path, table name and object key; equal proxies agree on all three, so the
        // hash stays consistent with equals.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits: key 0x100000002 gives 0x100000002 ^ 0x1 =
        // 0x100000003, which casts to 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // An object that is no longer valid prints a fixed string instead of reading its columns.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Labels use the column names, not the accessor names; for example, {lineWidthType:2}
        // comes from getDimensionId.
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapStyleAttrPolyline = proxy[");
        stringBuilder.append("{");
        stringBuilder.append("lineFillColor");
        stringBuilder.append(":");
        // Lists are shown by size only, for example RealmList<Float>[3] for three elements.
        stringBuilder.append("RealmList<Float>[").append(getLineFillColor().size()).append("]");
        stringBuilder.append("},");
        stringBuilder.append("{");
        stringBuilder.append("lineWidthType");
        stringBuilder.append(":");
        stringBuilder.append(getDimensionId());
        stringBuilder.append("},");
        stringBuilder.append("{");
        stringBuilder.append("lineWidth");
        stringBuilder.append(":");
        stringBuilder.append(getLineWidth());
        stringBuilder.append("},");
        stringBuilder.append("{");
        stringBuilder.append("lineStrokeType");
        stringBuilder.append(":");
        stringBuilder.append(getLineCap());
        stringBuilder.append("},");
        stringBuilder.append("{");
        stringBuilder.append("useBorder");
        stringBuilder.append(":");
        stringBuilder.append(getVisible());
        stringBuilder.append("},");
        stringBuilder.append("{");
        stringBuilder.append("borderFillColor");
        stringBuilder.append(":");
        stringBuilder.append("RealmList<Float>[").append(getBorderFillColor().size()).append("]");
        stringBuilder.append("},");
        stringBuilder.append("{");
        stringBuilder.append("borderWidthType");
        stringBuilder.append(":");
        stringBuilder.append(getBorderDimensionId());
        stringBuilder.append("},");
        stringBuilder.append("{");
        stringBuilder.append("borderWidth");
        stringBuilder.append(":");
        stringBuilder.append(getBorderWidth());
        stringBuilder.append("},");
        stringBuilder.append("{");
        stringBuilder.append("borderStrokeType");
        stringBuilder.append(":");
        stringBuilder.append(getBorderCap());
        stringBuilder.append("}");
        // The closing bracket pairs with the "proxy[" opened at the start; each field sits in its
        // own braces, and every field except the last is followed by a comma.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
