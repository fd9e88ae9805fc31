/*
 * Maps one embedded database object type, stored as "KNRealmParkingAreaBuildingInfo" with an id
 * string, a "type" integer and an embedded "building" child, onto the BuildingRef model so reads
 * and writes go straight to the stored row. ParkingAreaBuildingInfoColumnInfo resolves the column
 * keys once per schema, and every accessor pairs them with the row held in proxyState.
 * copyOrUpdate, updateExistingObject and createDetachedCopy move data into, onto and out of the
 * database, handing the building child to MapLayerObjectBuildingProxy. They share a thread-local
 * object context that must be set right before a proxy is built and cleared right after.
 */
package io.realm;

import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringJoinUtil;
import com.brisavik.knsdk.text.BuildingRef;
import com.brisavik.knsdk.text.MeshBlock;

import io.realm.internal.ColumnInfo;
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

/**
 * Getters and setters are overridden so that, once attached, the BuildingRef fields are never used
 * for storage; all values live in the row that proxyState points at.
 */
public final class ParkingAreaBuildingInfoProxy extends BuildingRef implements RealmObjectProxy {
    public static final OsObjectSchemaInfo schemaInfo;
    /**
     * Column keys for this class's table, filled in by realm$injectObjectContext from the
     * thread-local context.
     */
    public ParkingAreaBuildingInfoColumnInfo columnInfo;
    public ProxyState<BuildingRef> proxyState;

    /**
     * Holds the three column keys for the schema in use, so accessors never look columns up by
     * name on each call.
     */
    public static final class ParkingAreaBuildingInfoColumnInfo extends ColumnInfo {
        public long buildingIndex;
        public long idIndex;
        public long typeIndex;

        public ParkingAreaBuildingInfoColumnInfo(OsSchemaInfo schemaInfo) {
            // The capacity of 3 matches the three columns registered below.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmParkingAreaBuildingInfo");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.typeIndex = addColumnDetails("type", "type", objectSchemaInfo);
            this.buildingIndex = addColumnDetails("building", "building", objectSchemaInfo);
        }

        @Override // io.realm.internal.ColumnInfo
        public final ColumnInfo copy(boolean mutable) {
            return new ParkingAreaBuildingInfoColumnInfo(this, mutable);
        }

        @Override // io.realm.internal.ColumnInfo
        public final void copy(ColumnInfo columnInfo, ColumnInfo columnInfo2) {
            ParkingAreaBuildingInfoColumnInfo parkingAreaBuildingInfoColumnInfo = (ParkingAreaBuildingInfoColumnInfo) columnInfo;
            ParkingAreaBuildingInfoColumnInfo parkingAreaBuildingInfoColumnInfo2 = (ParkingAreaBuildingInfoColumnInfo) columnInfo2;
            parkingAreaBuildingInfoColumnInfo2.idIndex = parkingAreaBuildingInfoColumnInfo.idIndex;
            parkingAreaBuildingInfoColumnInfo2.typeIndex = parkingAreaBuildingInfoColumnInfo.typeIndex;
            parkingAreaBuildingInfoColumnInfo2.buildingIndex = parkingAreaBuildingInfoColumnInfo.buildingIndex;
        }

        public ParkingAreaBuildingInfoColumnInfo(ColumnInfo columnInfo, boolean mutable) {
            super(columnInfo, mutable);
            // The superclass constructor does not copy these subclass fields, so they are copied
            // here from the source.
            copy(columnInfo, this);
        }
    }

    public ParkingAreaBuildingInfoProxy() {
        // proxyState must already be set at this point, or this line throws NullPointerException;
        // callers such as copyOrUpdate set the thread-local context just before `new` so
        // realm$injectObjectContext can fill it.
        this.proxyState.setConstructionFinished();
    }

