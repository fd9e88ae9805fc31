/*
 * Maps a BaseLayerSet to one row of the KNRealmMapMeshTextEN table and copies unmanaged objects
 * into that table. A static block declares the six columns the code expects, and
 * MapMeshTextColumnInfo resolves their column keys from the live schema. Instance getters and
 * setters read and write the row held by proxyState. The static entry points are the JSON object
 * and JSON stream readers, copyOrUpdate, and the single and batch insert and insertOrUpdate. They
 * share the thread-local BaseRealm.objectContext, which must be set just before a proxy is
 * constructed and cleared just after, plus a cache map that lets an embedded mbr object or list
 * element be copied under only one parent.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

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

import com.brisavik.knsdk.layer.BaseLayerSet;
import com.brisavik.knsdk.lte.realm.LteLevelRecord;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.RouteSummaryRealm;
import com.brisavik.knsdk.realmmodel.IntBounds;

/**
 * Managed view of a BaseLayerSet row: after context injection every accessor goes through
 * proxyState's realm and row instead of the inherited fields, which only unmanaged instances (such
 * as the one built in createUsingJsonStream) fill.
 */
public final class MapMeshTextEnProxy extends BaseLayerSet implements RealmObjectProxy {
  /**
   * Built once in the static block; describes the class name, the six persisted columns, their
   * types and their link targets.
   */
  public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

  /**
   * Column keys for this object's table, taken from the object context during injection; every
   * accessor indexes the row with these keys.
   */
  public MapMeshTextColumnInfo columnInfo;
  /**
   * Holds the realm, row, default-value flag and excluded fields for this proxy; null until
   * realm$injectObjectContext runs.
   */
  public ProxyState<BaseLayerSet> proxyState;
  /**
   * Cached wrapper over the row's native layers list, created on the first getLayers call and
   * returned unchanged afterwards.
   */
  public RealmList<LteLevelRecord> layersRealmList;
  /**
   * Same first-use cache as layersRealmList, for the filterLayers column.
   */
  public RealmList<LteLevelRecord> filterLayersRealmList;

  static {
    // Declares a top-level, non-embedded class with six persisted properties and no computed ones;
    // the count must match the addPersisted calls below.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapMeshTextEN", false, 6, 0);
    // id is the primary key and is required, so a null id is rejected by the JSON readers below.
    builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
    builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
    // md5 is the only nullable scalar column; version, like id, is required.
    builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
    // mbr is a single link to a KNRealmMBR object, which the copy code creates as an embedded
    // child of this row.
    builder.addPersistedLinkProperty("", "mbr", RealmFieldType.OBJECT, "KNRealmMBR");
    // Both list columns hold KNRealmMapLayerText elements that are created as embedded children,
    // one parent each.
    builder.addPersistedLinkProperty("", "layers", RealmFieldType.LIST, "KNRealmMapLayerText");
    builder.addPersistedLinkProperty("", "filterLayers", RealmFieldType.LIST, "KNRealmMapLayerText");
    expectedObjectSchemaInfo = builder.build();
  }

  /**
   * Caches the column keys of the six properties so that accessors do not look them up by name on
   * every call.
   */
  public static final class MapMeshTextColumnInfo extends ColumnInfo {
    public long idColumn;
    public long versionColumn;
    public long md5Column;
    public long mbrColumn;
    public long layersColumn;
    public long filterLayersColumn;

    /**
     * Capacity 6 matches the number of addColumnDetails calls; each call resolves one property of
     * KNRealmMapMeshTextEN in the given schema to its column key.
     */
    public MapMeshTextColumnInfo(OsSchemaInfo schemaInfo) {
      super(6);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapMeshTextEN");
      this.idColumn = addColumnDetails("id", "id", objectSchemaInfo);
      this.versionColumn = addColumnDetails("version", "version", objectSchemaInfo);
      this.md5Column = addColumnDetails("md5", "md5", objectSchemaInfo);
      this.mbrColumn = addColumnDetails("mbr", "mbr", objectSchemaInfo);
      this.layersColumn = addColumnDetails("layers", "layers", objectSchemaInfo);
      this.filterLayersColumn = addColumnDetails("filterLayers", "filterLayers", objectSchemaInfo);
    }

    /**
     * Builds a copy, mutable or not, by delegating to copy(src, this) for the six key fields.
     */
    public MapMeshTextColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      copy(src, this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
      return new MapMeshTextColumnInfo(this, mutable);
    }

