/*
 * Binds a managed embedded object of schema class "KNRealmParkingLangTypeWiseObjects" to
 * LteIndexRecord. A required integer "languageType" is exposed as getIndex/setIndex, and a list of
 * embedded "KNRealmMapLayerObjectText" children as getEntries/setEntries. Accessors read through
 * proxyState and columnInfo, both injected from the thread's object context, and the texts field
 * keeps the list wrapper after its first read. copy writes a new row with its children,
 * createDetachedCopy walks the children through KNRealmMapLayerObjectTextProxy down to a depth
 * limit, and updateEmbeddedObject replaces an existing object's children. In both copy and
 * updateEmbeddedObject, each child is created inside the parent's list, and an unmanaged child may
 * be copied under one parent only.
 */
package io.realm;

import com.brisavik.knsdk.model.ProxyStateUtil;

import com.brisavik.knsdk.model.ListRowSetUtil;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
public final class ParkingLangTypeWiseProxy extends com.brisavik.knsdk.lte.realm.LteIndexRecord
    implements RealmObjectProxy {

  /**
   * Holds the keys of both columns, looked up by name in the KNRealmParkingLangTypeWiseObjects
   * schema; super(2) sizes the base class for two tracked columns.
   */
  public static final class ParkingLangTypeWiseColumnInfo extends ColumnInfo {
    public long languageTypeIndex;
    public long textsIndex;

    public ParkingLangTypeWiseColumnInfo(OsSchemaInfo schemaInfo) {
      super(2);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmParkingLangTypeWiseObjects");
      this.languageTypeIndex = addColumnDetails("languageType", "languageType", objectSchemaInfo);
      this.textsIndex = addColumnDetails("texts", "texts", objectSchemaInfo);
    }

    public ParkingLangTypeWiseColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      copy(src, this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
      return new ParkingLangTypeWiseColumnInfo(this, mutable);
    }

    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final ParkingLangTypeWiseColumnInfo src = (ParkingLangTypeWiseColumnInfo) rawSrc;
      final ParkingLangTypeWiseColumnInfo dst = (ParkingLangTypeWiseColumnInfo) rawDst;
      dst.languageTypeIndex = src.languageTypeIndex;
      dst.textsIndex = src.textsIndex;
    }
  }

  public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

  static {
    // The true flag marks the class as embedded; 2 and 0 size the builder for two persisted
    // properties and no computed ones.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmParkingLangTypeWiseObjects",
        true, 2, 0);
    // The final true makes languageType required, so the integer column never holds null.
    builder.addPersistedProperty("", "languageType", RealmFieldType.INTEGER, false, false, true);
    // texts is a list of links to KNRealmMapLayerObjectText objects, so its contents are managed
    // objects, not values.
    builder.addPersistedLinkProperty("", "texts", RealmFieldType.LIST, "KNRealmMapLayerObjectText");
    expectedObjectSchemaInfo = builder.build();
  }

  public ParkingLangTypeWiseColumnInfo columnInfo;
  public ProxyState<com.brisavik.knsdk.lte.realm.LteIndexRecord> proxyState;
  /**
   * Created by the first getEntries call and returned unchanged by every later call on this proxy.
   */
  public RealmList<com.brisavik.knsdk.text.AttributeData> texts;

  /**
   * proxyState must already have been set through realm$injectObjectContext when this body runs,
   * or the call below throws a NullPointerException.
   */
  public ParkingLangTypeWiseProxy() {
    proxyState.setConstructionFinished();
  }

  @Override
  public final void realm$injectObjectContext() {
    if (this.proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (ParkingLangTypeWiseColumnInfo) context.getColumnInfo();
    this.proxyState = new ProxyState<com.brisavik.knsdk.lte.realm.LteIndexRecord>(this);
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
  public final int getIndex() {
    proxyState.getRealm$realm().checkIfValid();
    // The column is read as a long, and the cast to int keeps only its low 32 bits.
    return (int) proxyState.getRow$realm().getLong(columnInfo.languageTypeIndex);
  }

  @Override
  public final void setIndex(int index) {
    // During construction the value reaches the row only when default values are accepted, and it
    // is then marked as a default by the trailing true.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      final Row row$realm = proxyState.getRow$realm();
      row$realm.getTable().setLong(columnInfo.languageTypeIndex, row$realm.getObjectKey(), index, true);
      return;
    }

    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setLong(columnInfo.languageTypeIndex, index);
  }

  @Override
  public final RealmList<com.brisavik.knsdk.text.AttributeData> getEntries() {
    proxyState.getRealm$realm().checkIfValid();
    // use the cached value if available
    if (texts != null) {
      return texts;
    } else {
      OsList osList = proxyState.getRow$realm().getModelList(columnInfo.textsIndex);
      texts = new RealmList<com.brisavik.knsdk.text.AttributeData>(com.brisavik.knsdk.text.AttributeData.class, osList, proxyState.getRealm$realm());
      return texts;
    }
  }

  @Override
  public final void setEntries(RealmList<com.brisavik.knsdk.text.AttributeData> entries) {
    // During construction the call is ignored unless defaults are accepted and "texts" is not
    // excluded. An unmanaged list is then rebuilt with each unmanaged item first copied into the
    // realm; null items and managed items are kept as they are. Execution then falls through to
    // the same write as a normal call.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      if (!proxyState.getExcludeFields$realm().contains("texts")) {
        if (entries != null && !entries.isManaged()) {
          Realm realm = (Realm) proxyState.getRealm$realm();
          RealmList<com.brisavik.knsdk.text.AttributeData> original = entries;
          entries = new RealmList<com.brisavik.knsdk.text.AttributeData>();
          for (com.brisavik.knsdk.text.AttributeData item : original) {
            if (item != null && !RealmObject.isManaged(item)) {
              item = realm.copyToRealm(item);
            }
            entries.add(item);
          }
        }
      } else {
        return;
      }
    }

    proxyState.getRealm$realm().checkIfValid();
    OsList osList = proxyState.getRow$realm().getModelList(columnInfo.textsIndex);
    // Same size: overwrite the rows in place; otherwise rebuild the list
    if (entries != null && entries.size() == osList.size()) {
      int size = entries.size();
      for (int i = 0; i < size; ) {
        com.brisavik.knsdk.text.AttributeData linkedObject = entries.get(i);
        // Each item is validated before it is linked, so objects that cannot be linked are
        // rejected one at a time as the loop reaches them.
        proxyState.checkValidObject(linkedObject);
        i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, i, 1);
      }
    } else {
      osList.removeAll();
      if (entries != null) {
        int size = entries.size();
        for (int i = 0; i < size; ) {
          com.brisavik.knsdk.text.AttributeData linkedObject = entries.get(i);
          proxyState.checkValidObject(linkedObject);
          i = com.brisavik.knsdk.model.OsListAddUtil.addRow((RealmObjectProxy) linkedObject, osList, i, 1);
        }
      }
    }
  }

  public static com.brisavik.knsdk.lte.realm.LteIndexRecord copy(Realm realm, ParkingLangTypeWiseColumnInfo columnInfo,
      com.brisavik.knsdk.lte.realm.LteIndexRecord newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // A live proxy owned by another thread makes the copy fail with IllegalArgumentException. One
    // from a realm with the same path is returned unchanged. Frozen objects skip both checks and
    // are copied.
    if (newObject instanceof RealmObjectProxy && !RealmObject.isFrozen(newObject)) {
      RealmObjectProxy proxy = (RealmObjectProxy) newObject;
      if (proxy.realmGet$proxyState().getRealm$realm() != null) {
        BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.getPath().equals(realm.getPath())) {
          return newObject;
        }
      }
    }
    BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    // An object already copied in this operation maps to its earlier managed copy, so reaching it
    // twice never makes two rows.
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (com.brisavik.knsdk.lte.realm.LteIndexRecord) cachedRealmObject;
    }
    RealmObjectProxy cachedCopy = cache.get(newObject);
    if (cachedCopy != null) {
      return (com.brisavik.knsdk.lte.realm.LteIndexRecord) cachedCopy;
    }
    Table table = realm.getTable(com.brisavik.knsdk.lte.realm.LteIndexRecord.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    // Only the scalar column goes through the builder; the row is created here, and the children
    // are added to it afterwards.
    builder.addInteger(columnInfo.languageTypeIndex, Integer.valueOf(newObject.getIndex()));
    UncheckedRow row = builder.createNewObject();
    // The context is filled only for this construction and cleared immediately; with false, the
    // new proxy ignores setter calls made while it is being built.
    BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    context.set(realm, row, realm.getSchema().getColumnInfo(com.brisavik.knsdk.lte.realm.LteIndexRecord.class), false,
        Collections.emptyList());
    ParkingLangTypeWiseProxy managedCopy = new ParkingLangTypeWiseProxy();
    context.clear();
    cache.put(newObject, managedCopy);

    // Copy the embedded entries into the new object
    RealmList<com.brisavik.knsdk.text.AttributeData> entriesList = newObject.getEntries();
    if (entriesList != null) {
      RealmList<com.brisavik.knsdk.text.AttributeData> managedentriesList = managedCopy.getEntries();
      managedentriesList.clear();
      for (int i = 0; i < entriesList.size(); i++) {
        com.brisavik.knsdk.text.AttributeData entriesItem = entriesList.get(i);
        // A hit means this same unmanaged child was already placed under another parent in this
        // copy. Example: one text object shared by two records' lists throws when the second
        // record is copied.
        if ((com.brisavik.knsdk.text.AttributeData) cache.get(entriesItem) != null) {
          throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetexts.toString()");
        }
        long objKey = managedentriesList.getOsList().createAndAddEmbeddedObject();
        KNRealmMapLayerObjectTextProxy proxyItem = KNRealmMapLayerObjectTextProxy.newProxyInstance(realm,
            realm.getTable(com.brisavik.knsdk.text.AttributeData.class).getUncheckedRow(objKey));
        cache.put(entriesItem, proxyItem);
        new HashMap<>();
        KNRealmMapLayerObjectTextProxy.updateEmbeddedObject(realm, entriesItem, proxyItem, Collections.EMPTY_SET);
      }
    }
    return managedCopy;
  }

  /**
   * Follows the same depth and cache rules as for a single object, each child going one level
   * deeper. With maxDepth 1 and depth 0, the children are copied at depth 1. With depth equal to
   * maxDepth, entries is set to null instead.
   */
  public static com.brisavik.knsdk.lte.realm.LteIndexRecord createDetachedCopy(
      com.brisavik.knsdk.lte.realm.LteIndexRecord realmObject, int currentDepth, int maxDepth,
      Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
    com.brisavik.knsdk.lte.realm.LteIndexRecord unmanagedObject;
    if (cachedObject != null) {
      // Reuse cached object or recreate it because it was encountered at a lower depth.
      if (currentDepth >= cachedObject.minDepth) {
        return (com.brisavik.knsdk.lte.realm.LteIndexRecord)cachedObject.object;
      }
      unmanagedObject = (com.brisavik.knsdk.lte.realm.LteIndexRecord)cachedObject.object;
      cachedObject.minDepth = currentDepth;
    } else {
      unmanagedObject = new com.brisavik.knsdk.lte.realm.LteIndexRecord();
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
    }
    Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
    unmanagedObject.setIndex(realmObject.getIndex());

    // Deep copy of entries
    if (currentDepth == maxDepth) {
      unmanagedObject.setEntries(null);
    } else {
      RealmList<com.brisavik.knsdk.text.AttributeData> managedentriesList = realmObject.getEntries();
      RealmList<com.brisavik.knsdk.text.AttributeData> unmanagedentriesList = new RealmList<com.brisavik.knsdk.text.AttributeData>();
      // The empty list is attached before it is filled, so the unmanaged object already refers to
      // the list that the loop adds to.
      unmanagedObject.setEntries(unmanagedentriesList);
      int nextDepth = currentDepth + 1;
      int size = managedentriesList.size();
      for (int i = 0; i < size; i++) {
        com.brisavik.knsdk.text.AttributeData item = KNRealmMapLayerObjectTextProxy.createDetachedCopy(managedentriesList.get(i), nextDepth, maxDepth, cache);
        unmanagedentriesList.add(item);
      }
    }

    return unmanagedObject;
  }

  @Override
  public final String toString() {
    // The texts list is shown only by its size, giving for example:
    // KNRealmParkingLangTypeWiseObjects =
    // proxy[{languageType:2},{texts:RealmList<KNRealmMapLayerObjectText>[3]}].
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("KNRealmParkingLangTypeWiseObjects = proxy[");
    stringBuilder.append("{");
    stringBuilder.append("languageType");
    stringBuilder.append(":");
    stringBuilder.append(getIndex());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{");
    stringBuilder.append("texts");
    stringBuilder.append(":");
    stringBuilder.append("RealmList<KNRealmMapLayerObjectText>[").append(getEntries().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  @Override
  public final int hashCode() {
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
    ParkingLangTypeWiseProxy aParkingLangTypeWise = (ParkingLangTypeWiseProxy)o;

    BaseRealm realm = proxyState.getRealm$realm();
    BaseRealm otherRealm = aParkingLangTypeWise.proxyState.getRealm$realm();
    String path = realm.getPath();
    String otherPath = otherRealm.getPath();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
    if (realm.isFrozen() != otherRealm.isFrozen()) return false;
    if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
      return false;
    }

    String tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(proxyState);
    String otherTableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(aParkingLangTypeWise.proxyState);
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (proxyState.getRow$realm().getObjectKey() != aParkingLangTypeWise.proxyState.getRow$realm().getObjectKey()) return false;

    return true;
  }

  @SuppressWarnings("unchecked")
  public static void updateEmbeddedObject(Realm realm, com.brisavik.knsdk.lte.realm.LteIndexRecord unmanagedObject,
      com.brisavik.knsdk.lte.realm.LteIndexRecord realmObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // The languageType value is only staged in the builder and written at the final update step.
    // The child list, by contrast, is changed at once through the native list.
    ParkingLangTypeWiseColumnInfo columnInfo = (ParkingLangTypeWiseColumnInfo) realm.getSchema().getColumnInfo(com.brisavik.knsdk.lte.realm.LteIndexRecord.class);
    Table table = realm.getTable(com.brisavik.knsdk.lte.realm.LteIndexRecord.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    // Add all non-"object reference" fields
    builder.addInteger(columnInfo.languageTypeIndex, Integer.valueOf(unmanagedObject.getIndex()));
    // Add all non-"object reference" fields - Done

    // Add the embedded entries
    RealmList<com.brisavik.knsdk.text.AttributeData> entriesList = unmanagedObject.getEntries();
    if (entriesList != null) {
      RealmList<com.brisavik.knsdk.text.AttributeData> managedentriesList = new RealmList<com.brisavik.knsdk.text.AttributeData>();
      OsList osList = realmObject.getEntries().getOsList();
      // The old children are deleted before the new ones are created, so the list ends holding
      // exactly the unmanaged items, in their order.
      osList.deleteAll();
      for (int i = 0; i < entriesList.size(); i++) {
        com.brisavik.knsdk.text.AttributeData entriesItem = entriesList.get(i);
        // As in copy, an unmanaged child already placed under another parent in this operation is
        // rejected with IllegalArgumentException.
        if ((com.brisavik.knsdk.text.AttributeData) cache.get(entriesItem) != null) {
          throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetexts.toString()");
        }
        long objKey = osList.createAndAddEmbeddedObject();
        KNRealmMapLayerObjectTextProxy proxyItem = KNRealmMapLayerObjectTextProxy.newProxyInstance(realm,
            realm.getTable(com.brisavik.knsdk.text.AttributeData.class).getUncheckedRow(objKey));
        cache.put(entriesItem, proxyItem);
        managedentriesList.add(proxyItem);
        new HashMap<>();
        KNRealmMapLayerObjectTextProxy.updateEmbeddedObject(realm, entriesItem, proxyItem, Collections.EMPTY_SET);
      }
    } else {
      // With a null unmanaged list, the existing children are not deleted here; the builder is
      // handed the texts column through this helper instead.
      com.brisavik.knsdk.model.ObjectListUtil.addEmptyList(builder, columnInfo.textsIndex);
    }
    // Add the embedded entries - Done

    // Finally update the existing embedded object
    builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
  }
}
