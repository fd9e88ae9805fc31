/*
 * Maps the AreaTypeDesc model onto an embedded Realm table with a required integer areaType and a
 * nullable string description. A proxy binds to one row. copyOrUpdate puts the realm, row and
 * column keys into the thread-local object context, and realm$injectObjectContext copies them into
 * the proxy's state. From then on the getters and setters read and write that row directly. The
 * static helpers move data between stored and plain forms: insertEmbedded writes raw values under
 * a parent, updateEmbeddedObject overwrites an existing embedded row, copyOrUpdate creates and
 * wraps a row, and createDetachedCopy builds an unmanaged AreaTypeDesc.
 */
package io.realm;

import com.brisavik.knsdk.mapdata.AreaTypeDesc;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringJoinUtil;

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

public final class ParkingLotAreaTypeDescriptionRealmProxy extends AreaTypeDesc
    implements RealmObjectProxy {

  /**
   * Built once at class load and shared by every instance; it lists the two persisted properties
   * with their Realm types.
   */
  public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

  // Schema of the embedded KNRealmParkingLotAreaTypeDescription class
  static {
    // The true marks the class as embedded, so its rows exist only under a parent object; 2 and 0
    // size the builder for two persisted properties and no computed ones.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmParkingLotAreaTypeDescription",
        true, 2, 0);
    // The trailing true makes areaType required, which matches the primitive int accessors; the
    // false on description lets that column hold null.
    builder.addPersistedProperty("", "areaType", RealmFieldType.INTEGER, false, false, true);
    builder.addPersistedProperty("", "description", RealmFieldType.STRING, false, false, false);
    expectedObjectSchemaInfo = builder.build();
  }

  /**
   * Column keys used by every accessor; assigned from the object context in
   * realm$injectObjectContext, so reading a field before that call would dereference null.
   */
  public ParkingLotAreaTypeDescriptionColumnInfo columnInfo;

  /**
   * Holds the realm, row, default-value flag and excluded fields for this proxy; stays null until
   * realm$injectObjectContext fills it.
   */
  @SuppressWarnings("rawtypes")
  public ProxyState<AreaTypeDesc> proxyState;

  /**
   * copyOrUpdate sets the thread-local object context right before this constructor runs and
   * clears it right after, so construction must happen inside that window.
   */
  public ParkingLotAreaTypeDescriptionRealmProxy() {
    proxyState.setConstructionFinished();
  }

  @Override
  @SuppressWarnings("cast")
  public final int getAreaType() {
    // checkIfValid runs first so a closed realm, or one used from the wrong thread, throws instead
    // of reading its row.
    proxyState.getRealm$realm().checkIfValid();
    // The INTEGER column stores a long; the cast keeps only the low 32 bits, so a stored value
    // above Integer.MAX_VALUE would come back changed.
    return (int) proxyState.getRow$realm().getLong(columnInfo.areaTypeIndex);
  }

  @Override
  public final String getDescription() {
    proxyState.getRealm$realm().checkIfValid();
    return proxyState.getRow$realm().getString(columnInfo.descriptionIndex);
  }

  @Override
  public final void setAreaType(int areaType) {
    // Once construction is finished, writes go through the row after a validity check. While still
    // under construction, the value is applied only if the context accepted defaults, and it goes
    // through the table with the last argument true, marking it as a default value. Otherwise the
    // write is dropped.
    if (!proxyState.isUnderConstruction()) {
      proxyState.getRealm$realm().checkIfValid();
      proxyState.getRow$realm().setLong(columnInfo.areaTypeIndex, areaType);
    } else if (proxyState.getAcceptDefaultValue$realm()) {
      Row row = proxyState.getRow$realm();
      row.getTable().setLong(columnInfo.areaTypeIndex, row.getObjectKey(), areaType, true);
    }
  }

  @Override
  public final void setDescription(String description) {
    if (!proxyState.isUnderConstruction()) {
      proxyState.getRealm$realm().checkIfValid();
      // A null description becomes setNull; the column was declared nullable in the schema above.
      if (description == null) {
        proxyState.getRow$realm().setNull(columnInfo.descriptionIndex);
        return;
      }
      proxyState.getRow$realm().setString(columnInfo.descriptionIndex, description);
    } else if (proxyState.getAcceptDefaultValue$realm()) {
      Row row = proxyState.getRow$realm();
      if (description == null) {
        row.getTable().setNull(columnInfo.descriptionIndex, row.getObjectKey(), true);
      } else {
        row.getTable().setString(columnInfo.descriptionIndex, row.getObjectKey(), description, true);
      }
    }
  }

  /**
   * Caches the per-realm column keys for both properties so accessors avoid looking them up by
   * name on every call.
   */
  public static final class ParkingLotAreaTypeDescriptionColumnInfo extends ColumnInfo {
    public long areaTypeIndex;

    public long descriptionIndex;

    /**
     * super(2) sizes the info for two columns; each key is looked up by property name in the
     * schema entry for KNRealmParkingLotAreaTypeDescription.
     */
    public ParkingLotAreaTypeDescriptionColumnInfo(OsSchemaInfo schemaInfo) {
      super(2);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmParkingLotAreaTypeDescription");
      this.areaTypeIndex = addColumnDetails("areaType", "areaType", objectSchemaInfo);
      this.descriptionIndex = addColumnDetails("description", "description", objectSchemaInfo);
    }

    /**
     * Copy constructor: the base class copies its own state, then copy(src, this) moves over the
     * two keys.
     */
    public ParkingLotAreaTypeDescriptionColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      copy(src, this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
      return new ParkingLotAreaTypeDescriptionColumnInfo(this, mutable);
    }

    /**
     * Both casts throw ClassCastException if given a ColumnInfo of another model.
     */
    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final ParkingLotAreaTypeDescriptionColumnInfo src = (ParkingLotAreaTypeDescriptionColumnInfo) rawSrc;
      final ParkingLotAreaTypeDescriptionColumnInfo dst = (ParkingLotAreaTypeDescriptionColumnInfo) rawDst;
      dst.areaTypeIndex = src.areaTypeIndex;
      dst.descriptionIndex = src.descriptionIndex;
    }
  }

  @SuppressWarnings("cast")
  @Override
  public final void realm$injectObjectContext() {
    // Returns early if already injected, so a second call keeps the first realm and row rather
    // than taking whatever the context holds now.
    if (this.proxyState != null) {
      return;
    }

    // The context is thread-local and is only meaningful while copyOrUpdate has it set around the
    // constructor call.
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (ParkingLotAreaTypeDescriptionColumnInfo) context.getColumnInfo();

    this.proxyState = new ProxyState<AreaTypeDesc>(this);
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
   * Two proxies are equal only if they share the realm path, frozen state, realm version, table
   * name and object key.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    // An exact class match is required, so an unmanaged AreaTypeDesc never equals a proxy, even
    // with the same field values.
    if (ParkingLotAreaTypeDescriptionRealmProxy.class != o.getClass()) return false;

    ParkingLotAreaTypeDescriptionRealmProxy aKNRealmParkingLotAreaTypeDescription = (ParkingLotAreaTypeDescriptionRealmProxy)o;

    final BaseRealm realm = proxyState.getRealm$realm();
    final BaseRealm otherRealm = aKNRealmParkingLotAreaTypeDescription.proxyState.getRealm$realm();
    final String path = realm.getPath();
    final String otherPath = otherRealm.getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
    if (realm.isFrozen() != otherRealm.isFrozen()) return false;
    // The same row read at two different realm versions counts as unequal.
    if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
      return false;
    }

    String realmName = ProxyStateUtil.getTableName(proxyState);
    String otherRealmName = ProxyStateUtil.getTableName(aKNRealmParkingLotAreaTypeDescription.proxyState);
    if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

    if (proxyState.getRow$realm().getObjectKey() != aKNRealmParkingLotAreaTypeDescription.proxyState.getRow$realm().getObjectKey()) return false;

    return true;
  }

  /**
   * Hashes the path, table name and object key only; leaving out frozen state and version still
   * gives equal objects equal hashes.
   */
  @Override
  public final int hashCode() {
    String realmName = proxyState.getRealm$realm().getPath();
    String tableName = ProxyStateUtil.getTableName(proxyState);
    long objKey = proxyState.getRow$realm().getObjectKey();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit key into an int, e.g. key 0x1_00000002 gives 2 ^ 1 = 3.
    result = 31 * result + (int) (objKey ^ (objKey >>> 32));
    return result;
  }

  @Override
  public final String toString() {
    // A deleted or closed-realm object prints a fixed marker instead of throwing from the getters
    // below; a null description is shown as the word null.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    return StringJoinUtil.appendTwo(new StringBuilder("KNRealmParkingLotAreaTypeDescription = proxy[{areaType:")
        .append(getAreaType()).append("},{description:"), getDescription() != null ? getDescription() : "null", "}]");
  }

  @SuppressWarnings("cast")
  public static void updateEmbeddedObject(Realm realm, com.brisavik.knsdk.mapdata.AreaTypeDesc unmanagedObject, com.brisavik.knsdk.mapdata.AreaTypeDesc managedObject, Set<ImportFlag> flags) {
    // Writes both values from the unmanaged object into the existing embedded row behind
    // managedObject, and does not create a new row; flags are passed through to the builder.
    ParkingLotAreaTypeDescriptionColumnInfo columnInfo = (ParkingLotAreaTypeDescriptionColumnInfo) realm.getSchema().getColumnInfo(AreaTypeDesc.class);
    OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(AreaTypeDesc.class), flags);
    builder.addInteger(columnInfo.areaTypeIndex, Integer.valueOf(unmanagedObject.getAreaType()));
    builder.addString(columnInfo.descriptionIndex, unmanagedObject.getDescription());
    builder.updateExistingEmbeddedObject((RealmObjectProxy)managedObject);
  }

  public static void insertEmbedded(Realm realm, Table parentTable, long parentColKey, long parentObjKey, com.brisavik.knsdk.mapdata.AreaTypeDesc object, Map<RealmModel, Long> cache) {
    // An unfrozen object already managed by a realm at this path is not inserted again; it is
    // passed to ProxyKeyUtil.touchObjectKey, and the method returns without adding it to the
    // cache.
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
      ProxyKeyUtil.touchObjectKey((RealmObjectProxy) object);
      return;
    }
    long tableNativePtr = realm.getTable(AreaTypeDesc.class).getNativePtr();
    ParkingLotAreaTypeDescriptionColumnInfo columnInfo = (ParkingLotAreaTypeDescriptionColumnInfo) realm.getSchema().getColumnInfo(AreaTypeDesc.class);
    // Creates the embedded row under the parent's column parentColKey on row parentObjKey, and
    // records the new key against the source object.
    long objKey = OsObject.createEmbeddedObject(parentTable, parentObjKey, parentColKey);
    cache.put(object, objKey);
    // The false makes these plain writes rather than default values.
    Table.nativeSetLong(tableNativePtr, columnInfo.areaTypeIndex, objKey, object.getAreaType(), false);
    String realmGet$description = object.getDescription();
    if (realmGet$description != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.descriptionIndex, objKey, realmGet$description, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.descriptionIndex, objKey, false);
    }
  }

  /**
   * An unfrozen managed object from another thread throws; one from a realm at the same path is
   * returned unchanged. Any other object is looked up in the cache, and if not found, copied into
   * a new row.
   */
  public static com.brisavik.knsdk.mapdata.AreaTypeDesc copyOrUpdate(Realm realm, ParkingLotAreaTypeDescriptionColumnInfo columnInfo, AreaTypeDesc object, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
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
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    // The cache is keyed by source object, so copying the same source twice with one cache returns
    // the same managed proxy.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (AreaTypeDesc) cachedRealmObject;
    }
    RealmObjectProxy cachedCopy = cache.get(object);
    if (cachedCopy != null) {
      return (AreaTypeDesc) cachedCopy;
    }

    Table table = realm.getTable(AreaTypeDesc.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    builder.addInteger(columnInfo.areaTypeIndex, Integer.valueOf(object.getAreaType()));
    builder.addString(columnInfo.descriptionIndex, object.getDescription());
    // The context is set so the new proxy binds to this row, and cleared afterwards so later
    // constructions cannot pick up the stale row.
    UncheckedRow row = builder.createNewObject();
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    objectContext.set(realm, row, realm.getSchema().getColumnInfo(AreaTypeDesc.class), false,
        Collections.<String>emptyList());
    ParkingLotAreaTypeDescriptionRealmProxy managedCopy = new ParkingLotAreaTypeDescriptionRealmProxy();
    objectContext.clear();
    cache.put(object, managedCopy);
    return managedCopy;
  }

  /**
   * Depth-limited copy: past maxDepth, or for null, it returns null. The cache records the
   * shallowest depth at which each object was reached. For example, if an object is reached first
   * at depth 2 and then at depth 1, its fields are refilled and minDepth drops to 1; if it is
   * reached again at depth 3, the cached copy is returned as it is.
   */
  public static com.brisavik.knsdk.mapdata.AreaTypeDesc createDetachedCopy(com.brisavik.knsdk.mapdata.AreaTypeDesc realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
    com.brisavik.knsdk.mapdata.AreaTypeDesc unmanagedObject;
    if (cachedObject == null) {
      unmanagedObject = new com.brisavik.knsdk.mapdata.AreaTypeDesc();
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
    } else {
      if (currentDepth >= cachedObject.minDepth) {
        return (AreaTypeDesc) cachedObject.object;
      }
      unmanagedObject = (AreaTypeDesc) cachedObject.object;
      cachedObject.minDepth = currentDepth;
    }

    Realm realmResult = (Realm) ((RealmObjectProxy)realmObject).realmGet$proxyState().getRealm$realm();
    // Both values are read through the managed getters, so the source realm must still be open on
    // this thread.
    unmanagedObject.setAreaType(realmObject.getAreaType());
    unmanagedObject.setDescription(realmObject.getDescription());
    return unmanagedObject;
  }
}
