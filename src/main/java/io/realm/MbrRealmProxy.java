/*
 * Maps a rectangle model made of two integer points onto a Realm embedded-object table,
 * "KNRealmMBR", whose "min" and "max" columns link to embedded "KNRealmIntPoint" rows. The
 * first-point accessors use the "max" column and the second-point accessors use "min". A managed
 * instance reads and writes through proxyState, which holds its realm and row, and through
 * columnInfo, which holds the column keys; both come from the thread's object context, which
 * createFromRow fills before constructing a proxy. The static helpers write rows under a parent
 * (insert, insertOrUpdate), build or refill proxies (copyOrUpdate, update), parse JSON, or copy
 * out to plain objects (createDetachedCopy), and each of them threads a cache map that records
 * every object already handled.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.internal.ColumnInfo;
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
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.brisavik.knsdk.model.IntPairAccessor;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringJoinUtil;
import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.realmmodel.IntPair;

/** KNRealmMBR 두 정수 격자 포인트로 직사각형 정보를 가지고 있습니다. */
public final class MbrRealmProxy extends IntBounds
  implements RealmObjectProxy {

  /**
   * Schema this proxy expects for "KNRealmMBR", built once when the class loads.
   */
  public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

  /**
   * Column keys of "min" and "max", taken from the object context when the proxy is bound.
   */
  public MbrColumnInfo columnInfo;
  /**
   * Realm, row and construction flags of this managed object; null until realm$injectObjectContext
   * runs.
   */
  public ProxyState<IntBounds> proxyState;

  static {
    // Declares the class as embedded, with room for two persisted properties and no computed ones.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMBR", true, 2, 0);
    builder.addPersistedLinkProperty("", "min", RealmFieldType.OBJECT, "KNRealmIntPoint");
    builder.addPersistedLinkProperty("", "max", RealmFieldType.OBJECT, "KNRealmIntPoint");
    expectedObjectSchemaInfo = builder.build();
  }

  public MbrRealmProxy() {
    // proxyState must already be set when this body runs, since it is dereferenced here;
    // realm$injectObjectContext is the only code shown that assigns it.
    proxyState.setConstructionFinished();
  }

  /**
   * Returns the point linked through the "max" column, or null when that link is empty.
   */
  @Override
  public IntPair getFirstPoint() {
    proxyState.getRealm$realm().checkIfValid();
    // An empty link is checked first so that getLink is only asked for a key that exists.
    if (proxyState.getRow$realm().isNullLink(columnInfo.maxColumn)) {
      return null;
    }
    return proxyState.getRealm$realm().get(IntPair.class, proxyState.getRow$realm().getLink(columnInfo.maxColumn), false, Collections.<String>emptyList());
  }

  /**
   * Returns the point linked through the "min" column, or null when that link is empty.
   */
  @Override
  public IntPair getSecondPoint() {
    proxyState.getRealm$realm().checkIfValid();
    if (proxyState.getRow$realm().isNullLink(columnInfo.minColumn)) {
      return null;
    }
    return proxyState.getRealm$realm().get(IntPair.class, proxyState.getRow$realm().getLink(columnInfo.minColumn), false, Collections.<String>emptyList());
  }

  /**
   * Stores the value as the "max" point; the value is always held as a new embedded row, never as
   * a link to an existing one.
   */
  @Override
  public void setFirstPoint(IntPair value) {
    Realm realm = (Realm) proxyState.getRealm$realm();
    // While the proxy is still under construction, the assignment takes effect only if default
    // values are accepted and "max" is not in the excluded fields; otherwise it is silently
    // dropped.
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      if (proxyState.getExcludeFields$realm().contains("max")) {
        return;
      }
      // An unmanaged point is first copied into a fresh embedded row under this object, so that a
      // managed row can be linked below.
      if (value != null && !RealmObject.isManaged(value)) {
        IntPair proxyObject = realm.createEmbeddedObject(IntPair.class, this, "max");
        new HashMap<>();
        IntPointProxy.updateEmbeddedObject(realm, value, proxyObject, Collections.EMPTY_SET);
        value = proxyObject;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.nullifyLink(columnInfo.maxColumn);
        return;
      }
      proxyState.checkValidObject(value);
      // The final true passes the default-value flag because this write happens during
      // construction.
      row.getTable().setLink(columnInfo.maxColumn, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
      return;
    }

    // After construction, the realm is checked for validity before any write; null clears the
    // link.
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().nullifyLink(columnInfo.maxColumn);
      return;
    }
    // A managed value is validated, yet it is still copied field by field into a new embedded
    // "max" row rather than being linked directly.
    if (RealmObject.isManaged(value)) {
      proxyState.checkValidObject(value);
    }
    IntPair proxyObject = realm.createEmbeddedObject(IntPair.class, this, "max");
    new HashMap<>();
    IntPointProxy.updateEmbeddedObject(realm, value, proxyObject, Collections.EMPTY_SET);
  }

  /**
   * Same as setFirstPoint, but for the "min" column and the "min" exclusion name.
   */
  @Override
  public void setSecondPoint(IntPair value) {
    Realm realm = (Realm) proxyState.getRealm$realm();
    if (proxyState.isUnderConstruction()) {
      if (!proxyState.getAcceptDefaultValue$realm()) {
        return;
      }
      if (proxyState.getExcludeFields$realm().contains("min")) {
        return;
      }
      if (value != null && !RealmObject.isManaged(value)) {
        IntPair proxyObject = realm.createEmbeddedObject(IntPair.class, this, "min");
        new HashMap<>();
        IntPointProxy.updateEmbeddedObject(realm, value, proxyObject, Collections.EMPTY_SET);
        value = proxyObject;
      }
      Row row = proxyState.getRow$realm();
      if (value == null) {
        row.nullifyLink(columnInfo.minColumn);
        return;
      }
      proxyState.checkValidObject(value);
      row.getTable().setLink(columnInfo.minColumn, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
      return;
    }
    proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      proxyState.getRow$realm().nullifyLink(columnInfo.minColumn);
      return;
    }
    if (RealmObject.isManaged(value)) {
      proxyState.checkValidObject(value);
    }
    IntPair proxyObject = realm.createEmbeddedObject(IntPair.class, this, "min");
    new HashMap<>();
    IntPointProxy.updateEmbeddedObject(realm, value, proxyObject, Collections.EMPTY_SET);
  }

  /**
   * Writes the object as a new embedded row under the parent row parentObjKey, in column
   * parentColumnKey of table, and then writes its points below that row.
   */
  public static void insert(Realm realm, Table table, long parentColumnKey, long parentObjKey, IntBounds object, Map<RealmModel, Long> cache) {
    // A live proxy from the same realm file is not written again; only its key is handled through
    // ProxyKeyUtil.
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
      ProxyKeyUtil.touchObjectKey((RealmObjectProxy) object);
      return;
    }

    Table boundsTable = realm.getTable(IntBounds.class);
    long nativePtr = boundsTable.getNativePtr();
    IntBounds dbDuplicate = (IntBounds) object;
    MbrColumnInfo columnInfo = (MbrColumnInfo) realm.getSchema().getColumnInfo(IntBounds.class);
    // The embedded row is created first, because the points need its key j as their parent.
    long j = OsObject.createEmbeddedObject(table, parentObjKey, parentColumnKey);
    // The object is recorded before its points are written, so the cache maps every written model
    // to its row key.
    cache.put(object, j);
    IntPair cachemin = dbDuplicate.getSecondPoint();
    // A point already in the cache has been written under another parent, and an embedded object
    // may only have one, so the insert fails with IllegalArgumentException.
    if (cachemin != null) {
      Long cache2 = cache.get(cachemin);
      if (cache2 != null) {
        throw new IllegalArgumentException(LongStringUtil.longToString(cache2, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
      }
      IntPointProxy.insertEmbedded(realm, boundsTable, columnInfo.minColumn, j, cachemin, cache);
    } else {
      // When there is no point, the link column of the new row is explicitly nulled.
      long j2 = columnInfo.minColumn;
      Table.nativeNullifyLink(nativePtr, j2, j);
    }
    IntPair cachemax = dbDuplicate.getFirstPoint();
    if (cachemax != null) {
      Long cache2 = cache.get(cachemax);
      if (cache2 != null) {
        throw new IllegalArgumentException(LongStringUtil.longToString(cache2, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
      }
      IntPointProxy.insertEmbedded(realm, boundsTable, columnInfo.maxColumn, j, cachemax, cache);
    } else {
      long j2 = columnInfo.maxColumn;
      Table.nativeNullifyLink(nativePtr, j2, j);
    }
  }

  /**
   * Like insert, but the point rows are filled in directly; a null point leaves its column
   * untouched instead of nulling it.
   */
  public static void insertOrUpdate(Realm realm, Table table, long parentColumnKey, long parentObjKey, IntBounds object, Map cache) {
    if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
      ProxyKeyUtil.touchObjectKey((RealmObjectProxy) object);
      return;
    }
    Table boundsTable = realm.getTable(IntBounds.class);
    boundsTable.getNativePtr();
    MbrColumnInfo columnInfo = (MbrColumnInfo) realm.getSchema().getColumnInfo(IntBounds.class);
    long j = OsObject.createEmbeddedObject(table, parentObjKey, parentColumnKey);
    cache.put(object, j);

    // The point rows are written here directly instead of through IntPointProxy.
    IntPairAccessor minPoint = object.getSecondPoint();
    // The duplicate check matches insert's, keeping each point to a single parent.
    if (minPoint != null) {
      Long cache2 = (Long) cache.get(minPoint);
      if (cache2 != null) {
        throw new IllegalArgumentException(LongStringUtil.longToString(cache2, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
      }
      long minColumn = columnInfo.minColumn;
      OsObjectSchemaInfo pointSchemaInfo = IntPointProxy.expectedObjectSchemaInfo;
      long pointNativePtr = realm.getTable(IntPair.class).getNativePtr();
      IntPointProxy.IntPointColumnInfo pointColumnInfo = (IntPointProxy.IntPointColumnInfo) realm.getSchema().getColumnInfo(IntPair.class);
      // The point row is created under the bounds row j in the "min" column, then cached before
      // its two integers are set.
      long pointKey = OsObject.createEmbeddedObject(boundsTable, j, minColumn);
      cache.put(minPoint, pointKey);
      // Both integer columns are written as plain, non-default values with nativeSetLong.
      Table.nativeSetLong(pointNativePtr, pointColumnInfo.firstColumn, pointKey, minPoint.getFirstValue(), false);
      Table.nativeSetLong(pointNativePtr, pointColumnInfo.secondColumn, pointKey, minPoint.getSecondValue(), false);
    }
    // Same steps for the "max" column, run after "min".
    IntPairAccessor maxPoint = object.getFirstPoint();
    if (maxPoint != null) {
      Long cache2 = (Long) cache.get(maxPoint);
      if (cache2 != null) {
        throw new IllegalArgumentException(LongStringUtil.longToString(cache2, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
      }
      long maxColumn = columnInfo.maxColumn;
      OsObjectSchemaInfo pointSchemaInfo = IntPointProxy.expectedObjectSchemaInfo;
      long pointNativePtr = realm.getTable(IntPair.class).getNativePtr();
      IntPointProxy.IntPointColumnInfo pointColumnInfo = (IntPointProxy.IntPointColumnInfo) realm.getSchema().getColumnInfo(IntPair.class);
      long pointKey = OsObject.createEmbeddedObject(boundsTable, j, maxColumn);
      cache.put(maxPoint, pointKey);
      Table.nativeSetLong(pointNativePtr, pointColumnInfo.firstColumn, pointKey, maxPoint.getFirstValue(), false);
      Table.nativeSetLong(pointNativePtr, pointColumnInfo.secondColumn, pointKey, maxPoint.getSecondValue(), false);
    }
  }

  /**
   * Copies a managed object into a new unmanaged IntBounds, recursing into both points one level
   * deeper; the result is null when realmObject is null or currentDepth exceeds maxDepth.
   */
  public static IntBounds createDetachedCopy(IntBounds realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    CacheData<RealmModel> cachedObject = cache.get(realmObject);
    IntBounds unmanagedObject;
    if (cachedObject == null) {
      unmanagedObject = new IntBounds();
      cache.put(realmObject, new CacheData<RealmModel>(currentDepth, unmanagedObject));
    } else {
      // A cached copy made at the same depth or shallower is reused as is; for example, an entry
      // with minDepth 1 is returned unchanged when it is reached again at depth 2.
      if (currentDepth >= cachedObject.minDepth) {
        return (IntBounds) cachedObject.object;
      }
      // A copy first made deeper is reused but refilled from this shallower depth, so that more
      // levels fit under maxDepth; for example, minDepth 3 reached at depth 1 becomes minDepth 1
      // and its points are copied again.
      unmanagedObject = (IntBounds) cachedObject.object;
      cachedObject.minDepth = currentDepth;
    }
    Realm realm = (Realm) ((RealmObjectProxy)realmObject).realmGet$proxyState().getRealm$realm();
    int nextDepth = currentDepth + 1;
    // The points are copied and set in this order, "min" via setSecondPoint, then "max" via
    // setFirstPoint.
    unmanagedObject.setSecondPoint(IntPointProxy.createDetachedCopy(realmObject.getSecondPoint(), nextDepth, maxDepth, cache));
    unmanagedObject.setFirstPoint(IntPointProxy.createDetachedCopy(realmObject.getFirstPoint(), nextDepth, maxDepth, cache));
    return unmanagedObject;
  }

  /**
   * Overwrites the managed realmObjectCopy from realmObjectSource: each present point gets a new
   * embedded row filled from the source, and each null point is collected as a null column.
   */
  public static void update(Realm realm, IntBounds realmObjectSource, IntBounds realmObjectCopy, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> importFlags) {
    MbrColumnInfo columnInfo = (MbrColumnInfo) realm.getSchema().getColumnInfo(IntBounds.class);
    Table table = realm.getTable(IntBounds.class);
    // The builder only gathers the null columns here; nothing is written until
    // updateExistingEmbeddedObject at the end.
    OsObjectBuilder builder = new OsObjectBuilder(table, importFlags);

    IntPair secondPoint = realmObjectSource.getSecondPoint();
    if (secondPoint == null) {
      builder.addNull(columnInfo.minColumn);
    } else {
      IntPair cachemin = (IntPair) cache.get(secondPoint);
      if (cachemin != null) {
        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachemin.toString()");
      }
      // The new point row is created directly on the copy's row in the "min" column, and its key
      // is wrapped as a proxy so it can be filled.
      long objKey = ((RealmObjectProxy) realmObjectCopy).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.minColumn, RealmFieldType.OBJECT);
      IntPointProxy mMinProxy = IntPointProxy.copyFromRow(realm, realm.getTable(IntPair.class).getUncheckedRow(objKey));
      cache.put(secondPoint, mMinProxy);
      IntPointProxy.updateEmbeddedObject(realm, secondPoint, mMinProxy, importFlags);
    }

    IntPair firstPoint = realmObjectSource.getFirstPoint();
    if (firstPoint == null) {
      builder.addNull(columnInfo.maxColumn);
    } else {
      IntPair cachemax = (IntPair) cache.get(firstPoint);
      if (cachemax != null) {
        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachemax.toString()");
      }
      long objKey = ((RealmObjectProxy) realmObjectCopy).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.maxColumn, RealmFieldType.OBJECT);
      IntPointProxy mMaxProxy = IntPointProxy.copyFromRow(realm, realm.getTable(IntPair.class).getUncheckedRow(objKey));
      cache.put(firstPoint, mMaxProxy);
      IntPointProxy.updateEmbeddedObject(realm, firstPoint, mMaxProxy, importFlags);
    }

    // The collected nulls are applied last, after both point rows have been created.
    builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObjectCopy);
  }

  /**
   * Creates a new embedded IntBounds under parent.parentProperty and fills only the keys that are
   * present in json; an explicit JSON null clears that point.
   */
  public static void createOrUpdateUsingJsonObject(Realm realm, RealmModel parent, String parentProperty, JSONObject json, boolean update)
    throws JSONException {
    ArrayList<String> excludeFields = new ArrayList<>(2);
    if (json.has("min")) {
      excludeFields.add("min");
    }
    if (json.has("max")) {
      excludeFields.add("max");
    }
    // The object must exist before the points are handled, since each point is created as an
    // embedded child of obj.
    IntBounds obj = realm.createEmbeddedObject(IntBounds.class, parent, parentProperty);

    // A missing key leaves the point untouched, while a JSON null sets it to null.
    if (json.has("min")) {
      if (json.isNull("min")) {
        obj.setSecondPoint((IntPair) null);
      } else {
        IntPointProxy.createOrUpdateUsingJsonObject(realm, obj, "min", json.getJSONObject("min"));
      }
    }

    if (json.has("max")) {
      if (json.isNull("max")) {
        obj.setFirstPoint((IntPair) null);
      } else {
        IntPointProxy.createOrUpdateUsingJsonObject(realm, obj, "max", json.getJSONObject("max"));
      }
    }
  }

  /**
   * Reads one JSON object from the stream into a new unmanaged IntBounds, assigning the min and
   * max fields directly.
   */
  public static IntBounds createUsingJsonStream(JsonReader reader)
    throws IOException {
    IntBounds obj = new IntBounds();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      if (name.equals("min")) {
        // A null token still has to be consumed with skipValue, or the reader would stay on it.
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.min = null;
        } else {
          obj.min = IntPointProxy.createUsingJsonStream(reader);
        }
      } else if (name.equals("max")) {
        if (reader.peek() == JsonToken.NULL) {
          reader.skipValue();
          obj.max = null;
        } else {
          obj.max = IntPointProxy.createUsingJsonStream(reader);
        }
      } else {
        // Unknown names are skipped together with their values, so extra keys are ignored.
        reader.skipValue();
      }
    }
    reader.endObject();
    return obj;
  }

  /**
   * Returns a managed copy of intBouns: it is returned as is when it already lives in the same
   * realm file, an earlier copy is returned from the cache, and otherwise a new row is built along
   * with its points.
   */
  public static IntBounds copyOrUpdate(Realm realm, MbrColumnInfo columnInfo, IntBounds intBouns, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> importFlags){
    if (intBouns instanceof RealmObjectProxy && !RealmObject.isFrozen(intBouns) ) {
      RealmObjectProxy cachedR = (RealmObjectProxy) intBouns;
      if (cachedR.realmGet$proxyState().getRealm$realm() != null) {
        BaseRealm otherRealm = cachedR.realmGet$proxyState().getRealm$realm();
        // Objects from a realm on another thread are rejected before any path comparison.
        if (otherRealm.threadId != realm.threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.getPath().equals(realm.getPath())) {
          return intBouns;
        }
      }
    }
    BaseRealm.RealmObjectContext old = BaseRealm.objectContext.get();
    // A model copied earlier in the same operation maps to its proxy, so it is not copied twice.
    RealmObjectProxy cachedFresh = cache.get(intBouns);
    if (cachedFresh != null) {
      return (IntBounds) cachedFresh;
    }
    cachedFresh = cache.get(intBouns);
    if (cachedFresh != null) {
      return (IntBounds) cachedFresh;
    }
    Table table = realm.getTable(IntBounds.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, importFlags);
    // createNewObject makes the row, and createFromRow wraps it in a proxy bound to this realm.
    MbrRealmProxy MbrProxyUpdate = createFromRow(realm,builder.createNewObject());
    // The new proxy is cached before its points are handled, so a point reached again through the
    // cache is detected.
    cache.put(intBouns, MbrProxyUpdate);
    IntPair min = intBouns.getSecondPoint();
    if (min == null) {
        MbrProxyUpdate.setSecondPoint((IntPair) null);
    } else {
      IntPair intpair = (IntPair) cache.get(min);
      if (intpair != null) {
        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachemin.toString()");
      } else {
        // Each point becomes a new embedded row under the new proxy, is cached, and is then filled
        // from the source point.
        long objKey  = ((RealmObjectProxy)MbrProxyUpdate).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.minColumn, RealmFieldType.OBJECT);
        Table target = realm.getTable(IntPair.class);
        UncheckedRow row = target.getUncheckedRow(objKey);
        IntPointProxy mMinProxy = IntPointProxy.copyFromRow(realm, row);
        cache.put(min, mMinProxy);
        IntPointProxy.updateEmbeddedObject(realm, min, mMinProxy, importFlags);
      }
    }

    // The "max" point follows the same steps as "min", including the duplicate-parent check.
    IntPair max = intBouns.getFirstPoint();
    if (max == null) {
        MbrProxyUpdate.setFirstPoint((IntPair) null);
    } else {
      IntPair intpair = (IntPair) cache.get(max);
      if (intpair != null) {
        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachemax.toString()");
      } else {
        long objKey  = ((RealmObjectProxy)MbrProxyUpdate).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.maxColumn, RealmFieldType.OBJECT);
        Table target = realm.getTable(IntPair.class);
        UncheckedRow row = target.getUncheckedRow(objKey);
        IntPointProxy mMaxProxy = IntPointProxy.copyFromRow(realm, row);
        cache.put(max, mMaxProxy);
        IntPointProxy.updateEmbeddedObject(realm, max, mMaxProxy, importFlags);
      }
    }
    return MbrProxyUpdate;
  }


  /**
   * Builds a proxy for an existing row by passing realm, row and column info through the
   * thread-local object context.
   */
  public static MbrRealmProxy createFromRow(BaseRealm realm, UncheckedRow row) {
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    // False for acceptDefaultValue and an empty exclude list mean the constructor's default
    // assignments are ignored.
    objectContext.set(realm, row, realm.getSchema().getColumnInfo(IntBounds.class), false, Collections.<String>emptyList());
    MbrRealmProxy obj = new MbrRealmProxy();
    // The context is cleared once the proxy has taken what it needs, so later constructions on
    // this thread do not see this row.
    objectContext.clear();
    return obj;
  }

  @Override
  public ProxyState<?> realmGet$proxyState() {
    return proxyState;
  }

  /**
   * Binds this proxy to the realm, row and column info in the thread's object context; a proxy
   * already bound is left as it is.
   */
  @Override
  public void realm$injectObjectContext() {
    if (this.proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    this.columnInfo = (MbrColumnInfo) objectContext.getColumnInfo();
    this.proxyState = new ProxyState<IntBounds>(this);
    proxyState.setRealm$realm(objectContext.getRealm());
    proxyState.setRow$realm(objectContext.getRow());
    proxyState.setAcceptDefaultValue$realm(objectContext.getAcceptDefaultValue());
    proxyState.setExcludeFields$realm(objectContext.getExcludeFields());
  }

  /**
   * Reports only whether each point is set, not its coordinates; an invalid object prints "Invalid
   * object".
   */
  @Override
  public String toString() {
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    // For a set min and an empty max, the text so far reads "KNRealmMBR =
    // proxy[{min:KNRealmIntPoint},{max:" before the final parts are added.
    StringBuilder stringBuilder = new StringBuilder("KNRealmMBR = proxy[");
    {
      stringBuilder.append("{min:");
      stringBuilder.append(getSecondPoint() != null ? "KNRealmIntPoint" : "null");
      stringBuilder.append("}");
    }
    stringBuilder.append(",");
    stringBuilder.append("{max:");
    return StringJoinUtil.appendTwo(stringBuilder, getFirstPoint() != null ? "KNRealmIntPoint" : "null", "}]");
  }

  /**
   * Hashes the realm path, table name and row key, the same values that equals compares.
   */
  @Override
  public int hashCode() {
    String realmName = proxyState.getRealm$realm().getPath();
    String tableName = ProxyStateUtil.getTableName(proxyState);
    long objKey = proxyState.getRow$realm().getObjectKey();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // The 64-bit key is folded into an int by XOR with its upper half; for example, key
    // 0x100000002 gives 0x100000003, which casts to 3.
    result = 31 * result + (int) (objKey ^ (objKey >>> 32));
    return result;
  }

  /**
   * Two proxies are equal only when they share the realm path, frozen state, realm version, table
   * name and row key.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MbrRealmProxy aMbr  = (MbrRealmProxy) o;

    BaseRealm realm2 = this.proxyState.getRealm$realm();
    BaseRealm realm3 = aMbr.proxyState.getRealm$realm();
    String path2 = realm2.getPath();
    String path3 = realm3.getPath();
    // Paths are compared null-safely: two null paths count as equal.
    if (path2 != null ? !path2.equals(path3) : path3 != null) return false;
    if (realm2.isFrozen() != realm3.isFrozen()) return false;
    // The same row seen at different realm versions is treated as unequal.
    if (!realm2.sharedRealm.getVersionID().equals(realm3.sharedRealm.getVersionID())) return false;

    String tableName2 = ProxyStateUtil.getTableName(this.proxyState);
    String tableName3 = ProxyStateUtil.getTableName(aMbr.proxyState);
    if (tableName2 != null ? !tableName2.equals(tableName3) : tableName3 != null) return false;

    if (this.proxyState.getRow$realm().getObjectKey() != aMbr.proxyState.getRow$realm().getObjectKey()) return false;

    return true;
  }

  /**
   * Holds the column keys of "min" and "max" for the "KNRealmMBR" schema.
   */
  public static final class MbrColumnInfo extends ColumnInfo{

    public long minColumn;
    public long maxColumn;


    public MbrColumnInfo(OsSchemaInfo schemaInfo) {
        // Room is reserved for two columns, and each key is looked up by its property name.
        super(2);
        OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMBR");
      this.minColumn = addColumnDetails("min", "min", objectSchemaInfo);
      this.maxColumn = addColumnDetails("max", "max", objectSchemaInfo);
    }

    /**
     * Copies the column keys from src through copy, with the given mutability.
     */
    public MbrColumnInfo(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      copy(src, this);
    }

    @Override
    public final ColumnInfo copy(boolean mutable) {
      return new MbrColumnInfo(this, mutable);
    }

    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final MbrColumnInfo src = (MbrColumnInfo) rawSrc;
      final MbrColumnInfo dst = (MbrColumnInfo) rawDst;

      dst.minColumn = src.minColumn;
      dst.maxColumn = src.maxColumn;
    }
  }
}
