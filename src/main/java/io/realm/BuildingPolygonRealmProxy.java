/*
 * Maps a stored embedded object of type KNRealmMapStyleAttrBuildingPolygon onto the PolygonStyle
 * model, over nine columns: two float lists and seven scalars. BuildingPolygonColumnInfo resolves
 * the column keys by name from the schema. Each accessor then reads or writes the row through
 * proxyState, which realm$injectObjectContext fills from a thread-local context that
 * newProxyInstance sets just before construction and clears after. Static helpers move data in and
 * out: insert and insertOrUpdate write straight into a new embedded row, copy and
 * updateEmbeddedObject go through OsObjectBuilder, two JSON readers build objects from a
 * JSONObject or a JsonReader stream, and createDetachedCopy makes an unmanaged copy. Accessor
 * names differ from the columns they touch, so getVisible reads useBorder and getDimensionId reads
 * borderWidthType, while toString, the JSON readers and the schema use the column names.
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
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.brisavik.knsdk.cache2.PolygonStyle;
import com.brisavik.knsdk.cache2.StyleSet;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;

/**
 * Managed view of one PolygonStyle row, where every getter and setter reads or writes the stored
 * row instead of the fields inherited from PolygonStyle. An instance only works after its
 * proxyState and columnInfo are set, which newProxyInstance arranges.
 */
