/*
 * Maps an embedded floor-info record onto its Realm row: an integer index plus one embedded floor
 * mesh, whose nested layers, polygons, buildings and bounds sit further down. An instance gets its
 * Realm, row and column keys from the thread-local BaseRealm.objectContext in
 * realm$injectObjectContext, and its getters and setters then read and write that row through
 * proxyState. The static methods copy model objects into the Realm: copyOrUpdate and
 * updateEmbeddedObject go through OsObjectBuilder and new proxy objects, while insertEmbedded and
 * insertOrUpdateEmbedded write the whole mesh tree straight into native tables by row key. Every
 * path threads one cache map keyed by source object, and a source found in it a second time as an
 * embedded child is refused.
 */
package io.realm;

import com.brisavik.knsdk.model.StringJoinUtil;

import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.lte.realm.LteBlobSet;
import com.brisavik.knsdk.lte.realm.LteCellSet;
import com.brisavik.knsdk.lte.realm.LteIndexedSet;
import com.brisavik.knsdk.layer.FloorMesh;
import com.brisavik.knsdk.layer.FloorMeshInfo;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.realmproxy.ProxyRowUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.realmproxy.StringBuilderUtil;
import com.brisavik.knsdk.shape.BuildingAnchor;
import com.brisavik.knsdk.shape.BuildingPart;
import com.brisavik.knsdk.text.BuildingRef;
import com.brisavik.knsdk.text.IndexArray;
import com.brisavik.knsdk.text.PolygonPart;
import com.brisavik.knsdk.text.PolygonRef;
import com.brisavik.knsdk.text.ScalarBlob;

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
 * Subclasses the model so that its getters and setters go to the stored row instead of Java
 * fields. getIndex and setIndex use the floorReferenceIndex column, and getFloorMesh and
 * setFloorMesh use the floorMesh link.
 */
public final class MapMeshParkingFloorInfoProxy extends FloorMeshInfo implements RealmObjectProxy {
    /**
     * Schema the runtime checks the stored table against. It describes an embedded class named
     * KNRealmMapMeshParkingFloorInfo with a required integer column and one object link to
     * KNRealmMapMeshParkingFloor.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    /**
     * Column keys for this table. They are set once from the object context and read by every
     * accessor, so no accessor may run before realm$injectObjectContext has filled them in.
     */
    public MapMeshParkingFloorInfoColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs. It then holds the Realm, the row, and the
     * flags that decide what setters do while the object is still being built.
     */
    public ProxyState<FloorMeshInfo> proxyState;

    static {
        // The true argument marks the class as embedded, so its rows exist only under a parent
        // row; this is why every write path below creates rows through createEmbeddedObject. The 2
        // and 0 size the builder for two persisted properties and no computed ones.
        OsObjectSchemaInfo.Builder propertyBuilder = new OsObjectSchemaInfo.Builder("", "KNRealmMapMeshParkingFloorInfo", true, 2, 0);
        // The trailing flags mean not a primary key, not indexed, and required. Because the column
        // can never hold null, getIndex reads it with getLong and needs no null check.
        propertyBuilder.addPersistedProperty("", "floorReferenceIndex", RealmFieldType.INTEGER, false, false, true);
        // A nullable object link to the mesh class, named by its internal class name. getFloorMesh
        // returns null when this link is unset.
        propertyBuilder.addPersistedLinkProperty("", "floorMesh", RealmFieldType.OBJECT, "KNRealmMapMeshParkingFloor");
        // Built once when the class loads and shared by all instances.
        expectedObjectSchemaInfo = propertyBuilder.build();
    }

    public MapMeshParkingFloorInfoProxy() {
        // Setters now count as real writes and no longer as defaults applied during construction.
        // This line needs proxyState to be set already. The callers in this file fill
        // BaseRealm.objectContext just before `new`, and that context is what
        // realm$injectObjectContext reads; if it was never set, this line throws
        // NullPointerException.
        this.proxyState.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        // The null check makes injection happen only once. A second call keeps the first Realm and
        // row instead of rebinding the proxy to whatever the context now holds.
        if (this.proxyState != null) {
            return;
        }
        // The context is a per-thread holder that the caller fills in. Whatever row it holds at
        // construction time becomes this proxy's row, so the caller must set it right before
        // construction and clear it right after.
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context was set with this class's column info. Info for any other
        // class fails here with ClassCastException.
        this.columnInfo = (MapMeshParkingFloorInfoColumnInfo) context.getColumnInfo();
        // The state is created before it is given the realm and row, and all accessors then reach
        // the database through this one object.
        this.proxyState = new ProxyState<>(this);
        this.proxyState.setRealm$realm(context.getRealm());
        this.proxyState.setRow$realm(context.getRow());
        // acceptDefaultValue decides whether setters called during construction write anything to
        // the row. excludeFields names the fields those default writes must skip, and setFloorMesh
        // checks it for floorMesh.
        this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    @Override
    public final int getIndex() {
        // checkIfValid runs before each row access, so use on a closed Realm or on the wrong
        // thread fails here instead of deep in native code.
        this.proxyState.getRealm$realm().checkIfValid();
        // The column holds a 64-bit value and the cast keeps only the low 32 bits. A stored
        // 4294967298 (2^32 + 2) would read back as 2.
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.floorReferenceIndexColumn);
    }

