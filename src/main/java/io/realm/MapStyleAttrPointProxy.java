/*
 * Binds a managed embedded object of schema class "KNRealmMapStyleAttrPoint" to the IconFile
 * model, exposing its one nullable string column "iconFileName" through getName and setName. The
 * nested column-info class looks up that column's key in the live schema. The proxy state is
 * injected from the thread's object context and supplies the realm and row that both accessors
 * use. Static helpers wrap an existing row in a proxy, write an object as a new embedded child
 * during insert, copy a managed object into an unmanaged one up to a depth limit, and rewrite an
 * existing embedded row from an unmanaged value.
 */
package io.realm;

import com.brisavik.knsdk.model.StringJoinUtil;

import com.brisavik.knsdk.model.ProxyStateUtil;

import com.brisavik.knsdk.model.ObjectKeyUtil;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
public final class MapStyleAttrPointProxy extends com.brisavik.knsdk.cache2.IconFile
    implements RealmObjectProxy {

  /**
   * Holds the key of the iconFileName column, looked up by name in the KNRealmMapStyleAttrPoint
   * schema; super(1) sizes the base class for exactly one tracked column.
   */
  public static final class MapStyleAttrPointColumnInfo extends ColumnInfo {
    public long iconFileNameIndex;

    public MapStyleAttrPointColumnInfo(OsSchemaInfo schemaInfo) {
      super(1);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapStyleAttrPoint");
      this.iconFileNameIndex = addColumnDetails("iconFileName", "iconFileName", objectSchemaInfo);
    }

    /**
     * Used by copy(boolean): copy(src, this) carries the column key over, so the new instance
     * addresses the same column with the requested mutability.
     */
    public MapStyleAttrPointColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      copy(src, this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
      return new MapStyleAttrPointColumnInfo(this, mutable);
    }

    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final MapStyleAttrPointColumnInfo src = (MapStyleAttrPointColumnInfo) rawSrc;
      final MapStyleAttrPointColumnInfo dst = (MapStyleAttrPointColumnInfo) rawDst;
      dst.iconFileNameIndex = src.iconFileNameIndex;
    }
  }

  public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

  static {
    // The true flag marks the class as embedded, and the 1 and 0 size the builder for one
    // persisted property and no computed ones.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyleAttrPoint", true, 1, 0);
    // The three false flags make iconFileName neither a primary key, nor indexed, nor required, so
    // the column accepts null.
    builder.addPersistedProperty("", "iconFileName", RealmFieldType.STRING, false, false, false);
    expectedObjectSchemaInfo = builder.build();
  }

  public MapStyleAttrPointColumnInfo columnInfo;
  public ProxyState<com.brisavik.knsdk.cache2.IconFile> proxyState;

  /**
   * proxyState must already have been set through realm$injectObjectContext when this body runs,
   * or the call below throws a NullPointerException.
   */
  public MapStyleAttrPointProxy() {
    proxyState.setConstructionFinished();
  }

  @Override
  public final void realm$injectObjectContext() {
    if (this.proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (MapStyleAttrPointColumnInfo) context.getColumnInfo();
    this.proxyState = new ProxyState<com.brisavik.knsdk.cache2.IconFile>(this);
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
  public final String getName() {
    proxyState.getRealm$realm().checkIfValid();
    return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.iconFileNameIndex);
  }

  @Override
  public final void setName(String name) {
    // While the proxy is being built, a write goes to the row only if default values are accepted;
    // otherwise it is dropped so it cannot overwrite data already in the row. The trailing true
    // marks the write as a default value.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row$realm = proxyState.getRow$realm();
      // Because the column is nullable, a null name is stored as a real null rather than being
      // rejected.
      if (name == null) {
        row$realm.getTable().setNull(columnInfo.iconFileNameIndex, row$realm.getObjectKey(), true);
      } else {
        row$realm.getTable().setString(columnInfo.iconFileNameIndex, row$realm.getObjectKey(), name, true);
      }
      return;
    }

    proxyState.getRealm$realm().checkIfValid();
    if (name == null) {
      proxyState.getRow$realm().setNull(columnInfo.iconFileNameIndex);
    } else {
      proxyState.getRow$realm().setString(columnInfo.iconFileNameIndex, name);
    }
  }

  /**
   * The context is filled before construction so injection picks up this realm and row, and
   * cleared afterwards so a later construction cannot reuse them. Passing false means setter calls
   * made during construction are ignored.
   */
  public static MapStyleAttrPointProxy newProxyInstance(BaseRealm realm, UncheckedRow row) {
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    objectContext.set(realm, row, realm.getSchema().getColumnInfo(com.brisavik.knsdk.cache2.IconFile.class), false,
        Collections.emptyList());
    MapStyleAttrPointProxy proxyObject = new MapStyleAttrPointProxy();
    objectContext.clear();
    return proxyObject;
  }

  public static void insertOrUpdate(Realm realm, Table parentObjectTable, long parentColumnKey, long parentObjectKey,
      com.brisavik.knsdk.cache2.IconFile object, Map<RealmModel, Long> cache) {
    // An object that is already a live proxy of a realm with the same path gets no new row and is
    // not added to the cache.
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)
        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
      ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
      return;
    }
    Table table = realm.getTable(com.brisavik.knsdk.cache2.IconFile.class);
    long tableNativePtr = table.getNativePtr();
    MapStyleAttrPointColumnInfo columnInfo = (MapStyleAttrPointColumnInfo) realm.getSchema().getColumnInfo(com.brisavik.knsdk.cache2.IconFile.class);
    // An embedded object cannot stand alone, so its row is created as a child of parentObjectKey
    // in column parentColumnKey; the returned key is then recorded in the cache before any field
    // is written.
    long objKey = OsObject.createEmbeddedObject(parentObjectTable, parentObjectKey, parentColumnKey);
    cache.put(object, objKey);
    String realmGet$name = object.getName();
    if (realmGet$name != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.iconFileNameIndex, objKey, realmGet$name, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.iconFileNameIndex, objKey, false);
    }
  }

  /**
   * Returns null past the depth limit or for null input; with maxDepth 2, a call at depth 3
   * returns null. A cached copy first reached at depth 1 is reused at depth 2. One first reached
   * at depth 2 and now met at depth 1 is refilled in place and its minDepth lowered to 1.
   */
  public static com.brisavik.knsdk.cache2.IconFile createDetachedCopy(
      com.brisavik.knsdk.cache2.IconFile realmObject, int currentDepth, int maxDepth,
      Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
    com.brisavik.knsdk.cache2.IconFile unmanagedObject;
    if (cachedObject != null) {
      // Reuse cached object or recreate it because it was encountered at a lower depth.
      if (currentDepth >= cachedObject.minDepth) {
        return (com.brisavik.knsdk.cache2.IconFile)cachedObject.object;
      }
      unmanagedObject = (com.brisavik.knsdk.cache2.IconFile)cachedObject.object;
      cachedObject.minDepth = currentDepth;
    } else {
      unmanagedObject = new com.brisavik.knsdk.cache2.IconFile();
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
    }
    Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
    // With only a scalar field, nothing here depends on the depth values.
    unmanagedObject.setName(realmObject.getName());
    return unmanagedObject;
  }

  @Override
  public final String toString() {
    // An invalid object, for example a deleted or closed one, yields fixed text so that no
    // accessor touches its row.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    return StringJoinUtil.appendTwo(
        new StringBuilder("KNRealmMapStyleAttrPoint = proxy[{iconFileName:"),
        getName() != null ? getName() : "null", "}]");
  }

  @Override
  public final int hashCode() {
    // Uses the usual 17/31 scheme over realm path, table name and object key, with the long key
    // folded by XOR of its two halves; objectKey 5 contributes 5.
    String realmName = proxyState.getRealm$realm().getPath();
    String tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(proxyState);
    long objectKey = proxyState.getRow$realm().getObjectKey();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    result = 31 * result + (int) (objectKey ^ (objectKey >>> 32));
    return result;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MapStyleAttrPointProxy aMapStyleAttrPoint = (MapStyleAttrPointProxy)o;

    BaseRealm realm = proxyState.getRealm$realm();
    BaseRealm otherRealm = aMapStyleAttrPoint.proxyState.getRealm$realm();
    String path = realm.getPath();
    String otherPath = otherRealm.getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
    if (realm.isFrozen() != otherRealm.isFrozen()) return false;
    if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
      return false;
    }

    String tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(proxyState);
    String otherTableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(aMapStyleAttrPoint.proxyState);
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.getRow$realm().getObjectKey() != aMapStyleAttrPoint.proxyState.getRow$realm().getObjectKey()) return false;

    return true;
  }

  @SuppressWarnings("unchecked")
  public static void updateEmbeddedObject(Realm realm, com.brisavik.knsdk.cache2.IconFile unmanagedObject,
      com.brisavik.knsdk.cache2.IconFile realmObject, Set<ImportFlag> flags) {
    // The string from the unmanaged object is staged in the builder and then written onto the
    // existing embedded row of realmObject, which must be a managed proxy, or the cast fails.
    MapStyleAttrPointColumnInfo columnInfo = (MapStyleAttrPointColumnInfo) realm.getSchema().getColumnInfo(com.brisavik.knsdk.cache2.IconFile.class);
    Table table = realm.getTable(com.brisavik.knsdk.cache2.IconFile.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    // Add all non-"object reference" fields
    builder.addString(columnInfo.iconFileNameIndex, unmanagedObject.getName());

    // Finally update the existing embedded object
    builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
  }
}