    /**
     * Copies only the six column keys; both arguments must be MapMeshTextColumnInfo, or the casts
     * throw ClassCastException.
     */
    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final MapMeshTextColumnInfo src = (MapMeshTextColumnInfo) rawSrc;
      final MapMeshTextColumnInfo dst = (MapMeshTextColumnInfo) rawDst;
      dst.idColumn = src.idColumn;
      dst.versionColumn = src.versionColumn;
      dst.md5Column = src.md5Column;
      dst.mbrColumn = src.mbrColumn;
      dst.layersColumn = src.layersColumn;
      dst.filterLayersColumn = src.filterLayersColumn;
    }
  }

  /**
   * Marks construction as done, so later setter calls write to the row rather than taking the
   * under-construction default-value path.
   */
  public MapMeshTextEnProxy() {
    proxyState.setConstructionFinished();
  }

  @Override
  @SuppressWarnings("cast")
  public final void realm$injectObjectContext() {
    // Returns early when already injected, so repeated calls never replace the bound row.
    if (this.proxyState != null) {
      return;
    }

    // The cast on the next line assumes the caller stored this table's MapMeshTextColumnInfo in
    // the context.
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (MapMeshTextColumnInfo) context.getColumnInfo();
    this.proxyState = new ProxyState<BaseLayerSet>(this);
    proxyState.setRealm$realm(context.getRealm());
    proxyState.setRow$realm(context.getRow());
    proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
    proxyState.setExcludeFields$realm(context.getExcludeFields());
  }

  @Override
  @SuppressWarnings("cast")
  public final int getKey() {
    proxyState.getRealm$realm().checkIfValid();
    return (int) proxyState.getRow$realm().getLong(columnInfo.idColumn);
  }

  @Override
  public final void setKey(int value) {
    // While the object is being created the primary key was already set at row creation, so a
    // default value assigned to it is dropped.
    if (proxyState.isUnderConstruction()) {
      // default value of the primary key field is ignored.
      return;
    }

    proxyState.getRealm$realm().checkIfValid();
    // After construction any change to id fails, even one that passes the current value.
    throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
  }

  @Override
  @SuppressWarnings("cast")
  public final int getRevision() {
    proxyState.getRealm$realm().checkIfValid();
    // The required version column is stored as a long and narrowed to int here, the same as id.
    return (int) proxyState.getRow$realm().getLong(columnInfo.versionColumn);
  }

  @Override
  public final void setRevision(int value) {
    // During creation the value is written only when default values are accepted; otherwise the
    // call is ignored.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      // The final true marks this as a default-value write on the row's table, unlike the normal
      // row.setLong path below.
      row.getTable().setLong(columnInfo.versionColumn, row.getObjectKey(), value, true);
      return;
    }

    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setLong(columnInfo.versionColumn, value);
  }

  @Override
  @SuppressWarnings("cast")
  public final String getMd5() {
    proxyState.getRealm$realm().checkIfValid();
    // Returns null when the nullable md5 cell is null.
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.md5Column);
  }

  @Override
  public final void setMd5(String value) {
    // Follows the setRevision pattern, with an extra branch that writes null to the nullable
    // column.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.md5Column, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(columnInfo.md5Column, row.getObjectKey(), value, true);
      return;
    }

    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.md5Column);
      return;
    }
    proxyState.getRow$realm().setString(columnInfo.md5Column, value);
  }

  @Override
  @SuppressWarnings("cast")
  public final IntBounds getBounds() {
    proxyState.getRealm$realm().checkIfValid();
    // A null link means no mbr object, so null is returned instead of a proxy.
    if (proxyState.getRow$realm().isNullLink(columnInfo.mbrColumn)) {
      return null;
    }
    // Builds a proxy for the linked IntBounds row; false and the empty list pass no default-value
    // acceptance and no excluded fields.
    return proxyState.getRealm$realm().get(IntBounds.class, proxyState.getRow$realm().getLink(columnInfo.mbrColumn), false, Collections.<String>emptyList());
  }

  @Override
  @SuppressWarnings("cast")
  public final void setBounds(IntBounds value) {
    // The cast assumes the proxy lives in a Realm, which createEmbeddedObject below needs.
    final Realm realm = (Realm) proxyState.getRealm$realm();
    if (proxyState.isUnderConstruction()) {
      // Skips the write when defaults are not accepted or when the caller (for example the JSON
      // reader) listed mbr as excluded and will set it afterwards.
      if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("mbr")) {
        return;
      }
      // An unmanaged value is copied into a new embedded object owned by this object.
      if (value != null && !RealmObject.isManaged(value)) {
        IntBounds mbrObj = realm.createEmbeddedObject(IntBounds.class, this, "mbr");
        MbrRealmProxy.updateEmbeddedObject(realm, value, mbrObj, new HashMap<RealmModel, RealmObjectProxy>(), Collections.EMPTY_SET);
        value = mbrObj;
      }
      final Row row = proxyState.getRow$realm();
      if (value == null) {
        row.nullifyLink(columnInfo.mbrColumn);
        return;
      }
      // After the unmanaged case above, value is a managed object here; checkValidObject checks it
      // before its key is linked.
      proxyState.checkValidObject(value);
      row.getTable().setLink(
         columnInfo.mbrColumn,
         row.getObjectKey(),
         ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value),
         true
      );
      return;
    }

    // Outside construction, any non-null value, managed or not, is copied into a freshly created
    // embedded mbr object instead of being linked directly.
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().nullifyLink(columnInfo.mbrColumn);
      return;
    }
    // Only managed values carry a realm and row to validate; unmanaged ones go straight to the
    // copy.
    if (RealmObject.isManaged(value)) {
      proxyState.checkValidObject(value);
    }
    MbrRealmProxy.updateEmbeddedObject(
      realm,
      value,
      realm.createEmbeddedObject(IntBounds.class, this, "mbr"),
      new HashMap<RealmModel, RealmObjectProxy>(),
      Collections.EMPTY_SET
    );
  }

  @Override
  @SuppressWarnings("cast")
  public final RealmList<LteLevelRecord> getLayers() {
    // The returned list is cached, so repeated calls hand back the same RealmList instance.
    proxyState.getRealm$realm().checkIfValid();
    // use the cached value if available
    if (layersRealmList != null) {
      return layersRealmList;
    } else {
      // Fetches the native list of the layers column for the current row; the wrapper built from
      // it is then stored in layersRealmList.
      OsList osList = proxyState.getRow$realm().getModelList(columnInfo.layersColumn);
      layersRealmList = new RealmList<LteLevelRecord>(LteLevelRecord.class, osList, proxyState.getRealm$realm());
      return layersRealmList;
    }
  }

  @Override
  public final void setLayers(RealmList<LteLevelRecord> value) {
    // Replaces the whole layers list with the given elements; null leaves the column empty.
    if (proxyState.isUnderConstruction()) {
      // During creation the call is skipped when defaults are refused or layers is excluded; in
      // all other cases execution falls through to the write below.
      if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("layers")) {
        return;
      }
      // Special handling for lists when copying from non-managed object.
      if (value != null && !value.isManaged()) {
        final Realm realm = (Realm) proxyState.getRealm$realm();
        RealmList<LteLevelRecord> original = value;
        value = new RealmList<LteLevelRecord>();
        // Null and managed items are kept as they are, and unmanaged items are copied into the
        // realm, so the write loop below sees managed objects or nulls only.
        for (LteLevelRecord item : original) {
          if (item == null || RealmObject.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.copyToRealm(item));
          }
        }
      }
    }

    // Runs both for a finished object and for the construction path that falls through above.
    proxyState.getRealm$realm().checkIfValid();
    OsList osList = proxyState.getRow$realm().getModelList(columnInfo.layersColumn);
    // Lists of equal length are updated element by element.
    if (value != null && value.size() == osList.size()) {
      int objects = value.size();
      // The loop has no increment of its own; it continues from the index that
      // ListRowSetUtil.setRowAndSum returns after overwriting slot i.
      for (int i = 0; i < objects; ) {
        LteLevelRecord linkedObject = value.get(i);
        proxyState.checkValidObject(linkedObject);
        i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, i, 1);
      }
    } else {
      // Different lengths, or a null value, empty the native list first; null then leaves it
      // empty.
      osList.removeAll();
      if (value == null) {
        return;
      }
      int objects = value.size();
      // As above, the loop index advances by the value that ListRowAddUtil.addRowAndSum returns
      // after appending an element.
      for (int i = 0; i < objects; ) {
        LteLevelRecord linkedObject = value.get(i);
        proxyState.checkValidObject(linkedObject);
        i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public final RealmList<LteLevelRecord> getFilterLayers() {
    proxyState.getRealm$realm().checkIfValid();
    // use the cached value if available
    if (filterLayersRealmList != null) {
      return filterLayersRealmList;
    } else {
      OsList osList = proxyState.getRow$realm().getModelList(columnInfo.filterLayersColumn);
      filterLayersRealmList = new RealmList<LteLevelRecord>(LteLevelRecord.class, osList, proxyState.getRealm$realm());
      return filterLayersRealmList;
    }
  }

  @Override
  public final void setFilterLayers(RealmList<LteLevelRecord> value) {
    // Same flow as setLayers, applied to the filterLayers column and its exclusion name.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("filterLayers")) {
        return;
      }
      // Special handling for lists when copying from non-managed object.
      if (value != null && !value.isManaged()) {
        final Realm realm = (Realm) proxyState.getRealm$realm();
        RealmList<LteLevelRecord> original = value;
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
    // Native list of the filterLayers column, written in place or cleared and refilled by the two
    // branches below.
    OsList osList = proxyState.getRow$realm().getModelList(columnInfo.filterLayersColumn);
    // Lists of equal length are updated element by element.
    if (value != null && value.size() == osList.size()) {
      int objects = value.size();
      for (int i = 0; i < objects; ) {
        LteLevelRecord linkedObject = value.get(i);
        proxyState.checkValidObject(linkedObject);
        i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, i, 1);
      }
    } else {
      osList.removeAll();
      if (value == null) {
        return;
      }
      int objects = value.size();
      for (int i = 0; i < objects; ) {
        LteLevelRecord linkedObject = value.get(i);
        proxyState.checkValidObject(linkedObject);
        i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1);
      }
    }
  }

  @SuppressWarnings("cast")
  public static MapMeshTextEnProxy createOrUpdateUsingJsonObject(Realm realm,
      JSONObject json, boolean update) throws JSONException {
    // Collects at most the three link columns, mbr, layers and filterLayers, which the JSON is
    // about to set.
    final ArrayList<String> excludeFields = new ArrayList<String>(3);
    MapMeshTextEnProxy obj = null;
    // With update set, an existing row whose id matches the JSON's id is reused instead of
    // creating a new one.
    if (update) {
      Table table = realm.getTable(BaseLayerSet.class);
      long pkColumnIndex = ((MapMeshTextColumnInfo) realm.getSchema().getColumnInfo(BaseLayerSet.class)).idColumn;
      long rowIndex = Table.NO_MATCH;
      // A null or absent id leaves rowIndex at NO_MATCH; has("id") decides below whether the
      // object can still be created.
      if (!json.isNull("id")) {
          rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("id"));
      }
      if (rowIndex != Table.NO_MATCH) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
          // The context must hold the found row before the proxy is constructed, because
          // construction injects from it.
          objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(BaseLayerSet.class), false, Collections.<String> emptyList());
          obj = new io.realm.MapMeshTextEnProxy();
        } finally {
          // Cleared in finally so a failure during construction does not leave a stale row on this
          // thread's context.
          objectContext.clear();
        }
      }
    }
    // No matching row, or update was false: a new object is created with its primary key.
    if (obj == null) {
      // Link fields present in the JSON are excluded from default values, since this method sets
      // them itself afterwards.
      if (json.has("mbr")) {
        excludeFields.add("mbr");
      }
      if (json.has("layers")) {
        excludeFields.add("layers");
      }
      if (json.has("filterLayers")) {
        excludeFields.add("filterLayers");
      }
      if (json.has("id")) {
        if (json.isNull("id")) {
          // A JSON null id is passed on as a null key; the column is declared required.
          obj = (io.realm.MapMeshTextEnProxy) realm.createObjectInternal(BaseLayerSet.class, null, true, excludeFields);
        } else {
          obj = (io.realm.MapMeshTextEnProxy) realm.createObjectInternal(BaseLayerSet.class, Integer.valueOf(json.getInt("id")), true, excludeFields);
        }
      } else {
        // Every creation needs an id; for example {"version":2} with no id always fails here.
        throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
      }
    }

    // Only keys present in the JSON are written. With update true, {"id":7,"version":2} on an
    // existing row 7 changes version to 2 and leaves md5, mbr and both lists untouched.
    if (json.has("version")) {
      if (json.isNull("version")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
      } else {
        obj.setRevision(json.getInt("version"));
      }
    }
    if (json.has("md5")) {
      if (json.isNull("md5")) {
        obj.setMd5((String) null);
      } else {
        obj.setMd5(json.getString("md5"));
      }
    }
    if (json.has("mbr")) {
      if (json.isNull("mbr")) {
        obj.setBounds((IntBounds) null);
      } else {
        // A non-null mbr object is handed to the embedded proxy, together with obj as parent and
        // the column name.
        MbrRealmProxy.createOrUpdateEmbeddedUsingJsonObject(realm, obj, "mbr", json.getJSONObject("mbr"), update);
      }
    }
    if (json.has("layers")) {
      if (json.isNull("layers")) {
        obj.setLayers(null);
      } else {
        // The list is emptied first, so the JSON array replaces the existing elements rather than
        // adding to them.
        obj.getLayers().clear();
        JSONArray array = json.getJSONArray("layers");
        for (int i = 0; i < array.length(); i++) {
          // Each array element becomes an embedded element of this object's layers list, in array
          // order.
          MapLayerTextRealmProxy.createOrUpdateEmbeddedUsingJsonObject(realm, obj, "layers", array.getJSONObject(i), update);
        }
      }
    }
    if (json.has("filterLayers")) {
      if (json.isNull("filterLayers")) {
        obj.setFilterLayers(null);
      } else {
        obj.getFilterLayers().clear();
        JSONArray array = json.getJSONArray("filterLayers");
        for (int i = 0; i < array.length(); i++) {
          MapLayerTextRealmProxy.createOrUpdateEmbeddedUsingJsonObject(realm, obj, "filterLayers", array.getJSONObject(i), update);
        }
      }
    }
    return obj;
  }

  @SuppressWarnings("cast")
  public static BaseLayerSet createUsingJsonStream(Realm realm, JsonReader reader)
      throws IOException {
    // Fills an unmanaged BaseLayerSet from the stream, field by field, and only copies it into the
    // realm once the whole JSON object has been read.
    BaseLayerSet obj = new BaseLayerSet();
    boolean jsonHasPrimaryKey = false;
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals("id")) {
        if (reader.peek() == JsonToken.NULL) {
          // skipAndFail is thrown as the exception, and its name says it skips the null token
          // first; a null id is never accepted.
          throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
        } else {
          obj.id = reader.nextInt();
        }
        jsonHasPrimaryKey = true;
      } else if (name.equals("version")) {
        if (reader.peek() == JsonToken.NULL) {
          throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
        } else {
          obj.version = reader.nextInt();
        }
      } else if (name.equals("md5")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          // For nullable md5 and the link fields a JSON null is consumed with skipValue and stored
          // as null.
          obj.md5 = null;
        } else {
          obj.md5 = reader.nextString();
        }
      } else if (name.equals("mbr")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.mbr = null;
        } else {
          obj.mbr = MbrRealmProxy.createUsingJsonStream(reader);
        }
      } else if (name.equals("layers")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.layers = null;
        } else {
          // Each array element is parsed by the embedded proxy's stream reader and appended in
          // order.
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
        // Unknown keys are consumed and ignored, so the reader stays in step with the stream.
        reader.skipValue();
      }
    }
    reader.endObject();
    // The id check runs only after endObject, so a missing id is reported after the whole object
    // has been consumed.
    if (!jsonHasPrimaryKey) {
      throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
    }
    // copyToRealmOrUpdate overwrites any existing row with the same id rather than failing.
    return realm.copyToRealmOrUpdate(obj);
  }

  /**
   * Returns the managed counterpart of object: the object itself when already managed in this
   * realm, a cached copy, an updated existing row, or a newly created row.
   */
  public static BaseLayerSet copyOrUpdate(Realm realm, MapMeshTextColumnInfo columnInfo,
      BaseLayerSet object, boolean update, Map<RealmModel, RealmObjectProxy> cache,
      Set<ImportFlag> flags) {
    // Frozen objects skip this check and are always copied like unmanaged ones.
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      final RealmObjectProxy objectProxy = (RealmObjectProxy) object;
      final BaseRealm otherRealm = objectProxy.realmGet$proxyState().getRealm$realm();
      if (otherRealm != null) {
        // An object managed on another thread cannot be read here, so copying it fails outright.
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
              " threads cannot be copied into this Realm instance.");
        }
        // Managed in a realm with the same path: already in place, so it is returned unchanged; a
        // different path falls through to a copy.
        if (otherRealm.getPath().equals(realm.getPath())) {
          return object;
        }
      }
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    // The cache is keyed by source object, so an object reached twice during one copy maps to one
    // managed row.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (BaseLayerSet) cachedRealmObject;
    } else {
      MapMeshTextEnProxy realmObject = null;
      boolean canUpdate = update;
      if (canUpdate) {
        Table table = realm.getTable(BaseLayerSet.class);
        long pkColumnIndex = columnInfo.idColumn;
        // Looks up the existing row by the source's int id; no match switches to the create
        // branch.
        long rowIndex = table.findFirstLong(pkColumnIndex, object.getKey());
        if (rowIndex == Table.NO_MATCH) {
          canUpdate = false;
        } else {
          try {
            objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
            realmObject = new io.realm.MapMeshTextEnProxy();
            // Caching the proxy before fields are written lets later references to the same source
            // reuse this row.
            cache.put(object, (RealmObjectProxy) realmObject);
          } finally {
            objectContext.clear();
          }
        }
      }

      if (canUpdate) {
        Table table = realm.getTable(BaseLayerSet.class);
        // The builder gathers scalar column values and applies them in one step,
        // updateExistingTopLevelObject below, while embedded children are written directly on the
        // row.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.idColumn, object.getKey());
        builder.addInteger(columnInfo.versionColumn, object.getRevision());
        builder.addString(columnInfo.md5Column, object.getMd5());

        // Insert embedded objects.
        IntBounds mbrObj = object.getBounds();
        // Null mbr is recorded as a null link in the builder; otherwise a new embedded row is
        // created under realmObject's mbr column.
        if (mbrObj == null) {
          builder.addNull(columnInfo.mbrColumn);
        } else {
          IntBounds cachembr = (IntBounds) cache.get(mbrObj);
          if (cachembr != null) {
            // A cache hit means this mbr object was already copied under another parent, and an
            // embedded object can have only one.
            throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachembr.toString()");
          }
          long nativeObjectKey = realmObject.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mbrColumn, RealmFieldType.OBJECT);
          UncheckedRow embeddedRow = realm.getTable(IntBounds.class).getUncheckedRow(nativeObjectKey);
          MbrRealmProxy castedValue = MbrRealmProxy.createFromRow(realm, embeddedRow);
          cache.put(mbrObj, castedValue);
          // mbr gets the shared cache and flags, so its own nested objects join the same duplicate
          // detection.
          MbrRealmProxy.updateEmbeddedObject(realm, mbrObj, castedValue, cache, flags);
        }

        RealmList<LteLevelRecord> layersList = object.getLayers();
        if (layersList != null) {
          RealmList<LteLevelRecord> layersRealmList = new RealmList<LteLevelRecord>();
          OsList osList = realmObject.getLayers().getOsList();
          // Existing embedded elements are deleted so the list ends up holding exactly the source
          // elements, in order.
          osList.deleteAll();
          for (int i = 0; i < layersList.size(); i++) {
            LteLevelRecord layersItem = layersList.get(i);
            LteLevelRecord cachelayers = (LteLevelRecord) cache.get(layersItem);
            if (cachelayers != null) {
              throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelayers.toString()");
            }
            // Each element gets a new embedded row appended to the native list, then is registered
            // in the cache and filled in.
            long nativeObjectKey = osList.createAndAddEmbeddedObject();
            UncheckedRow embeddedRow = realm.getTable(LteLevelRecord.class).getUncheckedRow(nativeObjectKey);
            MapLayerTextRealmProxy castedValue = MapLayerTextRealmProxy.newProxyFromRow(realm, embeddedRow);
            cache.put(layersItem, castedValue);
            layersRealmList.add(castedValue);
            // List elements are filled using a fresh empty cache and no flags, unlike mbr.
            MapLayerTextRealmProxy.updateEmbeddedObject(realm, layersItem, castedValue, new HashMap<RealmModel, RealmObjectProxy>(), Collections.EMPTY_SET);
          }
        } else {
          // A null source list still leaves the column set, through the builder, as an empty list.
          ObjectListInit.addEmptyObjectList(builder, columnInfo.layersColumn);
        }

        RealmList<LteLevelRecord> filterLayersList = object.getFilterLayers();
        if (filterLayersList != null) {
          RealmList<LteLevelRecord> filterLayersRealmList = new RealmList<LteLevelRecord>();
          OsList osList = realmObject.getFilterLayers().getOsList();
          osList.deleteAll();
          for (int i = 0; i < filterLayersList.size(); i++) {
            LteLevelRecord filterLayersItem = filterLayersList.get(i);
            LteLevelRecord cachefilterLayers = (LteLevelRecord) cache.get(filterLayersItem);
            if (cachefilterLayers != null) {
              throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachefilterLayers.toString()");
            }
            long nativeObjectKey = osList.createAndAddEmbeddedObject();
            UncheckedRow embeddedRow = realm.getTable(LteLevelRecord.class).getUncheckedRow(nativeObjectKey);
            MapLayerTextRealmProxy castedValue = MapLayerTextRealmProxy.newProxyFromRow(realm, embeddedRow);
            cache.put(filterLayersItem, castedValue);
            filterLayersRealmList.add(castedValue);
            MapLayerTextRealmProxy.updateEmbeddedObject(realm, filterLayersItem, castedValue, new HashMap<RealmModel, RealmObjectProxy>(), Collections.EMPTY_SET);
          }
        } else {
          ObjectListInit.addEmptyObjectList(builder, columnInfo.filterLayersColumn);
        }

        // Applies the builder's values to the existing top-level row; realmObject already points
        // at that row.
        builder.updateExistingTopLevelObject();
        return realmObject;
      } else {
        // Rechecks the cache before creating, then builds a new row from the scalar fields only.
        RealmObjectProxy cachedRealmObject2 = cache.get(object);
        if (cachedRealmObject2 != null) {
          return (BaseLayerSet) cachedRealmObject2;
        } else {
          Table table2 = realm.getTable(BaseLayerSet.class);
          OsObjectBuilder builder = new OsObjectBuilder(table2, flags);
          builder.addInteger(columnInfo.idColumn, object.getKey());
          builder.addInteger(columnInfo.versionColumn, object.getRevision());
          builder.addString(columnInfo.md5Column, object.getMd5());

          // The row must exist before embedded children can be created on it, so links and lists
          // are filled afterwards.
          UncheckedRow uncheckedRow = builder.createNewObject();
          final BaseRealm.RealmObjectContext objectContext2 = BaseRealm.objectContext.get();
          // Set, construct, clear: the proxy's constructor injects from this context, so the order
          // must not change.
          objectContext2.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(BaseLayerSet.class), false, Collections.<String> emptyList());
          MapMeshTextEnProxy realmObjectCopy = new MapMeshTextEnProxy();
          objectContext2.clear();
          // Registered before children are copied, so later references to the same source inside
          // this copy return realmObjectCopy.
          cache.put(object, realmObjectCopy);

          // Insert embedded objects.
          IntBounds mbrObj = object.getBounds();
          if (mbrObj == null) {
            // Through setBounds, a null mbr nullifies the link on the new row.
            realmObjectCopy.setBounds((IntBounds) null);
          } else {
            IntBounds cachembr = (IntBounds) cache.get(mbrObj);
            if (cachembr != null) {
              throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachembr.toString()");
            }
            long nativeObjectKey = realmObjectCopy.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mbrColumn, RealmFieldType.OBJECT);
            UncheckedRow embeddedRow = realm.getTable(IntBounds.class).getUncheckedRow(nativeObjectKey);
            MbrRealmProxy castedValue = MbrRealmProxy.createFromRow(realm, embeddedRow);
            cache.put(mbrObj, castedValue);
            MbrRealmProxy.updateEmbeddedObject(realm, mbrObj, castedValue, cache, flags);
          }

          RealmList<LteLevelRecord> layersList = object.getLayers();
          if (layersList != null) {
            RealmList<LteLevelRecord> layersRealmList = realmObjectCopy.getLayers();
            // The new row's list is cleared and then filled from the source, so it holds the
            // source elements in their order.
            layersRealmList.clear();
            for (int i = 0; i < layersList.size(); i++) {
              LteLevelRecord layersItem = layersList.get(i);
              LteLevelRecord cachelayers = (LteLevelRecord) cache.get(layersItem);
              if (cachelayers != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelayers.toString()");
              }
              long nativeObjectKey = layersRealmList.getOsList().createAndAddEmbeddedObject();
              UncheckedRow embeddedRow = realm.getTable(LteLevelRecord.class).getUncheckedRow(nativeObjectKey);
              MapLayerTextRealmProxy castedValue = MapLayerTextRealmProxy.newProxyFromRow(realm, embeddedRow);
              cache.put(layersItem, castedValue);
              MapLayerTextRealmProxy.updateEmbeddedObject(realm, layersItem, castedValue, new HashMap<RealmModel, RealmObjectProxy>(), Collections.EMPTY_SET);
            }
          }

          RealmList<LteLevelRecord> filterLayersList = object.getFilterLayers();
          if (filterLayersList != null) {
            RealmList<LteLevelRecord> filterLayersRealmList = realmObjectCopy.getFilterLayers();
            filterLayersRealmList.clear();
            for (int i = 0; i < filterLayersList.size(); i++) {
              LteLevelRecord filterLayersItem = filterLayersList.get(i);
              LteLevelRecord cachefilterLayers = (LteLevelRecord) cache.get(filterLayersItem);
              if (cachefilterLayers != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachefilterLayers.toString()");
              }
              long nativeObjectKey = filterLayersRealmList.getOsList().createAndAddEmbeddedObject();
              UncheckedRow embeddedRow = realm.getTable(LteLevelRecord.class).getUncheckedRow(nativeObjectKey);
              MapLayerTextRealmProxy castedValue = MapLayerTextRealmProxy.newProxyFromRow(realm, embeddedRow);
              cache.put(filterLayersItem, castedValue);
              MapLayerTextRealmProxy.updateEmbeddedObject(realm, filterLayersItem, castedValue, new HashMap<RealmModel, RealmObjectProxy>(), Collections.EMPTY_SET);
            }
          }

          return realmObjectCopy;
        }
      }
    }
  }

  /**
   * Writes an unmanaged object straight into the table, without creating proxies, and returns the
   * row key; already-managed objects in the same realm return their existing key.
   */
  public static long insert(Realm realm, BaseLayerSet object,
      Map<RealmModel, Long> cache) {
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      final RealmObjectProxy objectProxy = (RealmObjectProxy) object;
      if (objectProxy.realmGet$proxyState().getRealm$realm() != null) {
        if (objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
          return ObjectKeyUtil.getObjectKey2(objectProxy);
        }
      }
    }
    // The table pointer and column keys are fetched once and then used by the native setters
    // below.
    Table table = realm.getTable(BaseLayerSet.class);
    long tableNativePtr = table.getNativePtr();
    MapMeshTextColumnInfo columnInfo = (MapMeshTextColumnInfo) realm.getSchema().getColumnInfo(BaseLayerSet.class);
    long pkColumnIndex = columnInfo.idColumn;
    long rowIndex = Table.NO_MATCH;
    // getKey returns int, so this boxed value is never null and the lookup always runs. insert
    // never overwrites: a row with the same id is an error; insertOrUpdate reuses that row.
    Object primaryKeyValue = object.getKey();
    if (primaryKeyValue != null) {
      rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getKey());
    }
    if (rowIndex == Table.NO_MATCH) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getKey());
    } else {
      Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
    }
    // The cache maps each source object to its row key, which the batch variants use to skip
    // repeats and the embedded checks use to catch shared children.
    cache.put(object, rowIndex);
    // The last argument false marks these as normal writes, not default values.
    Table.nativeSetLong(tableNativePtr, columnInfo.versionColumn, rowIndex, object.getRevision(), false);
    String realmGet$md5 = object.getMd5();
    if (realmGet$md5 != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.md5Column, rowIndex, realmGet$md5, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.md5Column, rowIndex, false);
    }

    // Insert embedded objects.
    IntBounds mbrObj = object.getBounds();
    // A cache hit for mbr means it was already inserted under another parent, which throws; null
    // nullifies the link.
    if (mbrObj != null) {
      Long cachembr = cache.get(mbrObj);
      if (cachembr != null) {
        throw new IllegalArgumentException(LongStringUtil.longToString(cachembr,
            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
      }
      MbrRealmProxy.insert(realm, table, columnInfo.mbrColumn, rowIndex, mbrObj, cache);
    } else {
      Table.nativeNullifyLink(tableNativePtr, columnInfo.mbrColumn, rowIndex);
    }

    OsList osListlayers = new OsList(table.getUncheckedRow(rowIndex), columnInfo.layersColumn);
    RealmList<LteLevelRecord> layersList = object.getLayers();
    // The row's layers list is emptied and then filled from the source elements in iteration
    // order.
    osListlayers.removeAll();
    if (layersList != null) {
      for (LteLevelRecord layersItem : layersList) {
        Long cachelayers = cache.get(layersItem);
        if (cachelayers != null) {
          throw new IllegalArgumentException(LongStringUtil.longToString(cachelayers,
              new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
        }
        // Each element is written as an embedded entry of this row's layers column by the embedded
        // proxy's insertWithTexts.
        MapLayerTextRealmProxy.insertWithTexts(realm, table, columnInfo.layersColumn, rowIndex, layersItem, cache);
      }
    }

    OsList osListfilterLayers = new OsList(table.getUncheckedRow(rowIndex), columnInfo.filterLayersColumn);
    RealmList<LteLevelRecord> filterLayersList = object.getFilterLayers();
    osListfilterLayers.removeAll();
    if (filterLayersList != null) {
      for (LteLevelRecord filterLayersItem : filterLayersList) {
        Long cachefilterLayers = cache.get(filterLayersItem);
        if (cachefilterLayers != null) {
          throw new IllegalArgumentException(LongStringUtil.longToString(cachefilterLayers,
              new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
        }
        MapLayerTextRealmProxy.insertWithTexts(realm, table, columnInfo.filterLayersColumn, rowIndex, filterLayersItem, cache);
      }
    }
    return rowIndex;
  }

  /**
   * Runs the single insert logic for each object from the iterator, reusing one table pointer and
   * one set of column keys.
   */
  public static void insert(Realm realm, Iterator<? extends RealmModel> objects,
      HashMap<RealmModel, Long> cache) {
    Table table = realm.getTable(BaseLayerSet.class);
    long tableNativePtr = table.getNativePtr();
    MapMeshTextColumnInfo columnInfo = (MapMeshTextColumnInfo) realm.getSchema().getColumnInfo(BaseLayerSet.class);
    long pkColumnIndex = columnInfo.idColumn;
    BaseLayerSet object = null;
    while (objects.hasNext()) {
      object = (BaseLayerSet) objects.next();
      // Objects already in the cache were written earlier in this call, or are children of one,
      // and are skipped.
      if(!cache.containsKey(object)) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
          final RealmObjectProxy objectProxy = (RealmObjectProxy) object;
          if (objectProxy.realmGet$proxyState().getRealm$realm() != null) {
            if (objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
              // Managed objects in this realm are recorded with their existing row key and not
              // written again.
              cache.put(object, objectProxy.realmGet$proxyState().getRow$realm().getObjectKey());
              continue;
            }
          }
        }
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = object.getKey();
        if (primaryKeyValue != null) {
          rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getKey());
        }
        if (rowIndex == Table.NO_MATCH) {
          rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getKey());
        } else {
          // Batch insert also rejects an id that already has a row, which aborts the whole call at
          // that object.
          Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionColumn, rowIndex, object.getRevision(), false);
        String realmGet$md5 = object.getMd5();
        if (realmGet$md5 != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.md5Column, rowIndex, realmGet$md5, false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.md5Column, rowIndex, false);
        }

        // Insert embedded objects.
        IntBounds mbrObj = object.getBounds();
        if (mbrObj != null) {
          Long cachembr = cache.get(mbrObj);
          if (cachembr != null) {
            throw new IllegalArgumentException(LongStringUtil.longToString(cachembr,
                new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
          }
          MbrRealmProxy.insert(realm, table, columnInfo.mbrColumn, rowIndex, mbrObj, cache);
        } else {
          Table.nativeNullifyLink(tableNativePtr, columnInfo.mbrColumn, rowIndex);
        }
        // The same object, seen through its RouteSummaryRealm type, supplies both lists below.
        RouteSummaryRealm proxyInterface = object;

        OsList osListlayers = new OsList(table.getUncheckedRow(rowIndex), columnInfo.layersColumn);
        RealmList<LteLevelRecord> layersList = proxyInterface.getLayers();
        osListlayers.removeAll();
        if (layersList != null) {
          for (LteLevelRecord layersItem : layersList) {
            Long cachelayers = cache.get(layersItem);
            if (cachelayers != null) {
              throw new IllegalArgumentException(LongStringUtil.longToString(cachelayers,
                  new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            MapLayerTextRealmProxy.insertWithTexts(realm, table, columnInfo.layersColumn, rowIndex, layersItem, cache);
          }
        }

        OsList osListfilterLayers = new OsList(table.getUncheckedRow(rowIndex), columnInfo.filterLayersColumn);
        RealmList<LteLevelRecord> filterLayersList = proxyInterface.getFilterLayers();
        osListfilterLayers.removeAll();
        if (filterLayersList != null) {
          for (LteLevelRecord filterLayersItem : filterLayersList) {
            Long cachefilterLayers = cache.get(filterLayersItem);
            if (cachefilterLayers != null) {
              throw new IllegalArgumentException(LongStringUtil.longToString(cachefilterLayers,
                  new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            MapLayerTextRealmProxy.insertWithTexts(realm, table, columnInfo.filterLayersColumn, rowIndex, filterLayersItem, cache);
          }
        }
      }
    }
  }

  /**
   * Like insert, but a row with the same id is reused instead of rejected, and every column is
   * rewritten from the source.
   */
  public static long insertOrUpdate(Realm realm, BaseLayerSet object,
      Map<RealmModel, Long> cache) {
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      final RealmObjectProxy objectProxy = (RealmObjectProxy) object;
      if (objectProxy.realmGet$proxyState().getRealm$realm() != null) {
        if (objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
          return ObjectKeyUtil.getObjectKey2(objectProxy);
        }
      }
    }
    Table table = realm.getTable(BaseLayerSet.class);
    long tableNativePtr = table.getNativePtr();
    MapMeshTextColumnInfo columnInfo = (MapMeshTextColumnInfo) realm.getSchema().getColumnInfo(BaseLayerSet.class);
    long pkColumnIndex = columnInfo.idColumn;
    Integer primaryKeyValue = object.getKey();
    long rowIndex = Table.NO_MATCH;
    if (primaryKeyValue != null) {
      rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getKey());
    }
    // Only a missing id creates a row. For example, existing row 7 with md5 "a" and a source with
    // id 7 and md5 null ends with md5 null.
    if (rowIndex == Table.NO_MATCH) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getKey());
    }
    cache.put(object, rowIndex);
    Table.nativeSetLong(tableNativePtr, columnInfo.versionColumn, rowIndex, object.getRevision(), false);
    String realmGet$md5 = object.getMd5();
    if (realmGet$md5 != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.md5Column, rowIndex, realmGet$md5, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.md5Column, rowIndex, false);
    }

    // Insert embedded objects.
    IntBounds mbrObj = object.getBounds();
    if (mbrObj != null) {
      Long cachembr = cache.get(mbrObj);
      if (cachembr != null) {
        throw new IllegalArgumentException(LongStringUtil.longToString(cachembr,
            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
      }
      // The embedded proxy's insertOrUpdate writes mbr under this row; null mbr nullifies the
      // link.
      MbrRealmProxy.insertOrUpdate(realm, table, columnInfo.mbrColumn, rowIndex, mbrObj, cache);
    } else {
      Table.nativeNullifyLink(tableNativePtr, columnInfo.mbrColumn, rowIndex);
    }

    RealmList<LteLevelRecord> layersList = object.getLayers();
    // The old list contents are always removed, so the source list replaces them, or leaves the
    // column empty when it is null.
    new OsList(table.getUncheckedRow(rowIndex), columnInfo.layersColumn).removeAll();
    if (layersList != null) {
      for (LteLevelRecord layersItem : layersList) {
        Long cachelayers = cache.get(layersItem);
        if (cachelayers != null) {
          throw new IllegalArgumentException(LongStringUtil.longToString(cachelayers,
              new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
        }
        // Elements are written with insertOrUpdateEmbedded, not the insertWithTexts used by
        // insert.
        MapLayerTextRealmProxy.insertOrUpdateEmbedded(realm, table, columnInfo.layersColumn, rowIndex, layersItem, cache);
      }
    }

    RealmList<LteLevelRecord> filterLayersList = object.getFilterLayers();
    new OsList(table.getUncheckedRow(rowIndex), columnInfo.filterLayersColumn).removeAll();
    if (filterLayersList != null) {
      for (LteLevelRecord filterLayersItem : filterLayersList) {
        Long cachefilterLayers = cache.get(filterLayersItem);
        if (cachefilterLayers != null) {
          throw new IllegalArgumentException(LongStringUtil.longToString(cachefilterLayers,
              new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
        }
        MapLayerTextRealmProxy.insertOrUpdateEmbedded(realm, table, columnInfo.filterLayersColumn, rowIndex, filterLayersItem, cache);
      }
    }
    return rowIndex;
  }

  /**
   * Batch form of insertOrUpdate with the same skip rules as the batch insert; a duplicate id
   * updates the row instead of failing.
   */
  public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects,
      HashMap<RealmModel, Long> cache) {
    Table table = realm.getTable(BaseLayerSet.class);
    long tableNativePtr = table.getNativePtr();
    MapMeshTextColumnInfo columnInfo = (MapMeshTextColumnInfo) realm.getSchema().getColumnInfo(BaseLayerSet.class);
    long pkColumnIndex = columnInfo.idColumn;
    BaseLayerSet object = null;
    while (objects.hasNext()) {
      object =  (BaseLayerSet) objects.next();
      // Skips objects already written in this call and records managed objects of this realm by
      // their current key.
      if(!cache.containsKey(object)) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
          final RealmObjectProxy objectProxy = (RealmObjectProxy) object;
          if (objectProxy.realmGet$proxyState().getRealm$realm() != null) {
            if (objectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
              cache.put(object, objectProxy.realmGet$proxyState().getRow$realm().getObjectKey());
              continue;
            }
          }
        }
        Integer primaryKeyValue = object.getKey();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
          rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, object.getKey());
        }
        if (rowIndex == Table.NO_MATCH) {
          rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, object.getKey());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionColumn, rowIndex, object.getRevision(), false);
        String realmGet$md5 = object.getMd5();
        if (realmGet$md5 != null) {
          Table.nativeSetString(tableNativePtr, columnInfo.md5Column, rowIndex, realmGet$md5, false);
        } else {
          Table.nativeSetNull(tableNativePtr, columnInfo.md5Column, rowIndex, false);
        }

        // Insert embedded objects.
        IntBounds mbrObj = object.getBounds();
        if (mbrObj != null) {
          Long cachembr = cache.get(mbrObj);
          if (cachembr != null) {
            throw new IllegalArgumentException(LongStringUtil.longToString(cachembr,
                new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
          }
          MbrRealmProxy.insertOrUpdate(realm, table, columnInfo.mbrColumn, rowIndex, mbrObj, cache);
        } else {
          Table.nativeNullifyLink(tableNativePtr, columnInfo.mbrColumn, rowIndex);
        }
        // Same object, read as RouteSummaryRealm for the list getters that follow.
        RouteSummaryRealm proxyInterface = object;

        RealmList<LteLevelRecord> layersList = proxyInterface.getLayers();
        new OsList(table.getUncheckedRow(rowIndex), columnInfo.layersColumn).removeAll();
        if (layersList != null) {
          for (LteLevelRecord layersItem : layersList) {
            Long cachelayers = cache.get(layersItem);
            if (cachelayers != null) {
              throw new IllegalArgumentException(LongStringUtil.longToString(cachelayers,
                  new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            MapLayerTextRealmProxy.insertOrUpdateEmbedded(realm, table, columnInfo.layersColumn, rowIndex, layersItem, cache);
          }
        }

        RealmList<LteLevelRecord> filterLayersList = proxyInterface.getFilterLayers();
        new OsList(table.getUncheckedRow(rowIndex), columnInfo.filterLayersColumn).removeAll();
        if (filterLayersList != null) {
          for (LteLevelRecord filterLayersItem : filterLayersList) {
            Long cachefilterLayers = cache.get(filterLayersItem);
            if (cachefilterLayers != null) {
              throw new IllegalArgumentException(LongStringUtil.longToString(cachefilterLayers,
                  new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            MapLayerTextRealmProxy.insertOrUpdateEmbedded(realm, table, columnInfo.filterLayersColumn, rowIndex, filterLayersItem, cache);
          }
        }
      }
    }
  }

  /**
   * Produces a summary of the row. For id 7, version 2, null md5, no mbr, three layers and no
   * filter layers it gives: KNRealmMapMeshTextEN =
   * proxy[{id:7},{version:2},{md5:null},{mbr:null},{layers:RealmList<KNRealmMapLayerText>[3]},{filterLayers:RealmList<KNRealmMapLayerText>[0]}].
   */
  @SuppressWarnings("cast")
  @Override
  public final String toString() {
    // Deleted objects or closed realms yield a fixed text instead of reading the row.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("KNRealmMapMeshTextEN = proxy[");
    stringBuilder.append("{id:");
    stringBuilder.append(getKey());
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
    stringBuilder.append("{mbr:");
    // Only whether mbr is present is shown, never its contents.
    stringBuilder.append(getBounds() != null ? "KNRealmMBR" : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{layers:");
    // Lists are shown by element count only; calling getLayers here also fills the list cache.
    stringBuilder.append("RealmList<KNRealmMapLayerText>[").append(getLayers().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{filterLayers:");
    stringBuilder.append("RealmList<KNRealmMapLayerText>[").append(getFilterLayers().size()).append("]");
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
    // Folds the 64-bit row key into 32 bits; key 5 gives 5, while key 4294967297 gives 1 xor 1 in
    // the low word, then 4294967296, which narrows to 0.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MapMeshTextEnProxy aMapMeshTextEn = (MapMeshTextEnProxy)o;

    String path = proxyState.getRealm$realm().getPath();
    String otherPath = aMapMeshTextEn.proxyState.getRealm$realm().getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
    // A frozen proxy and a live proxy of the same row are not equal.
    if (proxyState.getRealm$realm().isFrozen() != aMapMeshTextEn.proxyState.getRealm$realm().isFrozen()) return false;
    // Proxies taken at different realm versions of the same row also compare unequal.
    if (!proxyState.getRealm$realm().sharedRealm.getVersionID().equals(aMapMeshTextEn.proxyState.getRealm$realm().sharedRealm.getVersionID())) {
      return false;
    }

    String tableName = ProxyStateUtil.getTableName(proxyState);
    String otherTableName = ProxyStateUtil.getTableName(aMapMeshTextEn.proxyState);
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    // Last check: the row keys must match once realm and table agree.
    if (proxyState.getRow$realm().getObjectKey() != aMapMeshTextEn.proxyState.getRow$realm().getObjectKey()) return false;

    return true;
  }
}
