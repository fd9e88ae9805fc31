/*
 * Binds one managed row of the seven-column table described by expectedObjectSchemaInfo to the
 * MeshBlock model type. Each overridden getter and setter reads or writes one column of that row
 * through proxyState, whose realm, row, default-value flag and excluded fields come from the
 * thread's object context. The mbr, wallIdx and roofLineIdx links and the triangulations list hold
 * embedded children, so writing them creates child rows owned by this row instead of pointing at
 * independent ones. The static copyOrUpdate, copyInto and createDetachedCopy move data between
 * unmanaged MeshBlock instances and managed rows, with an identity cache so each embedded child is
 * copied at most once. MapLayerObjectBuildingColumnInfo resolves the seven column keys, and every
 * accessor finds its column through it.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringIntJoinUtil;
import com.brisavik.knsdk.model.StringJoinUtil;
import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.text.IdxRealm;
import com.brisavik.knsdk.text.IndexArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class MapLayerObjectBuildingProxy extends com.brisavik.knsdk.text.MeshBlock
    implements RealmObjectProxy {

  /**
   * Built once at class load. The 7 and 0 passed to the builder size it for seven persisted
   * properties and no computed ones, matching the seven add calls below.
   */
  public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapLayerObjectBuilding", true, 7, 0);
    // The flags are primary key, indexed and required, in that order, so poly is a plain nullable
    // binary column and setRawData may store null in it.
    builder.addPersistedProperty("", "poly", RealmFieldType.BINARY, false, false, false);
    // Link properties name their target table; an OBJECT link holds at most one target row and may
    // be null, while a LIST link holds an ordered list of target rows.
    builder.addPersistedLinkProperty("", "mbr", RealmFieldType.OBJECT, "KNRealmMBR");
    builder.addPersistedLinkProperty("", "triangulations", RealmFieldType.LIST, "KNRealmTriangulation");
    builder.addPersistedProperty("", "borderIdcList", RealmFieldType.BINARY, false, false, false);
    // height is the only required column, so it can never be null and its getter and setter deal
    // only in plain ints.
    builder.addPersistedProperty("", "height", RealmFieldType.INTEGER, false, false, true);
    builder.addPersistedLinkProperty("", "wallIdx", RealmFieldType.OBJECT, "KNRealmIdx");
    builder.addPersistedLinkProperty("", "roofLineIdx", RealmFieldType.OBJECT, "KNRealmIdx");
    return builder.build();
  }

  /**
   * Column keys for the schema this object was read from; each accessor passes one of these keys
   * to the row, so they must match the row's table.
   */
  public MapLayerObjectBuildingColumnInfo columnInfo;
  /**
   * Stays null until realm$injectObjectContext runs, and every accessor dereferences it, so the
   * context has to be injected before any getter or setter is used.
   */
  public ProxyState<com.brisavik.knsdk.text.MeshBlock> proxyState;
  /**
   * Lazily created wrapper around the triangulations OsList; once built, getIndices hands back
   * this same instance on every later call.
   */
  public RealmList<com.brisavik.knsdk.text.IndexArray> triangulationsRealmList;

  public MapLayerObjectBuildingProxy() {
    proxyState.setConstructionFinished();
  }

  @Override
  public final void realm$injectObjectContext() {
    if (this.proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
    this.columnInfo = (MapLayerObjectBuildingColumnInfo) context.getColumnInfo();
    this.proxyState = new ProxyState<com.brisavik.knsdk.text.MeshBlock>(this);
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
  public final byte[] getRawData() {
    // checkIfValid throws when the realm is closed or used from a thread other than the one that
    // opened it, before any column is read.
    proxyState.getRealm$realm().checkIfValid();
    // Reads the poly column; because that column is nullable the result may be null.
    return (byte[]) proxyState.getRow$realm().getBinaryByteArray(columnInfo.polyKey);
  }

  @Override
  public final void setRawData(byte[] value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        // A null value clears the nullable cell instead of storing an empty array, so getRawData
        // then returns null again.
        row.getTable().setNull(columnInfo.polyKey, row.getObjectKey(), true);
        return;
      }
      row.getTable().setBinaryByteArray(columnInfo.polyKey, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.polyKey);
      return;
    }
    proxyState.getRow$realm().setBinaryByteArray(columnInfo.polyKey, value);
  }

  @Override
  @SuppressWarnings("cast")
  public final com.brisavik.knsdk.realmmodel.IntBounds getShape() {
    proxyState.getRealm$realm().checkIfValid();
    // An empty mbr link yields null without touching the target table.
    if (proxyState.getRow$realm().isNullLink(columnInfo.mbrKey)) {
      return null;
    }
    // A set link is turned into an IntBounds object through the realm, looked up by the linked
    // key, with no excluded fields.
    return (com.brisavik.knsdk.realmmodel.IntBounds) proxyState.getRealm$realm().get(com.brisavik.knsdk.realmmodel.IntBounds.class, proxyState.getRow$realm().getLink(columnInfo.mbrKey), false, Collections.<String>emptyList());
  }

  @Override
  public final void setShape(com.brisavik.knsdk.realmmodel.IntBounds value) {
    Realm realm = (Realm)proxyState.getRealm$realm();
    if (proxyState.isUnderConstruction()) {
      // Under construction the write is also skipped when mbr is listed in the excluded fields,
      // which leaves the link untouched for partial copies.
      if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("mbr")) {
        return;
      }
      if (value != null && !RealmObject.isManaged(value)) {
        // createEmbeddedObject makes the child owned by this object's mbr column;
        // updateEmbeddedObject then fills it from the unmanaged value using a fresh cache and no
        // import flags.
        com.brisavik.knsdk.realmmodel.IntBounds managedValue = realm.createEmbeddedObject(com.brisavik.knsdk.realmmodel.IntBounds.class, this, "mbr");
        MbrRealmProxy.updateEmbeddedObject(realm, value, managedValue, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
        value = managedValue;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.nullifyLink(columnInfo.mbrKey);
        return;
      }
      // By this point value is managed; checkValidObject rejects it if it is not a valid object of
      // this realm before its key is written into the link.
      proxyState.checkValidObject(value);
      row.getTable().setLink(columnInfo.mbrKey, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
      return;
    }
    // Outside construction a non-null value always produces a new embedded child, even when value
    // is already managed; a managed value is first checked to belong to this realm, and an
    // unmanaged one is copied without that check.
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
        proxyState.getRow$realm().nullifyLink(columnInfo.mbrKey);
    } else {
        if (RealmObject.isManaged(value)) proxyState.checkValidObject(value);
    com.brisavik.knsdk.realmmodel.IntBounds obj = realm.createEmbeddedObject(com.brisavik.knsdk.realmmodel.IntBounds.class, this, "mbr");
    MbrRealmProxy.updateEmbeddedObject(realm, value, obj, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
  }
  }

  @Override
  public final RealmList<com.brisavik.knsdk.text.IndexArray> getIndices() {
    // The cached RealmList wraps the OsList for the triangulations column, so building it once is
    // enough and later calls return the same object.
    proxyState.getRealm$realm().checkIfValid();
    // use the cached value if available
    if (triangulationsRealmList != null) {
      return triangulationsRealmList;
    } else {
      OsList osList = proxyState.getRow$realm().getModelList(columnInfo.triangulationsKey);
      triangulationsRealmList = new RealmList<com.brisavik.knsdk.text.IndexArray>(IndexArray.class, osList, proxyState.getRealm$realm());
      return triangulationsRealmList;
    }
  }

  @Override
  public final void setIndices(RealmList<com.brisavik.knsdk.text.IndexArray> value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("triangulations")) {
        return;
      }
      if (value != null && !value.isManaged()) {
        final Realm realm = (Realm) proxyState.getRealm$realm();
        final RealmList<com.brisavik.knsdk.text.IndexArray> original = value;
        value = new RealmList<com.brisavik.knsdk.text.IndexArray>();
        for (com.brisavik.knsdk.text.IndexArray item : original) {
          if (item == null || RealmObject.isManaged(item)) {
            value.add(item);
          } else {
            value.add(realm.copyToRealm(item));
          }
        }
      }
    }

    // Unlike the scalar setters, the construction path also reaches this validity check and writes
    // the list directly.
    proxyState.getRealm$realm().checkIfValid();
    OsList osList = proxyState.getRow$realm().getModelList(columnInfo.triangulationsKey);
    // Equal sizes let the stored list be overwritten slot by slot; otherwise it is emptied and
    // refilled. For example, 3 new items over 3 stored ones give three in-place sets at indices 0,
    // 1 and 2, while 2 new items over 3 stored ones give removeAll and then two appends.
    if (value != null && value.size() == osList.size()) {
      int objects = value.size();
      // each helper call stores the row in the list and returns the next index
      for (int i = 0; i < objects; ) {
        com.brisavik.knsdk.text.IndexArray linkedObject = value.get(i);
        // checkValidObject makes each element prove it is a valid object of this realm before its
        // row is written into the list.
        proxyState.checkValidObject(linkedObject);
        i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, i, 1);
      }
    } else {
      // Emptying first means the appends below rebuild the list from index zero in the order of
      // value; a null value leaves the list empty.
      osList.removeAll();
      if (value != null) {
        int objects = value.size();
        for (int i = 0; i < objects; ) {
          com.brisavik.knsdk.text.IndexArray linkedObject = value.get(i);
          proxyState.checkValidObject(linkedObject);
          i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1);
        }
      }
    }

  }

  @Override
  public final byte[] getExtra() {
    proxyState.getRealm$realm().checkIfValid();
    // Reads the nullable borderIdcList column, so the result may be null.
    return (byte[]) proxyState.getRow$realm().getBinaryByteArray(columnInfo.borderIdcListKey);
  }

  @Override
  public final void setExtra(byte[] value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.getTable().setNull(columnInfo.borderIdcListKey, row.getObjectKey(), true);
        return;
      }
      row.getTable().setBinaryByteArray(columnInfo.borderIdcListKey, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().setNull(columnInfo.borderIdcListKey);
      return;
    }
    proxyState.getRow$realm().setBinaryByteArray(columnInfo.borderIdcListKey, value);
  }

  @Override
  public final int getFlags() {
    proxyState.getRealm$realm().checkIfValid();
    // height is stored as a 64-bit integer and the cast keeps only its low 32 bits, so a stored
    // value outside int range comes back wrapped: for example 2^32 + 5 reads as 5.
    return (int) proxyState.getRow$realm().getLong(columnInfo.heightKey);
  }

  @Override
  public final void setFlags(int value) {
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      Row row = proxyState.getRow$realm();
      row.getTable().setLong(columnInfo.heightKey, row.getObjectKey(), value, true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    proxyState.getRow$realm().setLong(columnInfo.heightKey, (long) value);
  }

  @Override
  @SuppressWarnings("cast")
  public final com.brisavik.knsdk.text.IdxRealm getParentA() {
    proxyState.getRealm$realm().checkIfValid();
    // An empty wallIdx link yields null.
    if (proxyState.getRow$realm().isNullLink(columnInfo.wallIdxKey)) {
      return null;
    }
    // A set link is turned into an IdxRealm object by its key, with no excluded fields.
    return (com.brisavik.knsdk.text.IdxRealm) proxyState.getRealm$realm().get(com.brisavik.knsdk.text.IdxRealm.class, proxyState.getRow$realm().getLink(columnInfo.wallIdxKey), false, Collections.<String>emptyList());
  }

  @Override
  public final void setParentA(com.brisavik.knsdk.text.IdxRealm value) {
    Realm realm = (Realm)proxyState.getRealm$realm();
    if (proxyState.isUnderConstruction()) {
      // Skipped under construction when default values are refused or wallIdx is excluded.
      if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("wallIdx")) {
        return;
      }
      if (value != null && !RealmObject.isManaged(value)) {
        com.brisavik.knsdk.text.IdxRealm managedValue = realm.createEmbeddedObject(com.brisavik.knsdk.text.IdxRealm.class, this, "wallIdx");
        new HashMap<RealmModel, RealmObjectProxy>();
        IdxRealmProxy.updateEmbeddedObject(realm, value, managedValue, Collections.<ImportFlag>emptySet());
        value = managedValue;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.nullifyLink(columnInfo.wallIdxKey);
        return;
      }
      // Only a managed value of this realm can have its key written into the link.
      proxyState.checkValidObject(value);
      row.getTable().setLink(columnInfo.wallIdxKey, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
        proxyState.getRow$realm().nullifyLink(columnInfo.wallIdxKey);
    } else {
        // Outside construction a non-null value always becomes a freshly created embedded child
        // filled from value; only a managed value gets the realm check first.
        if (RealmObject.isManaged(value)) proxyState.checkValidObject(value);
    com.brisavik.knsdk.text.IdxRealm obj = realm.createEmbeddedObject(com.brisavik.knsdk.text.IdxRealm.class, this, "wallIdx");
    new HashMap<RealmModel, RealmObjectProxy>();
    IdxRealmProxy.updateEmbeddedObject(realm, value, obj, Collections.<ImportFlag>emptySet());
  }
  }

  @Override
  @SuppressWarnings("cast")
  public final com.brisavik.knsdk.text.IdxRealm getParentB() {
    proxyState.getRealm$realm().checkIfValid();
    // An empty roofLineIdx link yields null.
    if (proxyState.getRow$realm().isNullLink(columnInfo.roofLineIdxKey)) {
      return null;
    }
    // A set link is turned into an IdxRealm object by its key, just as getParentA does for
    // wallIdx.
    return (com.brisavik.knsdk.text.IdxRealm) proxyState.getRealm$realm().get(com.brisavik.knsdk.text.IdxRealm.class, proxyState.getRow$realm().getLink(columnInfo.roofLineIdxKey), false, Collections.<String>emptyList());
  }

  @Override
  public final void setParentB(com.brisavik.knsdk.text.IdxRealm value) {
    Realm realm = (Realm)proxyState.getRealm$realm();
    if (proxyState.isUnderConstruction()) {
      // Skipped under construction when default values are refused or roofLineIdx is excluded.
      if (!proxyState.getAcceptDefaultValue$realm() || proxyState.getExcludeFields$realm().contains("roofLineIdx")) {
        return;
      }
      if (value != null && !RealmObject.isManaged(value)) {
        com.brisavik.knsdk.text.IdxRealm managedValue = realm.createEmbeddedObject(com.brisavik.knsdk.text.IdxRealm.class, this, "roofLineIdx");
        new HashMap<RealmModel, RealmObjectProxy>();
        IdxRealmProxy.updateEmbeddedObject(realm, value, managedValue, Collections.<ImportFlag>emptySet());
        value = managedValue;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.nullifyLink(columnInfo.roofLineIdxKey);
        return;
      }
      // Only a managed value of this realm can have its key written into the link.
      proxyState.checkValidObject(value);
      row.getTable().setLink(columnInfo.roofLineIdxKey, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
        proxyState.getRow$realm().nullifyLink(columnInfo.roofLineIdxKey);
    } else {
        // Outside construction a non-null value always becomes a new embedded child under
        // roofLineIdx; only a managed value is checked first.
        if (RealmObject.isManaged(value)) proxyState.checkValidObject(value);
    com.brisavik.knsdk.text.IdxRealm obj = realm.createEmbeddedObject(com.brisavik.knsdk.text.IdxRealm.class, this, "roofLineIdx");
    new HashMap<RealmModel, RealmObjectProxy>();
    IdxRealmProxy.updateEmbeddedObject(realm, value, obj, Collections.<ImportFlag>emptySet());
  }
  }

  @SuppressWarnings("ConstantConditions")
  public static com.brisavik.knsdk.text.MeshBlock copyOrUpdate(Realm realm, MapLayerObjectBuildingColumnInfo columnInfo, com.brisavik.knsdk.text.MeshBlock object, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // Frozen objects never take the same-realm shortcut, so they are always copied.
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
      RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
      if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
        final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
        // Comparing thread ids first makes any proxy from another thread throw, even one from the
        // same file.
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Same thread and same file path means the object already lives in this realm, so it is
        // returned with no copy.
        if (otherRealm.getPath().equals(realm.getPath())) {
          return object;
        }
      }
    }
    BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
    // A source object met earlier in this copy resolves to the copy made then.
    RealmModel realmObject = (RealmModel) cache.get(object);
    if (realmObject != null) {
      return (com.brisavik.knsdk.text.MeshBlock) realmObject;
    }

    if (true) {
      realmObject = (RealmModel) cache.get(object);
      if (realmObject != null) {
        return (com.brisavik.knsdk.text.MeshBlock) realmObject;
      }
    }

      Table table = realm.getTable(com.brisavik.knsdk.text.MeshBlock.class);
      OsObjectBuilder builder = new OsObjectBuilder(table, flags);

    // Add all non-"object reference" types from 'object' to the Builder.
    builder.addByteArray(columnInfo.polyKey, object.getRawData());
    builder.addByteArray(columnInfo.borderIdcListKey, object.getExtra());
    builder.addInteger(columnInfo.heightKey, Integer.valueOf(object.getFlags()));

    // Create the underlying object and cache it before setting any object/objectlist references
    UncheckedRow row = builder.createNewObject();
    // The context is set just around the construction so the new proxy can be bound to this row,
    // with default values refused and nothing excluded, and is cleared right after so it does not
    // carry over to later objects made on this thread.
    realmObjectContext.set(realm,
                            row,
                            realm.getSchema().getColumnInfo(com.brisavik.knsdk.text.MeshBlock.class),
                            false,
                            Collections.<String>emptyList());
    MapLayerObjectBuildingProxy realmObjectCopy = new MapLayerObjectBuildingProxy();
    realmObjectContext.clear();

    cache.put(object, realmObjectCopy);

    // Finally handle all object references
    com.brisavik.knsdk.realmmodel.IntBounds mbrObj = object.getShape();
    // A null mbr goes through the setter, which clears the link.
    if (mbrObj == null) {
      realmObjectCopy.setShape(null);
    } else {
      com.brisavik.knsdk.realmmodel.IntBounds cachembr = (com.brisavik.knsdk.realmmodel.IntBounds) cache.get(mbrObj);
      // Finding the source child in the cache means another parent already copied it; an embedded
      // object may have only one parent, so the copy fails.
      if (cachembr != null) {
        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachembr.toString()");
      }
      // The new row creates its own embedded child and returns its key; the child proxy is built
      // on that row of the IntBounds table and cached before being filled, so a second parent
      // reaching it fails at the check above.
      long objKey = realmObjectCopy.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mbrKey, RealmFieldType.OBJECT);
      MbrRealmProxy mbrRealm = MbrRealmProxy.createFromRow(realm, realm.getTable(IntBounds.class).getUncheckedRow(objKey));
      cache.put(mbrObj, mbrRealm);
      // mbr children are filled with the shared cache and the caller's flags.
      MbrRealmProxy.updateEmbeddedObject(realm, mbrObj, mbrRealm, cache, flags);
    }

    RealmList<com.brisavik.knsdk.text.IndexArray> triangulationsList = object.getIndices();
    if (triangulationsList != null) {
      RealmList<com.brisavik.knsdk.text.IndexArray> triangulationsCopy = realmObjectCopy.getIndices();
      // Cleared so the copy ends up holding the source's items in the source's order.
      triangulationsCopy.clear();
      for (int i = 0; i < triangulationsList.size(); i++) {
        com.brisavik.knsdk.text.IndexArray triangulationsItem = triangulationsList.get(i);
        com.brisavik.knsdk.text.IndexArray cachetriangulations = (com.brisavik.knsdk.text.IndexArray) cache.get(triangulationsItem);
        if (cachetriangulations != null) {
          throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetriangulations.toString()");
        }
        // Each item gets a new embedded row appended to the list, and the proxy for it is built
        // from the returned key.
        long objKey = triangulationsCopy.getOsList().createAndAddEmbeddedObject();
        TriangulationRealmProxy triangulationsObj = TriangulationRealmProxy.createFromRow(realm, realm.getTable(IndexArray.class).getUncheckedRow(objKey));
        cache.put(triangulationsItem, triangulationsObj);
        new HashMap<RealmModel, RealmObjectProxy>();
        // List items are filled with no import flags and without the shared cache, unlike mbr.
        TriangulationRealmProxy.updateEmbedded(realm, triangulationsItem, triangulationsObj, Collections.<ImportFlag>emptySet());
      }
    }

    com.brisavik.knsdk.text.IdxRealm wallIdxObj = object.getParentA();
    if (wallIdxObj == null) {
      // A null wallIdx clears the link through the setter.
      realmObjectCopy.setParentA(null);
    } else {
      com.brisavik.knsdk.text.IdxRealm cachewallIdx = (com.brisavik.knsdk.text.IdxRealm) cache.get(wallIdxObj);
      if (cachewallIdx != null) {
        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachewallIdx.toString()");
      }
      // Same child-creation steps as mbr, on the wallIdx column, with the caller's flags.
      long objKey = realmObjectCopy.proxyState.getRow$realm().createEmbeddedObject(columnInfo.wallIdxKey, RealmFieldType.OBJECT);
      IdxRealmProxy wallIdxRealm = IdxRealmProxy.createFromRow(realm, realm.getTable(IdxRealm.class).getUncheckedRow(objKey));
      cache.put(wallIdxObj, wallIdxRealm);
      IdxRealmProxy.updateEmbeddedObject(realm, wallIdxObj, wallIdxRealm, flags);
    }

    com.brisavik.knsdk.text.IdxRealm roofLineIdxObj = object.getParentB();
    if (roofLineIdxObj == null) {
      // A null roofLineIdx clears the link and ends the copy early; the result is the same copy
      // returned at the end.
      realmObjectCopy.setParentB(null);
      return realmObjectCopy;
    }
    com.brisavik.knsdk.text.IdxRealm cacheroofLineIdx = (com.brisavik.knsdk.text.IdxRealm) cache.get(roofLineIdxObj);
    if (cacheroofLineIdx != null) {
      throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheroofLineIdx.toString()");
    }
    // Same child-creation steps as wallIdx, on the roofLineIdx column.
    long objKey = realmObjectCopy.proxyState.getRow$realm().createEmbeddedObject(columnInfo.roofLineIdxKey, RealmFieldType.OBJECT);
    IdxRealmProxy roofLineIdxRealm = IdxRealmProxy.createFromRow(realm, realm.getTable(IdxRealm.class).getUncheckedRow(objKey));
    cache.put(roofLineIdxObj, roofLineIdxRealm);
    IdxRealmProxy.updateEmbeddedObject(realm, roofLineIdxObj, roofLineIdxRealm, flags);

    return realmObjectCopy;
  }

  public static com.brisavik.knsdk.text.MeshBlock createDetachedCopy(com.brisavik.knsdk.text.MeshBlock realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    // Builds an unmanaged MeshBlock tree from a managed one, cutting links deeper than maxDepth.
    // With maxDepth 0, for example, the root copies its scalars, the list is set to null because
    // currentDepth equals maxDepth, and the child calls for mbr, wallIdx and roofLineIdx get depth
    // 1, which is above 0, so they return null.
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
    com.brisavik.knsdk.text.MeshBlock standaloneObject;
    // An object met again at the same or a greater depth reuses the earlier copy. If it is met at
    // a shallower depth, say first at 3 and now at 1, the same instance is refilled with minDepth
    // lowered so its links reach further.
    if (cachedObject != null) {
      // Reuse cached object or recreate it because it was encountered at a lower depth.
      if (currentDepth >= cachedObject.minDepth) {
        return (com.brisavik.knsdk.text.MeshBlock)cachedObject.object;
      }
      standaloneObject = (com.brisavik.knsdk.text.MeshBlock)cachedObject.object;
      cachedObject.minDepth = currentDepth;
    } else {
      standaloneObject = new com.brisavik.knsdk.text.MeshBlock();
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
    }
      @SuppressWarnings("null")
      final Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();

    standaloneObject.setRawData(realmObject.getRawData());

    // Object Reference
    standaloneObject.setShape(MbrRealmProxy.createDetachedCopy(realmObject.getShape(), currentDepth + 1, maxDepth, cache));

    // Object List Reference
    if (currentDepth == maxDepth) {
      standaloneObject.setIndices(null);
    } else {
      RealmList<com.brisavik.knsdk.text.IndexArray> indicesRealmList = realmObject.getIndices();
      RealmList<com.brisavik.knsdk.text.IndexArray> indicesStandaloneList = new RealmList<com.brisavik.knsdk.text.IndexArray>();
      standaloneObject.setIndices(indicesStandaloneList);
      int indicesSize = indicesRealmList.size();
      for (int i = 0; i < indicesSize; i++) {
        // Each element is copied one level deeper with the same cache, so an element shared with
        // another part of the tree yields the same unmanaged instance.
        indicesStandaloneList.add(TriangulationRealmProxy.createDetachedCopy(indicesRealmList.get(i),  currentDepth + 1, maxDepth, cache));
      }
    }

    // Standard Field
    standaloneObject.setExtra(realmObject.getExtra());

    // Standard Field
    standaloneObject.setFlags(realmObject.getFlags());

    // Object Reference
    standaloneObject.setParentA(IdxRealmProxy.createDetachedCopy(realmObject.getParentA(), currentDepth + 1, maxDepth, cache));

    // Object Reference
    standaloneObject.setParentB(IdxRealmProxy.createDetachedCopy(realmObject.getParentB(), currentDepth + 1, maxDepth, cache));

    return standaloneObject;
  }

  public static void copyInto(Realm realm, com.brisavik.knsdk.text.MeshBlock bloatyObject, com.brisavik.knsdk.text.MeshBlock trimmedObject, Map<RealmModel, RealmObjectProxy> alreadyCopied, Set<ImportFlag> flags) {
    // Writes the fields of the unmanaged bloatyObject into the existing embedded row behind
    // trimmedObject. Scalar values and null links are queued on a builder that is applied at the
    // end, while non-null embedded children are created directly on trimmedObject's row as they
    // are reached.
    MapLayerObjectBuildingColumnInfo columnInfo = (MapLayerObjectBuildingColumnInfo) realm.getSchema().getColumnInfo(com.brisavik.knsdk.text.MeshBlock.class);
    OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(com.brisavik.knsdk.text.MeshBlock.class), flags);

    // Add all non-"object reference" types.
    builder.addByteArray(columnInfo.polyKey, bloatyObject.getRawData());

    com.brisavik.knsdk.realmmodel.IntBounds mbrObj = bloatyObject.getShape();
    if (mbrObj == null) {
      // A null link is queued as a null write, so it is cleared only when the builder is applied
      // at the end.
      builder.addNull(columnInfo.mbrKey);
    } else {
      @SuppressWarnings("ConstantConditions")
      com.brisavik.knsdk.realmmodel.IntBounds cachedmbr = (com.brisavik.knsdk.realmmodel.IntBounds) alreadyCopied.get(mbrObj);
      // A source child already in alreadyCopied has another parent, which embedded objects do not
      // allow.
      if (cachedmbr != null) {
        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachembr.toString()");
      }
      // The child is created on trimmedObject's own row, so trimmedObject must already be a
      // managed proxy.
      long objKey = ((RealmObjectProxy) trimmedObject).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.mbrKey, RealmFieldType.OBJECT);
      MbrRealmProxy mbrRealm = MbrRealmProxy.createFromRow(realm, realm.getTable(IntBounds.class).getUncheckedRow(objKey));
      alreadyCopied.put(mbrObj, mbrRealm);

      MbrRealmProxy.updateEmbeddedObject(realm, mbrObj, mbrRealm, alreadyCopied, flags);
    }

    RealmList<com.brisavik.knsdk.text.IndexArray> triangulationsList = bloatyObject.getIndices();
    if (triangulationsList != null) {
      RealmList<com.brisavik.knsdk.text.IndexArray> triangulationsManagedCopy = new RealmList<com.brisavik.knsdk.text.IndexArray>();
      OsList triangulationsOsList = trimmedObject.getIndices().getOsList();
      triangulationsOsList.deleteAll(); // Remove existing links so that we can add in proper order in step below.
      for (int i = 0; i < triangulationsList.size(); i++) {
        com.brisavik.knsdk.text.IndexArray triangulationsItem = triangulationsList.get(i);
        com.brisavik.knsdk.text.IndexArray cachetriangulations = (com.brisavik.knsdk.text.IndexArray) alreadyCopied.get(triangulationsItem);
        if (cachetriangulations != null) {
          throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetriangulations.toString()");
        }
        // Items are appended to the emptied list in source order, each as a new embedded row that
        // is then filled from its source item.
        long objKey = triangulationsOsList.createAndAddEmbeddedObject();
        TriangulationRealmProxy triangulationsRealm = TriangulationRealmProxy.createFromRow(realm, realm.getTable(IndexArray.class).getUncheckedRow(objKey));
        alreadyCopied.put(triangulationsItem, triangulationsRealm);
        triangulationsManagedCopy.add(triangulationsRealm);
        new HashMap<RealmModel, RealmObjectProxy>();
        TriangulationRealmProxy.updateEmbedded(realm, triangulationsItem, triangulationsRealm, Collections.<ImportFlag>emptySet());
      }
    } else {
      // With no source list, the builder is told to write an empty list into the column.
      ObjectListInit.addEmptyObjectList(builder, columnInfo.triangulationsKey);
    }

    builder.addByteArray(columnInfo.borderIdcListKey, bloatyObject.getExtra());

    builder.addInteger(columnInfo.heightKey, Integer.valueOf(bloatyObject.getFlags()));

    com.brisavik.knsdk.text.IdxRealm wallIdxObj = bloatyObject.getParentA();
    if (wallIdxObj == null) {
      builder.addNull(columnInfo.wallIdxKey);
    } else {
      @SuppressWarnings("ConstantConditions")
      com.brisavik.knsdk.text.IdxRealm cachedwallIdx = (com.brisavik.knsdk.text.IdxRealm) alreadyCopied.get(wallIdxObj);
      if (cachedwallIdx != null) {
        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachewallIdx.toString()");
      }
      // Same child-creation steps as mbr, on the wallIdx column.
      long objKey = ((RealmObjectProxy) trimmedObject).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.wallIdxKey, RealmFieldType.OBJECT);
      IdxRealmProxy idxRealmRealm = IdxRealmProxy.createFromRow(realm, realm.getTable(IdxRealm.class).getUncheckedRow(objKey));
      alreadyCopied.put(wallIdxObj, idxRealmRealm);

      IdxRealmProxy.updateEmbeddedObject(realm, wallIdxObj, idxRealmRealm, flags);
    }

    com.brisavik.knsdk.text.IdxRealm roofLineIdxObj = bloatyObject.getParentB();
    if (roofLineIdxObj == null) {
      builder.addNull(columnInfo.roofLineIdxKey);
    } else {
      @SuppressWarnings("ConstantConditions")
      com.brisavik.knsdk.text.IdxRealm cachedroofLineIdx = (com.brisavik.knsdk.text.IdxRealm) alreadyCopied.get(roofLineIdxObj);
      if (cachedroofLineIdx != null) {
        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheroofLineIdx.toString()");
      }
      // Same child-creation steps as mbr, on the roofLineIdx column.
      long objKey = ((RealmObjectProxy) trimmedObject).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.roofLineIdxKey, RealmFieldType.OBJECT);
      IdxRealmProxy idxRealmRealm = IdxRealmProxy.createFromRow(realm, realm.getTable(IdxRealm.class).getUncheckedRow(objKey));
      alreadyCopied.put(roofLineIdxObj, idxRealmRealm);

      IdxRealmProxy.updateEmbeddedObject(realm, roofLineIdxObj, idxRealmRealm, flags);
    }

    // Applies the queued scalar values and nulls to trimmedObject's existing row; the children
    // created above already exist by then.
    builder.updateExistingEmbeddedObject((RealmObjectProxy) trimmedObject);
    return;
  }

  @Override
  @SuppressWarnings("ArrayToString")
  public final String toString() {
    // A deleted or closed object prints a fixed marker instead of reading columns, which would
    // throw.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("KNRealmMapLayerObjectBuilding = proxy[");
    stringBuilder.append("{poly:");
    // Binary columns are shown by their byte length rather than their contents, and links only say
    // whether a target exists.
    stringBuilder.append(getRawData() == null ? "null" : StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getRawData().length, ")"));
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{mbr:");
    stringBuilder.append(getShape() != null ? "KNRealmMBR" : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{triangulations:");
    // The list shows only its element count, so printing never walks the embedded rows.
    stringBuilder.append("RealmList<KNRealmTriangulation>[").append(getIndices().size()).append("]");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{borderIdcList:");
    stringBuilder.append(getExtra() == null ? "null" : StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getExtra().length, ")"));
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{height:");
    stringBuilder.append(getFlags());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{wallIdx:");
    stringBuilder.append(getParentA() != null ? "KNRealmIdx" : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{roofLineIdx:");
    return StringJoinUtil.appendTwo(stringBuilder, getParentB() != null ? "KNRealmIdx" : "null", "}]");
  }

  @Override
  public final int hashCode() {
    // Hashes realm path, table name and object key, which equals also compares; the realm version
    // is left out, which keeps equal objects on equal hashes.
    String realmName = proxyState.getRealm$realm().getPath();
    String tableName = ProxyStateUtil.getTableName(proxyState);
    long rowIndex = proxyState.getRow$realm().getObjectKey();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folding the 64-bit key as key ^ (key >>> 32) mixes both halves before the int cast; for
    // example, key 2^32 + 1 folds to 2^32, which casts to 0.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public final boolean equals(Object o) {
    // Equal only when both proxies point at the same object key in the same table of a realm at
    // the same path, with the same frozen state and the same version; field values are never
    // compared.
    if (this == o) return true;
    if (o == null) return false;
    if (getClass() != o.getClass()) return false;

    MapLayerObjectBuildingProxy aMapLayerObjectBuilding = (MapLayerObjectBuildingProxy)o;

    BaseRealm otherRealm = aMapLayerObjectBuilding.proxyState.getRealm$realm();
    BaseRealm realm = proxyState.getRealm$realm();
    String path1 = realm.getPath();
    String path2 = otherRealm.getPath();
    if (path1 == null ? path2 != null : !path1.equals(path2)) return false;
    if (realm.isFrozen() != otherRealm.isFrozen()) return false;
    // The same row read at two different versions compares unequal.
    if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
      return false;
    }

    String tableName = ProxyStateUtil.getTableName(proxyState);
    String otherTableName = ProxyStateUtil.getTableName(aMapLayerObjectBuilding.proxyState);
    if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;

    if (proxyState.getRow$realm().getObjectKey() != aMapLayerObjectBuilding.proxyState.getRow$realm().getObjectKey()) return false;

    return true;
  }

  /**
   * Holds the key of each of the seven columns, looked up by property name in the schema, and
   * copied field by field between instances rather than shared.
   */
  public static final class MapLayerObjectBuildingColumnInfo extends ColumnInfo {
    public long polyKey;
    public long mbrKey;
    public long triangulationsKey;
    public long borderIdcListKey;
    public long heightKey;
    public long wallIdxKey;
    public long roofLineIdxKey;

    public MapLayerObjectBuildingColumnInfo(OsSchemaInfo schemaInfo) {
      // The 7 is the column count, matching the seven addColumnDetails calls below.
      super(7);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapLayerObjectBuilding");
      polyKey = addColumnDetails("poly", "poly", objectSchemaInfo);
      mbrKey = addColumnDetails("mbr", "mbr", objectSchemaInfo);
      triangulationsKey = addColumnDetails("triangulations", "triangulations", objectSchemaInfo);
      borderIdcListKey = addColumnDetails("borderIdcList", "borderIdcList", objectSchemaInfo);
      heightKey = addColumnDetails("height", "height", objectSchemaInfo);
      wallIdxKey = addColumnDetails("wallIdx", "wallIdx", objectSchemaInfo);
      roofLineIdxKey = addColumnDetails("roofLineIdx", "roofLineIdx", objectSchemaInfo);
    }

    public MapLayerObjectBuildingColumnInfo(ColumnInfo src, boolean mutable) {
      // The base constructor copies the shared ColumnInfo state, and copy then brings over the
      // seven keys this subclass adds.
      super(src, mutable);
      copy(src, this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
      // Makes a new instance with the requested mutability, holding the same keys.
      return new MapLayerObjectBuildingColumnInfo(this, mutable);
    }

    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      // Both arguments must be of this ColumnInfo subclass, or the casts throw ClassCastException.
      final MapLayerObjectBuildingColumnInfo src = (MapLayerObjectBuildingColumnInfo) rawSrc;
      final MapLayerObjectBuildingColumnInfo dst = (MapLayerObjectBuildingColumnInfo) rawDst;
      dst.polyKey = src.polyKey;
      dst.mbrKey = src.mbrKey;
      dst.triangulationsKey = src.triangulationsKey;
      dst.borderIdcListKey = src.borderIdcListKey;
      dst.heightKey = src.heightKey;
      dst.wallIdxKey = src.wallIdxKey;
      dst.roofLineIdxKey = src.roofLineIdxKey;
    }
  }

}
