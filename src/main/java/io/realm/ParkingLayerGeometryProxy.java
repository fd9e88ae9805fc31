/*
 * Presents one row of the embedded "KNRealmParkingLayerGeometry" table as a managed LteCellSet:
 * three integer columns, one nullable binary column and four lists of embedded child objects.
 * Accessors resolve their columns through keys looked up once by name in
 * ParkingLayerGeometryColumnInfo, and they check the owning realm before touching the row. The
 * static copy, update and createDetachedCopy move a whole object between unmanaged and managed
 * form, delegating each list element to its child proxy and using identity maps to reuse copies. A
 * new proxy takes its realm, row and column info from the thread-local BaseRealm.objectContext, so
 * callers set that context before construction and clear it right after.
 */
package io.realm;

import com.brisavik.knsdk.model.ProxyStateUtil;

import com.brisavik.knsdk.model.ListRowSetUtil;

import com.brisavik.knsdk.model.ListRowAddUtil;

import com.brisavik.knsdk.model.StringIntJoinUtil;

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

/**
 * Each instance is bound to exactly one row. Every getter and every setter used outside
 * construction calls checkIfValid on the owning realm first, so using the object after its realm
 * is closed, or from the wrong state, fails there instead of reading a stale row.
 */
public final class ParkingLayerGeometryProxy extends com.brisavik.knsdk.lte.realm.LteCellSet
    implements RealmObjectProxy {

    /**
     * Column keys for this table, taken from the thread-local object context in
     * realm$injectObjectContext; every accessor indexes the row with these keys.
     */
    public ParkingLayerGeometryColumnInfo columnInfo;
    /**
     * Holds the realm, the row, and the construction flags (under construction, accept default
     * values, excluded fields) that the setters consult.
     */
    public ProxyState<com.brisavik.knsdk.lte.realm.LteCellSet> proxyState;
    /**
     * Lazily built wrapper over the subLayers column's OsList, created on the first getBlocks call
     * and returned unchanged afterwards.
     */
    public RealmList<com.brisavik.knsdk.lte.realm.LteBlobSet> subLayersRealmList;
    /**
     * Lazily built wrapper over the parkingAreaPolygons column, filled by getLinks.
     */
    public RealmList<com.brisavik.knsdk.text.PolygonRef>
        parkingAreaPolygonsRealmList;
    /**
     * Lazily built wrapper over the parkingAreaBuildings column, filled by getBands.
     */
    public RealmList<com.brisavik.knsdk.text.BuildingRef>
        parkingAreaBuildingsRealmList;
    /**
     * Lazily built wrapper over the groundSymbols column, filled by getCells.
     */
    public RealmList<com.brisavik.knsdk.text.ScalarBlob> groundSymbolsRealmList;

    /**
     * Maps each of the eight persisted property names of this table to its column key, so
     * accessors never search by name at runtime.
     */
    public static final class ParkingLayerGeometryColumnInfo extends ColumnInfo {
        public long layerIdColumn;
        public long layerTypeColumn;
        public long groundSymbolsColumn;
        public long subLayersColumn;
        public long rectWiseColumn;
        public long floorRefIndexColumn;
        public long parkingAreaPolygonsColumn;
        public long parkingAreaBuildingsColumn;

        /**
         * Looks up every column in the "KNRealmParkingLayerGeometry" object schema; each property
         * name is passed twice, as both the Java-side and the stored name, because they are
         * identical here.
         */
        public ParkingLayerGeometryColumnInfo(OsSchemaInfo schemaInfo) {
            // Sizes the base ColumnInfo for the eight columns that are registered below; this
            // count matches the eight addColumnDetails calls.
            super(8);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmParkingLayerGeometry");
            this.layerIdColumn = this.addColumnDetails("layerId", "layerId", objectSchemaInfo);
            this.layerTypeColumn = this.addColumnDetails("layerType", "layerType", objectSchemaInfo);
            this.groundSymbolsColumn = this.addColumnDetails("groundSymbols", "groundSymbols", objectSchemaInfo);
            this.subLayersColumn = this.addColumnDetails("subLayers", "subLayers", objectSchemaInfo);
            this.rectWiseColumn = this.addColumnDetails("rectWise", "rectWise", objectSchemaInfo);
            this.floorRefIndexColumn = this.addColumnDetails("floorRefIndex", "floorRefIndex", objectSchemaInfo);
            this.parkingAreaPolygonsColumn = this.addColumnDetails("parkingAreaPolygons", "parkingAreaPolygons", objectSchemaInfo);
            this.parkingAreaBuildingsColumn = this.addColumnDetails("parkingAreaBuildings", "parkingAreaBuildings", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean); the base class copies its own state and the
         * mutability flag, then the eight keys are copied field by field.
         */
        public ParkingLayerGeometryColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            this.copy(src, this);
        }

         /**
          * Returns an independent ColumnInfo carrying the same column keys, with the requested
          * mutability.
          */
         @Override
         public final ColumnInfo copy(boolean mutableColumns) {
            return new ParkingLayerGeometryColumnInfo(this, mutableColumns);
         }

         /**
          * Both arguments must be ParkingLayerGeometryColumnInfo instances, or the casts throw
          * ClassCastException; all eight keys are overwritten in dst.
          */
         @Override
         public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            ParkingLayerGeometryColumnInfo src = (ParkingLayerGeometryColumnInfo)rawSrc;
            ParkingLayerGeometryColumnInfo dst = (ParkingLayerGeometryColumnInfo)rawDst;
            dst.layerIdColumn = src.layerIdColumn;
            dst.layerTypeColumn = src.layerTypeColumn;
            dst.groundSymbolsColumn = src.groundSymbolsColumn;
            dst.subLayersColumn = src.subLayersColumn;
            dst.rectWiseColumn = src.rectWiseColumn;
            dst.floorRefIndexColumn = src.floorRefIndexColumn;
            dst.parkingAreaPolygonsColumn = src.parkingAreaPolygonsColumn;
            dst.parkingAreaBuildingsColumn = src.parkingAreaBuildingsColumn;
         }
    }

    /**
     * Built once when the class loads; describes the embedded schema this proxy expects, and the
     * other proxies' copy paths read their own counterpart fields.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * The body dereferences proxyState, so realm$injectObjectContext must already have filled it
     * from the thread-local context before this line runs; after this, setters stop treating
     * writes as construction-time writes.
     */
    public ParkingLayerGeometryProxy() {
        this.proxyState.setConstructionFinished();
    }

    /**
     * Idempotent: the null check means a second call leaves the proxy bound to its first realm and
     * row.
     */
    @Override
    public final void realm$injectObjectContext() {
        if (proxyState == null) {
            // Reads the per-thread context that the caller set just before constructing the proxy,
            // as copy and update do with objectContext.set.
            final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
            this.columnInfo = (ParkingLayerGeometryColumnInfo)context.getColumnInfo();
            // The realm, row, default-value flag and excluded field names all come from the same
            // context, so they describe a single construction request.
            this.proxyState = new ProxyState<>(this);
            proxyState.setRealm$realm(context.getRealm());
            proxyState.setRow$realm(context.getRow());
            proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
            proxyState.setExcludeFields$realm(context.getExcludeFields());
        }
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Returns the layerId column. It is stored as a 64-bit integer and narrowed with an int cast;
     * values written through setCellId always fit, since they start as int.
     */
    @Override
    public final int getCellId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int)proxyState.getRow$realm().getLong(columnInfo.layerIdColumn);
    }

    /**
     * Writes the layerId column. During construction the write is skipped unless default values
     * are accepted, and otherwise goes straight to the table keyed by the row's object key, with
     * the trailing true flag that Table takes for construction-time writes.
     */
    @Override
    public final void setCellId(int value) {
        // Construction-time writes go through the Table instead of the Row and skip checkIfValid;
        // once construction is finished the realm is validated first.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            Table table = row.getTable();
            table.setLong(columnInfo.layerIdColumn, row.getObjectKey() , (long) value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.layerIdColumn, (long) value);
        }
    }

    /**
     * Returns the layerType column, narrowed from long to int in the same way as getCellId.
     */
    @Override
    public final int getAreaCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (int)proxyState.getRow$realm().getLong(columnInfo.layerTypeColumn);
    }

    /**
     * Writes the layerType column, following the same construction-time and live-object branches
     * as setCellId.
     */
    @Override
    public final void setAreaCode(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            Table table = row.getTable();
            table.setLong(columnInfo.layerTypeColumn, row.getObjectKey() , (long) value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.layerTypeColumn, (long) value);
        }
    }

    /**
     * Validates the realm on every call, even when the wrapper is cached, so a closed realm still
     * throws here. The RealmList wraps the groundSymbols OsList and is reused by every later call
     * on this proxy.
     */
    @Override
    public final RealmList<com.brisavik.knsdk.text.ScalarBlob> getCells() {
        proxyState.getRealm$realm().checkIfValid();
        if (groundSymbolsRealmList != null) {
            return groundSymbolsRealmList;
        } else {
            groundSymbolsRealmList = new RealmList<>(com.brisavik.knsdk.text.ScalarBlob.class, proxyState.getRow$realm().getModelList(columnInfo.groundSymbolsColumn), proxyState.getRealm$realm());
            return groundSymbolsRealmList;
        }
    }

    /**
     * Replaces the contents of the groundSymbols list. A null value empties the list. During
     * construction the call does nothing unless default values are accepted and the column is not
     * listed in the excluded fields.
     */
    @Override
    public final void setCells(RealmList<com.brisavik.knsdk.text.ScalarBlob> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("groundSymbols")) {
                return;
            }
            // An unmanaged input list is rebuilt so that every element is managed: null or
            // already-managed items are kept as they are, others are copied into this realm with
            // copyToRealm, and the caller's list is left untouched.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<com.brisavik.knsdk.text.ScalarBlob> original = value;
                value = new RealmList<>();
                for (com.brisavik.knsdk.text.ScalarBlob item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Reached both after construction-time preparation and for live objects, so the realm is
        // checked and the stored list is fetched in either case.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.groundSymbolsColumn);
        // When the new list has the same length as the stored one, each index is overwritten in
        // place. Example: stored 3 items, new 3 items, so the elements at indexes 0, 1 and 2 are
        // replaced; with 2 new items the else branch clears and re-adds.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            com.brisavik.knsdk.text.ScalarBlob item;
            // Each element is passed to checkValidObject before it is written; the loop variable
            // then takes the value returned by the ListRowSetUtil helper, which receives the
            // current index twice and a step of 1.
            for (int i = 0; i < objects; i = com.brisavik.knsdk.model.ListRowSetUtil.setRowAndSum((RealmObjectProxy) item, osList, i, i, 1)) {
                item = value.get(i);
                proxyState.checkValidObject(item);
            }
        } else {
            // Different lengths, or a null value, clear the stored list first; null leaves it
            // empty, otherwise each element is appended in order.
            osList.removeAll();
            if (value != null) {
                int objects = value.size();
                com.brisavik.knsdk.text.ScalarBlob item;
                // Appends each validated element, and the next index is the value returned by the
                // ListRowAddUtil helper when given the current index and a step of 1.
                for (int i = 0; i < objects; i = com.brisavik.knsdk.model.ListRowAddUtil.addRowAndSum((RealmObjectProxy) item, osList, i, 1)) {
                    item = value.get(i);
                    proxyState.checkValidObject(item);
                }
            }
        }
    }

    /**
     * Same lazy, cached wrapper logic as getCells, over the subLayers column.
     */
    @Override
    public final RealmList<com.brisavik.knsdk.lte.realm.LteBlobSet> getBlocks() {
        proxyState.getRealm$realm().checkIfValid();
        if (subLayersRealmList != null) {
            return subLayersRealmList;
        } else {
            subLayersRealmList = new RealmList<>(com.brisavik.knsdk.lte.realm.LteBlobSet.class, proxyState.getRow$realm().getModelList(columnInfo.subLayersColumn), proxyState.getRealm$realm());
            return subLayersRealmList;
        }
    }

    /**
     * Same replacement rules as setCells, applied to the subLayers column and honouring
     * "subLayers" in the excluded fields.
     */
    @Override
    public final void setBlocks(RealmList<com.brisavik.knsdk.lte.realm.LteBlobSet> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("subLayers")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<com.brisavik.knsdk.lte.realm.LteBlobSet> original = value;
                value = new RealmList<>();
                for (com.brisavik.knsdk.lte.realm.LteBlobSet item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.subLayersColumn);
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            com.brisavik.knsdk.lte.realm.LteBlobSet item;
            for (int i = 0; i < objects; i = com.brisavik.knsdk.model.ListRowSetUtil.setRowAndSum((RealmObjectProxy) item, osList, i, i, 1)) {
                item = value.get(i);
                proxyState.checkValidObject(item);
            }
        } else {
            osList.removeAll();
            if (value != null) {
                int objects = value.size();
                com.brisavik.knsdk.lte.realm.LteBlobSet item;
                for (int i = 0; i < objects; i = com.brisavik.knsdk.model.ListRowAddUtil.addRowAndSum((RealmObjectProxy) item, osList, i, 1)) {
                    item = value.get(i);
                    proxyState.checkValidObject(item);
                }
            }
        }
    }

    
         /**
          * Returns the raw bytes of the rectWise column; the schema declares that column as not
          * required, so the result can be null.
          */
         @Override
         public final byte[] getPayload() {
           proxyState.getRealm$realm().checkIfValid();
           return proxyState.getRow$realm().getBinaryByteArray(columnInfo.rectWiseColumn);
         }

         
         /**
          * Writes rectWise: null stores a null value, while any other array stores its bytes. The
          * construction-time branch writes through the Table with the trailing true flag, and the
          * live branch validates the realm first.
          */
         @Override
         public final void setPayload(byte[] value) {
           if (proxyState.isUnderConstruction()) {
             if (!proxyState.getAcceptDefaultValue$realm()) {
               return;
             }
             Row row$realm = proxyState.getRow$realm();
             if (value == null) {
               row$realm.getTable().setNull(columnInfo.rectWiseColumn, row$realm.getObjectKey(),  true);
             } else {
               row$realm.getTable().setBinaryByteArray(columnInfo.rectWiseColumn, row$realm.getObjectKey(), value, true);
             }
           } else {
             proxyState.getRealm$realm().checkIfValid();
             if (value == null) {
               proxyState.getRow$realm().setNull(columnInfo.rectWiseColumn);
             } else {
               proxyState.getRow$realm().setBinaryByteArray(columnInfo.rectWiseColumn, value);
             }
           }
         }
         

    /**
     * Returns the floorRefIndex column, narrowed from long to int.
     */
    @Override
    public final int getFlags() {
        proxyState.getRealm$realm().checkIfValid();
        return (int)proxyState.getRow$realm().getLong(columnInfo.floorRefIndexColumn);
    }

    /**
     * Writes floorRefIndex, using the same two branches as setCellId.
     */
    @Override
    public final void setFlags(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            Table table = row.getTable();
            table.setLong(columnInfo.floorRefIndexColumn, row.getObjectKey() , (long) value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.floorRefIndexColumn, (long) value);
        }
    }

    /**
     * Lazy, cached wrapper over the parkingAreaPolygons column, with the realm checked on every
     * call.
     */
    @Override
    public final RealmList<com.brisavik.knsdk.text.PolygonRef> getLinks() {
        proxyState.getRealm$realm().checkIfValid();
        if (parkingAreaPolygonsRealmList != null) {
            return parkingAreaPolygonsRealmList;
        } else {
            parkingAreaPolygonsRealmList = new RealmList<>(com.brisavik.knsdk.text.PolygonRef.class, proxyState.getRow$realm().getModelList(columnInfo.parkingAreaPolygonsColumn), proxyState.getRealm$realm());
            return parkingAreaPolygonsRealmList;
        }
    }

    /**
     * Same replacement rules as setCells, applied to parkingAreaPolygons and honouring that name
     * in the excluded fields.
     */
    @Override
    public final void setLinks(RealmList<com.brisavik.knsdk.text.PolygonRef> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("parkingAreaPolygons")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<com.brisavik.knsdk.text.PolygonRef> original = value;
                value = new RealmList<>();
                for (com.brisavik.knsdk.text.PolygonRef item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.parkingAreaPolygonsColumn);
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            com.brisavik.knsdk.text.PolygonRef item;
            for (int i = 0; i < objects; i = com.brisavik.knsdk.model.ListRowSetUtil.setRowAndSum((RealmObjectProxy) item, osList, i, i, 1)) {
                item = value.get(i);
                proxyState.checkValidObject(item);
            }
        } else {
            osList.removeAll();
            if (value != null) {
                int objects = value.size();
                com.brisavik.knsdk.text.PolygonRef item;
                for (int i = 0; i < objects; i = com.brisavik.knsdk.model.ListRowAddUtil.addRowAndSum((RealmObjectProxy) item, osList, i, 1)) {
                    item = value.get(i);
                    proxyState.checkValidObject(item);
                }
            }
        }
    }

    /**
     * Lazy, cached wrapper over the parkingAreaBuildings column.
     */
    @Override
    public final RealmList<com.brisavik.knsdk.text.BuildingRef> getBands() {
        proxyState.getRealm$realm().checkIfValid();
        if (parkingAreaBuildingsRealmList != null) {
            return parkingAreaBuildingsRealmList;
        } else {
            parkingAreaBuildingsRealmList = new RealmList<>(com.brisavik.knsdk.text.BuildingRef.class, proxyState.getRow$realm().getModelList(columnInfo.parkingAreaBuildingsColumn), proxyState.getRealm$realm());
            return parkingAreaBuildingsRealmList;
        }
    }

    /**
     * Same replacement rules as setCells, applied to parkingAreaBuildings and honouring that name
     * in the excluded fields.
     */
    @Override
    public final void setBands(RealmList<com.brisavik.knsdk.text.BuildingRef> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("parkingAreaBuildings")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<com.brisavik.knsdk.text.BuildingRef> original = value;
                value = new RealmList<>();
                for (com.brisavik.knsdk.text.BuildingRef item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.parkingAreaBuildingsColumn);
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            com.brisavik.knsdk.text.BuildingRef item;
            for (int i = 0; i < objects; i = com.brisavik.knsdk.model.ListRowSetUtil.setRowAndSum((RealmObjectProxy) item, osList, i, i, 1)) {
                item = value.get(i);
                proxyState.checkValidObject(item);
            }
        } else {
            osList.removeAll();
            if (value != null) {
                int objects = value.size();
                com.brisavik.knsdk.text.BuildingRef item;
                for (int i = 0; i < objects; i = com.brisavik.knsdk.model.ListRowAddUtil.addRowAndSum((RealmObjectProxy) item, osList, i, 1)) {
                    item = value.get(i);
                    proxyState.checkValidObject(item);
                }
            }
        }
    }

    /**
     * Declares the schema this proxy expects: three required integers, one optional binary and
     * four lists linking to other named object types.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The third argument marks this class as embedded; 8 persisted properties and 0 computed
        // properties are reserved.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmParkingLayerGeometry", true, 8, 0);
        // The boolean arguments read as not a primary key, not indexed, and required, so layerId
        // cannot hold null.
        builder.addPersistedProperty("", "layerId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "layerType", RealmFieldType.INTEGER, false, false, true);
        // A LIST link to "KNRealmMapLayerObjectGroundSymbol"; its elements are created as embedded
        // objects in copy and update.
        builder.addPersistedLinkProperty("", "groundSymbols", RealmFieldType.LIST, "KNRealmMapLayerObjectGroundSymbol");
        builder.addPersistedLinkProperty("", "subLayers", RealmFieldType.LIST, "KNRealmParkingLayerGeometrySubLayer");
        // The final false makes rectWise optional, which is why setPayload can store null.
        builder.addPersistedProperty("", "rectWise", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("", "floorRefIndex", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedLinkProperty("", "parkingAreaPolygons", RealmFieldType.LIST, "KNRealmParkingAreaPolygonInfo");
        builder.addPersistedLinkProperty("", "parkingAreaBuildings", RealmFieldType.LIST, "KNRealmParkingAreaBuildingInfo");
        return builder.build();
    }

    /**
     * Copies an unmanaged or foreign object into this realm and returns the managed result. The
     * map records source-to-copy pairs for the whole copy operation; it makes repeated sources
     * return the same copy and makes an embedded child seen twice an error.
     */
    public static com.brisavik.knsdk.lte.realm.LteCellSet copy(
         Realm realm,
         ParkingLayerGeometryColumnInfo columnInfo,
         com.brisavik.knsdk.lte.realm.LteCellSet newObject,
         Map<RealmModel, RealmObjectProxy> map,
         Set<ImportFlag> importFlags) {

          // A live proxy that already belongs to a realm is either rejected, if that realm runs on
          // another thread, or returned as is, if it has the same path. Frozen objects skip this
          // check and are always copied.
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

          // currentContext is not read again; the context used to build the proxy is fetched anew
          // further down.
          BaseRealm.RealmObjectContext currentContext = BaseRealm.objectContext.get();
          // If this source was already copied earlier in the same operation, the earlier copy is
          // returned and no second row is created.
          RealmObjectProxy existingRealmObjectProxy = map.get(newObject);
          if (existingRealmObjectProxy != null) {
              return (com.brisavik.knsdk.lte.realm.LteCellSet) existingRealmObjectProxy;
          }
          RealmObjectProxy rootCopies = map.get(newObject);
          if (rootCopies != null) {
              return (com.brisavik.knsdk.lte.realm.LteCellSet) rootCopies;
          }

          // The builder first collects only the four scalar columns; the lists are filled after
          // the row exists, because embedded children are created inside the parent's list.
          OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(com.brisavik.knsdk.lte.realm.LteCellSet.class), importFlags);

          builder.addInteger(columnInfo.layerIdColumn, Integer.valueOf(newObject.getCellId()));
          builder.addInteger(columnInfo.layerTypeColumn, Integer.valueOf(newObject.getAreaCode()));
          builder.addByteArray(columnInfo.rectWiseColumn, newObject.getPayload());
          builder.addInteger(columnInfo.floorRefIndexColumn, Integer.valueOf(newObject.getFlags()));

          // Creates the row now, so that the proxy below has a real row to bind to.
          UncheckedRow realmObject = builder.createNewObject();

          final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
          // Set just before the constructor so the proxy reads this realm, row and column info;
          // default values are not accepted and no fields are excluded.
          objectContext.set(realm, realmObject, realm.getSchema().getColumnInfo(com.brisavik.knsdk.lte.realm.LteCellSet.class), false, Collections.<String>emptyList());
          ParkingLayerGeometryProxy realmObjectCopy = new ParkingLayerGeometryProxy();
          // Cleared right away so the next proxy built on this thread does not pick up this row.
          objectContext.clear();

          // Recorded before the children are copied, so any later lookup of this source finds the
          // copy.
          map.put(newObject, realmObjectCopy);

          // A null source list leaves the new row's list as created; otherwise the managed list is
          // cleared and rebuilt in source order.
          RealmList<com.brisavik.knsdk.text.ScalarBlob> groundSymbolsModels = newObject.getCells();
          if (groundSymbolsModels != null) {
              RealmList<com.brisavik.knsdk.text.ScalarBlob> groundSymbolsRealmList = realmObjectCopy.getCells();
              groundSymbolsRealmList.clear();
              for (int i = 0; i < groundSymbolsModels.size(); i++ ) {
                 com.brisavik.knsdk.text.ScalarBlob groundSymbolsItem = groundSymbolsModels.get(i);
                 // The map holds everything copied so far, so a child that is already present
                 // would gain a second parent, which embedded objects do not allow, and the copy
                 // aborts with IllegalArgumentException.
                 com.brisavik.knsdk.text.ScalarBlob cacheCells = (com.brisavik.knsdk.text.ScalarBlob) map.get(groundSymbolsItem);
                 if (cacheCells != null) {
                     throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cache" + "groundSymbols" + ".toString()"); //$NON-NLS-1$
                 }
                 // Creates an empty embedded child at the end of the parent's list; the returned
                 // value is used as the row key in the child table.
                 long index = groundSymbolsRealmList.getOsList().createAndAddEmbeddedObject();
                 GroundSymbolProxy groundSymbolProxy = GroundSymbolProxy.newProxyInstance(realm, realm.getTable(com.brisavik.knsdk.text.ScalarBlob.class).getUncheckedRow(index));

                 // Registers the child before its own fields are filled in, so a repeat of the
                 // same child later in this copy is caught by the check above.
                 map.put(groundSymbolsItem, groundSymbolProxy);
                 Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> embeddedObjectCache02 = new HashMap();
                 // Fills the new embedded child from the source item, with no import flags.
                 GroundSymbolProxy.updateEmbeddedObject(realm, groundSymbolsItem, groundSymbolProxy, (Set<ImportFlag>) Collections.EMPTY_SET);
              }
          }

          // Same procedure for subLayers, except that the child proxy is built through the
          // thread-local context instead of a factory method.
          RealmList<com.brisavik.knsdk.lte.realm.LteBlobSet> subLayersModels = newObject.getBlocks();
          if (subLayersModels != null) {
              RealmList<com.brisavik.knsdk.lte.realm.LteBlobSet> subLayersRealmList = realmObjectCopy.getBlocks();
              subLayersRealmList.clear();
              for (int i = 0; i < subLayersModels.size(); i++ ) {
                  com.brisavik.knsdk.lte.realm.LteBlobSet subLayersItem = subLayersModels.get(i);
                  com.brisavik.knsdk.lte.realm.LteBlobSet cacheBlocks = (com.brisavik.knsdk.lte.realm.LteBlobSet) map.get(subLayersItem);
                  if (cacheBlocks != null) {
                      throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cache" + "subLayers" + ".toString()"); //$NON-NLS-1$
                  }
                  long index = subLayersRealmList.getOsList().createAndAddEmbeddedObject();
                  UncheckedRow subLayerRow = realm.getTable(com.brisavik.knsdk.lte.realm.LteBlobSet.class).getUncheckedRow(index);
                  OsObjectSchemaInfo subLayerSchemaInfo = ParkingLayerGeometrySubLayerProxy.expectedObjectSchemaInfo;
                  BaseRealm.RealmObjectContext subLayerContext = BaseRealm.objectContext.get();
                  // Binds the next constructed proxy to the embedded child row, with the same set,
                  // construct, clear order as for the parent.
                  subLayerContext.set(realm, subLayerRow, realm.getSchema().getColumnInfo(com.brisavik.knsdk.lte.realm.LteBlobSet.class), false, Collections.<String>emptyList());
                  ParkingLayerGeometrySubLayerProxy parkingLayerGeometrySubLayerProxy = new ParkingLayerGeometrySubLayerProxy();
                  subLayerContext.clear();
                  map.put(subLayersItem, parkingLayerGeometrySubLayerProxy);
                  Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> embeddedObjectCache02 = new HashMap();
                  // Copies the source sub-layer's fields into the freshly created embedded row.
                  ParkingLayerGeometrySubLayerProxy.updateEmbeddedObject(realm, subLayersItem, parkingLayerGeometrySubLayerProxy, (Set<ImportFlag>) Collections.EMPTY_SET);
              }
          }

          // Same procedure for parkingAreaPolygons; the children are filled through
          // updateExistingObject with a fresh, empty map.
          RealmList<com.brisavik.knsdk.text.PolygonRef> parkingAreaPolygonsModels = newObject.getLinks();
          if (parkingAreaPolygonsModels != null) {
              RealmList<com.brisavik.knsdk.text.PolygonRef> parkingAreaPolygonsRealmList = realmObjectCopy.getLinks();
              parkingAreaPolygonsRealmList.clear();
              for (int i = 0; i < parkingAreaPolygonsModels.size(); i++ ) {
                  com.brisavik.knsdk.text.PolygonRef parkingAreaPolygonsItem = parkingAreaPolygonsModels.get(i);
                  com.brisavik.knsdk.text.PolygonRef cacheLinks = (com.brisavik.knsdk.text.PolygonRef) map.get(parkingAreaPolygonsItem);
                  if (cacheLinks != null) {
                      throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cache" + "parkingAreaPolygons" + ".toString()"); //$NON-NLS-1$
                  }
                  long index = parkingAreaPolygonsRealmList.getOsList().createAndAddEmbeddedObject();
                  UncheckedRow polygonRow = realm.getTable(com.brisavik.knsdk.text.PolygonRef.class).getUncheckedRow(index);
                  OsObjectSchemaInfo polygonSchemaInfo = ParkingAreaPolygonInfoProxy.expectedObjectSchemaInfo;
                  BaseRealm.RealmObjectContext polygonContext = BaseRealm.objectContext.get();
                  polygonContext.set(realm, polygonRow, realm.getSchema().getColumnInfo(com.brisavik.knsdk.text.PolygonRef.class), false, Collections.<String>emptyList());
                  ParkingAreaPolygonInfoProxy parkingAreaPolygonInfoProxy = new ParkingAreaPolygonInfoProxy();
                  polygonContext.clear();
                  map.put(parkingAreaPolygonsItem, parkingAreaPolygonInfoProxy);
                  ParkingAreaPolygonInfoProxy.updateExistingObject(realm, parkingAreaPolygonsItem, parkingAreaPolygonInfoProxy, new HashMap(), (Set<ImportFlag>) Collections.EMPTY_SET);
              }
          }

          // Same procedure for parkingAreaBuildings.
          RealmList<com.brisavik.knsdk.text.BuildingRef> parkingAreaBuildingsModels = newObject.getBands();
          if (parkingAreaBuildingsModels != null) {
              RealmList<com.brisavik.knsdk.text.BuildingRef> parkingAreaBuildingsRealmList = realmObjectCopy.getBands();
              parkingAreaBuildingsRealmList.clear();
              for (int i = 0; i < parkingAreaBuildingsModels.size(); i++ ) {
                  com.brisavik.knsdk.text.BuildingRef parkingAreaBuildingsItem = parkingAreaBuildingsModels.get(i);
                  com.brisavik.knsdk.text.BuildingRef cacheBands = (com.brisavik.knsdk.text.BuildingRef) map.get(parkingAreaBuildingsItem);
                  if (cacheBands != null) {
                      throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cache" + "parkingAreaBuildings" + ".toString()"); //$NON-NLS-1$
                  }
                  long index = parkingAreaBuildingsRealmList.getOsList().createAndAddEmbeddedObject();
                  UncheckedRow buildingRow = realm.getTable(com.brisavik.knsdk.text.BuildingRef.class).getUncheckedRow(index);
                  OsObjectSchemaInfo buildingSchemaInfo = ParkingAreaBuildingInfoProxy.expectedObjectSchemaInfo;
                  BaseRealm.RealmObjectContext buildingContext = BaseRealm.objectContext.get();
                  buildingContext.set(realm, buildingRow, realm.getSchema().getColumnInfo(com.brisavik.knsdk.text.BuildingRef.class), false, Collections.<String>emptyList());
                  ParkingAreaBuildingInfoProxy parkingAreaBuildingInfoProxy = new ParkingAreaBuildingInfoProxy();
                  buildingContext.clear();
                  map.put(parkingAreaBuildingsItem, parkingAreaBuildingInfoProxy);
                  ParkingAreaBuildingInfoProxy.updateExistingObject(realm, parkingAreaBuildingsItem, parkingAreaBuildingInfoProxy, new HashMap(), (Set<ImportFlag>) Collections.EMPTY_SET);
              }
          }

          // Returns the new managed proxy, or, through the early returns, the input itself or an
          // earlier copy.
          return realmObjectCopy;
    }

    /**
     * Builds an unmanaged LteCellSet from a managed one, following the lists down to maxDepth. The
     * cache maps each managed object to its unmanaged copy and the shallowest depth at which that
     * copy was filled.
     */
    public static com.brisavik.knsdk.lte.realm.LteCellSet createDetachedCopy(
        com.brisavik.knsdk.lte.realm.LteCellSet realmObject,
        int currentDepth,
        int maxDepth,
        java.util.Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {

        // Beyond the depth limit, or for a null input, the result is null, and the caller stores
        // that null in its own list.
        if (currentDepth > maxDepth || realmObject == null) {
          return null;
        }

        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.brisavik.knsdk.lte.realm.LteCellSet standaloneObject;
        if (cachedObject != null) {
          // A copy filled at the same depth or shallower already holds at least as much data, so
          // it is reused. Example: cached at minDepth 1 and reached again at depth 2, so the
          // cached object is returned as is.
          if (currentDepth >= cachedObject.minDepth) {
            return (com.brisavik.knsdk.lte.realm.LteCellSet) cachedObject.object;
          } else {
            // The object was cached at a deeper level with a smaller remaining budget, so it is
            // refilled from here. Example: cached at minDepth 3, now reached at depth 1, so
            // minDepth becomes 1 and the lists are rebuilt.
            standaloneObject = (com.brisavik.knsdk.lte.realm.LteCellSet) cachedObject.object;
            cachedObject.minDepth = currentDepth;
          }
        } else {
          // Added to the cache before the children are copied, so a cycle back to this object ends
          // at the cache lookup.
          standaloneObject = new com.brisavik.knsdk.lte.realm.LteCellSet();
          cachedObject = new RealmObjectProxy.CacheData<>(currentDepth, standaloneObject);
          cache.put(realmObject, cachedObject);
        }
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        standaloneObject.setCellId(realmObject.getCellId());
        standaloneObject.setAreaCode(realmObject.getAreaCode());

        // At the last allowed level the lists are set to null and not copied. Example: with
        // maxDepth 0 only the scalar and binary fields are copied.
        if (currentDepth == maxDepth) {
            standaloneObject.setCells(null);
        } else {
            RealmList<com.brisavik.knsdk.text.ScalarBlob> groundSymbolsModels = realmObject.getCells();
            // The new list is attached first and filled afterwards; each child is copied one level
            // deeper through its own proxy's createDetachedCopy.
            RealmList<com.brisavik.knsdk.text.ScalarBlob> groundSymbolsStandaloneList = new RealmList<>();
            standaloneObject.setCells(groundSymbolsStandaloneList);

            // Example: currentDepth 0 and maxDepth 2, so children are copied at depth 1, and their
            // own lists at depth 2.
            int nextDepth = currentDepth + 1;
            int size = groundSymbolsModels.size();
            for (int i = 0; i < size; i++) {
              com.brisavik.knsdk.text.ScalarBlob item = groundSymbolsModels.get(i);
              groundSymbolsStandaloneList.add(GroundSymbolProxy.createDetachedCopy(item, nextDepth, maxDepth, cache));
            }

        }

        if (currentDepth == maxDepth) {
            standaloneObject.setBlocks(null);
        } else {
            RealmList<com.brisavik.knsdk.lte.realm.LteBlobSet> subLayersModels = realmObject.getBlocks();
            RealmList<com.brisavik.knsdk.lte.realm.LteBlobSet> subLayersStandaloneList = new RealmList<>();
            standaloneObject.setBlocks(subLayersStandaloneList);

            int nextDepth = currentDepth + 1;
            int size = subLayersModels.size();
            for (int i = 0; i < size; i++) {
              com.brisavik.knsdk.lte.realm.LteBlobSet item = subLayersModels.get(i);
              subLayersStandaloneList.add(ParkingLayerGeometrySubLayerProxy.createDetachedCopy(item, nextDepth, maxDepth, cache));
            }

        }

        // Copies the reference returned by getPayload, so the standalone object holds whatever
        // array the getter returned.
        standaloneObject.setPayload(realmObject.getPayload());
        standaloneObject.setFlags(realmObject.getFlags());

        // Same depth rule for parkingAreaPolygons.
        if (currentDepth == maxDepth) {
            standaloneObject.setLinks(null);
        } else {
            RealmList<com.brisavik.knsdk.text.PolygonRef> parkingAreaPolygonsModels = realmObject.getLinks();
            RealmList<com.brisavik.knsdk.text.PolygonRef> parkingAreaPolygonsStandaloneList = new RealmList<>();
            standaloneObject.setLinks(parkingAreaPolygonsStandaloneList);

            int nextDepth = currentDepth + 1;
            int size = parkingAreaPolygonsModels.size();
            for (int i = 0; i < size; i++) {
              com.brisavik.knsdk.text.PolygonRef item = parkingAreaPolygonsModels.get(i);
              parkingAreaPolygonsStandaloneList.add(ParkingAreaPolygonInfoProxy.createDetachedCopy(item, nextDepth, maxDepth, cache));
            }

        }

        // Same depth rule for parkingAreaBuildings.
        if (currentDepth == maxDepth) {
            standaloneObject.setBands(null);
        } else {
            RealmList<com.brisavik.knsdk.text.BuildingRef> parkingAreaBuildingsModels = realmObject.getBands();
            RealmList<com.brisavik.knsdk.text.BuildingRef> parkingAreaBuildingsStandaloneList = new RealmList<>();
            standaloneObject.setBands(parkingAreaBuildingsStandaloneList);

            int nextDepth = currentDepth + 1;
            int size = parkingAreaBuildingsModels.size();
            for (int i = 0; i < size; i++) {
              com.brisavik.knsdk.text.BuildingRef item = parkingAreaBuildingsModels.get(i);
              parkingAreaBuildingsStandaloneList.add(ParkingAreaBuildingInfoProxy.createDetachedCopy(item, nextDepth, maxDepth, cache));
            }

        }
        return standaloneObject;
    }

    /**
     * Overwrites an existing managed embedded object with the values of newObject. Each list is
     * emptied and rebuilt directly on the existing row, while the scalar values are collected in a
     * builder and applied together at the end.
     */
    public static void update(
            Realm realm,
            com.brisavik.knsdk.lte.realm.LteCellSet newObject,
            com.brisavik.knsdk.lte.realm.LteCellSet realmObject,
            Map<RealmModel, RealmObjectProxy> cache,
            Set<ImportFlag> flags) {
        // Column keys are taken from the realm's schema, not from a proxy, because update is
        // static.
        ParkingLayerGeometryColumnInfo columnInfo = (ParkingLayerGeometryColumnInfo)realm.getSchema().getColumnInfo(com.brisavik.knsdk.lte.realm.LteCellSet.class);
        Table table = realm.getTable(com.brisavik.knsdk.lte.realm.LteCellSet.class);
        // The builder starts with the two integer columns; the binary and floorRefIndex values are
        // added after the first two lists, and the order matters only in that all of them must be
        // added before the final update call.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.layerIdColumn, Integer.valueOf(newObject.getCellId()));
        builder.addInteger(columnInfo.layerTypeColumn, Integer.valueOf(newObject.getAreaCode()));

        // A non-null source list causes the stored list to be deleted and rebuilt, whereas a null
        // source list hands the column to the builder through ObjectListInit.addEmptyObjectList.
        RealmList<com.brisavik.knsdk.text.ScalarBlob> groundSymbolsModels = newObject.getCells();
        if (groundSymbolsModels != null) {
            RealmList groundSymbolsManagedList = new RealmList();
            OsList osList = realmObject.getCells().getOsList();
            // deleteAll clears the existing embedded elements before the new ones are created, so
            // the list afterwards holds only the source items in order.
            osList.deleteAll();
            for (int i = 0; i < groundSymbolsModels.size(); i++) {
                com.brisavik.knsdk.text.ScalarBlob groundSymbolsItem = groundSymbolsModels.get(i);
                com.brisavik.knsdk.text.ScalarBlob cacheCells = (com.brisavik.knsdk.text.ScalarBlob) cache.get(groundSymbolsItem);
                // A source child already found in the cache has been used elsewhere during this
                // operation; embedded objects allow a single parent, so the update throws
                // IllegalArgumentException.
                if (cacheCells != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cache" + "groundSymbols" + ".toString()");
                }

                // The new embedded element is appended to the existing row's list, and the
                // returned value is used as its row key in the child table.
                long index = osList.createAndAddEmbeddedObject();
                GroundSymbolProxy groundSymbolProxy = GroundSymbolProxy.newProxyInstance(realm, realm.getTable(com.brisavik.knsdk.text.ScalarBlob.class).getUncheckedRow(index));
                // Cached before the child is filled, so a second occurrence of the same item is
                // caught.
                cache.put(groundSymbolsItem, groundSymbolProxy);
                groundSymbolsManagedList.add(groundSymbolProxy);
                Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> embeddedObjectCache02 = new HashMap();
                GroundSymbolProxy.updateEmbeddedObject(realm, groundSymbolsItem, groundSymbolProxy, (Set<ImportFlag>) Collections.EMPTY_SET);
            }
        } else {
            // Without a source list the stored list is left in place here and only the builder is
            // told about the column.
            com.brisavik.knsdk.model.ObjectListInit.addEmptyObjectList(builder, columnInfo.groundSymbolsColumn);
        }

        // Same delete-and-rebuild procedure for subLayers, with the proxy built through the
        // thread-local context.
        RealmList<com.brisavik.knsdk.lte.realm.LteBlobSet> subLayersModels = newObject.getBlocks();
        if (subLayersModels != null) {
            RealmList subLayersManagedList = new RealmList();
            OsList osList = realmObject.getBlocks().getOsList();
            osList.deleteAll();
            for (int i = 0; i < subLayersModels.size(); i++) {
                com.brisavik.knsdk.lte.realm.LteBlobSet subLayersItem = subLayersModels.get(i);
                com.brisavik.knsdk.lte.realm.LteBlobSet cacheBlocks = (com.brisavik.knsdk.lte.realm.LteBlobSet) cache.get(subLayersItem);
                if (cacheBlocks != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cache" + "subLayers" + ".toString()");
                }

                long index = osList.createAndAddEmbeddedObject();
                UncheckedRow subLayerRow = realm.getTable(com.brisavik.knsdk.lte.realm.LteBlobSet.class).getUncheckedRow(index);
                OsObjectSchemaInfo subLayerSchemaInfo = ParkingLayerGeometrySubLayerProxy.expectedObjectSchemaInfo;
                BaseRealm.RealmObjectContext subLayerContext = BaseRealm.objectContext.get();
                subLayerContext.set(realm, subLayerRow, realm.getSchema().getColumnInfo(com.brisavik.knsdk.lte.realm.LteBlobSet.class), false, Collections.<String>emptyList());
                ParkingLayerGeometrySubLayerProxy parkingLayerGeometrySubLayerProxy = new ParkingLayerGeometrySubLayerProxy();
                subLayerContext.clear();
                cache.put(subLayersItem, parkingLayerGeometrySubLayerProxy);
                subLayersManagedList.add(parkingLayerGeometrySubLayerProxy);
                Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> embeddedObjectCache02 = new HashMap();
                ParkingLayerGeometrySubLayerProxy.updateEmbeddedObject(realm, subLayersItem, parkingLayerGeometrySubLayerProxy, (Set<ImportFlag>) Collections.EMPTY_SET);
            }
        } else {
            com.brisavik.knsdk.model.ObjectListInit.addEmptyObjectList(builder, columnInfo.subLayersColumn);
        }

        // Null is passed on as is, so a null payload on newObject becomes a null rectWise value.
        builder.addByteArray(columnInfo.rectWiseColumn, newObject.getPayload());
        builder.addInteger(columnInfo.floorRefIndexColumn, Integer.valueOf(newObject.getFlags()));

        // Same delete-and-rebuild procedure for parkingAreaPolygons, with children filled by
        // updateExistingObject.
        RealmList<com.brisavik.knsdk.text.PolygonRef> parkingAreaPolygonsModels = newObject.getLinks();
        if (parkingAreaPolygonsModels != null) {
            RealmList parkingAreaPolygonsManagedList = new RealmList();
            OsList osList = realmObject.getLinks().getOsList();
            osList.deleteAll();
            for (int i = 0; i < parkingAreaPolygonsModels.size(); i++) {
                com.brisavik.knsdk.text.PolygonRef parkingAreaPolygonsItem = parkingAreaPolygonsModels.get(i);
                com.brisavik.knsdk.text.PolygonRef cacheLinks = (com.brisavik.knsdk.text.PolygonRef) cache.get(parkingAreaPolygonsItem);
                if (cacheLinks != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cache" + "parkingAreaPolygons" + ".toString()");
                }

                long index = osList.createAndAddEmbeddedObject();
                UncheckedRow polygonRow = realm.getTable(com.brisavik.knsdk.text.PolygonRef.class).getUncheckedRow(index);
                OsObjectSchemaInfo polygonSchemaInfo = ParkingAreaPolygonInfoProxy.expectedObjectSchemaInfo;
                BaseRealm.RealmObjectContext polygonContext = BaseRealm.objectContext.get();
                polygonContext.set(realm, polygonRow, realm.getSchema().getColumnInfo(com.brisavik.knsdk.text.PolygonRef.class), false, Collections.<String>emptyList());
                ParkingAreaPolygonInfoProxy parkingAreaPolygonInfoProxy = new ParkingAreaPolygonInfoProxy();
                polygonContext.clear();
                cache.put(parkingAreaPolygonsItem, parkingAreaPolygonInfoProxy);
                parkingAreaPolygonsManagedList.add(parkingAreaPolygonInfoProxy);
                ParkingAreaPolygonInfoProxy.updateExistingObject(realm, parkingAreaPolygonsItem, parkingAreaPolygonInfoProxy, new HashMap(), (Set<ImportFlag>) Collections.EMPTY_SET);
            }
        } else {
            com.brisavik.knsdk.model.ObjectListInit.addEmptyObjectList(builder, columnInfo.parkingAreaPolygonsColumn);
        }

        // Same delete-and-rebuild procedure for parkingAreaBuildings.
        RealmList<com.brisavik.knsdk.text.BuildingRef> parkingAreaBuildingsModels = newObject.getBands();
        if (parkingAreaBuildingsModels != null) {
            RealmList parkingAreaBuildingsManagedList = new RealmList();
            OsList osList = realmObject.getBands().getOsList();
            osList.deleteAll();
            for (int i = 0; i < parkingAreaBuildingsModels.size(); i++) {
                com.brisavik.knsdk.text.BuildingRef parkingAreaBuildingsItem = parkingAreaBuildingsModels.get(i);
                com.brisavik.knsdk.text.BuildingRef cacheBands = (com.brisavik.knsdk.text.BuildingRef) cache.get(parkingAreaBuildingsItem);
                if (cacheBands != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cache" + "parkingAreaBuildings" + ".toString()");
                }

                long index = osList.createAndAddEmbeddedObject();
                UncheckedRow buildingRow = realm.getTable(com.brisavik.knsdk.text.BuildingRef.class).getUncheckedRow(index);
                OsObjectSchemaInfo buildingSchemaInfo = ParkingAreaBuildingInfoProxy.expectedObjectSchemaInfo;
                BaseRealm.RealmObjectContext buildingContext = BaseRealm.objectContext.get();
                buildingContext.set(realm, buildingRow, realm.getSchema().getColumnInfo(com.brisavik.knsdk.text.BuildingRef.class), false, Collections.<String>emptyList());
                ParkingAreaBuildingInfoProxy parkingAreaBuildingInfoProxy = new ParkingAreaBuildingInfoProxy();
                buildingContext.clear();
                cache.put(parkingAreaBuildingsItem, parkingAreaBuildingInfoProxy);
                parkingAreaBuildingsManagedList.add(parkingAreaBuildingInfoProxy);
                ParkingAreaBuildingInfoProxy.updateExistingObject(realm, parkingAreaBuildingsItem, parkingAreaBuildingInfoProxy, new HashMap(), (Set<ImportFlag>) Collections.EMPTY_SET);
            }
        } else {
            com.brisavik.knsdk.model.ObjectListInit.addEmptyObjectList(builder, columnInfo.parkingAreaBuildingsColumn);
        }
        // Applies the collected scalar values, and any columns handed to ObjectListInit, to the
        // row behind realmObject, which must be a managed proxy or the cast fails.
        builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
    }

    /**
     * Produces a one-line summary. Lists are shown only by element type and size, so their
     * contents are never read.
     */
    @Override
    public final String toString() {
        // Returns the fixed text before any getter runs, because the getters would throw on an
        // invalid object.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmParkingLayerGeometry");
        stringBuilder.append(" = proxy[");
        stringBuilder.append("{");
        stringBuilder.append("layerId");
        stringBuilder.append(":");
        stringBuilder.append(getCellId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("layerType");
        stringBuilder.append(":");
        stringBuilder.append(getAreaCode());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("groundSymbols");
        stringBuilder.append(":");
        // Reading the size creates and caches the lazy list wrapper as a side effect.
        stringBuilder.append("RealmList<KNRealmMapLayerObjectGroundSymbol>[").append(getCells().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("subLayers");
        stringBuilder.append(":");
        stringBuilder.append("RealmList<KNRealmParkingLayerGeometrySubLayer>[").append(getBlocks().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("rectWise");
        stringBuilder.append(":");
        // Null prints as "null"; otherwise StringIntJoinUtil is given a builder that starts with
        // "binary(", the byte count and ")", and getPayload is called a second time to read the
        // length.
        stringBuilder.append(getPayload() == null ? "null" :  com.brisavik.knsdk.model.StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getPayload().length, ")"));
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("floorRefIndex");
        stringBuilder.append(":");
        stringBuilder.append(getFlags());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("parkingAreaPolygons");
        stringBuilder.append(":");
        stringBuilder.append("RealmList<KNRealmParkingAreaPolygonInfo>[").append(getLinks().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("parkingAreaBuildings");
        stringBuilder.append(":");
        stringBuilder.append("RealmList<KNRealmParkingAreaBuildingInfo>[").append(getBands().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines realm path, table name and object key with the usual 17 and 31 multipliers, so
     * equal objects as defined by equals share a hash, apart from the frozen flag and version,
     * which are not included here.
     */
    @Override
    public final int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(proxyState);
        // The object key is a long; the step at the end folds it into an int.
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // XOR of the high and low halves. Example: key 5 gives 5 ^ 0 = 5; key 4294967297 (2^32 +
        // 1) gives (2^32 + 1) ^ 1 = 2^32, which casts to 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same realm
     * file, with the same frozen state and the same version.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Exact class match, so an unmanaged LteCellSet never equals a proxy, even when its field
        // values match.
        if (getClass() != o.getClass()) return false;

        ParkingLayerGeometryProxy aParkingLayerGeometry = (ParkingLayerGeometryProxy) o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aParkingLayerGeometry.proxyState.getRealm$realm();

        String path = realm.getPath();
        String otherPath = otherRealm.getPath();

        // Paths are compared null-safely: two null paths count as equal, and one null path as
        // different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        // A frozen snapshot and a live instance of the same row are treated as different objects.
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;

        // Both realms must be at the same version, so the same row seen at two versions is not
        // equal.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        // Table names come from ProxyStateUtil for each proxy and are compared null-safely in the
        // same way as the paths.
        String tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(proxyState);
        String otherTableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(aParkingLayerGeometry.proxyState);

        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The final test is the row's object key, since all earlier checks have already matched
        // realm, state, version and table.
        return proxyState.getRow$realm().getObjectKey() == aParkingLayerGeometry.proxyState.getRow$realm().getObjectKey();
    }
}