    @Override
    public final void setIndex(int value) {
        // Outside construction the value goes straight to the row. During construction it is
        // written only when acceptDefaultValue is set. Otherwise the call does nothing, and the
        // column keeps what the creating code put there.
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.floorReferenceIndexColumn, value);
        } else if (this.proxyState.getAcceptDefaultValue$realm()) {
            Row row = this.proxyState.getRow$realm();
            // Writing through the table, with the row's object key and a final true, records the
            // value as a default rather than as an explicit change.
            row.getTable().setLong(this.columnInfo.floorReferenceIndexColumn, row.getObjectKey(), value, true);
        }
    }

    @Override
    public final FloorMesh getFloorMesh() {
        this.proxyState.getRealm$realm().checkIfValid();
        // An unset link is reported as null, not as an empty mesh.
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.floorMeshColumn)) {
            return null;
        }
        // getLink gives the key of the target row. realm.get wraps that row in a mesh proxy with
        // acceptDefaultValue false and no excluded fields.
        return this.proxyState.getRealm$realm().get(FloorMesh.class, this.proxyState.getRow$realm().getLink(this.columnInfo.floorMeshColumn), false, Collections.emptyList());
    }

    @Override
    public final void setFloorMesh(FloorMesh value) {
        // The cast needs a typed Realm; a proxy held by a dynamic Realm would throw
        // ClassCastException here before any other check runs.
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        // For a finished object the passed mesh is never linked directly. Null clears the link.
        // Anything else has its fields copied by the mesh proxy's updateEmbeddedObject into a
        // fresh embedded row created in this object's floorMesh field.
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            // Nulling the link and returning here means no embedded row is created for a null
            // value.
            if (value == null) {
                this.proxyState.getRow$realm().nullifyLink(this.columnInfo.floorMeshColumn);
                return;
            }
            // A managed value is checked before any row is created, so a value that fails
            // checkValidObject leaves the current mesh in place. An unmanaged value needs no such
            // check because only its fields are read.
            if (RealmObject.isManaged(value)) {
                this.proxyState.checkValidObject(value);
            }
            // createEmbeddedObject makes the new mesh row owned by this object's floorMesh field.
            // The fresh HashMap and empty flag set start the nested copy with its own cache,
            // separate from any outer copy.
            KNRealmMapMeshParkingFloorRealmProxy.updateEmbeddedObject(realm, value, realm.createEmbeddedObject(FloorMesh.class, this, "floorMesh"), new HashMap(), Collections.EMPTY_SET);
            return;
        }
        // During construction the link is written only when defaults are accepted. With
        // acceptDefaultValue false the whole call does nothing.
        if (this.proxyState.getAcceptDefaultValue$realm()) {
            // A field listed in excludeFields keeps whatever it had; the default value is dropped.
            if (this.proxyState.getExcludeFields$realm().contains("floorMesh")) {
                return;
            }
            // An unmanaged value must first become a row of its own, because the link below needs
            // a managed object's key.
            if (value != null && !RealmObject.isManaged(value)) {
                FloorMesh value2 = realm.createEmbeddedObject(FloorMesh.class, this, "floorMesh");
                KNRealmMapMeshParkingFloorRealmProxy.updateEmbeddedObject(realm, value, value2, new HashMap(), Collections.EMPTY_SET);
                // From here on value is the managed copy, so the check and the link below work for
                // both the copied and the already-managed cases.
                value = value2;
            }
            // The row is fetched after any copy, so the link goes on this object's own row.
            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(this.columnInfo.floorMeshColumn);
            } else {
                // The mesh must belong to this Realm before its key is stored in the link.
                this.proxyState.checkValidObject(value);
                // The link stores the mesh row's object key, and the final true records it as a
                // default write, as setIndex does during construction.
                row.getTable().setLink(this.columnInfo.floorMeshColumn, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
            }
        }
    }

    /**
     * Returns a managed counterpart of object. That is the object itself when it already lives in
     * this Realm file, the copy made earlier in this run when the cache has one, or else a new
     * embedded-table row built from its fields. flags go to every OsObjectBuilder used. cache maps
     * each source object to the proxy made for it and is passed down to the nested mesh copy.
     */
    public static FloorMeshInfo copyOrUpdate(Realm realm, MapMeshParkingFloorInfoColumnInfo columnInfo, FloorMeshInfo object, Map cache, Set flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // Frozen objects and proxies with no Realm skip these checks and always fall through
            // to being copied.
            if (!RealmObject.isFrozen(object) && proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // Objects cannot be shared across threads, so a live object from another thread's
                // instance is refused instead of having its row read here.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // The same file path means the object is already stored here, so it is returned as
                // is and nothing is written.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A source already copied in this run returns its earlier copy, so one object reached
        // twice gives one row.
        RealmObjectProxy proxy2 = (RealmObjectProxy) cache.get(object);
        if (proxy2 != null) {
            return (FloorMeshInfo) proxy2;
        }
        RealmObjectProxy realmObjectProxy = (RealmObjectProxy) cache.get(object);
        if (realmObjectProxy != null) {
            return (FloorMeshInfo) realmObjectProxy;
        }
        // The builder collects only the scalar index. The link has to be filled later, because an
        // embedded child can only be created on a parent row that already exists.
        Table table = realm.getTable(FloorMeshInfo.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.floorReferenceIndexColumn, Integer.valueOf(object.getIndex()));
        // createNewObject writes the collected value as a new row and returns it, and the proxy
        // below is bound to that row.
        UncheckedRow row = builder.createNewObject();
        BaseRealm.RealmObjectContext objectContext2 = BaseRealm.objectContext.get();
        // The new row and this class's column info are put in the thread-local context only for
        // the length of the constructor call, because the proxy takes its state from there during
        // construction.
        objectContext2.set(realm, row, realm.getSchema().getColumnInfo(FloorMeshInfo.class), false, Collections.emptyList());
        MapMeshParkingFloorInfoProxy realmCopy2 = new MapMeshParkingFloorInfoProxy();
        // Clearing the context right away keeps a later construction on this thread from binding
        // to this row.
        objectContext2.clear();
        // The copy goes into the cache before its children are handled, so any later path that
        // reaches the same source gets this proxy back.
        cache.put(object, realmCopy2);
        FloorMesh floorMeshObj = object.getFloorMesh();
        // With no mesh the link is nulled explicitly. Construction has finished by now, so
        // setFloorMesh takes its nullifyLink path.
        if (floorMeshObj == null) {
            realmCopy2.setFloorMesh(null);
            return realmCopy2;
        }
        // A mesh already in the cache has been copied under another parent. Embedded rows may have
        // only one parent, so the copy stops here with IllegalArgumentException.
        if ((FloorMesh) cache.get(floorMeshObj) != null) {
            throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachefloorMesh.toString()");
        }
        // Creates an empty mesh row owned by the new row's floorMesh column and returns that row's
        // key, which is then opened in the mesh table.
        long colKey = realmCopy2.proxyState.getRow$realm().createEmbeddedObject(columnInfo.floorMeshColumn, RealmFieldType.OBJECT);
        Table embeddedTable = realm.getTable(FloorMesh.class);
        UncheckedRow embeddedRow = embeddedTable.getUncheckedRow(colKey);
        OsObjectSchemaInfo expectedObjectSchemaInfo2 = KNRealmMapMeshParkingFloorRealmProxy.expectedObjectSchemaInfo;
        BaseRealm.RealmObjectContext objectContext3 = BaseRealm.objectContext.get();
        // Same set, construct, clear pattern as for the parent proxy, this time with the mesh
        // table's column info.
        objectContext3.set(realm, embeddedRow, realm.getSchema().getColumnInfo(FloorMesh.class), false, Collections.emptyList());
        KNRealmMapMeshParkingFloorRealmProxy embeddedRealmCopy = new KNRealmMapMeshParkingFloorRealmProxy();
        objectContext3.clear();
        // The mesh is cached before its fields are copied, so a nested reference back to this same
        // mesh is caught as a second parent.
        cache.put(floorMeshObj, embeddedRealmCopy);
        // The mesh proxy fills the empty row from the source and gets the same cache and flags, so
        // duplicate detection covers the whole tree.
        KNRealmMapMeshParkingFloorRealmProxy.updateEmbeddedObject(realm, floorMeshObj, embeddedRealmCopy, cache, flags);
        return realmCopy2;
    }

    // Stores an unmanaged object as a new embedded row: null values are written and existing lists are cleared.
    // Objects already managed by this Realm are skipped.
    public static void insertOrUpdateEmbedded(Realm realm, Table parentTable, long parentColumnKey, long parentObjectKey, FloorMeshInfo object, Map cache) {
        // A non-frozen proxy already managed by a Realm at this path is not written again, and the
        // call returns before any row is created. Any other input, including a frozen object, is
        // written as a new row.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null
                    && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                ObjectKeyUtil.getObjectKey2(proxy);
                return;
            }
        }
        // The native pointer and column keys are fetched once and reused for every write to this
        // table below.
        Table table = realm.getTable(FloorMeshInfo.class);
        long tableNativePtr = table.getNativePtr();
        MapMeshParkingFloorInfoColumnInfo columnInfo = (MapMeshParkingFloorInfoColumnInfo) realm.getSchema().getColumnInfo(FloorMeshInfo.class);
        // Adds a row owned by the given parent row and column and returns its object key. Every
        // later write for this object targets that key.
        long objectKey = OsObject.createEmbeddedObject(parentTable, parentObjectKey, parentColumnKey);
        // In the insert methods the cache maps each written source object to its new row key, a
        // Long. Finding a child there later means that child already has a parent.
        cache.put(object, objectKey);
        // The final false marks a normal write, not a default value. The same holds for every
        // native set call below.
        Table.nativeSetLong(tableNativePtr, columnInfo.floorReferenceIndexColumn, objectKey, object.getIndex(), false);
        // A null mesh skips the whole subtree and falls through to nulling the link at the end of
        // the method.
        FloorMesh floorMeshObj = object.getFloorMesh();
        if (floorMeshObj != null) {
            // A cache hit means this mesh was written under another parent, which an embedded row
            // cannot have, so the insert fails with IllegalArgumentException.
            Long cacheFloorMeshIndex = (Long) cache.get(floorMeshObj);
            if (cacheFloorMeshIndex != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cacheFloorMeshIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            long floorMeshColKey = columnInfo.floorMeshColumn;
            OsObjectSchemaInfo floorMeshSchemaInfo = KNRealmMapMeshParkingFloorRealmProxy.expectedObjectSchemaInfo;
            // When the mesh is already a live object in this file, the method returns here. By
            // then the parent row and its index are written, but no mesh row, list or bounds.
            if (floorMeshObj instanceof RealmObjectProxy && !RealmObject.isFrozen(floorMeshObj)) {
                RealmObjectProxy floorMeshProxy = (RealmObjectProxy) floorMeshObj;
                if (floorMeshProxy.realmGet$proxyState().getRealm$realm() != null
                        && floorMeshProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    ObjectKeyUtil.getObjectKey2(floorMeshProxy);
                    return;
                }
            }
            // Each nested class gets its own table, pointer and column info; rows there are
            // addressed by the keys that createEmbeddedObject returns.
            Table floorMeshTable = realm.getTable(FloorMesh.class);
            long floorMeshNativePtr = floorMeshTable.getNativePtr();
            KNRealmMapMeshParkingFloorRealmProxy.KNRealmMapMeshParkingFloorColumnInfo floorMeshColumnInfo = (KNRealmMapMeshParkingFloorRealmProxy.KNRealmMapMeshParkingFloorColumnInfo) realm.getSchema().getColumnInfo(FloorMesh.class);
            // The mesh row is owned by the row just created for this object, under its floorMesh
            // column.
            long floorMeshKey = OsObject.createEmbeddedObject(table, objectKey, floorMeshColKey);
            cache.put(floorMeshObj, floorMeshKey);
            // Getter and column names differ here: getIndex is stored in the column keyed by
            // parkingLotIdIndex, and getVersion in the one keyed by refIndexIndex.
            Table.nativeSetLong(floorMeshNativePtr, floorMeshColumnInfo.parkingLotIdIndex, floorMeshKey, floorMeshObj.getIndex(), false);
            Table.nativeSetLong(floorMeshNativePtr, floorMeshColumnInfo.refIndexIndex, floorMeshKey, floorMeshObj.getVersion(), false);
            // The list handle is opened on the mesh row and its geometryLayersIndex column, so it
            // can be cleared before new items are appended under the same column.
            OsList geometryLayersOsList = new OsList(floorMeshTable.getUncheckedRow(floorMeshKey), floorMeshColumnInfo.geometryLayersIndex);
            RealmList<LteCellSet> geometryLayersList = floorMeshObj.getGeometryLayers();
            // The list is cleared first, so afterwards it holds exactly the source's items in
            // source order. A null source list leaves it empty.
            geometryLayersOsList.removeAll();
            if (geometryLayersList != null) {
                // Each cell set is written inline rather than through its own proxy: a duplicate
                // check, a skip when it is already live, a new row, then its scalars, its payload
                // and four nested lists.
                for (LteCellSet lteCellSet : geometryLayersList) {
                    Long cacheItemIndexGeometryLayers = (Long) cache.get(lteCellSet);
                    if (cacheItemIndexGeometryLayers != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexGeometryLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    long geometryLayersColKey = floorMeshColumnInfo.geometryLayersIndex;
                    OsObjectSchemaInfo cellSetSchemaInfo = ParkingLayerGeometryProxy.expectedObjectSchemaInfo;
                    // A cell set that is already a live object in this file is skipped with
                    // continue, so no second row is made for it and the loop moves on to the next
                    // item.
                    if (lteCellSet instanceof RealmObjectProxy && !RealmObject.isFrozen(lteCellSet)) {
                        RealmObjectProxy cellSetProxy = (RealmObjectProxy) lteCellSet;
                        if (cellSetProxy.realmGet$proxyState().getRealm$realm() != null
                                && cellSetProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                            ObjectKeyUtil.getObjectKey2(cellSetProxy);
                            continue;
                        }
                    }
                    // The cell set's table, pointer and column keys are looked up again for each
                    // item.
                    Table cellSetTable = realm.getTable(LteCellSet.class);
                    long cellSetNativePtr = cellSetTable.getNativePtr();
                    ParkingLayerGeometryProxy.ParkingLayerGeometryColumnInfo cellSetColumnInfo = (ParkingLayerGeometryProxy.ParkingLayerGeometryColumnInfo) realm.getSchema().getColumnInfo(LteCellSet.class);
                    // Each call appends a new cell-set row to this mesh's geometryLayers list, so
                    // rows keep the order of the source list.
                    long cellSetKey = OsObject.createEmbeddedObject(floorMeshTable, floorMeshKey, geometryLayersColKey);
                    cache.put(lteCellSet, cellSetKey);
                    // getCellId is stored in layerId and getAreaCode in layerType.
                    Table.nativeSetLong(cellSetNativePtr, cellSetColumnInfo.layerIdColumn, cellSetKey, lteCellSet.getCellId(), false);
                    Table.nativeSetLong(cellSetNativePtr, cellSetColumnInfo.layerTypeColumn, cellSetKey, lteCellSet.getAreaCode(), false);
                    // The ground-symbol list on the new cell-set row is cleared and then refilled
                    // from getCells.
                    OsList groundSymbolsOsList = new OsList(cellSetTable.getUncheckedRow(cellSetKey), cellSetColumnInfo.groundSymbolsColumn);
                    RealmList<ScalarBlob> groundSymbolsList = lteCellSet.getCells();
                    groundSymbolsOsList.removeAll();
                    // A null list from getCells writes nothing, and the list stays as cleared.
                    if (groundSymbolsList != null) {
                        for (ScalarBlob groundSymbolsItem : groundSymbolsList) {
                            Long cacheItemIndexGroundSymbols = (Long) cache.get(groundSymbolsItem);
                            if (cacheItemIndexGroundSymbols != null) {
                                throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexGroundSymbols, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                            // ScalarBlobProxy creates and fills each item row under this cell
                            // set's groundSymbols column. It gets the same cache, so duplicate
                            // detection spans the whole tree.
                            ScalarBlobProxy.insertOrUpdateEmbedded(realm, cellSetTable, cellSetColumnInfo.groundSymbolsColumn, cellSetKey, groundSymbolsItem, cache);
                        }
                    }
                    // Sub-layers come from getBlocks and go in the subLayers column, again after
                    // clearing.
                    OsList subLayersOsList = new OsList(cellSetTable.getUncheckedRow(cellSetKey), cellSetColumnInfo.subLayersColumn);
                    RealmList<LteBlobSet> subLayersList = lteCellSet.getBlocks();
                    subLayersOsList.removeAll();
                    if (subLayersList != null) {
                        // Unlike ground symbols, sub-layer items are written inline here rather
                        // than through their proxy.
                        for (LteBlobSet subLayersItem : subLayersList) {
                            Long cacheItemIndexSubLayers = (Long) cache.get(subLayersItem);
                            if (cacheItemIndexSubLayers != null) {
                                throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexSubLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                            long subLayersColKey = cellSetColumnInfo.subLayersColumn;
                            OsObjectSchemaInfo subLayersSchemaInfo = ParkingLayerGeometrySubLayerProxy.expectedObjectSchemaInfo;
                            RealmObjectProxy subLayersProxy;
                            // The test assigns subLayersProxy as it checks. The else branch runs
                            // for any item that is not a live object in this file, and only that
                            // branch creates a row.
                            if (subLayersItem instanceof RealmObjectProxy && !RealmObject.isFrozen(subLayersItem)
                                    && (subLayersProxy = (RealmObjectProxy) subLayersItem).realmGet$proxyState().getRealm$realm() != null
                                    && subLayersProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                                ObjectKeyUtil.getObjectKey2(subLayersProxy);
                            } else {
                                long subLayersNativePtr = realm.getTable(LteBlobSet.class).getNativePtr();
                                ParkingLayerGeometrySubLayerProxy.ParkingLayerGeometrySubLayerColumnInfo subLayersColumnInfo = (ParkingLayerGeometrySubLayerProxy.ParkingLayerGeometrySubLayerColumnInfo) realm.getSchema().getColumnInfo(LteBlobSet.class);
                                // The new sub-layer row is appended under this cell set's
                                // subLayers column.
                                long subLayersKey = OsObject.createEmbeddedObject(cellSetTable, cellSetKey, subLayersColKey);
                                cache.put(subLayersItem, subLayersKey);
                                // Each of the five byte arrays is written when present and set to
                                // an explicit null otherwise. getHeader goes to vtxArr, getBody to
                                // lineLengthArr, getFooter to planeIdcArr, getMeta to lineIdcArr
                                // and getTrailer to wallIdcArr.
                                byte[] subLayersBytesA = subLayersItem.getHeader();
                                if (subLayersBytesA != null) {
                                    Table.nativeSetByteArray(subLayersNativePtr, subLayersColumnInfo.vtxArrColumn, subLayersKey, subLayersBytesA, false);
                                } else {
                                    Table.nativeSetNull(subLayersNativePtr, subLayersColumnInfo.vtxArrColumn, subLayersKey, false);
                                }
                                byte[] subLayersBytesB = subLayersItem.getBody();
                                if (subLayersBytesB != null) {
                                    Table.nativeSetByteArray(subLayersNativePtr, subLayersColumnInfo.lineLengthArrColumn, subLayersKey, subLayersBytesB, false);
                                } else {
                                    Table.nativeSetNull(subLayersNativePtr, subLayersColumnInfo.lineLengthArrColumn, subLayersKey, false);
                                }
                                byte[] subLayersBytesC = subLayersItem.getFooter();
                                if (subLayersBytesC != null) {
                                    Table.nativeSetByteArray(subLayersNativePtr, subLayersColumnInfo.planeIdcArrColumn, subLayersKey, subLayersBytesC, false);
                                } else {
                                    Table.nativeSetNull(subLayersNativePtr, subLayersColumnInfo.planeIdcArrColumn, subLayersKey, false);
                                }
                                byte[] subLayersBytesD = subLayersItem.getMeta();
                                if (subLayersBytesD != null) {
                                    Table.nativeSetByteArray(subLayersNativePtr, subLayersColumnInfo.lineIdcArrColumn, subLayersKey, subLayersBytesD, false);
                                } else {
                                    Table.nativeSetNull(subLayersNativePtr, subLayersColumnInfo.lineIdcArrColumn, subLayersKey, false);
                                }
                                byte[] subLayersBytesE = subLayersItem.getTrailer();
                                if (subLayersBytesE != null) {
                                    Table.nativeSetByteArray(subLayersNativePtr, subLayersColumnInfo.wallIdcArrColumn, subLayersKey, subLayersBytesE, false);
                                } else {
                                    Table.nativeSetNull(subLayersNativePtr, subLayersColumnInfo.wallIdcArrColumn, subLayersKey, false);
                                }
                            }
                        }
                    }
                    // getPayload is stored in the rectWise column, and a null payload is written
                    // as an explicit null.
                    byte[] payload = lteCellSet.getPayload();
                    if (payload != null) {
                        Table.nativeSetByteArray(cellSetNativePtr, cellSetColumnInfo.rectWiseColumn, cellSetKey, payload, false);
                    } else {
                        Table.nativeSetNull(cellSetNativePtr, cellSetColumnInfo.rectWiseColumn, cellSetKey, false);
                    }
                    // getFlags is stored in the floorRefIndex column.
                    Table.nativeSetLong(cellSetNativePtr, cellSetColumnInfo.floorRefIndexColumn, cellSetKey, lteCellSet.getFlags(), false);
                    // Polygon references come from getLinks and go in the parkingAreaPolygons
                    // column, cleared first.
                    OsList linksOsList = new OsList(cellSetTable.getUncheckedRow(cellSetKey), cellSetColumnInfo.parkingAreaPolygonsColumn);
                    RealmList<PolygonRef> linksList = lteCellSet.getLinks();
                    linksOsList.removeAll();
                    if (linksList != null) {
                        // Each reference is handled like a cell set: a duplicate check, a skip
                        // when it is already live, then a new row.
                        for (PolygonRef linksItem : linksList) {
                            Long cacheItemIndexLinks = (Long) cache.get(linksItem);
                            if (cacheItemIndexLinks != null) {
                                throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexLinks, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                            long linksColKey = cellSetColumnInfo.parkingAreaPolygonsColumn;
                            OsObjectSchemaInfo polygonRefSchemaInfo = PolygonRefProxy.expectedObjectSchemaInfo;
                            if (linksItem instanceof RealmObjectProxy && !RealmObject.isFrozen(linksItem)) {
                                RealmObjectProxy linksProxy = (RealmObjectProxy) linksItem;
                                if (linksProxy.realmGet$proxyState().getRealm$realm() != null
                                        && linksProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                                    ObjectKeyUtil.getObjectKey2(linksProxy);
                                    continue;
                                }
                            }
                            Table polygonRefTable = realm.getTable(PolygonRef.class);
                            long polygonRefNativePtr = polygonRefTable.getNativePtr();
                            PolygonRefProxy.PolygonRefColumnInfo polygonRefColumnInfo = (PolygonRefProxy.PolygonRefColumnInfo) realm.getSchema().getColumnInfo(PolygonRef.class);
                            // The reference row is appended under this cell set's
                            // parkingAreaPolygons column.
                            long polygonRefKey = OsObject.createEmbeddedObject(cellSetTable, cellSetKey, linksColKey);
                            cache.put(linksItem, polygonRefKey);
                            // A null id is stored as null. The level always gets written.
                            String idStr = linksItem.getId();
                            if (idStr != null) {
                                Table.nativeSetString(polygonRefNativePtr, polygonRefColumnInfo.idColumn, polygonRefKey, idStr, false);
                            } else {
                                Table.nativeSetNull(polygonRefNativePtr, polygonRefColumnInfo.idColumn, polygonRefKey, false);
                            }
                            // getLevel is written whether or not the id was null.
                            Table.nativeSetLong(polygonRefNativePtr, polygonRefColumnInfo.levelColumn, polygonRefKey, linksItem.getLevel(), false);
                            // The polygon is an embedded child of the reference. A null polygon
                            // nulls the link in the else branch below.
                            PolygonPart polygonObj = linksItem.getPolygon();
                            if (polygonObj != null) {
                                Long cachePolygonIndex = (Long) cache.get(polygonObj);
                                if (cachePolygonIndex != null) {
                                    throw new IllegalArgumentException(LongStringUtil.longToString(cachePolygonIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                }
                                long polygonColKey = polygonRefColumnInfo.polygonColumn;
                                OsObjectSchemaInfo polygonSchemaInfo = PolygonProxy.expectedObjectSchemaInfo;
                                // A polygon that is already live in this file gets no row, and
                                // continue moves straight to the next reference.
                                if (polygonObj instanceof RealmObjectProxy && !RealmObject.isFrozen(polygonObj)) {
                                    RealmObjectProxy polygonProxy = (RealmObjectProxy) polygonObj;
                                    if (polygonProxy.realmGet$proxyState().getRealm$realm() != null
                                            && polygonProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                                        ObjectKeyUtil.getObjectKey2(polygonProxy);
                                        continue;
                                    }
                                }
                                Table polygonTable = realm.getTable(PolygonPart.class);
                                long polygonNativePtr = polygonTable.getNativePtr();
                                PolygonProxy.PolygonColumnInfo polygonColumnInfo = (PolygonProxy.PolygonColumnInfo) realm.getSchema().getColumnInfo(PolygonPart.class);
                                // The polygon row is owned by the reference row's polygon column.
                                long polygonKey = OsObject.createEmbeddedObject(polygonRefTable, polygonRefKey, polygonColKey);
                                cache.put(polygonObj, polygonKey);
                                // getRawData goes to the poly column, and null is written as an
                                // explicit null.
                                byte[] polygonRawData = polygonObj.getRawData();
                                if (polygonRawData != null) {
                                    Table.nativeSetByteArray(polygonNativePtr, polygonColumnInfo.polyIndex, polygonKey, polygonRawData, false);
                                } else {
                                    Table.nativeSetNull(polygonNativePtr, polygonColumnInfo.polyIndex, polygonKey, false);
                                }
                                // getShape becomes an embedded bounds row under the polygon's mbr
                                // column. When it is null, the link is nulled instead.
                                IntBounds polygonShape = polygonObj.getShape();
                                if (polygonShape != null) {
                                    Long cacheShapeIndex = (Long) cache.get(polygonShape);
                                    if (cacheShapeIndex != null) {
                                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheShapeIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                    }
                                    // IntBoundsProxy writes the bounds row with the same cache, so
                                    // a shape reused elsewhere in the tree is caught.
                                    IntBoundsProxy.insertOrUpdateEmbedded(realm, polygonTable, polygonColumnInfo.mbrIndex, polygonKey, polygonShape, cache);
                                } else {
                                    // An explicit null, so the link does not keep an earlier
                                    // target.
                                    Table.nativeNullifyLink(polygonNativePtr, polygonColumnInfo.mbrIndex, polygonKey);
                                }
                                // Triangulation index arrays come from getIndices and are appended
                                // under triangulations after clearing.
                                OsList triangulationsOsList = new OsList(polygonTable.getUncheckedRow(polygonKey), polygonColumnInfo.triangulationsIndex);
                                RealmList<IndexArray> triangulationsList = polygonObj.getIndices();
                                triangulationsOsList.removeAll();
                                if (triangulationsList != null) {
                                    for (IndexArray triangulationsItem : triangulationsList) {
                                        Long cacheItemIndexTriangulations = (Long) cache.get(triangulationsItem);
                                        if (cacheItemIndexTriangulations != null) {
                                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexTriangulations, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                        }
                                        IndexArrayProxy.insertOrUpdateEmbedded(realm, polygonTable, polygonColumnInfo.triangulationsIndex, polygonKey, triangulationsItem, cache);
                                    }
                                }
                                // getExtra goes to the borderIdcList column.
                                byte[] polygonExtra = polygonObj.getExtra();
                                if (polygonExtra != null) {
                                    Table.nativeSetByteArray(polygonNativePtr, polygonColumnInfo.borderIdcListIndex, polygonKey, polygonExtra, false);
                                } else {
                                    Table.nativeSetNull(polygonNativePtr, polygonColumnInfo.borderIdcListIndex, polygonKey, false);
                                }
                            } else {
                                // A reference with no polygon gets its link nulled explicitly.
                                Table.nativeNullifyLink(polygonRefNativePtr, polygonRefColumnInfo.polygonColumn, polygonRefKey);
                            }
                        }
                    }
                    // Building references come from getBands and go in the parkingAreaBuildings
                    // column after clearing.
                    OsList buildingsOsList = new OsList(cellSetTable.getUncheckedRow(cellSetKey), cellSetColumnInfo.parkingAreaBuildingsColumn);
                    RealmList<BuildingRef> buildingsList = lteCellSet.getBands();
                    buildingsOsList.removeAll();
                    if (buildingsList != null) {
                        // Each building reference follows the same pattern as polygon references,
                        // one level deeper for its part.
                        for (BuildingRef buildingsItem : buildingsList) {
                            Long cacheItemIndexBuildings = (Long) cache.get(buildingsItem);
                            if (cacheItemIndexBuildings != null) {
                                throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexBuildings, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                            long buildingsColKey = cellSetColumnInfo.parkingAreaBuildingsColumn;
                            OsObjectSchemaInfo buildingRefSchemaInfo = BuildingRefProxy.expectedObjectSchemaInfo;
                            if (buildingsItem instanceof RealmObjectProxy && !RealmObject.isFrozen(buildingsItem)) {
                                RealmObjectProxy buildingsProxy = (RealmObjectProxy) buildingsItem;
                                if (buildingsProxy.realmGet$proxyState().getRealm$realm() != null
                                        && buildingsProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                                    ObjectKeyUtil.getObjectKey2(buildingsProxy);
                                    continue;
                                }
                            }
                            Table buildingRefTable = realm.getTable(BuildingRef.class);
                            long buildingRefNativePtr = buildingRefTable.getNativePtr();
                            BuildingRefProxy.BuildingRefColumnInfo buildingRefColumnInfo = (BuildingRefProxy.BuildingRefColumnInfo) realm.getSchema().getColumnInfo(BuildingRef.class);
                            // The building reference row is appended under this cell set's
                            // parkingAreaBuildings column.
                            long buildingRefKey = OsObject.createEmbeddedObject(cellSetTable, cellSetKey, buildingsColKey);
                            cache.put(buildingsItem, buildingRefKey);
                            // A null id is stored as null, and the level is always written.
                            String idStr2 = buildingsItem.getId();
                            if (idStr2 != null) {
                                Table.nativeSetString(buildingRefNativePtr, buildingRefColumnInfo.idColumn, buildingRefKey, idStr2, false);
                            } else {
                                Table.nativeSetNull(buildingRefNativePtr, buildingRefColumnInfo.idColumn, buildingRefKey, false);
                            }
                            Table.nativeSetLong(buildingRefNativePtr, buildingRefColumnInfo.levelColumn, buildingRefKey, buildingsItem.getLevel(), false);
                            // The building part is an embedded child of the reference. A null part
                            // nulls the part link.
                            BuildingPart buildingPartObj = buildingsItem.getPart();
                            if (buildingPartObj != null) {
                                Long cacheBuildingPartIndex = (Long) cache.get(buildingPartObj);
                                if (cacheBuildingPartIndex != null) {
                                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheBuildingPartIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                }
                                long buildingPartColKey = buildingRefColumnInfo.partColumn;
                                OsObjectSchemaInfo buildingPartSchemaInfo = BuildingPartProxy.expectedObjectSchemaInfo;
                                RealmObjectProxy buildingPartProxy;
                                // As with sub-layers, the assignment happens inside the test. Only
                                // a part that is not live in this file gets a row, and unlike the
                                // polygon case the loop is not cut short.
                                if (buildingPartObj instanceof RealmObjectProxy && !RealmObject.isFrozen(buildingPartObj)
                                        && (buildingPartProxy = (RealmObjectProxy) buildingPartObj).realmGet$proxyState().getRealm$realm() != null
                                        && buildingPartProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                                    ObjectKeyUtil.getObjectKey2(buildingPartProxy);
                                } else {
                                    Table buildingPartTable = realm.getTable(BuildingPart.class);
                                    long buildingPartNativePtr = buildingPartTable.getNativePtr();
                                    BuildingPartProxy.BuildingPartColumnInfo buildingPartColumnInfo = (BuildingPartProxy.BuildingPartColumnInfo) realm.getSchema().getColumnInfo(BuildingPart.class);
                                    // The part row is owned by the reference row's part column.
                                    long buildingPartKey = OsObject.createEmbeddedObject(buildingRefTable, buildingRefKey, buildingPartColKey);
                                    cache.put(buildingPartObj, buildingPartKey);
                                    // getRawData goes to rawData, and null is written as an
                                    // explicit null.
                                    byte[] buildingRawData = buildingPartObj.getRawData();
                                    if (buildingRawData != null) {
                                        Table.nativeSetByteArray(buildingPartNativePtr, buildingPartColumnInfo.rawDataColumn, buildingPartKey, buildingRawData, false);
                                    } else {
                                        Table.nativeSetNull(buildingPartNativePtr, buildingPartColumnInfo.rawDataColumn, buildingPartKey, false);
                                    }
                                    // The shape is written as embedded bounds under the shape
                                    // column, or the link is nulled.
                                    IntBounds buildingShape = buildingPartObj.getShape();
                                    if (buildingShape != null) {
                                        Long cacheBuildingShapeIndex = (Long) cache.get(buildingShape);
                                        if (cacheBuildingShapeIndex != null) {
                                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheBuildingShapeIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                        }
                                        IntBoundsProxy.insertOrUpdateEmbedded(realm, buildingPartTable, buildingPartColumnInfo.shapeColumn, buildingPartKey, buildingShape, cache);
                                    } else {
                                        Table.nativeNullifyLink(buildingPartNativePtr, buildingPartColumnInfo.shapeColumn, buildingPartKey);
                                    }
                                    // Index arrays from getIndices are appended under the part's
                                    // indices column after clearing.
                                    OsList buildingIndicesOsList = new OsList(buildingPartTable.getUncheckedRow(buildingPartKey), buildingPartColumnInfo.indicesColumn);
                                    RealmList<IndexArray> buildingIndicesList = buildingPartObj.getIndices();
                                    buildingIndicesOsList.removeAll();
                                    if (buildingIndicesList != null) {
                                        for (IndexArray buildingIndicesItem : buildingIndicesList) {
                                            Long cacheItemIndexBuildingIndices = (Long) cache.get(buildingIndicesItem);
                                            if (cacheItemIndexBuildingIndices != null) {
                                                throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexBuildingIndices, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                            }
                                            IndexArrayProxy.insertOrUpdateEmbedded(realm, buildingPartTable, buildingPartColumnInfo.indicesColumn, buildingPartKey, buildingIndicesItem, cache);
                                        }
                                    }
                                    // getExtra goes to the extra column, with null written as
                                    // null.
                                    byte[] buildingExtra = buildingPartObj.getExtra();
                                    if (buildingExtra != null) {
                                        Table.nativeSetByteArray(buildingPartNativePtr, buildingPartColumnInfo.extraColumn, buildingPartKey, buildingExtra, false);
                                    } else {
                                        Table.nativeSetNull(buildingPartNativePtr, buildingPartColumnInfo.extraColumn, buildingPartKey, false);
                                    }
                                    // getFlags is always written to the flags column.
                                    Table.nativeSetLong(buildingPartNativePtr, buildingPartColumnInfo.flagsColumn, buildingPartKey, buildingPartObj.getFlags(), false);
                                    // Both anchors are optional embedded children, written by
                                    // BuildingAnchorProxy under their own columns. When one is
                                    // null, its link is nulled.
                                    BuildingAnchor primaryAnchor = buildingPartObj.getPrimaryAnchor();
                                    if (primaryAnchor != null) {
                                        Long cachePrimaryAnchorIndex = (Long) cache.get(primaryAnchor);
                                        if (cachePrimaryAnchorIndex != null) {
                                            throw new IllegalArgumentException(LongStringUtil.longToString(cachePrimaryAnchorIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                        }
                                        BuildingAnchorProxy.insertOrUpdateEmbedded(realm, buildingPartTable, buildingPartColumnInfo.primaryAnchorColumn, buildingPartKey, primaryAnchor, cache);
                                    } else {
                                        Table.nativeNullifyLink(buildingPartNativePtr, buildingPartColumnInfo.primaryAnchorColumn, buildingPartKey);
                                    }
                                    // The secondary anchor is handled exactly like the primary
                                    // one, with the same duplicate check.
                                    BuildingAnchor secondaryAnchor = buildingPartObj.getSecondaryAnchor();
                                    if (secondaryAnchor != null) {
                                        Long cacheSecondaryAnchorIndex = (Long) cache.get(secondaryAnchor);
                                        if (cacheSecondaryAnchorIndex != null) {
                                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheSecondaryAnchorIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                        }
                                        BuildingAnchorProxy.insertOrUpdateEmbedded(realm, buildingPartTable, buildingPartColumnInfo.secondaryAnchorColumn, buildingPartKey, secondaryAnchor, cache);
                                    } else {
                                        Table.nativeNullifyLink(buildingPartNativePtr, buildingPartColumnInfo.secondaryAnchorColumn, buildingPartKey);
                                    }
                                }
                            } else {
                                // A reference with no part gets its part link nulled.
                                Table.nativeNullifyLink(buildingRefNativePtr, buildingRefColumnInfo.partColumn, buildingRefKey);
                            }
                        }
                    }
                }
            }
            // After all cell sets, the two text-layer lists on the mesh are cleared and refilled
            // through LteIndexedSetProxy.
            OsList overlayTextLayersOsList = new OsList(floorMeshTable.getUncheckedRow(floorMeshKey), floorMeshColumnInfo.overlayTextLayersColumn);
            RealmList<LteIndexedSet> overlayTextLayersList = floorMeshObj.getOverlayTextLayers();
            overlayTextLayersOsList.removeAll();
            if (overlayTextLayersList != null) {
                for (LteIndexedSet overlayTextLayersItem : overlayTextLayersList) {
                    Long cacheItemIndexOverlayTextLayers = (Long) cache.get(overlayTextLayersItem);
                    if (cacheItemIndexOverlayTextLayers != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexOverlayTextLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    // LteIndexedSetProxy creates each row under overlayTextLayers and shares the
                    // cache.
                    LteIndexedSetProxy.insertOrUpdateEmbedded(realm, floorMeshTable, floorMeshColumnInfo.overlayTextLayersColumn, floorMeshKey, overlayTextLayersItem, cache);
                }
            }
            // getNoneOverTextLayers feeds the noneOverTextLayers column with the same
            // clear-and-append steps.
            OsList noneOverTransLayersOsList = new OsList(floorMeshTable.getUncheckedRow(floorMeshKey), floorMeshColumnInfo.noneOverTextLayersColumn);
            RealmList<LteIndexedSet> noneOverTransLayersList = floorMeshObj.getNoneOverTextLayers();
            noneOverTransLayersOsList.removeAll();
            if (noneOverTransLayersList != null) {
                for (LteIndexedSet noneOverTransLayersItem : noneOverTransLayersList) {
                    Long cacheItemIndexNoneOverTransLayers = (Long) cache.get(noneOverTransLayersItem);
                    if (cacheItemIndexNoneOverTransLayers != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexNoneOverTransLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    LteIndexedSetProxy.insertOrUpdateEmbedded(realm, floorMeshTable, floorMeshColumnInfo.noneOverTextLayersColumn, floorMeshKey, noneOverTransLayersItem, cache);
                }
            }
            // The mesh's bounds come last. A non-null value becomes an embedded row and ends the
            // method; a null one nulls the mbr link.
            IntBounds mbrObj = floorMeshObj.getMbr();
            if (mbrObj != null) {
                Long cacheMbrIndex = (Long) cache.get(mbrObj);
                if (cacheMbrIndex != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheMbrIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // This return also skips the nulling of the floorMesh link below, which must only
                // happen when there is no mesh.
                IntBoundsProxy.insertOrUpdateEmbedded(realm, floorMeshTable, floorMeshColumnInfo.mbrIndex, floorMeshKey, mbrObj, cache);
                return;
            }
            // Reached only when getMbr is null.
            Table.nativeNullifyLink(floorMeshNativePtr, floorMeshColumnInfo.mbrIndex, floorMeshKey);
            return;
        }
        // Reached only when the info has no mesh, so the new row's floorMesh link is set to null.
        Table.nativeNullifyLink(tableNativePtr, columnInfo.floorMeshColumn, objectKey);
    }

    // Stores an unmanaged object as a new embedded row; null values and empty lists are left untouched.
    public static void insertEmbedded(Realm realm, Table parentTable, long parentColumnKey, long parentObjectKey, FloorMeshInfo object, Map cache) {
        // Walks the same tree as insertOrUpdateEmbedded, but without checking whether the object
        // or any child is already managed. Every source object becomes a new row, so the caller
        // must pass a graph that is not already stored.
        Table table = realm.getTable(FloorMeshInfo.class);
        long tableNativePtr = table.getNativePtr();
        MapMeshParkingFloorInfoColumnInfo columnInfo = (MapMeshParkingFloorInfoColumnInfo) realm.getSchema().getColumnInfo(FloorMeshInfo.class);
        // The new row is owned by the given parent row and column, and its key is what all writes
        // below target.
        long objectKey = OsObject.createEmbeddedObject(parentTable, parentObjectKey, parentColumnKey);
        // The source is cached before any child is written, so a child that leads back to it is
        // detected.
        cache.put(object, objectKey);
        // The index is always written, because the column is required.
        Table.nativeSetLong(tableNativePtr, columnInfo.floorReferenceIndexColumn, objectKey, object.getIndex(), false);
        FloorMesh floorMeshObj = object.getFloorMesh();
        // With a null mesh nothing more is written; the method ends with the index stored.
        if (floorMeshObj != null) {
            // A mesh already cached has another parent, and the insert fails with
            // IllegalArgumentException.
            Long cacheFloorMeshIndex = (Long) cache.get(floorMeshObj);
            if (cacheFloorMeshIndex != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cacheFloorMeshIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            long floorMeshColKey = columnInfo.floorMeshColumn;
            OsObjectSchemaInfo floorMeshSchemaInfo = KNRealmMapMeshParkingFloorRealmProxy.expectedObjectSchemaInfo;
            Table floorMeshTable = realm.getTable(FloorMesh.class);
            long floorMeshNativePtr = floorMeshTable.getNativePtr();
            KNRealmMapMeshParkingFloorRealmProxy.KNRealmMapMeshParkingFloorColumnInfo floorMeshColumnInfo = (KNRealmMapMeshParkingFloorRealmProxy.KNRealmMapMeshParkingFloorColumnInfo) realm.getSchema().getColumnInfo(FloorMesh.class);
            // The mesh row is created under the new info row's floorMesh column.
            long floorMeshKey = OsObject.createEmbeddedObject(table, objectKey, floorMeshColKey);
            cache.put(floorMeshObj, floorMeshKey);
            // As in insertOrUpdateEmbedded, getIndex goes to the column keyed by parkingLotIdIndex
            // and getVersion to refIndexIndex.
            Table.nativeSetLong(floorMeshNativePtr, floorMeshColumnInfo.parkingLotIdIndex, floorMeshKey, floorMeshObj.getIndex(), false);
            Table.nativeSetLong(floorMeshNativePtr, floorMeshColumnInfo.refIndexIndex, floorMeshKey, floorMeshObj.getVersion(), false);
            // Nothing is cleared here: items are only appended to the lists of rows that were just
            // created.
            RealmList<LteCellSet> geometryLayersList = floorMeshObj.getGeometryLayers();
            // A null geometry list writes nothing. Otherwise each item becomes a new cell-set row
            // in source order.
            if (geometryLayersList != null) {
                new OsList(floorMeshTable.getUncheckedRow(floorMeshKey), floorMeshColumnInfo.geometryLayersIndex);
                Iterator<LteCellSet> geometryLayersIterator = geometryLayersList.iterator();
                while (geometryLayersIterator.hasNext()) {
                    // A cell set already in the cache throws; nothing checks whether it is
                    // managed.
                    LteCellSet lteCellSet = geometryLayersIterator.next();
                    Long cacheItemIndexGeometryLayers = (Long) cache.get(lteCellSet);
                    if (cacheItemIndexGeometryLayers != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexGeometryLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    long geometryLayersColKey = floorMeshColumnInfo.geometryLayersIndex;
                    OsObjectSchemaInfo cellSetSchemaInfo = ParkingLayerGeometryProxy.expectedObjectSchemaInfo;
                    Table cellSetTable = realm.getTable(LteCellSet.class);
                    long cellSetNativePtr = cellSetTable.getNativePtr();
                    ParkingLayerGeometryProxy.ParkingLayerGeometryColumnInfo cellSetColumnInfo = (ParkingLayerGeometryProxy.ParkingLayerGeometryColumnInfo) realm.getSchema().getColumnInfo(LteCellSet.class);
                    // Each cell set row is appended under the mesh's geometryLayers column.
                    long cellSetKey = OsObject.createEmbeddedObject(floorMeshTable, floorMeshKey, geometryLayersColKey);
                    cache.put(lteCellSet, cellSetKey);
                    Table.nativeSetLong(cellSetNativePtr, cellSetColumnInfo.layerIdColumn, cellSetKey, lteCellSet.getCellId(), false);
                    Table.nativeSetLong(cellSetNativePtr, cellSetColumnInfo.layerTypeColumn, cellSetKey, lteCellSet.getAreaCode(), false);
                    // Ground symbols are written inline here, whereas insertOrUpdateEmbedded hands
                    // them to ScalarBlobProxy.
                    RealmList<ScalarBlob> groundSymbolsList = lteCellSet.getCells();
                    // Each ground symbol is checked against the cache and then given a new row.
                    if (groundSymbolsList != null) {
                        new OsList(cellSetTable.getUncheckedRow(cellSetKey), cellSetColumnInfo.groundSymbolsColumn);
                        Iterator<ScalarBlob> groundSymbolsIterator = groundSymbolsList.iterator();
                        while (groundSymbolsIterator.hasNext()) {
                            ScalarBlob groundSymbolsItem = groundSymbolsIterator.next();
                            Long cacheItemIndexGroundSymbols = (Long) cache.get(groundSymbolsItem);
                            if (cacheItemIndexGroundSymbols != null) {
                                throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexGroundSymbols, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                            long groundSymbolsColKey = cellSetColumnInfo.groundSymbolsColumn;
                            OsObjectSchemaInfo scalarBlobSchemaInfo = ScalarBlobProxy.expectedObjectSchemaInfo;
                            long scalarBlobNativePtr = realm.getTable(ScalarBlob.class).getNativePtr();
                            ScalarBlobProxy.ScalarBlobColumnInfo scalarBlobColumnInfo = (ScalarBlobProxy.ScalarBlobColumnInfo) realm.getSchema().getColumnInfo(ScalarBlob.class);
                            // The ground-symbol row is appended under this cell set's
                            // groundSymbols column.
                            long scalarBlobKey = OsObject.createEmbeddedObject(cellSetTable, cellSetKey, groundSymbolsColKey);
                            cache.put(groundSymbolsItem, scalarBlobKey);
                            // getScale is always written as a float. getData is written only when
                            // it is not null.
                            Table.nativeSetFloat(scalarBlobNativePtr, scalarBlobColumnInfo.scaleColumn, scalarBlobKey, groundSymbolsItem.getScale(), false);
                            byte[] scalarBlobData = groundSymbolsItem.getData();
                            if (scalarBlobData != null) {
                                Table.nativeSetByteArray(scalarBlobNativePtr, scalarBlobColumnInfo.dataColumn, scalarBlobKey, scalarBlobData, false);
                            }
                        }
                    }
                    // Sub-layers use the same five byte-array columns as in
                    // insertOrUpdateEmbedded. Null arrays are skipped instead of being written as
                    // null.
                    RealmList<LteBlobSet> subLayersList = lteCellSet.getBlocks();
                    if (subLayersList != null) {
                        new OsList(cellSetTable.getUncheckedRow(cellSetKey), cellSetColumnInfo.subLayersColumn);
                        Iterator<LteBlobSet> subLayersIterator = subLayersList.iterator();
                        while (subLayersIterator.hasNext()) {
                            LteBlobSet subLayersItem = subLayersIterator.next();
                            Long cacheItemIndexSubLayers = (Long) cache.get(subLayersItem);
                            if (cacheItemIndexSubLayers != null) {
                                throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexSubLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                            long subLayersColKey = cellSetColumnInfo.subLayersColumn;
                            OsObjectSchemaInfo subLayersSchemaInfo = ParkingLayerGeometrySubLayerProxy.expectedObjectSchemaInfo;
                            long subLayersNativePtr = realm.getTable(LteBlobSet.class).getNativePtr();
                            ParkingLayerGeometrySubLayerProxy.ParkingLayerGeometrySubLayerColumnInfo subLayersColumnInfo = (ParkingLayerGeometrySubLayerProxy.ParkingLayerGeometrySubLayerColumnInfo) realm.getSchema().getColumnInfo(LteBlobSet.class);
                            // The sub-layer row is appended under the cell set's subLayers column.
                            long subLayersKey = OsObject.createEmbeddedObject(cellSetTable, cellSetKey, subLayersColKey);
                            cache.put(subLayersItem, subLayersKey);
                            // getHeader goes to vtxArr. The body, footer, meta and trailer go to
                            // lineLengthArr, planeIdcArr, lineIdcArr and wallIdcArr.
                            byte[] subLayersBytesA = subLayersItem.getHeader();
                            if (subLayersBytesA != null) {
                                Table.nativeSetByteArray(subLayersNativePtr, subLayersColumnInfo.vtxArrColumn, subLayersKey, subLayersBytesA, false);
                            }
                            byte[] subLayersBytesB = subLayersItem.getBody();
                            if (subLayersBytesB != null) {
                                Table.nativeSetByteArray(subLayersNativePtr, subLayersColumnInfo.lineLengthArrColumn, subLayersKey, subLayersBytesB, false);
                            }
                            byte[] subLayersBytesC = subLayersItem.getFooter();
                            if (subLayersBytesC != null) {
                                Table.nativeSetByteArray(subLayersNativePtr, subLayersColumnInfo.planeIdcArrColumn, subLayersKey, subLayersBytesC, false);
                            }
                            byte[] subLayersBytesD = subLayersItem.getMeta();
                            if (subLayersBytesD != null) {
                                Table.nativeSetByteArray(subLayersNativePtr, subLayersColumnInfo.lineIdcArrColumn, subLayersKey, subLayersBytesD, false);
                            }
                            byte[] subLayersBytesE = subLayersItem.getTrailer();
                            if (subLayersBytesE != null) {
                                Table.nativeSetByteArray(subLayersNativePtr, subLayersColumnInfo.wallIdcArrColumn, subLayersKey, subLayersBytesE, false);
                            }
                        }
                    }
                    // getPayload goes to rectWise only when present.
                    byte[] payload = lteCellSet.getPayload();
                    if (payload != null) {
                        Table.nativeSetByteArray(cellSetNativePtr, cellSetColumnInfo.rectWiseColumn, cellSetKey, payload, false);
                    }
                    // getFlags goes to the floorRefIndex column unconditionally.
                    Table.nativeSetLong(cellSetNativePtr, cellSetColumnInfo.floorRefIndexColumn, cellSetKey, lteCellSet.getFlags(), false);
                    // Polygon references from getLinks are appended under parkingAreaPolygons.
                    RealmList<PolygonRef> linksList = lteCellSet.getLinks();
                    if (linksList != null) {
                        new OsList(cellSetTable.getUncheckedRow(cellSetKey), cellSetColumnInfo.parkingAreaPolygonsColumn);
                        Iterator<PolygonRef> linksIterator = linksList.iterator();
                        while (linksIterator.hasNext()) {
                            PolygonRef linksItem = linksIterator.next();
                            Long cacheItemIndexLinks = (Long) cache.get(linksItem);
                            if (cacheItemIndexLinks != null) {
                                throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexLinks, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                            long linksColKey = cellSetColumnInfo.parkingAreaPolygonsColumn;
                            OsObjectSchemaInfo polygonRefSchemaInfo = PolygonRefProxy.expectedObjectSchemaInfo;
                            Table polygonRefTable = realm.getTable(PolygonRef.class);
                            long polygonRefNativePtr = polygonRefTable.getNativePtr();
                            PolygonRefProxy.PolygonRefColumnInfo polygonRefColumnInfo = (PolygonRefProxy.PolygonRefColumnInfo) realm.getSchema().getColumnInfo(PolygonRef.class);
                            // The reference row is created under this cell set.
                            long polygonRefKey = OsObject.createEmbeddedObject(cellSetTable, cellSetKey, linksColKey);
                            cache.put(linksItem, polygonRefKey);
                            // The id is written only when present; the level always is.
                            String idStr = linksItem.getId();
                            if (idStr != null) {
                                Table.nativeSetString(polygonRefNativePtr, polygonRefColumnInfo.idColumn, polygonRefKey, idStr, false);
                            }
                            Table.nativeSetLong(polygonRefNativePtr, polygonRefColumnInfo.levelColumn, polygonRefKey, linksItem.getLevel(), false);
                            // A null polygon leaves the reference's polygon link untouched.
                            PolygonPart polygonObj = linksItem.getPolygon();
                            if (polygonObj != null) {
                                Long cachePolygonIndex = (Long) cache.get(polygonObj);
                                if (cachePolygonIndex != null) {
                                    throw new IllegalArgumentException(LongStringUtil.longToString(cachePolygonIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                }
                                long polygonColKey = polygonRefColumnInfo.polygonColumn;
                                OsObjectSchemaInfo polygonSchemaInfo = PolygonProxy.expectedObjectSchemaInfo;
                                Table polygonTable = realm.getTable(PolygonPart.class);
                                long polygonNativePtr = polygonTable.getNativePtr();
                                PolygonProxy.PolygonColumnInfo polygonColumnInfo = (PolygonProxy.PolygonColumnInfo) realm.getSchema().getColumnInfo(PolygonPart.class);
                                // The polygon row is owned by the reference row's polygon column.
                                long polygonKey = OsObject.createEmbeddedObject(polygonRefTable, polygonRefKey, polygonColKey);
                                cache.put(polygonObj, polygonKey);
                                byte[] polygonRawData = polygonObj.getRawData();
                                if (polygonRawData != null) {
                                    Table.nativeSetByteArray(polygonNativePtr, polygonColumnInfo.polyIndex, polygonKey, polygonRawData, false);
                                }
                                // The shape goes through IntBoundsProxy.insertEmbedded, the
                                // variant without the managed-object checks.
                                IntBounds polygonShape = polygonObj.getShape();
                                if (polygonShape != null) {
                                    Long cacheShapeIndex = (Long) cache.get(polygonShape);
                                    if (cacheShapeIndex != null) {
                                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheShapeIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                    }
                                    // The same cache is passed on, so a shape reused elsewhere in
                                    // the tree still throws.
                                    IntBoundsProxy.insertEmbedded(realm, polygonTable, polygonColumnInfo.mbrIndex, polygonKey, polygonShape, cache);
                                }
                                // Triangulation index arrays are written inline, each as a new row
                                // under the polygon's triangulations column.
                                RealmList<IndexArray> triangulationsList = polygonObj.getIndices();
                                if (triangulationsList != null) {
                                    new OsList(polygonTable.getUncheckedRow(polygonKey), polygonColumnInfo.triangulationsIndex);
                                    Iterator<IndexArray> triangulationsIterator = triangulationsList.iterator();
                                    while (triangulationsIterator.hasNext()) {
                                        IndexArray triangulationsItem = triangulationsIterator.next();
                                        Long cacheItemIndexTriangulations = (Long) cache.get(triangulationsItem);
                                        if (cacheItemIndexTriangulations != null) {
                                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexTriangulations, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                        }
                                        long triangulationsColKey = polygonColumnInfo.triangulationsIndex;
                                        OsObjectSchemaInfo indexArraySchemaInfo = IndexArrayProxy.expectedObjectSchemaInfo;
                                        long indexArrayNativePtr = realm.getTable(IndexArray.class).getNativePtr();
                                        IndexArrayProxy.IndexArrayColumnInfo indexArrayColumnInfo = (IndexArrayProxy.IndexArrayColumnInfo) realm.getSchema().getColumnInfo(IndexArray.class);
                                        // The index-array row is appended under the polygon's
                                        // triangulations column.
                                        long indexArrayKey = OsObject.createEmbeddedObject(polygonTable, polygonKey, triangulationsColKey);
                                        cache.put(triangulationsItem, indexArrayKey);
                                        // getIndex is always written; getData only when it is not
                                        // null.
                                        Table.nativeSetLong(indexArrayNativePtr, indexArrayColumnInfo.indexColumn, indexArrayKey, triangulationsItem.getIndex(), false);
                                        byte[] indexArrayData = triangulationsItem.getData();
                                        if (indexArrayData != null) {
                                            Table.nativeSetByteArray(indexArrayNativePtr, indexArrayColumnInfo.dataColumn, indexArrayKey, indexArrayData, false);
                                        }
                                    }
                                }
                                // getExtra goes to the borderIdcList column only when present.
                                byte[] polygonExtra = polygonObj.getExtra();
                                if (polygonExtra != null) {
                                    Table.nativeSetByteArray(polygonNativePtr, polygonColumnInfo.borderIdcListIndex, polygonKey, polygonExtra, false);
                                }
                            }
                        }
                    }
                    // Building references from getBands are appended under parkingAreaBuildings.
                    RealmList<BuildingRef> buildingsList = lteCellSet.getBands();
                    if (buildingsList != null) {
                        new OsList(cellSetTable.getUncheckedRow(cellSetKey), cellSetColumnInfo.parkingAreaBuildingsColumn);
                        Iterator<BuildingRef> buildingsIterator = buildingsList.iterator();
                        while (buildingsIterator.hasNext()) {
                            BuildingRef buildingsItem = buildingsIterator.next();
                            Long cacheItemIndexBuildings = (Long) cache.get(buildingsItem);
                            if (cacheItemIndexBuildings != null) {
                                throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexBuildings, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                            long buildingsColKey = cellSetColumnInfo.parkingAreaBuildingsColumn;
                            OsObjectSchemaInfo buildingRefSchemaInfo = BuildingRefProxy.expectedObjectSchemaInfo;
                            Table buildingRefTable = realm.getTable(BuildingRef.class);
                            long buildingRefNativePtr = buildingRefTable.getNativePtr();
                            BuildingRefProxy.BuildingRefColumnInfo buildingRefColumnInfo = (BuildingRefProxy.BuildingRefColumnInfo) realm.getSchema().getColumnInfo(BuildingRef.class);
                            // The building reference row is created under this cell set.
                            long buildingRefKey = OsObject.createEmbeddedObject(cellSetTable, cellSetKey, buildingsColKey);
                            cache.put(buildingsItem, buildingRefKey);
                            String idStr2 = buildingsItem.getId();
                            if (idStr2 != null) {
                                Table.nativeSetString(buildingRefNativePtr, buildingRefColumnInfo.idColumn, buildingRefKey, idStr2, false);
                            }
                            Table.nativeSetLong(buildingRefNativePtr, buildingRefColumnInfo.levelColumn, buildingRefKey, buildingsItem.getLevel(), false);
                            // A null part leaves the part link untouched. Otherwise the part and
                            // its children are written inline.
                            BuildingPart buildingPartObj = buildingsItem.getPart();
                            if (buildingPartObj != null) {
                                Long cacheBuildingPartIndex = (Long) cache.get(buildingPartObj);
                                if (cacheBuildingPartIndex != null) {
                                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheBuildingPartIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                }
                                long buildingPartColKey = buildingRefColumnInfo.partColumn;
                                OsObjectSchemaInfo buildingPartSchemaInfo = BuildingPartProxy.expectedObjectSchemaInfo;
                                Table buildingPartTable = realm.getTable(BuildingPart.class);
                                long buildingPartNativePtr = buildingPartTable.getNativePtr();
                                BuildingPartProxy.BuildingPartColumnInfo buildingPartColumnInfo = (BuildingPartProxy.BuildingPartColumnInfo) realm.getSchema().getColumnInfo(BuildingPart.class);
                                // The part row is owned by the reference row's part column.
                                long buildingPartKey = OsObject.createEmbeddedObject(buildingRefTable, buildingRefKey, buildingPartColKey);
                                cache.put(buildingPartObj, buildingPartKey);
                                byte[] buildingRawData = buildingPartObj.getRawData();
                                if (buildingRawData != null) {
                                    Table.nativeSetByteArray(buildingPartNativePtr, buildingPartColumnInfo.rawDataColumn, buildingPartKey, buildingRawData, false);
                                }
                                IntBounds buildingShape = buildingPartObj.getShape();
                                if (buildingShape != null) {
                                    Long cacheBuildingShapeIndex = (Long) cache.get(buildingShape);
                                    if (cacheBuildingShapeIndex != null) {
                                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheBuildingShapeIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                    }
                                    IntBoundsProxy.insertEmbedded(realm, buildingPartTable, buildingPartColumnInfo.shapeColumn, buildingPartKey, buildingShape, cache);
                                }
                                // Part index arrays are written inline, like the polygon
                                // triangulations above.
                                RealmList<IndexArray> buildingIndicesList = buildingPartObj.getIndices();
                                if (buildingIndicesList != null) {
                                    new OsList(buildingPartTable.getUncheckedRow(buildingPartKey), buildingPartColumnInfo.indicesColumn);
                                    Iterator<IndexArray> buildingIndicesIterator = buildingIndicesList.iterator();
                                    while (buildingIndicesIterator.hasNext()) {
                                        IndexArray buildingIndicesItem = buildingIndicesIterator.next();
                                        Long cacheItemIndexBuildingIndices = (Long) cache.get(buildingIndicesItem);
                                        if (cacheItemIndexBuildingIndices != null) {
                                            throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexBuildingIndices, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                        }
                                        long buildingIndicesColKey = buildingPartColumnInfo.indicesColumn;
                                        OsObjectSchemaInfo indexArraySchemaInfo = IndexArrayProxy.expectedObjectSchemaInfo;
                                        long indexArrayNativePtr = realm.getTable(IndexArray.class).getNativePtr();
                                        IndexArrayProxy.IndexArrayColumnInfo indexArrayColumnInfo = (IndexArrayProxy.IndexArrayColumnInfo) realm.getSchema().getColumnInfo(IndexArray.class);
                                        // The index-array row is appended under the part's indices
                                        // column.
                                        long indexArrayKey = OsObject.createEmbeddedObject(buildingPartTable, buildingPartKey, buildingIndicesColKey);
                                        cache.put(buildingIndicesItem, indexArrayKey);
                                        Table.nativeSetLong(indexArrayNativePtr, indexArrayColumnInfo.indexColumn, indexArrayKey, buildingIndicesItem.getIndex(), false);
                                        byte[] indexArrayData = buildingIndicesItem.getData();
                                        if (indexArrayData != null) {
                                            Table.nativeSetByteArray(indexArrayNativePtr, indexArrayColumnInfo.dataColumn, indexArrayKey, indexArrayData, false);
                                        }
                                    }
                                }
                                byte[] buildingExtra = buildingPartObj.getExtra();
                                if (buildingExtra != null) {
                                    Table.nativeSetByteArray(buildingPartNativePtr, buildingPartColumnInfo.extraColumn, buildingPartKey, buildingExtra, false);
                                }
                                // getFlags is always written. The anchors follow, and only those
                                // that are not null.
                                Table.nativeSetLong(buildingPartNativePtr, buildingPartColumnInfo.flagsColumn, buildingPartKey, buildingPartObj.getFlags(), false);
                                // Each present anchor is written by
                                // BuildingAnchorProxy.insertEmbedded under its own column, after
                                // the cache check.
                                BuildingAnchor primaryAnchor = buildingPartObj.getPrimaryAnchor();
                                if (primaryAnchor != null) {
                                    Long cachePrimaryAnchorIndex = (Long) cache.get(primaryAnchor);
                                    if (cachePrimaryAnchorIndex != null) {
                                        throw new IllegalArgumentException(LongStringUtil.longToString(cachePrimaryAnchorIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                    }
                                    BuildingAnchorProxy.insertEmbedded(realm, buildingPartTable, buildingPartColumnInfo.primaryAnchorColumn, buildingPartKey, primaryAnchor, cache);
                                }
                                BuildingAnchor secondaryAnchor = buildingPartObj.getSecondaryAnchor();
                                if (secondaryAnchor != null) {
                                    Long cacheSecondaryAnchorIndex = (Long) cache.get(secondaryAnchor);
                                    if (cacheSecondaryAnchorIndex != null) {
                                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheSecondaryAnchorIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                                    }
                                    BuildingAnchorProxy.insertEmbedded(realm, buildingPartTable, buildingPartColumnInfo.secondaryAnchorColumn, buildingPartKey, secondaryAnchor, cache);
                                }
                            }
                        }
                    }
                }
            }
            // The two text-layer lists are appended through LteIndexedSetProxy.insertEmbedded,
            // with no clearing.
            RealmList<LteIndexedSet> overlayTextLayersList = floorMeshObj.getOverlayTextLayers();
            if (overlayTextLayersList != null) {
                new OsList(floorMeshTable.getUncheckedRow(floorMeshKey), floorMeshColumnInfo.overlayTextLayersColumn);
                for (LteIndexedSet overlayTextLayersItem : overlayTextLayersList) {
                    Long cacheItemIndexOverlayTextLayers = (Long) cache.get(overlayTextLayersItem);
                    if (cacheItemIndexOverlayTextLayers != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexOverlayTextLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    // Each overlay item is checked against the cache before LteIndexedSetProxy
                    // writes it.
                    LteIndexedSetProxy.insertEmbedded(realm, floorMeshTable, floorMeshColumnInfo.overlayTextLayersColumn, floorMeshKey, overlayTextLayersItem, cache);
                }
            }
            // getNoneOverTextLayers feeds the noneOverTextLayers column the same way.
            RealmList<LteIndexedSet> noneOverTransLayersList = floorMeshObj.getNoneOverTextLayers();
            if (noneOverTransLayersList != null) {
                new OsList(floorMeshTable.getUncheckedRow(floorMeshKey), floorMeshColumnInfo.noneOverTextLayersColumn);
                for (LteIndexedSet noneOverTransLayersItem : noneOverTransLayersList) {
                    Long cacheItemIndexNoneOverTransLayers = (Long) cache.get(noneOverTransLayersItem);
                    if (cacheItemIndexNoneOverTransLayers != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cacheItemIndexNoneOverTransLayers, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    LteIndexedSetProxy.insertEmbedded(realm, floorMeshTable, floorMeshColumnInfo.noneOverTextLayersColumn, floorMeshKey, noneOverTransLayersItem, cache);
                }
            }
            // The bounds are written last and only when present.
            IntBounds mbrObj = floorMeshObj.getMbr();
            if (mbrObj != null) {
                Long cacheMbrIndex = (Long) cache.get(mbrObj);
                if (cacheMbrIndex != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheMbrIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Shares the cache so that bounds already used elsewhere in the tree throw.
                IntBoundsProxy.insertEmbedded(realm, floorMeshTable, floorMeshColumnInfo.mbrIndex, floorMeshKey, mbrObj, cache);
                return;
            }
        }
    }

    public static FloorMeshInfo createDetachedCopy(FloorMeshInfo realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Builds an unmanaged copy down to maxDepth. Null input, or currentDepth past maxDepth,
        // returns null. For example, with maxDepth 1 the info is copied at depth 0 and its mesh is
        // requested at depth 1. The cache maps each managed object to its copy and the shallowest
        // depth at which that copy was filled.
        if (currentDepth <= maxDepth && realmObject != null) {
            // The cache lets an object reached more than once share a single unmanaged copy.
            RealmObjectProxy.CacheData cachedObject = cache.get(realmObject);
            FloorMeshInfo unmanagedObject;
            if (cachedObject == null) {
                // A first visit creates an empty model object and records it at this depth before
                // its fields are filled.
                unmanagedObject = new FloorMeshInfo();
                cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
            } else {
                // An object already filled at this depth or a shallower one is returned as is. If
                // it was cached at depth 2 and is met again at depth 3, nothing is recomputed.
                if (currentDepth >= cachedObject.minDepth) {
                    return (FloorMeshInfo) cachedObject.object;
                }
                // Met at a shallower depth than before, such as 1 after 2, the same copy is filled
                // again with more depth left for its children, and minDepth is lowered to match.
                unmanagedObject = (FloorMeshInfo) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
            // The integer is copied as read, through getIndex.
            unmanagedObject.setIndex(realmObject.getIndex());
            // The mesh is copied one level deeper with the same cache, so the depth limit and
            // shared copies apply all the way down.
            unmanagedObject.setFloorMesh(KNRealmMapMeshParkingFloorRealmProxy.createDetachedCopy(realmObject.getFloorMesh(), currentDepth + 1, maxDepth, cache));
            return unmanagedObject;
        }
        return null;
    }

    public static void updateEmbeddedObject(Realm realm, FloorMeshInfo unmanagedObject, FloorMeshInfo managedObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Writes the fields of unmanagedObject onto the existing embedded row behind
        // managedObject. cache maps source objects to the proxies created during this copy.
        MapMeshParkingFloorInfoColumnInfo columnInfo = (MapMeshParkingFloorInfoColumnInfo) realm.getSchema().getColumnInfo(FloorMeshInfo.class);
        Table table = realm.getTable(FloorMeshInfo.class);
        // The builder collects values and writes them only in the final
        // updateExistingEmbeddedObject call.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.floorReferenceIndexColumn, Integer.valueOf(unmanagedObject.getIndex()));
        // A null mesh is staged as a null link and written together with the index.
        FloorMesh floorMeshObj = unmanagedObject.getFloorMesh();
        if (floorMeshObj == null) {
            builder.addNull(columnInfo.floorMeshColumn);
        } else {
            // A mesh already in the cache is under another parent, and the update fails before
            // anything is written.
            if ((FloorMesh) cache.get(floorMeshObj) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachefloorMesh.toString()");
            }
            // A new mesh row is created in the managed object's floorMesh column, and its key is
            // opened in the mesh table to build the proxy.
            long colKey = ((RealmObjectProxy) managedObject).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.floorMeshColumn, RealmFieldType.OBJECT);
            UncheckedRow embeddedRow = realm.getTable(FloorMesh.class).getUncheckedRow(colKey);
            OsObjectSchemaInfo floorMeshSchemaInfo = KNRealmMapMeshParkingFloorRealmProxy.expectedObjectSchemaInfo;
            BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
            // As in copyOrUpdate, the context is set only for the constructor call and cleared
            // right after.
            objectContext.set(realm, embeddedRow, realm.getSchema().getColumnInfo(FloorMesh.class), false, Collections.emptyList());
            KNRealmMapMeshParkingFloorRealmProxy embeddedRealmCopy = new KNRealmMapMeshParkingFloorRealmProxy();
            objectContext.clear();
            cache.put(floorMeshObj, embeddedRealmCopy);
            // The new mesh row is filled from the source mesh, and this object is cached first so
            // that a repeat is caught.
            KNRealmMapMeshParkingFloorRealmProxy.updateEmbeddedObject(realm, floorMeshObj, embeddedRealmCopy, cache, flags);
        }
        // Writes the staged index, plus the null link when there is no mesh, onto the existing row
        // without creating a new one.
        builder.updateExistingEmbeddedObject((RealmObjectProxy) managedObject);
    }

    @Override
    public final boolean equals(Object o) {
        // Two proxies are equal when they are bound to the same row of the same table, in Realm
        // instances with the same path, the same frozen state and the same version.
        if (this == o) {
            return true;
        }
        // Only this exact proxy class can compare equal; an unmanaged model object never equals a
        // proxy.
        if (o == null || MapMeshParkingFloorInfoProxy.class != o.getClass()) {
            return false;
        }
        MapMeshParkingFloorInfoProxy otherInfo = (MapMeshParkingFloorInfoProxy) o;
        BaseRealm realm = this.proxyState.getRealm$realm();
        BaseRealm otherRealm = otherInfo.proxyState.getRealm$realm();
        // Paths are compared with a null check on both sides, so two null paths count as the same.
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null) {
            if (!path.equals(otherPath)) {
                return false;
            }
        } else if (otherPath != null) {
            return false;
        }
        // A frozen and a live proxy of the same row are unequal, and so are two frozen proxies
        // taken at different versions.
        if (realm.isFrozen() != otherRealm.isFrozen() || !realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }
        // Table names come from ProxyStateUtil and are compared with the same null handling as
        // paths.
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        String otherTableName = ProxyStateUtil.getTableName(otherInfo.proxyState);
        if (tableName != null) {
            if (!tableName.equals(otherTableName)) {
                return false;
            }
        } else if (otherTableName != null) {
            return false;
        }
        // The last test is the row's object key; everything before it only rules out rows from
        // different places.
        if (this.proxyState.getRow$realm().getObjectKey() != otherInfo.proxyState.getRow$realm().getObjectKey()) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash mixes path, table name and object key. It leaves out version and frozen state,
        // so objects that equals tells apart may share a hash, while equal objects still hash
        // alike.
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        long objectKey = this.proxyState.getRow$realm().getObjectKey();
        int i = 0;
        // A null path counts as 0. With a null path and a null table name the value is (0 + 527) *
        // 31 = 16337, then 16337 * 31 = 506447 after adding the table hash of 0.
        int result = ((realmName != null ? realmName.hashCode() : 0) + 527) * 31;
        if (tableName != null) {
            i = tableName.hashCode();
        }
        // The 64-bit key is folded by XOR-ing its high half into its low half. Key 5 adds 5,
        // giving 506452 in the example above; key 4294967297 folds to 1 ^ 1 = 0.
        return ((result + i) * 31) + ((int) (objectKey ^ (objectKey >>> 32)));
    }

    @Override
    public final String toString() {
        // A deleted row or a closed Realm yields this fixed text instead of throwing from the
        // getters below.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // The mesh is shown only by its type name, or by null when the link is unset, never by its
        // contents. An index of 3 gives text that begins with
        // proxy[{floorReferenceIndex:3},{floorMesh:.
        return StringJoinUtil.appendTwo(new StringBuilder("KNRealmMapMeshParkingFloorInfo = proxy[{floorReferenceIndex:")
                .append(getIndex()).append("},{floorMesh:"), getFloorMesh() != null ? "KNRealmMapMeshParkingFloor" : "null", "}]");
    }

    /**
     * Holds the table's column keys, looked up by property name when the schema is read. Proxies
     * read it on every access, so it is copied rather than shared whenever a mutable or frozen
     * view is needed.
     */
    public static final class MapMeshParkingFloorInfoColumnInfo extends ColumnInfo {
        /**
         * Key of the mesh link column, used by the accessors and by every write path that creates
         * or nulls the mesh.
         */
        public long floorMeshColumn;
        public long floorReferenceIndexColumn;

        /**
         * Reads the keys from the live schema. The table name used here must match the one in
         * expectedObjectSchemaInfo, or the lookup finds nothing.
         */
        public MapMeshParkingFloorInfoColumnInfo(OsSchemaInfo schemaInfo) {
            // The 2 sizes the base class for two columns, one per persisted property.
            super(2);
            // The info for this class is looked up by its internal name, the same name the schema
            // builder used.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapMeshParkingFloorInfo");
            // Public and internal property names are the same, so either name finds the column.
            this.floorReferenceIndexColumn = addColumnDetails("floorReferenceIndex", "floorReferenceIndex", objectSchemaInfo);
            this.floorMeshColumn = addColumnDetails("floorMesh", "floorMesh", objectSchemaInfo);
        }

        /**
         * Copy constructor: the base class copies its own details, and copy then moves over the
         * two keys held here.
         */
        public MapMeshParkingFloorInfoColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            // Without this call the two key fields would stay 0 in the copy.
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            // The mutable flag is passed on unchanged, so the copy is only as writable as the
            // caller asks.
            return new MapMeshParkingFloorInfoColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts assume this exact class; passing info for another table throws
            // ClassCastException.
            MapMeshParkingFloorInfoColumnInfo src = (MapMeshParkingFloorInfoColumnInfo) rawSrc;
            MapMeshParkingFloorInfoColumnInfo dst = (MapMeshParkingFloorInfoColumnInfo) rawDst;
            dst.floorReferenceIndexColumn = src.floorReferenceIndexColumn;
            dst.floorMeshColumn = src.floorMeshColumn;
        }
    }
}
