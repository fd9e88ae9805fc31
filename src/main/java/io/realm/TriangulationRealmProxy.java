/*
 * Maps the IndexArray model onto an embedded Realm table with a required integer column mode, used
 * through getIndex and setIndex, and a nullable binary column idxArr, used through getIndexBytes
 * and setIndexBytes. A proxy binds to one row through the thread-local object context:
 * newProxyInstance sets the context, builds the proxy and clears it, and realm$injectObjectContext
 * copies the realm, row and column keys into proxyState. Besides the insert, copy, update and
 * detach helpers, two JSON entry points exist. One fills a new embedded object from a JSONObject;
 * the other builds an unmanaged IndexArray from a JsonReader.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringIntJoinUtil;
import com.brisavik.knsdk.model.StringJoinUtil;
import com.brisavik.knsdk.realm.TriangulationRealmProxyInterface;
import com.brisavik.knsdk.text.IndexArray;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.android.JsonUtils;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class TriangulationRealmProxy extends IndexArray implements RealmObjectProxy {

  /**
   * Built once at class load; the class is embedded and has two persisted properties.
   */
  public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

  // Schema of the embedded KNRealmTriangulation class
  static {
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmTriangulation", true, 2, 0);
    // mode is required, which matches the primitive int accessors; idxArr, with false, may hold
    // null.
    builder.addPersistedProperty("", "mode", RealmFieldType.INTEGER, false, false, true);
    builder.addPersistedProperty("", "idxArr", RealmFieldType.BINARY, false, false, false);
    expectedObjectSchemaInfo = builder.build();
  }

  /**
   * Keys for the mode and idxArr columns; null until realm$injectObjectContext runs.
   */
  public TriangulationColumnInfo columnInfo;

  /**
   * Null until realm$injectObjectContext, after which it holds the bound realm and row.
   */
  @SuppressWarnings("rawtypes")
  public ProxyState<IndexArray> proxyState;

  /**
   * Must run while newProxyInstance has the object context set.
   */
  public TriangulationRealmProxy() {
    proxyState.setConstructionFinished();
  }

  @Override
  @SuppressWarnings("cast")
  public final int getIndex() {
    proxyState.getRealm$realm().checkIfValid();
    // Reads the mode column and narrows the stored long to int, keeping the low 32 bits.
    return (int) proxyState.getRow$realm().getLong(columnInfo.modeIndex);
  }

  @Override
  public final void setIndex(int index) {
    // After construction, writes check validity and go through the row. During construction, they
    // are applied only when defaults are accepted, and the final true marks them as defaults;
    // otherwise they are ignored.
    if (!proxyState.isUnderConstruction()) {
      proxyState.getRealm$realm().checkIfValid();
      proxyState.getRow$realm().setLong(columnInfo.modeIndex, index);
    } else if (proxyState.getAcceptDefaultValue$realm()) {
      Row row = proxyState.getRow$realm();
      row.getTable().setLong(columnInfo.modeIndex, row.getObjectKey(), index, true);
    }
  }

  @Override
  public final byte[] getIndexBytes() {
    proxyState.getRealm$realm().checkIfValid();
    // Returns the column's bytes, or null when the column is null.
    return proxyState.getRow$realm().getBinaryByteArray(columnInfo.idxArrIndex);
  }

  @Override
  public final void setIndexBytes(byte[] indexBytes) {
    if (!proxyState.isUnderConstruction()) {
      proxyState.getRealm$realm().checkIfValid();
      // Null is stored with setNull, since the idxArr column is nullable.
      if (indexBytes == null) {
        proxyState.getRow$realm().setNull(columnInfo.idxArrIndex);
        return;
      }
      proxyState.getRow$realm().setBinaryByteArray(columnInfo.idxArrIndex, indexBytes);
    } else if (proxyState.getAcceptDefaultValue$realm()) {
      Row row = proxyState.getRow$realm();
      if (indexBytes == null) {
        row.getTable().setNull(columnInfo.idxArrIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setBinaryByteArray(columnInfo.idxArrIndex, row.getObjectKey(), indexBytes, true);
      }
    }
  }

  /**
   * Holds the per-realm keys for the two columns of KNRealmTriangulation.
   */
  public static final class TriangulationColumnInfo extends ColumnInfo {
    public long modeIndex;

    public long idxArrIndex;

    /**
     * super(2) reserves room for two columns; keys are found by property name in the schema.
     */
    public TriangulationColumnInfo(OsSchemaInfo schemaInfo) {
      super(2);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmTriangulation");
      this.modeIndex = addColumnDetails("mode", "mode", objectSchemaInfo);
      this.idxArrIndex = addColumnDetails("idxArr", "idxArr", objectSchemaInfo);
    }

    /**
     * Copies the base state, then both keys through copy(src, this).
     */
    public TriangulationColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      copy(src, this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
      return new TriangulationColumnInfo(this, mutable);
    }

    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final TriangulationColumnInfo src = (TriangulationColumnInfo) rawSrc;
      final TriangulationColumnInfo dst = (TriangulationColumnInfo) rawDst;
      dst.modeIndex = src.modeIndex;
      dst.idxArrIndex = src.idxArrIndex;
    }
  }

  @SuppressWarnings("cast")
  @Override
  public final void realm$injectObjectContext() {
    // An already injected proxy keeps its first binding.
    if (this.proxyState != null) {
      return;
    }

    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (TriangulationColumnInfo) context.getColumnInfo();

    this.proxyState = new ProxyState<IndexArray>(this);
    proxyState.setRealm$realm(context.getRealm());
    proxyState.setRow$realm(context.getRow());
    proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
    proxyState.setExcludeFields$realm(context.getExcludeFields());
  }

  @SuppressWarnings("cast")
  @Override
  public final ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * Equal only for the same row: matching realm path, frozen state, version, table name and object
   * key, with an exact class match.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    if (TriangulationRealmProxy.class != o.getClass()) return false;

    TriangulationRealmProxy aTriangulation = (TriangulationRealmProxy)o;

    final BaseRealm realm = proxyState.getRealm$realm();
    final BaseRealm otherRealm = aTriangulation.proxyState.getRealm$realm();
    final String path = realm.getPath();
    final String otherPath = otherRealm.getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
    if (realm.isFrozen() != otherRealm.isFrozen()) return false;
    // Rows read at different realm versions compare unequal even when the key matches.
    if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
      return false;
    }

    String realmName = ProxyStateUtil.getTableName(proxyState);
    String otherRealmName = ProxyStateUtil.getTableName(aTriangulation.proxyState);
    if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

    if (proxyState.getRow$realm().getObjectKey() != aTriangulation.proxyState.getRow$realm().getObjectKey()) return false;

    return true;
  }

  /**
   * Uses only the path, table name and key, so proxies equal under equals share a hash; the key is
   * folded by xor-ing its high and low 32 bits.
   */
  @Override
  public final int hashCode() {
    String realmName = proxyState.getRealm$realm().getPath();
    String tableName = ProxyStateUtil.getTableName(proxyState);
    long objKey = proxyState.getRow$realm().getObjectKey();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    result = 31 * result + (int) (objKey ^ (objKey >>> 32));
    return result;
  }

  @Override
  public final String toString() {
    // Invalid objects print a marker instead of throwing. For idxArr, only the byte count is
    // passed into the text, not the bytes themselves; null prints as null.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    return StringJoinUtil.appendTwo(new StringBuilder("KNRealmTriangulation = proxy[{mode:").append(getIndex())
        .append("},{idxArr:"),
        getIndexBytes() == null ? "null" : StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getIndexBytes().length, ")"),
        "}]");
  }

  /**
   * Overwrites the existing embedded row behind managedObject with both values from the unmanaged
   * object; no row is created.
   */
  @SuppressWarnings("cast")
  public static void updateEmbeddedObject(Realm realm, com.brisavik.knsdk.text.IndexArray unmanagedObject, com.brisavik.knsdk.text.IndexArray managedObject, Set<ImportFlag> flags) {
    TriangulationColumnInfo columnInfo = (TriangulationColumnInfo) realm.getSchema().getColumnInfo(IndexArray.class);
    OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(IndexArray.class), flags);
    builder.addInteger(columnInfo.modeIndex, Integer.valueOf(unmanagedObject.getIndex()));
    builder.addByteArray(columnInfo.idxArrIndex, unmanagedObject.getIndexBytes());
    builder.updateExistingEmbeddedObject((RealmObjectProxy)managedObject);
  }

  public static void createOrUpdateUsingJsonObject(Realm realm, RealmModel realmObject, JSONObject json)
      throws JSONException {
    Collections.emptyList();
    // Always creates a new embedded object owned by realmObject under its triangulations property;
    // existing embedded objects are not looked up.
    TriangulationRealmProxyInterface obj = realm.createEmbeddedObject(IndexArray.class, realmObject, "triangulations");
    // A key missing from the JSON leaves that field at its default. An explicit null for mode
    // throws because the column is required, while a null idxArr clears the column.
    if (json.has("mode")) {
      if (json.isNull("mode")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'mode' to null.");
      } else {
        obj.setIndex(json.getInt("mode"));
      }
    }
    if (json.has("idxArr")) {
      if (json.isNull("idxArr")) {
        obj.setIndexBytes(null);
      } else {
        obj.setIndexBytes(JsonUtils.stringToBytes(json.getString("idxArr")));
      }
    }
  }

  /**
   * Expects the reader to sit at the start of a JSON object and leaves it just past the object's
   * end. Fields are set directly rather than through setters, and names it does not know are
   * skipped. The result is unmanaged and not stored in any realm.
   */
  public static com.brisavik.knsdk.text.IndexArray createUsingJsonStream(JsonReader reader)
      throws IOException {
    com.brisavik.knsdk.text.IndexArray obj = new com.brisavik.knsdk.text.IndexArray();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals("mode")) {
        if (reader.peek() == JsonToken.NULL) {
          // The exception returned by JsonSkipUtil.skipAndFail is thrown here, so parsing stops on
          // a null mode.
          throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'mode' to null.");
        } else {
          obj.index = reader.nextInt();
        }
      } else if (name.equals("idxArr")) {
        if (reader.peek() == JsonToken.NULL) {
          // The null token must still be consumed so the reader moves on to the next name.
          reader.skipValue();
          obj.indexBytes = null;
        } else {
          obj.indexBytes = JsonUtils.stringToBytes(reader.nextString());
        }
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();
    return obj;
  }

  /**
   * Sets the thread-local context so the constructor and injection bind to row, then clears it so
   * no later construction sees this row.
   */
  public static TriangulationRealmProxy newProxyInstance(BaseRealm realm, UncheckedRow row) {
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    objectContext.set(realm, row, realm.getSchema().getColumnInfo(IndexArray.class), false, Collections.<String>emptyList());
    TriangulationRealmProxy proxyObject = new TriangulationRealmProxy();
    objectContext.clear();
    return proxyObject;
  }

  public static void insertEmbedded(Realm realm, Table parentTable, long parentColKey, long parentObjKey, com.brisavik.knsdk.text.IndexArray object, Map<RealmModel, Long> cache) {
    // A live managed object already in a realm at this path is not copied: it is passed to
    // ProxyKeyUtil.touchObjectKey and left out of the cache.
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
      ProxyKeyUtil.touchObjectKey((RealmObjectProxy) object);
      return;
    }
    long tableNativePtr = realm.getTable(IndexArray.class).getNativePtr();
    TriangulationColumnInfo columnInfo = (TriangulationColumnInfo) realm.getSchema().getColumnInfo(IndexArray.class);
    // The new embedded row hangs off column parentColKey of parent row parentObjKey; its key is
    // cached against the source object before the values are written.
    long objKey = OsObject.createEmbeddedObject(parentTable, parentObjKey, parentColKey);
    cache.put(object, objKey);
    Table.nativeSetLong(tableNativePtr, columnInfo.modeIndex, objKey, object.getIndex(), false);
    byte[] idxArrObj = object.getIndexBytes();
    // A null byte array is written as a null cell; otherwise the bytes are written with the
    // default flag off.
    if (idxArrObj != null) {
      Table.nativeSetByteArray(tableNativePtr, columnInfo.idxArrIndex, objKey, idxArrObj, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.idxArrIndex, objKey, false);
    }
  }

  /**
   * Throws for a managed object from another thread, and returns an object from a realm at the
   * same path as it is. Otherwise it returns a cached copy if one exists, or builds a new row and
   * wraps it through newProxyInstance.
   */
  public static com.brisavik.knsdk.text.IndexArray copyOrUpdate(Realm realm, TriangulationColumnInfo columnInfo, IndexArray object, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      if (proxy.realmGet$proxyState().getRealm$realm() != null) {
        final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.getPath().equals(realm.getPath())) {
          return object;
        }
      }
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (IndexArray) cachedRealmObject;
    }
    RealmObjectProxy cachedCopy = cache.get(object);
    if (cachedCopy != null) {
      return (IndexArray) cachedCopy;
    }

    Table table = realm.getTable(IndexArray.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    builder.addInteger(columnInfo.modeIndex, Integer.valueOf(object.getIndex()));
    builder.addByteArray(columnInfo.idxArrIndex, object.getIndexBytes());
    TriangulationRealmProxy managedCopy = newProxyInstance(realm, builder.createNewObject());
    // Caching by source object means later copies of the same source with this cache reuse this
    // proxy.
    cache.put(object, managedCopy);
    return managedCopy;
  }

  /**
   * Returns null past maxDepth or for null input. A cached copy is reused when it was reached at
   * the same or a shallower depth; a shallower visit refills its fields and lowers minDepth. For
   * example, a first visit at depth 3 and a later one at depth 1 refill the copy, and minDepth
   * becomes 1.
   */
  public static com.brisavik.knsdk.text.IndexArray createDetachedCopy(com.brisavik.knsdk.text.IndexArray realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
    com.brisavik.knsdk.text.IndexArray unmanagedObject;
    if (cachedObject == null) {
      unmanagedObject = new com.brisavik.knsdk.text.IndexArray();
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
    } else {
      if (currentDepth >= cachedObject.minDepth) {
        return (IndexArray) cachedObject.object;
      }
      unmanagedObject = (IndexArray) cachedObject.object;
      cachedObject.minDepth = currentDepth;
    }

    Realm realmResult = (Realm) ((RealmObjectProxy)realmObject).realmGet$proxyState().getRealm$realm();
    // Copies mode and the binary column through the managed getters, so the source realm must
    // still be valid on this thread.
    unmanagedObject.setIndex(realmObject.getIndex());
    unmanagedObject.setIndexBytes(realmObject.getIndexBytes());
    return unmanagedObject;
  }
}