public final class BuildingPolygonRealmProxy extends PolygonStyle
  implements RealmObjectProxy {

  /**
   * Built once when the class loads, this describes the nine properties this proxy expects the
   * stored object type to have.
   */
  public static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

  /**
   * Holds the native column key of each of the nine properties so accessors can address columns by
   * key and not by name on every call.
   */
  public static final class BuildingPolygonColumnInfo extends ColumnInfo {
    public long polygonFillColorKey;
    public long useBorderKey;
    public long borderFillColorKey;
    public long borderWidthTypeKey;
    public long borderWidthKey;
    public long borderStrokeTypeKey;
    public long coverAlphaKey;
    public long sideAlphaKey;
    public long heightPerFloorKey;

    /**
     * super(9) sizes the base for nine columns, and each addColumnDetails call looks up the named
     * property in the object type's schema and returns its column key. The order here matches the
     * property order in createExpectedObjectSchemaInfo.
     */
    public BuildingPolygonColumnInfo(OsSchemaInfo schemaInfo) {
      super(9);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapStyleAttrBuildingPolygon");
      this.polygonFillColorKey = addColumnDetails("polygonFillColor", "polygonFillColor", objectSchemaInfo);
      this.useBorderKey = addColumnDetails("useBorder", "useBorder", objectSchemaInfo);
      this.borderFillColorKey = addColumnDetails("borderFillColor", "borderFillColor", objectSchemaInfo);
      this.borderWidthTypeKey = addColumnDetails("borderWidthType", "borderWidthType", objectSchemaInfo);
      this.borderWidthKey = addColumnDetails("borderWidth", "borderWidth", objectSchemaInfo);
      this.borderStrokeTypeKey = addColumnDetails("borderStrokeType", "borderStrokeType", objectSchemaInfo);
      this.coverAlphaKey = addColumnDetails("coverAlpha", "coverAlpha", objectSchemaInfo);
      this.sideAlphaKey = addColumnDetails("sideAlpha", "sideAlpha", objectSchemaInfo);
      this.heightPerFloorKey = addColumnDetails("heightPerFloor", "heightPerFloor", objectSchemaInfo);
    }

    /**
     * Copy constructor: the base class takes the mutable flag, then copy moves the nine keys from
     * src into this instance.
     */
    public BuildingPolygonColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      copy(src, this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
      return new BuildingPolygonColumnInfo(this, mutable);
    }

    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final BuildingPolygonColumnInfo src = (BuildingPolygonColumnInfo) rawSrc;
      final BuildingPolygonColumnInfo dst = (BuildingPolygonColumnInfo) rawDst;
      dst.polygonFillColorKey = src.polygonFillColorKey;
      dst.useBorderKey = src.useBorderKey;
      dst.borderFillColorKey = src.borderFillColorKey;
      dst.borderWidthTypeKey = src.borderWidthTypeKey;
      dst.borderWidthKey = src.borderWidthKey;
      dst.borderStrokeTypeKey = src.borderStrokeTypeKey;
      dst.coverAlphaKey = src.coverAlphaKey;
      dst.sideAlphaKey = src.sideAlphaKey;
      dst.heightPerFloorKey = src.heightPerFloorKey;
    }
  }

  /**
   * Set by realm$injectObjectContext from the thread-local context, and used by every accessor to
   * find the column keys.
   */
  public BuildingPolygonColumnInfo columnInfo;
  /**
   * Links this proxy to its Realm and row, and stays null until realm$injectObjectContext runs.
   */
  public ProxyState<PolygonStyle> proxyState;
  /**
   * Lazily created wrappers around the two float-list columns, cached so that repeated getter
   * calls hand back the same RealmList instance.
   */
  public RealmList<Float> polygonFillColorList;
  public RealmList<Float> borderFillColorList;

  public BuildingPolygonRealmProxy() {
    // proxyState must already be non-null here, so this constructor only works while a
    // thread-local object context is set, as newProxyInstance does. Marking construction finished
    // makes later setter calls write through normally instead of taking the under-construction
    // branch.
    proxyState.setConstructionFinished();
  }

  @Override
  public final void realm$injectObjectContext() {
    // Returning early keeps the first injected state, so a second call cannot rebind the proxy to
    // another row.
    if (this.proxyState != null) {
      return;
    }
    // The context carries the Realm, row, column info, default-value flag and excluded field names
    // that newProxyInstance stored for this thread.
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (BuildingPolygonColumnInfo) context.getColumnInfo();
    this.proxyState = new ProxyState<PolygonStyle>(this);
    proxyState.setRealm$realm(context.getRealm());
    proxyState.setRow$realm(context.getRow());
    proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
    proxyState.setExcludeFields$realm(context.getExcludeFields());
  }

  @Override
  @SuppressWarnings("cast")
  public final RealmList<Float> getPolygonFillColor() {
    // Throws if the Realm is closed or used from the wrong thread, before the row is touched.
    proxyState.getRealm$realm().checkIfValid();
    // use the cached value if available
    if (polygonFillColorList != null) {
      return polygonFillColorList;
    } else {
      // The RealmList wraps the native list for this row's column, so later writes to the column
      // are visible through the cached instance.
      OsList osList = proxyState.getRow$realm().getValueList(columnInfo.polygonFillColorKey, RealmFieldType.FLOAT_LIST);
      polygonFillColorList = new RealmList<Float>(Float.class, osList, proxyState.getRealm$realm());
      return polygonFillColorList;
    }
  }

  @Override
  public final void setPolygonFillColor(RealmList<Float> value) {
    if (proxyState.isUnderConstruction()) {
      // While the object is being built, the write is skipped when default values are not accepted
      // or when this field is in the exclude list, so a value about to be set from JSON is not
      // written twice.
      if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("polygonFillColor")) {
        return;
      }
    }
    proxyState.getRealm$realm().checkIfValid();
    OsList osList = proxyState.getRow$realm().getValueList(columnInfo.polygonFillColorKey, RealmFieldType.FLOAT_LIST);
    // Clearing first makes the stored list equal value exactly, and a null value leaves an empty
    // list rather than keeping old elements.
    osList.removeAll();
    if (value == null) {
      return;
    }
    for (Float value_list_element : value) {
      if (value_list_element == null) {
        osList.addNull();
      } else {
        osList.addFloat((Float) value_list_element);
      }
    }
  }

  @Override
  public final boolean getVisible() {
    proxyState.getRealm$realm().checkIfValid();
    return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.useBorderKey);
  }

  @Override
  public final void setVisible(boolean value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setBoolean(columnInfo.useBorderKey, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setBoolean(columnInfo.useBorderKey, value);
  }

  @Override
  @SuppressWarnings("cast")
  public final RealmList<Float> getBorderFillColor() {
    // Same lazy caching as getPolygonFillColor, but for the borderFillColor column.
    proxyState.getRealm$realm().checkIfValid();
    // use the cached value if available
    if (borderFillColorList != null) {
      return borderFillColorList;
    } else {
      OsList osList = proxyState.getRow$realm().getValueList(columnInfo.borderFillColorKey, RealmFieldType.FLOAT_LIST);
      borderFillColorList = new RealmList<Float>(Float.class, osList, proxyState.getRealm$realm());
      return borderFillColorList;
    }
  }

  @Override
  public final void setBorderFillColor(RealmList<Float> value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("borderFillColor")) {
        return;
      }
    }
    proxyState.getRealm$realm().checkIfValid();
    OsList osList = proxyState.getRow$realm().getValueList(columnInfo.borderFillColorKey, RealmFieldType.FLOAT_LIST);
    osList.removeAll();
    if (value == null) {
      return;
    }
    for (Float value_list_element : value) {
      if (value_list_element == null) {
        osList.addNull();
      } else {
        osList.addFloat((Float) value_list_element);
      }
    }
  }

  @Override
  public final int getDimensionId() {
    proxyState.getRealm$realm().checkIfValid();
    return (int) proxyState.getRow$realm().getLong(columnInfo.borderWidthTypeKey);
  }

  @Override
  public final void setDimensionId(int value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setLong(columnInfo.borderWidthTypeKey, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setLong(columnInfo.borderWidthTypeKey, value);
  }

  @Override
  public final float getFillOpacity() {
    proxyState.getRealm$realm().checkIfValid();
    return (float) proxyState.getRow$realm().getFloat(columnInfo.borderWidthKey);
  }

  @Override
  public final void setFillOpacity(float value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setFloat(columnInfo.borderWidthKey, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setFloat(columnInfo.borderWidthKey, value);
  }

  @Override
  public final byte getBlendMode() {
    proxyState.getRealm$realm().checkIfValid();
    return (byte) proxyState.getRow$realm().getLong(columnInfo.borderStrokeTypeKey);
  }

  @Override
  public final void setBlendMode(byte value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setLong(columnInfo.borderStrokeTypeKey, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setLong(columnInfo.borderStrokeTypeKey, value);
  }

  @Override
  public final float getBorderWidth() {
    proxyState.getRealm$realm().checkIfValid();
    return (float) proxyState.getRow$realm().getFloat(columnInfo.coverAlphaKey);
  }

  @Override
  public final void setBorderWidth(float value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setFloat(columnInfo.coverAlphaKey, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setFloat(columnInfo.coverAlphaKey, value);
  }

  @Override
  public final float getBorderOpacity() {
    proxyState.getRealm$realm().checkIfValid();
    return (float) proxyState.getRow$realm().getFloat(columnInfo.sideAlphaKey);
  }

  @Override
  public final void setBorderOpacity(float value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setFloat(columnInfo.sideAlphaKey, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setFloat(columnInfo.sideAlphaKey, value);
  }

  @Override
  public final float getBorderOffset() {
    proxyState.getRealm$realm().checkIfValid();
    return (float) proxyState.getRow$realm().getFloat(columnInfo.heightPerFloorKey);
  }

  @Override
  public final void setBorderOffset(float value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      row.getTable().setFloat(columnInfo.heightPerFloorKey, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setFloat(columnInfo.heightPerFloorKey, value);
  }

  @Override
  @SuppressWarnings("ArrayToString")
  public final String toString() {
    // Checked first so that a deleted or closed object yields fixed text instead of an exception
    // from the row reads below.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("KNRealmMapStyleAttrBuildingPolygon = proxy[");
    stringBuilder.append("{polygonFillColor:");
    // Lists are shown only by their size, for example RealmList<Float>[3] for three elements, and
    // not by their contents.
    stringBuilder.append("RealmList<Float>[").append(getPolygonFillColor().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{useBorder:");
    stringBuilder.append(getVisible());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{borderFillColor:");
    stringBuilder.append("RealmList<Float>[").append(getBorderFillColor().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{borderWidthType:");
    stringBuilder.append(getDimensionId());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{borderWidth:");
    stringBuilder.append(getFillOpacity());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{borderStrokeType:");
    stringBuilder.append(getBlendMode());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{coverAlpha:");
    stringBuilder.append(getBorderWidth());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{sideAlpha:");
    stringBuilder.append(getBorderOpacity());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{heightPerFloor:");
    stringBuilder.append(getBorderOffset());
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
    // Folds the 64-bit key into 32 bits by XOR-ing its halves, so key 5 contributes 5, and key
    // 2^32 (high half 1, low half 0) contributes 1.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (getClass() != o.getClass()) return false;
    BuildingPolygonRealmProxy aOther = (BuildingPolygonRealmProxy) o;

    BaseRealm otherRealm = aOther.proxyState.getRealm$realm();
    BaseRealm thisRealm = proxyState.getRealm$realm();
    String otherRealmName = otherRealm.getPath();
    String realmName = thisRealm.getPath();
    if (otherRealmName == null ? realmName != null : !otherRealmName.equals(realmName)) return false;
    // A frozen and a live view of the same row, or two snapshots at different versions, are
    // treated as different objects.
    if (otherRealm.isFrozen() != thisRealm.isFrozen()) return false;
    if (!otherRealm.sharedRealm.getVersionID().equals(thisRealm.sharedRealm.getVersionID())) return false;

    String tableName = ProxyStateUtil.getTableName(proxyState);
    String otherTableName = ProxyStateUtil.getTableName(aOther.proxyState);
    if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;

    long rowIndex = proxyState.getRow$realm().getObjectKey();
    long otherRowIndex = aOther.proxyState.getRow$realm().getObjectKey();
    if (rowIndex != otherRowIndex) return false;

    return true;
  }

  /**
   * Declares the nine properties in the same order that BuildingPolygonColumnInfo resolves them.
   */
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // The counts mean nine persisted and zero computed properties, and the boolean marks the type
    // as embedded, which matches every insert path here creating the row with
    // createEmbeddedObject.
    final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyleAttrBuildingPolygon", true, 9, 0);
    // The final false makes the list elements optional, which is why the list writers can call
    // addNull.
    builder.addPersistedValueListProperty("", "polygonFillColor", RealmFieldType.FLOAT_LIST, false);
    // The trailing true marks each scalar property as required, so it can never hold null, and the
    // JSON readers reject nulls for it.
    builder.addPersistedProperty("", "useBorder", RealmFieldType.BOOLEAN, false, false, true);
    builder.addPersistedValueListProperty("", "borderFillColor", RealmFieldType.FLOAT_LIST, false);
    builder.addPersistedProperty("", "borderWidthType", RealmFieldType.INTEGER, false, false, true);
    builder.addPersistedProperty("", "borderWidth", RealmFieldType.FLOAT, false, false, true);
    builder.addPersistedProperty("", "borderStrokeType", RealmFieldType.INTEGER, false, false, true);
    builder.addPersistedProperty("", "coverAlpha", RealmFieldType.FLOAT, false, false, true);
    builder.addPersistedProperty("", "sideAlpha", RealmFieldType.FLOAT, false, false, true);
    builder.addPersistedProperty("", "heightPerFloor", RealmFieldType.FLOAT, false, false, true);
    return builder.build();
  }

  // Writes the object as a new embedded row, replacing the contents of both float lists.
  public static void insertOrUpdate(Realm realm, Table parentObjectTable, long parentColumnKey, long parentObjectKey,
      PolygonStyle object, Map<RealmModel, Long> cache) {
    // An unfrozen object already managed by a Realm with the same path is not written again; only
    // its key is touched via ProxyKeyUtil before returning.
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      if (proxy.realmGet$proxyState().getRealm$realm() != null
          && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
        ProxyKeyUtil.touchObjectKey(proxy);
        return;
      }
    }
    Table table = realm.getTable(PolygonStyle.class);
    long tableNativePtr = table.getNativePtr();
    BuildingPolygonColumnInfo columnInfo = (BuildingPolygonColumnInfo) realm.getSchema().getColumnInfo(PolygonStyle.class);
    // A new embedded row is created under the parent's column and object, and its key is returned
    // for the column writes below.
    long objKey = OsObject.createEmbeddedObject(parentObjectTable, parentObjectKey, parentColumnKey);
    // Records the new key for this object in the caller's cache.
    cache.put(object, objKey);

    OsList polygonFillColorOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.polygonFillColorKey);
    // The row is new, so clearing mostly ensures the list starts empty before the elements of the
    // source list are appended in order.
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

    // The last argument false writes the value as a normal value, not a default.
    Table.nativeSetBoolean(tableNativePtr, columnInfo.useBorderKey, objKey, object.getVisible(), false);

    OsList borderFillColorOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.borderFillColorKey);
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

    // The remaining scalars are written straight through the native table pointer, and the byte
    // from getBlendMode widens to long unchanged.
    Table.nativeSetLong(tableNativePtr, columnInfo.borderWidthTypeKey, objKey, object.getDimensionId(), false);
    Table.nativeSetFloat(tableNativePtr, columnInfo.borderWidthKey, objKey, object.getFillOpacity(), false);
    Table.nativeSetLong(tableNativePtr, columnInfo.borderStrokeTypeKey, objKey, object.getBlendMode(), false);
    Table.nativeSetFloat(tableNativePtr, columnInfo.coverAlphaKey, objKey, object.getBorderWidth(), false);
    Table.nativeSetFloat(tableNativePtr, columnInfo.sideAlphaKey, objKey, object.getBorderOpacity(), false);
    Table.nativeSetFloat(tableNativePtr, columnInfo.heightPerFloorKey, objKey, object.getBorderOffset(), false);
  }

  /**
   * Creates a new embedded object under parent's parentProperty and fills it from json. Keys
   * absent from json leave the new row's defaults in place, and a key present with a JSON null
   * throws IllegalArgumentException.
   */
  public static void createOrUpdateEmbeddedUsingJsonObject(Realm realm, StyleSet parent, String parentProperty,
      JSONObject json, boolean update) throws JSONException {
    ArrayList<String> excludeFields = new ArrayList<String>(2);
    if (json.has("polygonFillColor")) {
      excludeFields.add("polygonFillColor");
    }
    if (json.has("borderFillColor")) {
      excludeFields.add("borderFillColor");
    }
    // The object is created managed first, so every setter below writes straight into the stored
    // row.
    PolygonStyle obj = realm.createEmbeddedObject(PolygonStyle.class, parent, parentProperty);
    // ProxyUtils fills the managed list from the polygonFillColor entry of json, with update
    // passed along.
    ProxyUtils.setRealmListWithJsonObject(realm, obj.getPolygonFillColor(), json, "polygonFillColor", update);
    if (json.has("useBorder")) {
      if (json.isNull("useBorder")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'useBorder' to null.");
      }
      obj.setVisible(json.getBoolean("useBorder"));
    }
    ProxyUtils.setRealmListWithJsonObject(realm, obj.getBorderFillColor(), json, "borderFillColor", update);
    if (json.has("borderWidthType")) {
      if (json.isNull("borderWidthType")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'borderWidthType' to null.");
      }
      obj.setDimensionId(json.getInt("borderWidthType"));
    }
    if (json.has("borderWidth")) {
      if (json.isNull("borderWidth")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'borderWidth' to null.");
      }
      obj.setFillOpacity((float) json.getDouble("borderWidth"));
    }
    if (json.has("borderStrokeType")) {
      if (json.isNull("borderStrokeType")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'borderStrokeType' to null.");
      }
      // JSON integers are narrowed to a byte, so 300 becomes 44 (300 - 256) before it is stored.
      obj.setBlendMode((byte) json.getInt("borderStrokeType"));
    }
    if (json.has("coverAlpha")) {
      if (json.isNull("coverAlpha")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'coverAlpha' to null.");
      }
      obj.setBorderWidth((float) json.getDouble("coverAlpha"));
    }
    if (json.has("sideAlpha")) {
      if (json.isNull("sideAlpha")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'sideAlpha' to null.");
      }
      obj.setBorderOpacity((float) json.getDouble("sideAlpha"));
    }
    if (json.has("heightPerFloor")) {
      if (json.isNull("heightPerFloor")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'heightPerFloor' to null.");
      }
      obj.setBorderOffset((float) json.getDouble("heightPerFloor"));
    }
  }

  /**
   * Builds an unmanaged PolygonStyle from one JSON object in the stream, with nothing stored in a
   * Realm. The reader must be positioned at the object's opening brace, and it is left just past
   * the closing brace.
   */
  public static PolygonStyle createUsingJsonStream(JsonReader reader) throws IOException {
    PolygonStyle obj = new PolygonStyle();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals("polygonFillColor")) {
        // The object is unmanaged, so the fields are assigned directly and no proxy or Realm is
        // involved.
        obj.polygonFillColor = ProxyUtils.createRealmListWithJsonStream(Float.class, reader);
        continue;
      }
      if (name.equals("useBorder")) {
        // A JSON null for a required field throws the exception built by JsonSkipUtil.skipAndFail
        // instead of storing a value.
        if (reader.peek() == JsonToken.NULL) {
          throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'useBorder' to null.");
        }
        obj.useBorder = reader.nextBoolean();
        continue;
      }
      if (name.equals("borderFillColor")) {
        obj.borderFillColor = ProxyUtils.createRealmListWithJsonStream(Float.class, reader);
        continue;
      }
      if (name.equals("borderWidthType")) {
        if (reader.peek() == JsonToken.NULL) {
          throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'borderWidthType' to null.");
        }
        obj.borderWidthType = reader.nextInt();
        continue;
      }
      if (name.equals("borderWidth")) {
        if (reader.peek() == JsonToken.NULL) {
          throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'borderWidth' to null.");
        }
        // Doubles are narrowed to float, so precision beyond float range is lost, for example 0.1
        // becomes the nearest float.
        obj.borderWidth = (float) reader.nextDouble();
        continue;
      }
      if (name.equals("borderStrokeType")) {
        if (reader.peek() == JsonToken.NULL) {
          throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'borderStrokeType' to null.");
        }
        // Same byte narrowing as the JSONObject path: 300 becomes 44.
        obj.borderStrokeType = (byte) reader.nextInt();
        continue;
      }
      if (name.equals("coverAlpha")) {
        if (reader.peek() == JsonToken.NULL) {
          throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'coverAlpha' to null.");
        }
        obj.coverAlpha = (float) reader.nextDouble();
        continue;
      }
      if (name.equals("sideAlpha")) {
        if (reader.peek() == JsonToken.NULL) {
          throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'sideAlpha' to null.");
        }
        obj.sideAlpha = (float) reader.nextDouble();
        continue;
      }
      if (name.equals("heightPerFloor")) {
        if (reader.peek() == JsonToken.NULL) {
          throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'heightPerFloor' to null.");
        }
        obj.heightPerFloor = (float) reader.nextDouble();
        continue;
      }
      // Keys this type does not know are skipped with their whole value, so extra fields in the
      // input do not break parsing.
      reader.skipValue();
    }
    reader.endObject();
    return obj;
  }

  /**
   * Wraps an existing row in a new proxy, with default values not accepted and no excluded fields.
   */
  public static BuildingPolygonRealmProxy newProxyInstance(BaseRealm realm, UncheckedRow row) {
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    // The constructor reads this thread-local context through realm$injectObjectContext, so it
    // must be set before the proxy is created.
    objectContext.set(realm, row, realm.getSchema().getColumnInfo(PolygonStyle.class), false,
        Collections.<String>emptyList());
    BuildingPolygonRealmProxy obj = new BuildingPolygonRealmProxy();
    // Cleared right away so that a later construction on this thread does not pick up this row.
    objectContext.clear();
    return obj;
  }

  /**
   * Returns a managed object holding newObject's values: the object itself when it already belongs
   * to this Realm file, a cached copy when one exists, or a new row otherwise.
   */
  public static PolygonStyle copy(Realm realm, BuildingPolygonColumnInfo columnInfo, PolygonStyle newObject,
      Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    if (newObject instanceof RealmObjectProxy && !RealmObject.isFrozen(newObject)) {
      RealmObjectProxy proxy = (RealmObjectProxy) newObject;
      if (proxy.realmGet$proxyState().getRealm$realm() != null) {
        final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
        // Objects from a Realm opened on another thread are rejected instead of being read across
        // threads.
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.getPath().equals(realm.getPath())) {
          return newObject;
        }
      }
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    // The cache maps source objects to their managed copies, so the same source object referenced
    // twice yields one copy.
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (PolygonStyle) cachedRealmObject;
    }
    RealmObjectProxy cachedEmbeddedObject = cache.get(newObject);
    if (cachedEmbeddedObject != null) {
      return (PolygonStyle) cachedEmbeddedObject;
    }
    Table table = realm.getTable(PolygonStyle.class);
    // All nine values are gathered into the builder first and then written in one createNewObject
    // call, with flags controlling how the import behaves.
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    builder.addFloatList(columnInfo.polygonFillColorKey, newObject.getPolygonFillColor());
    builder.addBoolean(columnInfo.useBorderKey, newObject.getVisible());
    builder.addFloatList(columnInfo.borderFillColorKey, newObject.getBorderFillColor());
    builder.addInteger(columnInfo.borderWidthTypeKey, newObject.getDimensionId());
    builder.addFloat(columnInfo.borderWidthKey, newObject.getFillOpacity());
    builder.addInteger(columnInfo.borderStrokeTypeKey, newObject.getBlendMode());
    builder.addFloat(columnInfo.coverAlphaKey, newObject.getBorderWidth());
    builder.addFloat(columnInfo.sideAlphaKey, newObject.getBorderOpacity());
    builder.addFloat(columnInfo.heightPerFloorKey, newObject.getBorderOffset());
    // The new row is wrapped in a proxy through newProxyInstance, and that proxy is cached for
    // later references to the same source.
    BuildingPolygonRealmProxy managedCopy = newProxyInstance(realm, builder.createNewObject());
    cache.put(newObject, managedCopy);
    return managedCopy;
  }

  // Writes the object as a new embedded row; list columns are only filled when the list is present.
  public static void insert(Realm realm, Table parentObjectTable, long parentColumnKey, long parentObjectKey,
      PolygonStyle object, Map<RealmModel, Long> cache) {
    // Unlike insertOrUpdate, an already managed object is not skipped here, and a new embedded row
    // is always created under the parent.
    Table table = realm.getTable(PolygonStyle.class);
    long tableNativePtr = table.getNativePtr();
    BuildingPolygonColumnInfo columnInfo = (BuildingPolygonColumnInfo) realm.getSchema().getColumnInfo(PolygonStyle.class);
    long objKey = OsObject.createEmbeddedObject(parentObjectTable, parentObjectKey, parentColumnKey);
    cache.put(object, objKey);

    RealmList<Float> polygonFillColorList = object.getPolygonFillColor();
    if (polygonFillColorList != null) {
      OsList polygonFillColorOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.polygonFillColorKey);
      for (Float polygonFillColorItem : polygonFillColorList) {
        if (polygonFillColorItem == null) {
          polygonFillColorOsList.addNull();
        } else {
          polygonFillColorOsList.addFloat(polygonFillColorItem);
        }
      }
    }

    Table.nativeSetBoolean(tableNativePtr, columnInfo.useBorderKey, objKey, object.getVisible(), false);

    RealmList<Float> borderFillColorList = object.getBorderFillColor();
    if (borderFillColorList != null) {
      OsList borderFillColorOsList = new OsList(table.getUncheckedRow(objKey), columnInfo.borderFillColorKey);
      for (Float borderFillColorItem : borderFillColorList) {
        if (borderFillColorItem == null) {
          borderFillColorOsList.addNull();
        } else {
          borderFillColorOsList.addFloat(borderFillColorItem);
        }
      }
    }

    Table.nativeSetLong(tableNativePtr, columnInfo.borderWidthTypeKey, objKey, object.getDimensionId(), false);
    Table.nativeSetFloat(tableNativePtr, columnInfo.borderWidthKey, objKey, object.getFillOpacity(), false);
    Table.nativeSetLong(tableNativePtr, columnInfo.borderStrokeTypeKey, objKey, object.getBlendMode(), false);
    Table.nativeSetFloat(tableNativePtr, columnInfo.coverAlphaKey, objKey, object.getBorderWidth(), false);
    Table.nativeSetFloat(tableNativePtr, columnInfo.sideAlphaKey, objKey, object.getBorderOpacity(), false);
    Table.nativeSetFloat(tableNativePtr, columnInfo.heightPerFloorKey, objKey, object.getBorderOffset(), false);
  }

  public static PolygonStyle createDetachedCopy(PolygonStyle realmObject, int currentDepth, int maxDepth,
      Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    // Returns null once currentDepth passes maxDepth, for example currentDepth 1 with maxDepth 0,
    // or when there is no object to copy.
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
    PolygonStyle unmanagedObject;
    if (cachedObject == null) {
      unmanagedObject = new PolygonStyle();
      // The cache entry records the depth the copy was made at, so a later visit from a shallower
      // depth can tell it must refill it.
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
    } else {
      // Reuse the cached copy; it is already complete when it was made at this depth or shallower
      if (currentDepth >= cachedObject.minDepth) {
        return (PolygonStyle) cachedObject.object;
      }
      // Reached when the cached copy was made deeper than now, for example at depth 2 while this
      // call is at depth 1; it is refilled and its depth lowered to 1.
      unmanagedObject = (PolygonStyle) cachedObject.object;
      cachedObject.minDepth = currentDepth;
    }
    Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
    // Fresh unmanaged lists receive the elements, so the detached copy does not share list
    // instances with the managed object.
    unmanagedObject.setPolygonFillColor(new RealmList<Float>());
    unmanagedObject.getPolygonFillColor().addAll(realmObject.getPolygonFillColor());
    // Scalar values go through the accessors, so each value lands in the same column it was read
    // from.
    unmanagedObject.setVisible(realmObject.getVisible());
    unmanagedObject.setBorderFillColor(new RealmList<Float>());
    unmanagedObject.getBorderFillColor().addAll(realmObject.getBorderFillColor());
    unmanagedObject.setDimensionId(realmObject.getDimensionId());
    unmanagedObject.setFillOpacity(realmObject.getFillOpacity());
    unmanagedObject.setBlendMode(realmObject.getBlendMode());
    unmanagedObject.setBorderWidth(realmObject.getBorderWidth());
    unmanagedObject.setBorderOpacity(realmObject.getBorderOpacity());
    unmanagedObject.setBorderOffset(realmObject.getBorderOffset());
    return unmanagedObject;
  }

  // Copies all values of the given object into an existing managed embedded object.
  public static void updateEmbeddedObject(Realm realm, PolygonStyle realmObject, PolygonStyle newObject,
      Set<ImportFlag> flags) {
    // The builder is filled from realmObject's values and then applied to the existing row behind
    // newObject, which must be a RealmObjectProxy or the cast throws ClassCastException.
    BuildingPolygonColumnInfo columnInfo = (BuildingPolygonColumnInfo) realm.getSchema().getColumnInfo(PolygonStyle.class);
    Table table = realm.getTable(PolygonStyle.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    builder.addFloatList(columnInfo.polygonFillColorKey, realmObject.getPolygonFillColor());
    builder.addBoolean(columnInfo.useBorderKey, realmObject.getVisible());
    builder.addFloatList(columnInfo.borderFillColorKey, realmObject.getBorderFillColor());
    builder.addInteger(columnInfo.borderWidthTypeKey, realmObject.getDimensionId());
    builder.addFloat(columnInfo.borderWidthKey, realmObject.getFillOpacity());
    builder.addInteger(columnInfo.borderStrokeTypeKey, realmObject.getBlendMode());
    builder.addFloat(columnInfo.coverAlphaKey, realmObject.getBorderWidth());
    builder.addFloat(columnInfo.sideAlphaKey, realmObject.getBorderOpacity());
    builder.addFloat(columnInfo.heightPerFloorKey, realmObject.getBorderOffset());
    builder.updateExistingEmbeddedObject((RealmObjectProxy) newObject);
  }
}