    @Override
    public final String getId() {
        // checkIfValid makes the read fail if the database instance is closed or used from the
        // wrong thread, instead of reading a stale row.
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.idIndex);
    }

    @Override
    public final int getLevel() {
        this.proxyState.getRealm$realm().checkIfValid();
        // The level is stored in the "type" column as a long and narrowed to int here; values
        // written through setLevel always fit.
        return (int) this.proxyState.getRow$realm().getLong(this.columnInfo.typeIndex);
    }

    @Override
    public final MeshBlock getBuilding() {
        this.proxyState.getRealm$realm().checkIfValid();
        // A null link means no building child has been set, so null is returned rather than a
        // proxy over a missing row.
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.buildingIndex)) {
            return null;
        }
        BaseRealm baseRealm = this.proxyState.getRealm$realm();
        ProxyState<BuildingRef> proxyState = this.proxyState;
        // The child is fetched by its object key, with default values not accepted and no fields
        // excluded.
        return (MeshBlock) baseRealm.get(MeshBlock.class, proxyState.getRow$realm().getLink(this.columnInfo.buildingIndex), false, Collections.emptyList());
    }

    @Override // io.realm.internal.RealmObjectProxy
    public final ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    @Override // io.realm.internal.RealmObjectProxy
    public final void realm$injectObjectContext() {
        // Runs once per proxy; a second call keeps the state already injected, even if the context
        // has changed.
        if (this.proxyState != null) {
            return;
        }
        // The context is expected to have been set by the code that is constructing this proxy;
        // realm, row, default-value flag and excluded fields are all taken from it.
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        this.columnInfo = (ParkingAreaBuildingInfoColumnInfo) realmObjectContext.getColumnInfo();
        ProxyState<BuildingRef> proxyState = new ProxyState<>(this);
        this.proxyState = proxyState;
        proxyState.setRealm$realm(realmObjectContext.getRealm());
        this.proxyState.setRow$realm(realmObjectContext.getRow());
        this.proxyState.setAcceptDefaultValue$realm(realmObjectContext.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(realmObjectContext.getExcludeFields());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Only an exact class match counts, so a plain unmanaged BuildingRef never equals a proxy,
        // even with the same values.
        Class<?> cls = obj.getClass();
        Class<?> cls2 = ParkingAreaBuildingInfoProxy.class;
        if (cls2 != cls) {
            return false;
        }
        ParkingAreaBuildingInfoProxy parkingAreaBuildingInfoProxy = (ParkingAreaBuildingInfoProxy) obj;
        ProxyState<BuildingRef> proxyState = this.proxyState;
        BaseRealm realm$realm = proxyState.getRealm$realm();
        ProxyState<BuildingRef> proxyState2 = parkingAreaBuildingInfoProxy.proxyState;
        BaseRealm realm$realm2 = proxyState2.getRealm$realm();
        String path = realm$realm.getPath();
        String path2 = realm$realm2.getPath();
        // Two proxies are equal only if they share the database file path, frozen state, database
        // version, table name and object key, checked in that order.
        if (path != null ? !path.equals(path2) : path2 != null) {
            return false;
        }
        boolean isFrozen = realm$realm.isFrozen();
        boolean isFrozen2 = realm$realm2.isFrozen();
        if (isFrozen != isFrozen2) {
            return false;
        }
        if (!realm$realm.sharedRealm.getVersionID().equals(realm$realm2.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = ProxyStateUtil.getTableName(proxyState);
        String tableName2 = ProxyStateUtil.getTableName(proxyState2);
        if (tableName != null ? !tableName.equals(tableName2) : tableName2 != null) {
            return false;
        }
        return proxyState.getRow$realm().getObjectKey() == proxyState2.getRow$realm().getObjectKey();
    }

    @Override
    public final int hashCode() {
        String path = this.proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(this.proxyState);
        long objectKey = this.proxyState.getRow$realm().getObjectKey();
        // Combines path, table name and folded object key with the 31 multiplier. With null path
        // and table and key 5: (0 + 527) * 31 = 16337, then * 31 = 506447, then + 5 = 506452.
        // Equal proxies share all three inputs, so their hashes match.
        return ((((((path != null ? path.hashCode() : 0) + 527) * 31) + (tableName != null ? tableName.hashCode() : 0)) * 31) + ((int) ((objectKey >>> 32) ^ objectKey)));
    }

    @Override
    public final String toString() {
        // Returns early so that a deleted or closed object never reaches the getters below, which
        // would throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces text like "KNRealmParkingAreaBuildingInfo =
        // proxy[{id:A1},{type:3},{building:KNRealmMapLayerObjectBuilding}]"; the building is shown
        // only by its type name, or as "null".
        StringBuilder sb = new StringBuilder("KNRealmParkingAreaBuildingInfo = proxy[");
        sb.append("{id:");
        String id = getId();
        String str = "null";
        if (id == null) {
            id = str;
        }
        sb.append(id);
        sb.append("},{");
        sb.append("type:");
        sb.append(getLevel());
        sb.append("},{");
        sb.append("building:");
        if (getBuilding() != null) {
            str = "KNRealmMapLayerObjectBuilding";
        }
        return StringJoinUtil.appendTwo(sb, str, "}]");
    }

    @Override
    public final void setId(String str) {
        ProxyState<BuildingRef> proxyState = this.proxyState;
        // When the proxy is fully built, the value is written straight to the row; the null branch
        // clears the column, which the schema allows for "id".
        if (!proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.idIndex);
                return;
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.idIndex, str);
                return;
            }
        }
        ProxyState<BuildingRef> proxyState2 = this.proxyState;
        // While under construction, writes happen only when default values are accepted, through
        // the table with the default flag set; otherwise the call is ignored.
        if (proxyState2.getAcceptDefaultValue$realm()) {
            Row row = proxyState2.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.idIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.idIndex, row.getObjectKey(), str, true);
            }
        }
    }

    @Override
    public final void setLevel(int i) {
        ProxyState<BuildingRef> proxyState = this.proxyState;
        // Same two paths as setId. An int always fits the long column, so no range check is
        // needed.
        if (!proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setLong(this.columnInfo.typeIndex, i);
            return;
        }
        ProxyState<BuildingRef> proxyState2 = this.proxyState;
        if (proxyState2.getAcceptDefaultValue$realm()) {
            Row row = proxyState2.getRow$realm();
            row.getTable().setLong(this.columnInfo.typeIndex, row.getObjectKey(), i, true);
        }
    }

    @Override
    public final void setBuilding(MeshBlock meshBlock) {
        // The cast assumes this proxy belongs to a Realm and not to another BaseRealm subclass; a
        // different type would throw ClassCastException.
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        ProxyState<BuildingRef> proxyState = this.proxyState;
        if (!proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            if (meshBlock == null) {
                this.proxyState.getRow$realm().nullifyLink(this.columnInfo.buildingIndex);
                return;
            }
            // A managed argument is checked against this realm first. It is then still copied into
            // a fresh embedded child, because an embedded object can have only one parent, so the
            // argument itself is never linked.
            boolean isManaged = RealmObject.isManaged(meshBlock);
            if (isManaged) {
                this.proxyState.checkValidObject(meshBlock);
            }
            // Creating the child replaces the one already in the "building" column; copyInto then
            // fills it from the argument.
            MeshBlock createEmbeddedObject = realm.createEmbeddedObject(MeshBlock.class, this, "building");
            MapLayerObjectBuildingProxy.copyInto(realm, meshBlock, createEmbeddedObject, new HashMap(), Collections.EMPTY_SET);
            return;
        }
        ProxyState<BuildingRef> proxyState2 = this.proxyState;
        // During construction, the building is written only if default values are accepted and
        // "building" is not among the excluded fields.
        if (proxyState2.getAcceptDefaultValue$realm() && !proxyState2.getExcludeFields$realm().contains("building")) {
            // An unmanaged argument is first copied into a new embedded child, so the later
            // setLink always gets a managed object with an object key.
            if (meshBlock != null && !RealmObject.isManaged(meshBlock)) {
                MeshBlock embeddedBuilding = realm.createEmbeddedObject(MeshBlock.class, this, "building");
                MapLayerObjectBuildingProxy.copyInto(realm, meshBlock, embeddedBuilding, new HashMap(), Collections.EMPTY_SET);
                meshBlock = embeddedBuilding;
            }
            Row row = proxyState2.getRow$realm();
            if (meshBlock == null) {
                row.nullifyLink(this.columnInfo.buildingIndex);
                return;
            }
            proxyState2.checkValidObject(meshBlock);
            // A managed argument passed during construction is linked by its object key, with the
            // default flag set.
            row.getTable().setLink(this.columnInfo.buildingIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) meshBlock), true);
        }
    }

    public static BuildingRef copyOrUpdate(Realm realm, ParkingAreaBuildingInfoColumnInfo parkingAreaBuildingInfoColumnInfo, BuildingRef buildingRef, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        // A non-frozen object already managed by a realm on the same thread with the same file
        // path is returned unchanged; one from another thread is rejected, because database
        // objects cannot cross threads.
        if (buildingRef instanceof RealmObjectProxy && !RealmObject.isFrozen(buildingRef)) {
            RealmObjectProxy proxy = (RealmObjectProxy) buildingRef;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return buildingRef;
                }
            }
        }
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        // The map records source objects already copied in this operation, so a source reached
        // twice maps to a single new object.
        RealmObjectProxy realmObjectProxy = (RealmObjectProxy) map.get(buildingRef);
        if (realmObjectProxy != null) {
            return (BuildingRef) realmObjectProxy;
        }
        RealmObjectProxy realmObjectProxy2 = (RealmObjectProxy) map.get(buildingRef);
        if (realmObjectProxy2 != null) {
            return (BuildingRef) realmObjectProxy2;
        }
        // Only id and type go through the builder; the building child can only be created once the
        // parent row exists.
        OsObjectBuilder osObjectBuilder = new OsObjectBuilder(realm.getTable(BuildingRef.class), set);
        osObjectBuilder.addString(parkingAreaBuildingInfoColumnInfo.idIndex, buildingRef.getId());
        osObjectBuilder.addInteger(parkingAreaBuildingInfoColumnInfo.typeIndex, Integer.valueOf(buildingRef.getLevel()));
        UncheckedRow createNewObject = osObjectBuilder.createNewObject();
        BaseRealm.RealmObjectContext realmObjectContext2 = BaseRealm.objectContext.get();
        // Sets the thread-local context so that the constructor below picks up the new row; it is
        // cleared right after so later constructions do not reuse it.
        realmObjectContext2.set(realm, createNewObject, realm.getSchema().getColumnInfo(BuildingRef.class), false, Collections.emptyList());
        ParkingAreaBuildingInfoProxy parkingAreaBuildingInfoProxy = new ParkingAreaBuildingInfoProxy();
        realmObjectContext2.clear();
        // The new proxy is recorded before the child is copied, so references back to this source
        // during the nested copy resolve to it.
        map.put(buildingRef, parkingAreaBuildingInfoProxy);
        MeshBlock building = buildingRef.getBuilding();
        if (building == null) {
            // The new proxy has already finished construction, so this clears the link directly
            // instead of taking the default-value path.
            parkingAreaBuildingInfoProxy.setBuilding((MeshBlock) null);
        } else if (((MeshBlock) map.get(building)) != null) {
            throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachebuilding.toString()");
        } else {
            ParkingAreaBuildingInfoProxy parkingAreaBuildingInfoProxy2 = parkingAreaBuildingInfoProxy;
            // The embedded row is created inside the parent's "building" column; the returned key
            // is used to wrap it in a MapLayerObjectBuildingProxy, which copyInto then fills.
            long createEmbeddedObject = ((RealmObjectProxy) parkingAreaBuildingInfoProxy2).realmGet$proxyState().getRow$realm().createEmbeddedObject(parkingAreaBuildingInfoColumnInfo.buildingIndex, RealmFieldType.OBJECT);
            Table table = realm.getTable(MeshBlock.class);
            UncheckedRow uncheckedRow = table.getUncheckedRow(createEmbeddedObject);
            OsObjectSchemaInfo osObjectSchemaInfo = MapLayerObjectBuildingProxy.schemaInfo;
            BaseRealm.RealmObjectContext realmObjectContext3 = BaseRealm.objectContext.get();
            realmObjectContext3.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(MeshBlock.class), false, Collections.emptyList());
            MapLayerObjectBuildingProxy mapLayerObjectBuildingProxy = new MapLayerObjectBuildingProxy();
            realmObjectContext3.clear();
            map.put(building, mapLayerObjectBuildingProxy);
            MapLayerObjectBuildingProxy.copyInto(realm, building, mapLayerObjectBuildingProxy, map, set);
        }
        return parkingAreaBuildingInfoProxy;
    }

    public static BuildingRef createDetachedCopy(BuildingRef buildingRef, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> map) {
        BuildingRef buildingRef2;
        // A null source, or a depth beyond maxDepth, yields null. With maxDepth 0 and currentDepth
        // 0, id and level are copied and the building is requested at depth 1.
        if (currentDepth > maxDepth || buildingRef == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cacheData = map.get(buildingRef);
        // An object first met at this depth gets a new unmanaged copy, cached with its depth.
        if (cacheData == null) {
            buildingRef2 = new BuildingRef();
            map.put(buildingRef, new RealmObjectProxy.CacheData<>(currentDepth, buildingRef2));
        } else if (currentDepth >= cacheData.minDepth) {
            return (BuildingRef) cacheData.object;
        } else {
            // Met now at a shallower depth than before, for example 1 after 2: the same copy is
            // reused, its depth is lowered and its fields are filled again, so links that were cut
            // off earlier can now be copied deeper.
            buildingRef2 = (BuildingRef) cacheData.object;
            cacheData.minDepth = currentDepth;
        }
        int nextDepth = currentDepth + 1;
        Realm realm = (Realm) ((RealmObjectProxy) buildingRef).realmGet$proxyState().getRealm$realm();
        buildingRef2.setId(buildingRef.getId());
        buildingRef2.setLevel(buildingRef.getLevel());
        // The child is copied one level deeper and shares the same cache map.
        buildingRef2.setBuilding(MapLayerObjectBuildingProxy.createDetachedCopy(buildingRef.getBuilding(), nextDepth, maxDepth, map));
        return buildingRef2;
    }

    /**
     * The first BuildingRef is the source of values and the second is the managed object being
     * overwritten; the cast at 341 requires the second to be a proxy.
     */
    public static void updateExistingObject(Realm realm, BuildingRef parkingAreaBuildingInfoProxy, BuildingRef parkingAreaBuildingInfoProxy2, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        Table table = realm.getTable(BuildingRef.class);
        OsObjectBuilder osObjectBuilder = new OsObjectBuilder(table, set);
        ParkingAreaBuildingInfoColumnInfo parkingAreaBuildingInfoColumnInfo = (ParkingAreaBuildingInfoColumnInfo) realm.getSchema().getColumnInfo(BuildingRef.class);
        osObjectBuilder.addString(parkingAreaBuildingInfoColumnInfo.idIndex, parkingAreaBuildingInfoProxy.getId());
        osObjectBuilder.addInteger(parkingAreaBuildingInfoColumnInfo.typeIndex, Integer.valueOf(parkingAreaBuildingInfoProxy.getLevel()));
        MeshBlock building = parkingAreaBuildingInfoProxy.getBuilding();
        if (building == null) {
            // Setting the column to null in the builder clears any existing child when the builder
            // is applied at the end.
            osObjectBuilder.addNull(parkingAreaBuildingInfoColumnInfo.buildingIndex);
        } else if (((MeshBlock) map.get(building)) != null) {
            throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachebuilding.toString()");
        } else {
            // The new child row is created on the target's row before the builder writes id and
            // type, then filled by copyInto as in copyOrUpdate.
            long createEmbeddedObject = ((RealmObjectProxy) parkingAreaBuildingInfoProxy2).realmGet$proxyState().getRow$realm().createEmbeddedObject(parkingAreaBuildingInfoColumnInfo.buildingIndex, RealmFieldType.OBJECT);
            Table table2 = realm.getTable(MeshBlock.class);
            UncheckedRow uncheckedRow = table2.getUncheckedRow(createEmbeddedObject);
            OsObjectSchemaInfo osObjectSchemaInfo = MapLayerObjectBuildingProxy.schemaInfo;
            BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
            realmObjectContext.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(MeshBlock.class), false, Collections.emptyList());
            MapLayerObjectBuildingProxy mapLayerObjectBuildingProxy = new MapLayerObjectBuildingProxy();
            realmObjectContext.clear();
            map.put(building, mapLayerObjectBuildingProxy);
            MapLayerObjectBuildingProxy.copyInto(realm, building, mapLayerObjectBuildingProxy, map, set);
        }
        // Applies the collected id, type and building values to the existing target row, honouring
        // the import flags given.
        osObjectBuilder.updateExistingEmbeddedObject((RealmObjectProxy) parkingAreaBuildingInfoProxy2);
    }

    static {
        // Describes the stored class by its internal name with three persisted properties and no
        // computed ones; the ColumnInfo constructor looks this name up.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmParkingAreaBuildingInfo", true, 3, 0);
        // The id column is not a primary key, not indexed and nullable, which matches setId
        // storing null.
        builder.addPersistedProperty("", "id", RealmFieldType.STRING, false, false, false);
        // The type column is required, so it can never hold null; the int level always supplies a
        // value.
        builder.addPersistedProperty("", "type", RealmFieldType.INTEGER, false, false, true);
        // The building link targets the stored class "KNRealmMapLayerObjectBuilding", which
        // MapLayerObjectBuildingProxy maps.
        builder.addPersistedLinkProperty("", "building", RealmFieldType.OBJECT, "KNRealmMapLayerObjectBuilding");
        schemaInfo = builder.build();
    }
}
