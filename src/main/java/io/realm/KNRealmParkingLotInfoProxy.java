/*
 * Maps a parking-lot record onto a Realm table that is declared embedded. The record holds an int
 * id, a nullable name and two lists of embedded children: floor entries and boundary points. The
 * static writers insert, insertEmbedded, copy and update turn unmanaged objects into native rows,
 * and a cache of source objects lets each of them reject a child that already has another parent.
 * createDetachedCopy goes the other way and builds unmanaged objects down to a depth limit. A
 * proxy instance reads its Realm, row and column keys from the thread-local object context once,
 * in realm$injectObjectContext; after that its accessors read and write that row.
 */
package io.realm;

import com.brisavik.knsdk.mapdata.FloorInfo;
import com.brisavik.knsdk.mapdata.ParkingLotInfo;
import com.brisavik.knsdk.model.FloatPointItem;
import com.brisavik.knsdk.model.FloorInfoItem;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.realmmodel.FloatPair;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Managed form of ParkingLotInfo. Its proxyState and columnInfo fields stay null until
 * realm$injectObjectContext has run.
 */
public final class KNRealmParkingLotInfoProxy extends ParkingLotInfo
        implements RealmObjectProxy {

    /**
     * Built once when the class loads, from the property list in createExpectedObjectSchemaInfo.
     */
    public static final OsObjectSchemaInfo SCHEMA_INFO = createExpectedObjectSchemaInfo();
    /**
     * Holds the Realm, the row, the default-value flag and the excluded field names. Only
     * realm$injectObjectContext assigns it.
     */
    public ProxyState<ParkingLotInfo> proxyState;
    public ParkingLotInfoColumnInfo columnInfo;
    /**
     * Lazily built wrappers over the native list columns, kept so that later getter calls return
     * the same RealmList instance.
     */
    public RealmList<FloorInfo> floorInfos2;
    public RealmList<FloatPair> boundaryPoints2;

    /**
     * proxyState must already be set when this body runs. copy and update arrange this by filling
     * the thread-local object context before calling new and clearing it right after. Marking
     * construction finished ends the mode in which the setters honour the default-value flag.
     */
    public KNRealmParkingLotInfoProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Writes the object as a new embedded row under the parent row parentObjectKey, in the parent
     * column parentColumnKey, using direct native setters. The cache maps each source object to
     * its new row key. A null name is skipped and left unset, while insert writes it as an
     * explicit null. Every list element gets its own new embedded row under this row.
     */
    public static void insertEmbedded(Realm realm, Table table, long parentColumnKey, long parentObjectKey, final ParkingLotInfo object, Map cache) {
        Table nTable = realm.getTable(ParkingLotInfo.class);
        long nativePtr = nTable.getNativePtr();
        ParkingLotInfoColumnInfo columnInfo = (ParkingLotInfoColumnInfo) realm.getSchema().getColumnInfo(ParkingLotInfo.class);
        // The returned key addresses the new row in every native setter call below.
        long rowIndex = OsObject.createEmbeddedObject(table, parentObjectKey, parentColumnKey);
        // Recorded before any children are written, so a later reference to this same object
        // counts as a second parent.
        cache.put(object, rowIndex);
        // The trailing false is the default-value flag, which is off for all of these writes.
        Table.nativeSetLong(nativePtr, columnInfo.idColumn, rowIndex, object.realmGet$lotId(), false);
        String name = object.realmGet$name();
        if (name != null) {
            Table.nativeSetString(nativePtr, columnInfo.nameColumn, rowIndex, name, false);
        }
        RealmList<FloorInfo> floorInfosList = object.realmGet$floorInfos();
        if (floorInfosList != null) {
            new OsList(nTable.getUncheckedRow(rowIndex), columnInfo.floorInfosColumn);
            Iterator<FloorInfo> it = floorInfosList.iterator();
            while (it.hasNext()) {
                FloorInfoItem next = it.next();
                // A cache hit means this child was already written under some parent, so the call
                // throws, with that earlier row key appended to the message.
                Long cachedKey = (Long) cache.get(next);
                if (cachedKey != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachedKey,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                long columnKey = columnInfo.floorInfosColumn;
                OsObjectSchemaInfo floorInfoSchemaInfo = FloorInfoProxy.SCHEMA_INFO;
                long floorNativePtr = realm.getTable(FloorInfo.class).getNativePtr();
                FloorInfoProxy.FloorInfoColumnInfo floorColumnInfo = (FloorInfoProxy.FloorInfoColumnInfo) realm.getSchema().getColumnInfo(FloorInfo.class);
                // The child row is created in this row's floorInfos list column and is then cached
                // under its source object.
                long childRowIndex = OsObject.createEmbeddedObject(nTable, rowIndex, columnKey);
                cache.put(next, childRowIndex);
                // Copies number and value. A null label is left unset rather than written.
                Table.nativeSetLong(floorNativePtr, floorColumnInfo.numberColumn, childRowIndex, next.realmGet$number(), false);
                Table.nativeSetFloat(floorNativePtr, floorColumnInfo.valueColumn, childRowIndex, next.realmGet$value(), false);
                String label = next.realmGet$label();
                if (label != null) {
                    Table.nativeSetString(floorNativePtr, floorColumnInfo.labelColumn, childRowIndex, label, false);
                }
            }
        }
        RealmList<FloatPair> boundaryPointsList = object.realmGet$boundaryPoints();
        if (boundaryPointsList != null) {
            new OsList(nTable.getUncheckedRow(rowIndex), columnInfo.boundaryPointsColumn);
            Iterator<FloatPair> it2 = boundaryPointsList.iterator();
            while (it2.hasNext()) {
                // Same pattern as the floor loop, but each point carries only its x and y floats.
                FloatPointItem next2 = it2.next();
                Long cachedKey2 = (Long) cache.get(next2);
                if (cachedKey2 != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachedKey2,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                long columnKey2 = columnInfo.boundaryPointsColumn;
                OsObjectSchemaInfo floatPointSchemaInfo = FloatPointProxy.SCHEMA_INFO;
                long pointNativePtr = realm.getTable(FloatPair.class).getNativePtr();
                FloatPointProxy.FloatPointColumnInfo pointColumnInfo = (FloatPointProxy.FloatPointColumnInfo) realm.getSchema().getColumnInfo(FloatPair.class);
                long childRowIndex2 = OsObject.createEmbeddedObject(nTable, rowIndex, columnKey2);
                cache.put(next2, childRowIndex2);
                Table.nativeSetFloat(pointNativePtr, pointColumnInfo.xColumn, childRowIndex2, next2.realmGet$x(), false);
                Table.nativeSetFloat(pointNativePtr, pointColumnInfo.yColumn, childRowIndex2, next2.realmGet$y(), false);
            }
        }
    }

    /**
     * Like insertEmbedded, with three differences. It returns early for objects already managed by
     * this Realm, it writes a null name explicitly, and it empties both native lists before
     * filling them. List children that are already managed by this Realm are skipped, and no row
     * is created for them.
     */
    public static void insert(Realm realm, Table table, long parentColumnKey, long parentObjectKey, ParkingLotInfo object, Map childObjects) {
        // Objects already managed by this Realm are left as they are.
        if ((object instanceof RealmObjectProxy) && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            ProxyKeyUtil.touchObjectKey(realmObjectProxy);
            return;
        }
        Table table2 = realm.getTable(ParkingLotInfo.class);
        long nativePtr = table2.getNativePtr();
        ParkingLotInfoColumnInfo columnInfo = (ParkingLotInfoColumnInfo) realm.getSchema().getColumnInfo(ParkingLotInfo.class);
        // Creates the embedded row under the given parent and returns its key.
        long rowIndex = OsObject.createEmbeddedObject(table, parentObjectKey, parentColumnKey);
        childObjects.put(object, rowIndex);
        Table.nativeSetLong(nativePtr, columnInfo.idColumn, rowIndex, object.realmGet$lotId(), false);
        String name = object.realmGet$name();
        if (name != null) {
            Table.nativeSetString(nativePtr, columnInfo.nameColumn, rowIndex, name, false);
        } else {
            // The fresh row gets an explicit null here, where insertEmbedded would leave the name
            // unset.
            Table.nativeSetNull(nativePtr, columnInfo.nameColumn, rowIndex, false);
        }
        OsList oSList = new OsList(table2.getUncheckedRow(rowIndex), columnInfo.floorInfosColumn);
        RealmList<FloorInfo> floorInfos = object.realmGet$floorInfos();
        // removeAll runs before the null check, so a null source list still leaves this column as
        // an empty list.
        oSList.removeAll();
        if (floorInfos != null) {
            Iterator<FloorInfo> it = floorInfos.iterator();
            while (it.hasNext()) {
                FloorInfo next = it.next();
                Long cachedKey = (Long) childObjects.get(next);
                if (cachedKey != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachedKey,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                long columnKey = columnInfo.floorInfosColumn;
                OsObjectSchemaInfo floorInfoSchemaInfo = FloorInfoProxy.SCHEMA_INFO;
                // A live child managed by a Realm at the same path is not copied again. It goes
                // through touchObjectKey and the loop moves to the next element.
                if (next instanceof RealmObjectProxy && !RealmObject.isFrozen(next)) {
                    RealmObjectProxy nextProxy = (RealmObjectProxy) next;
                    if (nextProxy.realmGet$proxyState().getRealm$realm() != null
                            && nextProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        ProxyKeyUtil.touchObjectKey(nextProxy);
                        continue;
                    }
                }
                long floorNativePtr = realm.getTable(FloorInfo.class).getNativePtr();
                FloorInfoProxy.FloorInfoColumnInfo floorColumnInfo = (FloorInfoProxy.FloorInfoColumnInfo) realm.getSchema().getColumnInfo(FloorInfo.class);
                // A new embedded row is appended under this parent's list column, and its key is
                // cached against the source child.
                long childRowIndex = OsObject.createEmbeddedObject(table2, rowIndex, columnKey);
                childObjects.put(next, childRowIndex);
                Table.nativeSetLong(floorNativePtr, floorColumnInfo.numberColumn, childRowIndex, next.realmGet$number(), false);
                Table.nativeSetFloat(floorNativePtr, floorColumnInfo.valueColumn, childRowIndex, next.realmGet$value(), false);
                String label = next.realmGet$label();
                if (label != null) {
                    Table.nativeSetString(floorNativePtr, floorColumnInfo.labelColumn, childRowIndex, label, false);
                } else {
                    Table.nativeSetNull(floorNativePtr, floorColumnInfo.labelColumn, childRowIndex, false);
                }
            }
        }
        OsList oSList2 = new OsList(table2.getUncheckedRow(rowIndex), columnInfo.boundaryPointsColumn);
        RealmList<FloatPair> boundaryPoints = object.realmGet$boundaryPoints();
        // Same clearing step for the boundary list, again before the null check.
        oSList2.removeAll();
        if (boundaryPoints != null) {
            Iterator<FloatPair> it2 = boundaryPoints.iterator();
            while (it2.hasNext()) {
                FloatPair next2 = it2.next();
                Long cachedKey2 = (Long) childObjects.get(next2);
                if (cachedKey2 != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachedKey2,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                long columnIndex = columnInfo.boundaryPointsColumn;
                OsObjectSchemaInfo floatPointSchemaInfo = FloatPointProxy.SCHEMA_INFO;
                // Same skip rule as the floor loop: live children of this Realm are not copied.
                if (next2 instanceof RealmObjectProxy && !RealmObject.isFrozen(next2)) {
                    RealmObjectProxy nextProxy2 = (RealmObjectProxy) next2;
                    if (nextProxy2.realmGet$proxyState().getRealm$realm() != null
                            && nextProxy2.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        ProxyKeyUtil.touchObjectKey(nextProxy2);
                        continue;
                    }
                }
                long pointNativePtr = realm.getTable(FloatPair.class).getNativePtr();
                FloatPointProxy.FloatPointColumnInfo pointColumnInfo = (FloatPointProxy.FloatPointColumnInfo) realm.getSchema().getColumnInfo(FloatPair.class);
                long childRowIndex2 = OsObject.createEmbeddedObject(table2, rowIndex, columnIndex);
                childObjects.put(next2, childRowIndex2);
                Table.nativeSetFloat(pointNativePtr, pointColumnInfo.xColumn, childRowIndex2, next2.realmGet$x(), false);
                Table.nativeSetFloat(pointNativePtr, pointColumnInfo.yColumn, childRowIndex2, next2.realmGet$y(), false);
            }
        }
    }

    /**
     * Turns newObject into a managed row of this Realm. A live object from a Realm at the same
     * path comes back unchanged, and one from another thread throws. An object already in the
     * cache returns its earlier copy. Otherwise the id and name go through OsObjectBuilder, the
     * new row is wrapped in a fresh proxy, and each list element becomes a new embedded child.
     */
    public static ParkingLotInfo copy(Realm realm, ParkingLotInfoColumnInfo columnInfo, ParkingLotInfo newObject, Map cache, Set imports) {
        if ((newObject instanceof RealmObjectProxy) && !RealmObject.isFrozen(newObject) && ((RealmObjectProxy) newObject).realmGet$proxyState().getRealm$realm() != null) {
            BaseRealm sourceRealm = ((RealmObjectProxy) newObject).realmGet$proxyState().getRealm$realm();
            // The thread check runs before the path check, so an object from another thread throws
            // even when its file is the same one.
            if (sourceRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (sourceRealm.getPath().equals(realm.getPath())) {
                return newObject;
            }
        }
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        // The cache is keyed by source object, so several references to one object resolve to a
        // single managed copy.
        RealmObjectProxy realmObjectProxy = (RealmObjectProxy) cache.get(newObject);
        if (realmObjectProxy != null) {
            return (ParkingLotInfo) realmObjectProxy;
        }
        RealmObjectProxy realmObjectProxy2 = (RealmObjectProxy) cache.get(newObject);
        if (realmObjectProxy2 != null) {
            return (ParkingLotInfo) realmObjectProxy2;
        }
        Table table = realm.getTable(ParkingLotInfo.class);
        OsObjectBuilder osObjectBuilder = new OsObjectBuilder(table, imports);
        // The int lotId is boxed, because the builder takes a Number for integer columns.
        osObjectBuilder.addInteger(columnInfo.idColumn, Integer.valueOf(newObject.realmGet$lotId()));
        osObjectBuilder.addString(columnInfo.nameColumn, newObject.realmGet$name());
        // Inserts the row with the id and name columns already filled.
        UncheckedRow createNewObject = osObjectBuilder.createNewObject();
        BaseRealm.RealmObjectContext realmObjectContext2 = BaseRealm.objectContext.get();
        // Fills the thread-local context so the proxy constructed next binds to this row and this
        // column info, with default values off and no excluded fields.
        realmObjectContext2.set(realm, createNewObject, realm.getSchema().getColumnInfo(ParkingLotInfo.class), false, Collections.emptyList());
        KNRealmParkingLotInfoProxy managedCopy = new KNRealmParkingLotInfoProxy();
        // Clearing stops later constructions on this thread from picking up this row.
        realmObjectContext2.clear();
        // The copy is cached before its children are walked, so its children can be detected as
        // repeats.
        cache.put(newObject, managedCopy);
        RealmList<FloorInfo> floorInfos = newObject.realmGet$floorInfos();
        if (floorInfos != null) {
            RealmList<FloorInfo> managedFloorInfos = managedCopy.realmGet$floorInfos();
            // Empties the new row's list before appending, so the result holds exactly the source
            // elements in source order.
            managedFloorInfos.clear();
            for (int i4 = 0; i4 < floorInfos.size(); i4++) {
                FloorInfo floorInfo = floorInfos.get(i4);
                // A child that is already in the cache already has a parent, and it is rejected.
                // The message is fixed text and does not include the child.
                if (((FloorInfo) cache.get(floorInfo)) == null) {
                    OsList osList = managedFloorInfos.getOsList();
                    // Appends a new embedded row to the list and returns that row's key, which
                    // then backs the child proxy.
                    long objectKey = osList.createAndAddEmbeddedObject();
                    UncheckedRow uncheckedRow = realm.getTable(FloorInfo.class).getUncheckedRow(objectKey);
                    OsObjectSchemaInfo osObjectSchemaInfo = FloorInfoProxy.SCHEMA_INFO;
                    BaseRealm.RealmObjectContext realmObjectContext3 = BaseRealm.objectContext.get();
                    realmObjectContext3.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(FloorInfo.class), false, Collections.emptyList());
                    FloorInfoProxy floorInfoProxy = new FloorInfoProxy();
                    realmObjectContext3.clear();
                    cache.put(floorInfo, floorInfoProxy);
                    new HashMap<>();
                    // Fills the new child's fields from the source child, with no import flags.
                    FloorInfoProxy.updateFromObject(realm, floorInfo, floorInfoProxy, Collections.EMPTY_SET);
                } else {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachefloorInfos.toString()");
                }
            }
        }
        RealmList<FloatPair> boundaryPoints = newObject.realmGet$boundaryPoints();
        if (boundaryPoints != null) {
            RealmList<FloatPair> managedBoundaryPoints = managedCopy.realmGet$boundaryPoints();
            managedBoundaryPoints.clear();
            for (int i5 = 0; i5 < boundaryPoints.size(); i5++) {
                FloatPair floatPair = boundaryPoints.get(i5);
                // Same duplicate-parent rule as the floor list. Here the child fields are filled
                // by FloatPointProxy.updateEmbeddedObject.
                if (((FloatPair) cache.get(floatPair)) == null) {
                    OsList osList2 = managedBoundaryPoints.getOsList();
                    long objectKey2 = osList2.createAndAddEmbeddedObject();
                    UncheckedRow uncheckedRow2 = realm.getTable(FloatPair.class).getUncheckedRow(objectKey2);
                    OsObjectSchemaInfo osObjectSchemaInfo2 = FloatPointProxy.SCHEMA_INFO;
                    BaseRealm.RealmObjectContext realmObjectContext4 = BaseRealm.objectContext.get();
                    realmObjectContext4.set(realm, uncheckedRow2, realm.getSchema().getColumnInfo(FloatPair.class), false, Collections.emptyList());
                    FloatPointProxy floatPointProxy = new FloatPointProxy();
                    realmObjectContext4.clear();
                    cache.put(floatPair, floatPointProxy);
                    new HashMap<>();
                    FloatPointProxy.updateEmbeddedObject(realm, floatPair, floatPointProxy, Collections.EMPTY_SET);
                } else {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheboundaryPoints.toString()");
                }
            }
        }
        return managedCopy;
    }

    /**
     * Builds an unmanaged copy of a managed object. It returns null past maxDepth or for a null
     * input. The cache holds one copy per source object together with the shallowest depth at
     * which it was filled. A visit at the same depth or deeper returns that copy as it stands,
     * while a shallower visit refills it so that more nesting is kept.
     */
    public static ParkingLotInfo createDetachedCopy(ParkingLotInfo newObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        ParkingLotInfo unmanagedObject;
        if (currentDepth > maxDepth || newObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cacheData = cache.get(newObject);
        if (cacheData == null) {
            unmanagedObject = new ParkingLotInfo();
            cache.put(newObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
        } else {
            int i4 = cacheData.minDepth;
            // Example: an object first copied at depth 2 and now reached at depth 1 gives 1 < 2.
            // Its copy is refilled here and minDepth drops to 1.
            if (currentDepth >= i4) {
                return (ParkingLotInfo) cacheData.object;
            }
            unmanagedObject = (ParkingLotInfo) cacheData.object;
            cacheData.minDepth = currentDepth;
        }
        // newObject must be a RealmObjectProxy at this point, or the cast throws
        // ClassCastException.
        Realm realm = (Realm) ((RealmObjectProxy) newObject).realmGet$proxyState().getRealm$realm();
        unmanagedObject.realmSet$lotId(newObject.realmGet$lotId());
        unmanagedObject.realmSet$name(newObject.realmGet$name());
        // At the depth limit the lists become null rather than empty. Example: maxDepth 0 gives an
        // object with only its id and name.
        if (currentDepth == maxDepth) {
            unmanagedObject.realmSet$floorInfos(null);
        } else {
            RealmList<FloorInfo> floorInfos = newObject.realmGet$floorInfos();
            RealmList<FloorInfo> realmList = new RealmList<>();
            unmanagedObject.realmSet$floorInfos(realmList);
            // Children are copied one level deeper, so with maxDepth 1 each child is built at
            // depth 1.
            int i5 = currentDepth + 1;
            int size = floorInfos.size();
            for (int i6 = 0; i6 < size; i6++) {
                realmList.add(FloorInfoProxy.createDetachedCopy(floorInfos.get(i6), i5, maxDepth, cache));
            }
        }
        if (currentDepth == maxDepth) {
            unmanagedObject.realmSet$boundaryPoints(null);
        } else {
            RealmList<FloatPair> boundaryPoints = newObject.realmGet$boundaryPoints();
            RealmList<FloatPair> realmList2 = new RealmList<>();
            unmanagedObject.realmSet$boundaryPoints(realmList2);
            int i7 = currentDepth + 1;
            int size2 = boundaryPoints.size();
            for (int i8 = 0; i8 < size2; i8++) {
                realmList2.add(FloatPointProxy.createDetachedCopy(boundaryPoints.get(i8), i7, maxDepth, cache));
            }
        }
        return unmanagedObject;
    }

    /**
     * Rewrites the existing embedded row behind oldObject from newObject. Each non-null source
     * list first has the old children deleted and then gets new embedded rows built from the
     * source. A null source list is recorded in the builder as an empty list. The builder then
     * writes id, name and those list markers onto oldObject's row.
     */
    public static void update(Realm realm, ParkingLotInfo newObject, ParkingLotInfo oldObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> imports) {
        ParkingLotInfoColumnInfo columnInfo = (ParkingLotInfoColumnInfo) realm.getSchema().getColumnInfo(ParkingLotInfo.class);
        Table table = realm.getTable(ParkingLotInfo.class);
        OsObjectBuilder osObjectBuilder = new OsObjectBuilder(table, imports);
        osObjectBuilder.addInteger(columnInfo.idColumn, Integer.valueOf(newObject.realmGet$lotId()));
        osObjectBuilder.addString(columnInfo.nameColumn, newObject.realmGet$name());
        RealmList<FloorInfo> floorInfoList = newObject.realmGet$floorInfos();
        if (floorInfoList != null) {
            RealmList<FloorInfo> floorInfoList2 = new RealmList<FloorInfo>();
            OsList oSList = oldObject.realmGet$floorInfos().getOsList();
            // deleteAll drops the old children before the new ones are appended. Without it the
            // list would hold both the old and the new entries.
            oSList.deleteAll();
            for (int i4 = 0; i4 < floorInfoList.size(); i4++) {
                FloorInfo floorInfo = floorInfoList.get(i4);
                // A cached child already belongs to another parent, so the update throws. Any
                // children appended before that point stay in the list.
                FloorInfo floorInfo2 = (FloorInfo) cache.get(floorInfo);
                if (floorInfo2 == null) {
                    long objectKey = oSList.createAndAddEmbeddedObject();
                    UncheckedRow uncheckedRow = realm.getTable(FloorInfo.class).getUncheckedRow(objectKey);
                    OsObjectSchemaInfo osObjectSchemaInfo = FloorInfoProxy.SCHEMA_INFO;
                    BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
                    realmObjectContext.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(FloorInfo.class), false, Collections.emptyList());
                    FloorInfoProxy floorInfoProxy = new FloorInfoProxy();
                    realmObjectContext.clear();
                    cache.put(floorInfo, floorInfoProxy);
                    floorInfoList2.add(floorInfoProxy);
                    new HashMap<>();
                    FloorInfoProxy.updateFromObject(realm, floorInfo, floorInfoProxy, Collections.EMPTY_SET);
                } else {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachefloorInfos.toString()");
                }
            }
        } else {
            // Registers an empty list for this column, so the final builder write clears it.
            ObjectListInit.addEmptyObjectList(osObjectBuilder, columnInfo.floorInfosColumn);
        }
        RealmList<FloatPair> boundaryPoints = newObject.realmGet$boundaryPoints();
        if (boundaryPoints != null) {
            RealmList<FloatPair> boundaryPointsList = new RealmList<>();
            OsList osList = oldObject.realmGet$boundaryPoints().getOsList();
            osList.deleteAll();
            for (int i5 = 0; i5 < boundaryPoints.size(); i5++) {
                FloatPair floatPair = boundaryPoints.get(i5);
                FloatPair floatPair2 = (FloatPair) cache.get(floatPair);
                if (floatPair2 == null) {
                    long objectKey2 = osList.createAndAddEmbeddedObject();
                    UncheckedRow uncheckedRow2 = realm.getTable(FloatPair.class).getUncheckedRow(objectKey2);
                    OsObjectSchemaInfo osObjectSchemaInfo2 = FloatPointProxy.SCHEMA_INFO;
                    BaseRealm.RealmObjectContext realmObjectContext2 = BaseRealm.objectContext.get();
                    realmObjectContext2.set(realm, uncheckedRow2, realm.getSchema().getColumnInfo(FloatPair.class), false, Collections.emptyList());
                    FloatPointProxy floatPointProxy = new FloatPointProxy();
                    realmObjectContext2.clear();
                    cache.put(floatPair, floatPointProxy);
                    boundaryPointsList.add(floatPointProxy);
                    new HashMap<>();
                    FloatPointProxy.updateEmbeddedObject(realm, floatPair, floatPointProxy, Collections.EMPTY_SET);
                } else {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheboundaryPoints.toString()");
                }
            }
        } else {
            ObjectListInit.addEmptyObjectList(osObjectBuilder, columnInfo.boundaryPointsColumn);
        }
        // This runs last, after the child rows were created directly in the native lists.
        // oldObject must be a managed proxy.
        osObjectBuilder.updateExistingEmbeddedObject((RealmObjectProxy) oldObject);
    }

    @Override
    public final void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        this.columnInfo = (ParkingLotInfoColumnInfo) realmObjectContext.getColumnInfo();
        ProxyState<ParkingLotInfo> proxyState = new ProxyState<ParkingLotInfo>(this);
        this.proxyState = proxyState;
        proxyState.setRealm$realm(realmObjectContext.getRealm());
        this.proxyState.setRow$realm(realmObjectContext.getRow());
        this.proxyState.setAcceptDefaultValue$realm(realmObjectContext.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(realmObjectContext.getExcludeFields());
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The arguments give the internal class name, embedded set to true, four persisted
        // properties and no computed ones.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmParkingLotInfo", true, 4, 0);
        // id is not a primary key and is not indexed, but it is required. name, on the next line,
        // may be null.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "name", RealmFieldType.STRING, false, false, false);
        // The two lists link to the floor and point classes by their internal names.
        builder.addPersistedLinkProperty("", "floorInfos", RealmFieldType.LIST, "KNRealmParkingLotFloorInfo");
        builder.addPersistedLinkProperty("", "boundaryPoints", RealmFieldType.LIST, "KNRealmFloatPoint");
        return builder.build();
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        Class<?> cls = obj.getClass();
        Class cls2 = KNRealmParkingLotInfoProxy.class;
        if (cls != cls2) {
            return false;
        }
        KNRealmParkingLotInfoProxy other = (KNRealmParkingLotInfoProxy) obj;
        BaseRealm realm = this.proxyState.getRealm$realm();
        BaseRealm otherRealm = other.proxyState.getRealm$realm();
        String path = realm.getPath();
        String path2 = otherRealm.getPath();
        if (path != null) {
            if (!path.equals(path2)) {
                return false;
            }
        } else if (path2 != null) {
            return false;
        }
        boolean isFrozen = realm.isFrozen();
        boolean isFrozen2 = otherRealm.isFrozen();
        if (isFrozen != isFrozen2) {
            return false;
        }
        // Two frozen snapshots of the same row taken at different versions compare unequal here.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        String tableName2 = ProxyStateUtil.getTableName(other.proxyState);
        if (tableName != null) {
            if (!tableName.equals(tableName2)) {
                return false;
            }
        } else if (tableName2 != null) {
            return false;
        }
        return this.proxyState.getRow$realm().getObjectKey() == other.proxyState.getRow$realm().getObjectKey();
    }

    @Override
    public final int hashCode() {
        String path = this.proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        long objectKey = this.proxyState.getRow$realm().getObjectKey();
        int result = 17;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        result = 31 * result + (int) (objectKey ^ (objectKey >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        // A deleted object, or one whose Realm is closed, prints this marker instead of reading
        // columns that would throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder sb = new StringBuilder("KNRealmParkingLotInfo = proxy[{id:");
        sb.append(realmGet$lotId()).append("},{name:");
        sb.append((realmGet$name() != null ? realmGet$name() : "null")).append("},{floorInfos:");
        // The lists are shown only by size, for example RealmList<KNRealmParkingLotFloorInfo>[3].
        sb.append("RealmList<KNRealmParkingLotFloorInfo>[").append(realmGet$floorInfos().size()).append("]");
        sb.append("},{boundaryPoints:");
        sb.append("RealmList<KNRealmFloatPoint>[").append(realmGet$boundaryPoints().size()).append("]");
        sb.append("}]");
        return sb.toString();
    }

    @Override
    public final int realmGet$lotId() {
        // Throws if the Realm is closed or used on the wrong thread. The stored long is then
        // narrowed to int.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.idColumn);
    }

    @Override
    public final RealmList<FloorInfo> realmGet$floorInfos() {
        // The validity check runs first, so a cached list still fails on a closed Realm. The
        // wrapper is built on the first call only.
        proxyState.getRealm$realm().checkIfValid();
        RealmList<FloorInfo> realmList = floorInfos2;
        if (realmList != null) {
            return realmList;
        }
        RealmList<FloorInfo> realmList2 = new RealmList<>(FloorInfo.class, proxyState.getRow$realm().getModelList(columnInfo.floorInfosColumn), proxyState.getRealm$realm());
        floorInfos2 = realmList2;
        return realmList2;
    }

    @Override
    public final String realmGet$name() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.nameColumn);
    }

    @Override
    public final RealmList<FloatPair> realmGet$boundaryPoints() {
        // Same lazy caching as realmGet$floorInfos, but held in boundaryPoints2.
        proxyState.getRealm$realm().checkIfValid();
        RealmList<FloatPair> realmList = boundaryPoints2;
        if (realmList != null) {
            return realmList;
        }
        RealmList<FloatPair> realmList2 = new RealmList<>(FloatPair.class, proxyState.getRow$realm().getModelList(columnInfo.boundaryPointsColumn), proxyState.getRealm$realm());
        boundaryPoints2 = realmList2;
        return realmList2;
    }

    @Override
    public final void realmSet$lotId(int i4) {
        // During construction the value is written, with the default flag set, only when defaults
        // are accepted. Otherwise it is ignored.
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                Row row = this.proxyState.getRow$realm();
                row.getTable().setLong(this.columnInfo.idColumn, row.getObjectKey(), i4, true);
                return;
            }
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.idColumn, i4);
    }

    @Override
    public final void realmSet$floorInfos(RealmList<FloorInfo> floorInfoList) {
        int i4 = 0;
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                if (!this.proxyState.getExcludeFields$realm().contains("floorInfos")) {
                    if (floorInfoList != null && !floorInfoList.isManaged()) {
                        Realm realm = (Realm) this.proxyState.getRealm$realm();
                        RealmList<FloorInfo> realmList2 = new RealmList<>();
                        Iterator<FloorInfo> it = floorInfoList.iterator();
                        while (it.hasNext()) {
                            FloorInfo next = it.next();
                            if (next == null || RealmObject.isManaged(next)) {
                                realmList2.add(next);
                            } else {
                                realmList2.add(realm.copyToRealm(next));
                            }
                        }
                        floorInfoList = realmList2;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        this.proxyState.getRealm$realm().checkIfValid();
        OsList modelList = this.proxyState.getRow$realm().getModelList(this.columnInfo.floorInfosColumn);

        // Example: with 3 native entries and 3 new ones, each slot is reset in place. With 2 new
        // ones, the list is cleared and refilled with 2.
        if (floorInfoList != null && floorInfoList.size() == modelList.size()) {
            int size = floorInfoList.size();

            while (i4 < size) {
                FloorInfo floorInfo = floorInfoList.get(i4);
                // Rejects any element that is not a valid managed object of this Realm before it
                // is linked.
                this.proxyState.checkValidObject(floorInfo);
                // The loop moves forward only through the index this helper returns.
                i4 = ListRowSetUtil.setRowAndSum((RealmObjectProxy) floorInfo, modelList, i4, i4, 1);
            }
            return;
        }
        // Reached for a null list or a size mismatch. In both cases the old links are dropped
        // first.
        modelList.removeAll();

        if (floorInfoList == null) {
            return;
        }
        int size2 = floorInfoList.size();

        while (i4 < size2) {
            FloorInfo floorInfo2 = floorInfoList.get(i4);
            this.proxyState.checkValidObject(floorInfo2);
            i4 = ListRowAddUtil.addRowAndSum((RealmObjectProxy) floorInfo2, modelList, i4, 1);
        }
    }

    @Override
    public final void realmSet$name(String str) {
        // Outside construction a null name becomes setNull and any other value setString. During
        // construction it is written, with the default flag, only when defaults are accepted.
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.nameColumn);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.nameColumn, str);
            }
        } else if (this.proxyState.getAcceptDefaultValue$realm()) {
            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.nameColumn, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.nameColumn, row.getObjectKey(), str, true);
            }
        }
    }

    @Override
    public final void realmSet$boundaryPoints(RealmList<FloatPair> floatPairList) {
        int i4 = 0;
        if (this.proxyState.isUnderConstruction()) {
            if (this.proxyState.getAcceptDefaultValue$realm()) {
                if (!this.proxyState.getExcludeFields$realm().contains("boundaryPoints")) {
                    if (floatPairList != null && !floatPairList.isManaged()) {
                        Realm realm = (Realm) this.proxyState.getRealm$realm();
                        RealmList<FloatPair> pointRealmList2 = new RealmList<>();
                        Iterator<FloatPair> it = floatPairList.iterator();
                        while (it.hasNext()) {
                            FloatPair next = it.next();
                            if (next == null || RealmObject.isManaged(next)) {
                                pointRealmList2.add(next);
                            } else {
                                pointRealmList2.add(realm.copyToRealm(next));
                            }
                        }
                        floatPairList = pointRealmList2;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        this.proxyState.getRealm$realm().checkIfValid();
        OsList modelList = this.proxyState.getRow$realm().getModelList(this.columnInfo.boundaryPointsColumn);
        // Equal sizes are updated slot by slot; any other size, or null, clears the list below.
        if (floatPairList != null && floatPairList.size() == modelList.size()) {
            int size = floatPairList.size();
            while (i4 < size) {
                FloatPair floatPair = floatPairList.get(i4);
                this.proxyState.checkValidObject(floatPair);
                i4 = ListRowSetUtil.setRowAndSum((RealmObjectProxy) floatPair, modelList, i4, i4, 1);
            }
            return;
        }
        modelList.removeAll();
        if (floatPairList == null) {
            return;
        }
        int size2 = floatPairList.size();
        while (i4 < size2) {
            FloatPair floatPair2 = floatPairList.get(i4);
            this.proxyState.checkValidObject(floatPair2);
            i4 = ListRowAddUtil.addRowAndSum((RealmObjectProxy) floatPair2, modelList, i4, 1);
        }
    }

    /**
     * Holds the four column keys, looked up by property name in the open file's schema. The proxy
     * reads and writes through these keys, not through fixed positions.
     */
    public static final class ParkingLotInfoColumnInfo extends ColumnInfo {
        public long idColumn;
        public long floorInfosColumn;
        public long nameColumn;
        public long boundaryPointsColumn;

        public ParkingLotInfoColumnInfo(OsSchemaInfo schemaInfo) {
            super(4);
            // The lookup uses the internal class name, so the keys follow whatever schema the
            // opened file has.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmParkingLotInfo");
            this.idColumn = addColumnDetails("id", "id", objectSchemaInfo);
            this.nameColumn = addColumnDetails("name", "name", objectSchemaInfo);
            this.floorInfosColumn = addColumnDetails("floorInfos", "floorInfos", objectSchemaInfo);
            this.boundaryPointsColumn = addColumnDetails("boundaryPoints", "boundaryPoints", objectSchemaInfo);
        }

        public ParkingLotInfoColumnInfo(ColumnInfo columnInfo, boolean z) {
            // Takes the base state from the source and then pulls in the four keys through
            // copy(source, this).
            super(columnInfo, z);
            copy(columnInfo, this);
        }

        @Override
        public final ColumnInfo copy(boolean z) {
            return new ParkingLotInfoColumnInfo(this, z);
        }

        @Override
        public final void copy(ColumnInfo columnInfo, ColumnInfo columnInfo2) {
            ParkingLotInfoColumnInfo parkingLotInfoColumnInfo = (ParkingLotInfoColumnInfo) columnInfo;
            ParkingLotInfoColumnInfo parkingLotInfoColumnInfo2 = (ParkingLotInfoColumnInfo) columnInfo2;
            parkingLotInfoColumnInfo2.idColumn = parkingLotInfoColumnInfo.idColumn;
            parkingLotInfoColumnInfo2.nameColumn = parkingLotInfoColumnInfo.nameColumn;
            parkingLotInfoColumnInfo2.floorInfosColumn = parkingLotInfoColumnInfo.floorInfosColumn;
            parkingLotInfoColumnInfo2.boundaryPointsColumn = parkingLotInfoColumnInfo.boundaryPointsColumn;
        }
    }
}
