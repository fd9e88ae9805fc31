/*
 * Binds an embedded LteCellGroup model object to a row of the KNRealmMapLayerGeometry table, which
 * has two integer columns, two lists of embedded children and one binary column. The accessors
 * read and write the bound row through proxyState and columnInfo. realm$injectObjectContext fills
 * both from the thread-local object context, which the static copy and update paths set just
 * before building a proxy and clear right after. The static methods move data in both directions:
 * createDetachedCopy builds plain unmanaged objects down to a depth limit, copy and update write
 * an unmanaged object's values into managed rows, and insert and insertOrUpdate write raw column
 * values through native table calls under a given parent row. All of these paths record visited
 * objects in a caller-supplied cache map. An embedded child that is already in that map causes an
 * IllegalArgumentException, because an embedded object may have only one parent.
 */
package io.realm;

import com.brisavik.knsdk.lte.realm.LteBlobRecord;
import com.brisavik.knsdk.lte.realm.LteCellGroup;
import com.brisavik.knsdk.text.ScalarBlob;
import com.brisavik.knsdk.realmproxy.EmbeddedObjectGuard;
import com.brisavik.knsdk.realmproxy.ObjectBuilderSupport;
import com.brisavik.knsdk.realmproxy.StringBuilderSupport;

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
 * Managed subclass of LteCellGroup whose overridden accessors go to the database row instead of
 * the superclass fields. The getter names do not match the column names: getSequence reads
 * layerId, getCellCount reads layerType, getCells reads groundSymbols, getNeighbors reads
 * subLayers and getPayload reads rectWise.
 */
public final class RealmMapLayerGeometryProxy extends LteCellGroup
        implements RealmObjectProxy {

    /**
     * Numeric column keys for this table, taken from the object context on injection; every
     * accessor indexes the row with these keys.
     */
    public RealmMapLayerGeometryColumnInfo columnInfo;
    /**
     * Holds the realm, the row, the accept-default-value flag and the excluded field names for
     * this proxy; it stays null until realm$injectObjectContext runs.
     */
    public ProxyState<LteCellGroup> proxyState;
    /**
     * Wrapper over the groundSymbols link list, created by the first getCells call and returned
     * unchanged by later calls.
     */
    public RealmList<ScalarBlob> groundSymbols;
    /**
     * Wrapper over the subLayers link list, created by the first getNeighbors call and returned
     * unchanged by later calls.
     */
    public RealmList<LteBlobRecord> subLayers;

    @SuppressWarnings("all")
    public static final class RealmMapLayerGeometryColumnInfo extends ColumnInfo {
        public long layerIdColumnKey;
        public long layerTypeColumnKey;
        public long groundSymbolsColumnKey;
        public long subLayersColumnKey;
        public long rectWiseColumnKey;

        public RealmMapLayerGeometryColumnInfo(OsSchemaInfo schemaInfo) {
            // The capacity of 5 matches the five addColumnDetails calls below, so adding a column
            // means raising this count as well.
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapLayerGeometry");
            this.layerIdColumnKey = this.addColumnDetails("layerId", "layerId", objectSchemaInfo);
            this.layerTypeColumnKey = this.addColumnDetails("layerType", "layerType", objectSchemaInfo);
            this.groundSymbolsColumnKey = this.addColumnDetails("groundSymbols", "groundSymbols", objectSchemaInfo);
            this.subLayersColumnKey = this.addColumnDetails("subLayers", "subLayers", objectSchemaInfo);
            this.rectWiseColumnKey = this.addColumnDetails("rectWise", "rectWise", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean): the base constructor handles the shared details, and copy(src,
         * this) then carries over the five key fields.
         */
        public RealmMapLayerGeometryColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new RealmMapLayerGeometryColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to this class, so passing the ColumnInfo of another model throws
         * ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final RealmMapLayerGeometryColumnInfo src = (RealmMapLayerGeometryColumnInfo) rawSrc;
            final RealmMapLayerGeometryColumnInfo dst = (RealmMapLayerGeometryColumnInfo) rawDst;
            dst.layerIdColumnKey = src.layerIdColumnKey;
            dst.layerTypeColumnKey = src.layerTypeColumnKey;
            dst.groundSymbolsColumnKey = src.groundSymbolsColumnKey;
            dst.subLayersColumnKey = src.subLayersColumnKey;
            dst.rectWiseColumnKey = src.rectWiseColumnKey;
        }
    }

    /**
     * The table layout this proxy expects; it is built once, when the class is loaded.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    static {
        // The third argument true marks the class as embedded, which fits the createEmbeddedObject
        // calls in insert. The counts are 5 persisted properties and 0 computed ones.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapLayerGeometry", true, 5, 0);
        // Both integer columns pass true as the last flag, while rectWise below passes false.
        // setPayload accordingly writes null into rectWise but never into the integer columns.
        builder.addPersistedProperty("", "layerId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "layerType", RealmFieldType.INTEGER, false, false, true);
        // Each list property links to another embedded class by its internal name; that class's
        // own proxy handles the child columns.
        builder.addPersistedLinkProperty("", "groundSymbols", RealmFieldType.LIST, "KNRealmMapLayerObjectGroundSymbol");
        builder.addPersistedLinkProperty("", "subLayers", RealmFieldType.LIST, "KNRealmMapLayerGeometrySubLayer");
        builder.addPersistedProperty("", "rectWise", RealmFieldType.BINARY, false, false, false);
        expectedObjectSchemaInfo = builder.build();
    }

    /**
     * The static paths set BaseRealm.objectContext before calling this constructor. Once
     * construction is marked finished, the setters stop taking their under-construction branch and
     * write straight to the row.
     */
    public RealmMapLayerGeometryProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies realm, row, column info and flags from the thread-local context into a new
     * ProxyState. Because of the early return, a second call does nothing and the binding never
     * changes once it is set.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RealmMapLayerGeometryColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<LteCellGroup>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Checks that the realm is still usable before reading layerId. The stored long is narrowed to
     * int; the writers in this class always supply int values.
     */
    @Override
    @SuppressWarnings("cast")
    public int getSequence() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.layerIdColumnKey);
    }

    @Override
    public void setSequence(int value) {
        // While the proxy is still being built, the value is written only when default values are
        // accepted. Otherwise it is silently dropped and the column keeps what the builder wrote.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Writes through the table, with the final true flagging the value as a default rather
            // than an ordinary change.
            row.getTable().setLong(columnInfo.layerIdColumnKey, row.getObjectKey(), value, true);
            return;
        }

        // Outside construction the realm is checked first, so a closed realm or a wrong thread
        // throws before anything is written.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.layerIdColumnKey, value);
    }

    /**
     * Reads layerType the same way getSequence reads layerId.
     */
    @Override
    @SuppressWarnings("cast")
    public int getCellCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.layerTypeColumnKey);
    }

    /**
     * Follows the same construction rules as setSequence, applied to the layerType column.
     */
    @Override
    public void setCellCount(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.layerTypeColumnKey, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.layerTypeColumnKey, value);
    }

    /**
     * Returns a live list of the groundSymbols children.
     */
    @Override
    public RealmList<ScalarBlob> getCells() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (groundSymbols != null) {
            return groundSymbols;
        } else {
            final OsList osList = proxyState.getRow$realm().getModelList(columnInfo.groundSymbolsColumnKey);
            groundSymbols = new RealmList<ScalarBlob>(ScalarBlob.class, osList, proxyState.getRealm$realm());
            return groundSymbols;
        }
    }

    /**
     * Replaces the groundSymbols links of this row with the given list.
     */
    @Override
    public void setCells(RealmList<ScalarBlob> value) {
        
        // During construction the default and exclusion flags are checked first. An unmanaged list
        // is then rebuilt so that every element has a managed row whose key can be linked.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Skipped when the caller excluded groundSymbols from this import.
            if (proxyState.getExcludeFields$realm().contains("groundSymbols")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ScalarBlob> original = value;
                value = new RealmList<ScalarBlob>();
                for (ScalarBlob item : original) {
                    // Null entries and already managed items are kept as they are; unmanaged items
                    // are first copied into the realm so they get a row key.
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        final OsList osList = proxyState.getRow$realm().getModelList(columnInfo.groundSymbolsColumnKey);
        // Same length: replace the elements in place
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                // Each element must be a valid managed object of this proxy's realm before its
                // object key is read.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            // A length mismatch or a null value clears the list first; a null value then leaves it
            // empty.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
        
    }

    /**
     * Returns a live list of the subLayers children, cached in the same way as getCells.
     */
    @Override
    public RealmList<LteBlobRecord> getNeighbors() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (subLayers != null) {
            return subLayers;
        } else {
            final OsList osList = proxyState.getRow$realm().getModelList(columnInfo.subLayersColumnKey);
            subLayers = new RealmList<LteBlobRecord>(LteBlobRecord.class, osList, proxyState.getRealm$realm());
            return subLayers;
        }
    }

    /**
     * Takes the same steps as setCells, applied to the subLayers list and to the subLayers
     * exclusion name.
     */
    @Override
    public void setNeighbors(RealmList<LteBlobRecord> value) {
        
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("subLayers")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<LteBlobRecord> original = value;
                value = new RealmList<LteBlobRecord>();
                for (LteBlobRecord item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        final OsList osList = proxyState.getRow$realm().getModelList(columnInfo.subLayersColumnKey);
        // Same length: replace the elements in place
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
        
    }

    /**
     * Returns the rectWise bytes, or null when the column holds null.
     */
    @Override
    public byte[] getPayload() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.rectWiseColumnKey);
    }

    /**
     * Stores the rectWise bytes, following the same construction rules as the integer setters.
     */
    @Override
    public void setPayload(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Null becomes a real null in the column rather than an empty array.
            if (value == null) {
                row.getTable().setNull(columnInfo.rectWiseColumnKey, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.rectWiseColumnKey, row.getObjectKey(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.rectWiseColumnKey);
        } else {
            proxyState.getRow$realm().setBinaryByteArray(columnInfo.rectWiseColumnKey, value);
        }
    }

    /**
     * Builds a plain, unmanaged copy whose nesting stops at maxDepth. With maxDepth 0 only the
     * integers and the payload are copied and both lists are set to null. With maxDepth 1 each
     * child is also copied at depth 1, and the child's own lists stop there. The cache is shared
     * with the child proxies' copy methods.
     */
    public static LteCellGroup createDetachedCopy(LteCellGroup realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // A null input, or a depth past the limit, yields null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache maps each managed object to its copy and to the shallowest depth at which it
        // was copied. Suppose an object was first reached at depth 2 and is now reached at depth
        // 1. It reuses the same copy object, records depth 1, and is filled again so that it gets
        // the deeper children allowed from depth 1.
        final RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        final LteCellGroup unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new LteCellGroup();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else if (currentDepth < cachedObject.minDepth){
            unmanagedObject = (LteCellGroup) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            // Already copied at this depth or a shallower one, so the copy is reused without
            // further work, which also ends reference loops.
            return (LteCellGroup) cachedObject.object;
        }
        final Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        unmanagedObject.setSequence(realmObject.getSequence());
        unmanagedObject.setCellCount(realmObject.getCellCount());
        // Deep copy of groundSymbols
        if (currentDepth == maxDepth) {
            unmanagedObject.setCells(null);
        } else {
            final RealmList<ScalarBlob> managedcellsList = realmObject.getCells();
            final RealmList<ScalarBlob> unmanagedcellsList = new RealmList<ScalarBlob>();
            // The list is attached to the copy first and then filled through the same reference.
            unmanagedObject.setCells(unmanagedcellsList);
            int nextDepth = currentDepth + 1;
            int size = managedcellsList.size();
            for (int i = 0; i < size; i++) {
                // Each child is detached by its own proxy class one level deeper, using the same
                // cache.
                ScalarBlob item = RealmMapLayerObjectGroundSymbolProxy.createDetachedCopy(managedcellsList.get(i), nextDepth, maxDepth, cache);
                unmanagedcellsList.add(item);
            }
        }

        // Deep copy of subLayers
        if (currentDepth == maxDepth) {
            unmanagedObject.setNeighbors(null);
        } else {
            final RealmList<LteBlobRecord> managedneighborsList = realmObject.getNeighbors();
            final RealmList<LteBlobRecord> unmanagedneighborsList = new RealmList<LteBlobRecord>();
            unmanagedObject.setNeighbors(unmanagedneighborsList);
            int nextDepth = currentDepth + 1;
            int size = managedneighborsList.size();
            for (int i = 0; i < size; i++) {
                LteBlobRecord item = RealmMapLayerGeometrySubLayerProxy.createDetachedCopy(managedneighborsList.get(i), nextDepth, maxDepth, cache);
                unmanagedneighborsList.add(item);
            }
        }

        // The payload array is passed on as the getter returned it.
        unmanagedObject.setPayload(realmObject.getPayload());
        return unmanagedObject;
    }

    /**
     * Overwrites an existing managed embedded object, realmObject, with the values of newObject.
     * The integer and binary fields are collected in an OsObjectBuilder that is applied at the
     * end. Each non-null source list is emptied and refilled with newly created embedded children.
     */
    public static void update(Realm realm, LteCellGroup newObject, LteCellGroup realmObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        final RealmMapLayerGeometryColumnInfo columnInfo = (RealmMapLayerGeometryColumnInfo) realm.getSchema().getColumnInfo(LteCellGroup.class);
        final Table table = realm.getTable(LteCellGroup.class);
        final OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.layerIdColumnKey, Integer.valueOf(newObject.getSequence()));
        builder.addInteger(columnInfo.layerTypeColumnKey, Integer.valueOf(newObject.getCellCount()));

        // A non-null source list replaces the stored one: deleteAll removes the old embedded
        // children from the database rather than only unlinking them.
        final RealmList<ScalarBlob> cellsList = newObject.getCells();
        if (cellsList != null) {
            final RealmList<ScalarBlob> cellsManagedCopy = new RealmList<ScalarBlob>();
            final OsList cellsOsList = realmObject.getCells().getOsList();
            cellsOsList.deleteAll();

            for (int i = 0; i < cellsList.size(); i++) {
                ScalarBlob cellsItem = cellsList.get(i);
                // An item that is already in the cache was attached to another parent during this
                // operation, and an embedded object may have only one parent.
                ScalarBlob cachecells = (ScalarBlob) cache.get(cellsItem);
                if (cachecells != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachegroundSymbols.toString()");
                }

                // Creates an empty embedded row inside the stored list and wraps it in a proxy.
                // The child proxy's update then copies the item's fields into that row.
                final long cellsObjectKey = cellsOsList.createAndAddEmbeddedObject();
                final RealmMapLayerObjectGroundSymbolProxy cachecellsEmbedded = RealmMapLayerObjectGroundSymbolProxy.newProxyInstance(realm,
                        realm.getTable(ScalarBlob.class).getUncheckedRow(cellsObjectKey));
                // The item is cached before the child update runs, so a later reference to the
                // same item anywhere in this operation is rejected.
                cache.put(cellsItem, cachecellsEmbedded);
                cellsManagedCopy.add(cachecellsEmbedded);
                new HashMap<RealmModel, RealmObjectProxy>();
                RealmMapLayerObjectGroundSymbolProxy.update(realm, cellsItem, cachecellsEmbedded, Collections.EMPTY_SET);
            }
        } else {
            // A null source list hands this column to ObjectBuilderSupport.addAbsentList and
            // leaves the stored list alone here.
            ObjectBuilderSupport.addAbsentList(builder, columnInfo.groundSymbolsColumnKey);
        }

        final RealmList<LteBlobRecord> neighborsList = newObject.getNeighbors();
        if (neighborsList != null) {
            final RealmList<LteBlobRecord> neighborsManagedCopy = new RealmList<LteBlobRecord>();
            final OsList neighborsOsList = realmObject.getNeighbors().getOsList();
            neighborsOsList.deleteAll();

            for (int i = 0; i < neighborsList.size(); i++) {
                LteBlobRecord neighborsItem = neighborsList.get(i);
                LteBlobRecord cacheneighbors = (LteBlobRecord) cache.get(neighborsItem);
                if (cacheneighbors != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachesubLayers.toString()");
                }

                // Each subLayer child gets a new embedded row in the stored list, and a proxy is
                // bound to it through the object context.
                final long neighborsObjectKey = neighborsOsList.createAndAddEmbeddedObject();
                final UncheckedRow neighborsRow = realm.getTable(LteBlobRecord.class).getUncheckedRow(neighborsObjectKey);
                final OsObjectSchemaInfo subLayerSchemaInfo = RealmMapLayerGeometrySubLayerProxy.expectedObjectSchemaInfo;
                // The context is set only around the constructor call so that the new proxy binds
                // to neighborsRow. Clearing it afterwards keeps later constructions on this thread
                // from picking up this row.
                final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
                context.set(realm, neighborsRow, realm.getSchema().getColumnInfo(LteBlobRecord.class), false, Collections.<String>emptyList());
                final RealmMapLayerGeometrySubLayerProxy cacheneighborsEmbedded = new RealmMapLayerGeometrySubLayerProxy();
                context.clear();
                cache.put(neighborsItem, cacheneighborsEmbedded);
                neighborsManagedCopy.add(cacheneighborsEmbedded);
                new HashMap<RealmModel, RealmObjectProxy>();
                RealmMapLayerGeometrySubLayerProxy.update(realm, neighborsItem, cacheneighborsEmbedded, Collections.EMPTY_SET);
            }
        } else {
            ObjectBuilderSupport.addAbsentList(builder, columnInfo.subLayersColumnKey);
        }
        // The builder is applied last, after both lists were rewritten, onto the row that
        // realmObject already owns.
        builder.addByteArray(columnInfo.rectWiseColumnKey, newObject.getPayload());
        builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
    }

    /**
     * Writes an object graph into this realm as new managed rows and returns the managed copy.
     */
    public static LteCellGroup copy(Realm realm, RealmMapLayerGeometryColumnInfo columnInfo, LteCellGroup newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A live managed object that already belongs to a realm at the same path is returned as it
        // is. One that belongs to a realm on another thread is rejected. Frozen objects skip these
        // checks and are copied like unmanaged ones.
        if (newObject instanceof RealmObjectProxy && !RealmObject.isFrozen(newObject)) {
            final RealmObjectProxy proxy = (RealmObjectProxy) newObject;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return newObject;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // An object already copied during this operation returns its earlier managed copy.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (LteCellGroup) cachedRealmObject;
        }
        RealmObjectProxy cachedCopy = cache.get(newObject);
        if (cachedCopy != null) {
            return (LteCellGroup) cachedCopy;
        }

        // The integer and binary columns are written in the single builder step that creates the
        // row. The lists are filled afterwards, because their children need an existing parent
        // row.
        final Table table = realm.getTable(LteCellGroup.class);
        final OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.layerIdColumnKey, Integer.valueOf(newObject.getSequence()));
        builder.addInteger(columnInfo.layerTypeColumnKey, Integer.valueOf(newObject.getCellCount()));
        builder.addByteArray(columnInfo.rectWiseColumnKey, newObject.getPayload());
        final UncheckedRow row = builder.createNewObject();

        // Build the managed proxy on the new row
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(LteCellGroup.class), false, Collections.<String>emptyList());
        final RealmMapLayerGeometryProxy managedCopy = new RealmMapLayerGeometryProxy();
        context.clear();
        // The copy is cached before the lists are filled, so a child that repeats inside them is
        // caught by the duplicate checks.
        cache.put(newObject, managedCopy);

        final RealmList<ScalarBlob> cellsList = newObject.getCells();
        if (cellsList != null) {
            final RealmList<ScalarBlob> cellsManagedList = managedCopy.getCells();
            // The new row's list is cleared before refilling, so it holds exactly the source items
            // in order.
            cellsManagedList.clear();
            for (int i = 0; i < cellsList.size(); i++) {
                ScalarBlob cellsItem = cellsList.get(i);
                ScalarBlob cachecells = (ScalarBlob) cache.get(cellsItem);
                if (cachecells != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachegroundSymbols.toString()");
                }
                // Each ground-symbol item gets a new embedded row in the managed list, and the
                // child proxy's update fills it.
                final long cellsObjectKey = cellsManagedList.getOsList().createAndAddEmbeddedObject();
                final RealmMapLayerObjectGroundSymbolProxy cellsProxy = RealmMapLayerObjectGroundSymbolProxy.newProxyInstance(realm,
                        realm.getTable(ScalarBlob.class).getUncheckedRow(cellsObjectKey));
                cache.put(cellsItem, cellsProxy);
                new HashMap<RealmModel, RealmObjectProxy>();
                RealmMapLayerObjectGroundSymbolProxy.update(realm, cellsItem, cellsProxy, Collections.EMPTY_SET);
            }
        }

        // subLayers are copied in the same way, but the child proxy is built through the object
        // context rather than through newProxyInstance.
        final RealmList<LteBlobRecord> neighborsList = newObject.getNeighbors();
        if (neighborsList != null) {
            final RealmList<LteBlobRecord> neighborsManagedList = managedCopy.getNeighbors();
            neighborsManagedList.clear();
            for (int i = 0; i < neighborsList.size(); i++) {
                LteBlobRecord neighborsItem = neighborsList.get(i);
                LteBlobRecord cacheneighbors = (LteBlobRecord) cache.get(neighborsItem);
                if (cacheneighbors != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachesubLayers.toString()");
                }
                final long neighborsObjectKey = neighborsManagedList.getOsList().createAndAddEmbeddedObject();
                final UncheckedRow neighborsRow = realm.getTable(LteBlobRecord.class).getUncheckedRow(neighborsObjectKey);
                final OsObjectSchemaInfo subLayerSchemaInfo = RealmMapLayerGeometrySubLayerProxy.expectedObjectSchemaInfo;
                final BaseRealm.RealmObjectContext neighborsContext = BaseRealm.objectContext.get();
                neighborsContext.set(realm, neighborsRow, realm.getSchema().getColumnInfo(LteBlobRecord.class), false, Collections.<String>emptyList());
                final RealmMapLayerGeometrySubLayerProxy neighborsProxy = new RealmMapLayerGeometrySubLayerProxy();
                neighborsContext.clear();
                cache.put(neighborsItem, neighborsProxy);
                new HashMap<RealmModel, RealmObjectProxy>();
                RealmMapLayerGeometrySubLayerProxy.update(realm, neighborsItem, neighborsProxy, Collections.EMPTY_SET);
            }
        }
        // The returned managed copy is bound to the new row created above.
        return managedCopy;
    }

    /**
     * Creates a new embedded row under the given parent row and column, and writes every value
     * through native table calls without building proxies. A null list or a null blob is simply
     * not written.
     */
    public static void insert(Realm realm, Table parentObjectTable, long parentColumnKey, long parentObjectKey, LteCellGroup object, Map<RealmModel, Long> cache) {
        final Table table = realm.getTable(LteCellGroup.class);
        final long tableNativePtr = table.getNativePtr();
        final RealmMapLayerGeometryColumnInfo columnInfo = (RealmMapLayerGeometryColumnInfo) realm.getSchema().getColumnInfo(LteCellGroup.class);
        // The new row's key comes from the parent table, parent row and parent column, not from
        // this table alone.
        final long objectKey = OsObject.createEmbeddedObject(parentObjectTable, parentObjectKey, parentColumnKey);
        // The key is cached under the source object so that the same object met again in the graph
        // can be detected.
        cache.put(object, objectKey);
        Table.nativeSetLong(tableNativePtr, columnInfo.layerIdColumnKey, objectKey, object.getSequence(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.layerTypeColumnKey, objectKey, object.getCellCount(), false);

        final RealmList<ScalarBlob> cellsList = object.getCells();
        // Ground-symbol children are created here directly under this row rather than through
        // their proxy's insert.
        if (cellsList != null) {
            new OsList(table.getUncheckedRow(objectKey), columnInfo.groundSymbolsColumnKey);
            final Iterator<ScalarBlob> iterator = cellsList.iterator();
            while (iterator.hasNext()) {
                final ScalarBlob cellsItem = iterator.next();
                // A cached item already has a parent in this batch, so it is rejected and the
                // message includes its cached key.
                final Long cacheItemIndex = cache.get(cellsItem);
                if (cacheItemIndex != null) {
                    throw new IllegalArgumentException(StringBuilderSupport.appendAndBuild(cacheItemIndex,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                final OsObjectSchemaInfo groundSymbolSchemaInfo = RealmMapLayerObjectGroundSymbolProxy.expectedObjectSchemaInfo;
                final long cellsTableNativePtr = realm.getTable(ScalarBlob.class).getNativePtr();
                final RealmMapLayerObjectGroundSymbolProxy.RealmMapLayerObjectGroundSymbolColumnInfo cellsColumnInfo =
                        (RealmMapLayerObjectGroundSymbolProxy.RealmMapLayerObjectGroundSymbolColumnInfo) realm.getSchema().getColumnInfo(ScalarBlob.class);
                final long cellsObjectKey = OsObject.createEmbeddedObject(table, objectKey, columnInfo.groundSymbolsColumnKey);
                cache.put(cellsItem, cellsObjectKey);
                // Each ground-symbol child holds a float scalar and an optional blob, and both are
                // written straight into the child table.
                Table.nativeSetFloat(cellsTableNativePtr, cellsColumnInfo.scalarColumnKey, cellsObjectKey, cellsItem.getScalar(), false);
                final byte[] blob = cellsItem.getBlob();
                if (blob != null) {
                    Table.nativeSetByteArray(cellsTableNativePtr, cellsColumnInfo.blobColumnKey, cellsObjectKey, blob, false);
                }
            }
        }

        // Each subLayer child holds seven optional blob columns, and each blob is written only
        // when it is non-null.
        final RealmList<LteBlobRecord> neighborsList = object.getNeighbors();
        if (neighborsList != null) {
            new OsList(table.getUncheckedRow(objectKey), columnInfo.subLayersColumnKey);
            final Iterator<LteBlobRecord> iterator = neighborsList.iterator();
            while (iterator.hasNext()) {
                final LteBlobRecord neighborsItem = iterator.next();
                final Long cacheItemIndex = cache.get(neighborsItem);
                if (cacheItemIndex != null) {
                    throw new IllegalArgumentException(StringBuilderSupport.appendAndBuild(cacheItemIndex,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                final OsObjectSchemaInfo subLayerSchemaInfo = RealmMapLayerGeometrySubLayerProxy.expectedObjectSchemaInfo;
                final long neighborsTableNativePtr = realm.getTable(LteBlobRecord.class).getNativePtr();
                final RealmMapLayerGeometrySubLayerProxy.RealmMapLayerGeometrySubLayerColumnInfo neighborsColumnInfo =
                        (RealmMapLayerGeometrySubLayerProxy.RealmMapLayerGeometrySubLayerColumnInfo) realm.getSchema().getColumnInfo(LteBlobRecord.class);
                final long neighborsObjectKey = OsObject.createEmbeddedObject(table, objectKey, columnInfo.subLayersColumnKey);
                cache.put(neighborsItem, neighborsObjectKey);
                final byte[] firstBlob = neighborsItem.getFirstBlob();
                if (firstBlob != null) {
                    Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.firstBlobColumnKey, neighborsObjectKey, firstBlob, false);
                }
                final byte[] secondBlob = neighborsItem.getSecondBlob();
                if (secondBlob != null) {
                    Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.secondBlobColumnKey, neighborsObjectKey, secondBlob, false);
                }
                final byte[] thirdBlob = neighborsItem.getThirdBlob();
                if (thirdBlob != null) {
                    Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.thirdBlobColumnKey, neighborsObjectKey, thirdBlob, false);
                }
                final byte[] fourthBlob = neighborsItem.getFourthBlob();
                if (fourthBlob != null) {
                    Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.fourthBlobColumnKey, neighborsObjectKey, fourthBlob, false);
                }
                final byte[] fifthBlob = neighborsItem.getFifthBlob();
                if (fifthBlob != null) {
                    Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.fifthBlobColumnKey, neighborsObjectKey, fifthBlob, false);
                }
                final byte[] sixthBlob = neighborsItem.getSixthBlob();
                if (sixthBlob != null) {
                    Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.sixthBlobColumnKey, neighborsObjectKey, sixthBlob, false);
                }
                final byte[] seventhBlob = neighborsItem.getSeventhBlob();
                if (seventhBlob != null) {
                    Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.seventhBlobColumnKey, neighborsObjectKey, seventhBlob, false);
                }
            }
        }

        // rectWise is written only when it is non-null.
        final byte[] rectWise = object.getPayload();
        if (rectWise != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.rectWiseColumnKey, objectKey, rectWise, false);
        }
    }

    /**
     * Like insert, but for a source object that may already be managed, and it writes explicit
     * nulls for missing binary values.
     */
    public static void insertOrUpdate(Realm realm, Table parentObjectTable, long parentColumnKey, long parentObjectKey, LteCellGroup object, Map<RealmModel, Long> cache) {
        // A live managed object from a realm at the same path is passed to
        // EmbeddedObjectGuard.onManagedObject, and nothing is written for it.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null
                    && proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                EmbeddedObjectGuard.onManagedObject(proxy);
                return;
            }
        }
        final Table table = realm.getTable(LteCellGroup.class);
        final long tableNativePtr = table.getNativePtr();
        final RealmMapLayerGeometryColumnInfo columnInfo = (RealmMapLayerGeometryColumnInfo) realm.getSchema().getColumnInfo(LteCellGroup.class);
        // A new embedded row is created under the parent, as in insert.
        final long objectKey = OsObject.createEmbeddedObject(parentObjectTable, parentObjectKey, parentColumnKey);
        cache.put(object, objectKey);
        Table.nativeSetLong(tableNativePtr, columnInfo.layerIdColumnKey, objectKey, object.getSequence(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.layerTypeColumnKey, objectKey, object.getCellCount(), false);

        // The native list is cleared before filling, so a null source list leaves the stored list
        // empty.
        final OsList cellsOsList = new OsList(table.getUncheckedRow(objectKey), columnInfo.groundSymbolsColumnKey);
        final RealmList<ScalarBlob> cellsList = object.getCells();
        cellsOsList.removeAll();
        if (cellsList != null) {
            for (ScalarBlob cellsItem : cellsList) {
                final Long cacheItemIndex = cache.get(cellsItem);
                if (cacheItemIndex != null) {
                    throw new IllegalArgumentException(StringBuilderSupport.appendAndBuild(cacheItemIndex,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Ground-symbol children are handed to their proxy's insertOrUpdate, with this row
                // as the parent and the same cache.
                RealmMapLayerObjectGroundSymbolProxy.insertOrUpdate(realm, table, columnInfo.groundSymbolsColumnKey, objectKey, cellsItem, cache);
            }
        }

        final OsList neighborsOsList = new OsList(table.getUncheckedRow(objectKey), columnInfo.subLayersColumnKey);
        final RealmList<LteBlobRecord> neighborsList = object.getNeighbors();
        neighborsOsList.removeAll();
        if (neighborsList != null) {
            for (LteBlobRecord neighborsItem : neighborsList) {
                final Long cacheItemIndex = cache.get(neighborsItem);
                if (cacheItemIndex != null) {
                    throw new IllegalArgumentException(StringBuilderSupport.appendAndBuild(cacheItemIndex,
                            new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                final OsObjectSchemaInfo subLayerSchemaInfo = RealmMapLayerGeometrySubLayerProxy.expectedObjectSchemaInfo;
                // A subLayer item that is already managed in this realm goes to
                // EmbeddedObjectGuard; any other item gets a new embedded row filled from its
                // seven blobs.
                if (neighborsItem instanceof RealmObjectProxy && !RealmObject.isFrozen(neighborsItem)
                        && ((RealmObjectProxy) neighborsItem).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) neighborsItem).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    EmbeddedObjectGuard.onManagedObject((RealmObjectProxy) neighborsItem);
                } else {
                    final long neighborsTableNativePtr = realm.getTable(LteBlobRecord.class).getNativePtr();
                    final RealmMapLayerGeometrySubLayerProxy.RealmMapLayerGeometrySubLayerColumnInfo neighborsColumnInfo =
                            (RealmMapLayerGeometrySubLayerProxy.RealmMapLayerGeometrySubLayerColumnInfo) realm.getSchema().getColumnInfo(LteBlobRecord.class);
                    final long neighborsObjectKey = OsObject.createEmbeddedObject(table, objectKey, columnInfo.subLayersColumnKey);
                    cache.put(neighborsItem, neighborsObjectKey);
                    final byte[] firstBlob = neighborsItem.getFirstBlob();
                    if (firstBlob != null) {
                        Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.firstBlobColumnKey, neighborsObjectKey, firstBlob, false);
                    } else {
                        // Unlike insert, a null blob is written here as an explicit null, so no
                        // earlier value can remain in the column.
                        Table.nativeSetNull(neighborsTableNativePtr, neighborsColumnInfo.firstBlobColumnKey, neighborsObjectKey, false);
                    }
                    final byte[] secondBlob = neighborsItem.getSecondBlob();
                    if (secondBlob != null) {
                        Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.secondBlobColumnKey, neighborsObjectKey, secondBlob, false);
                    } else {
                        Table.nativeSetNull(neighborsTableNativePtr, neighborsColumnInfo.secondBlobColumnKey, neighborsObjectKey, false);
                    }
                    final byte[] thirdBlob = neighborsItem.getThirdBlob();
                    if (thirdBlob != null) {
                        Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.thirdBlobColumnKey, neighborsObjectKey, thirdBlob, false);
                    } else {
                        Table.nativeSetNull(neighborsTableNativePtr, neighborsColumnInfo.thirdBlobColumnKey, neighborsObjectKey, false);
                    }
                    final byte[] fourthBlob = neighborsItem.getFourthBlob();
                    if (fourthBlob != null) {
                        Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.fourthBlobColumnKey, neighborsObjectKey, fourthBlob, false);
                    } else {
                        Table.nativeSetNull(neighborsTableNativePtr, neighborsColumnInfo.fourthBlobColumnKey, neighborsObjectKey, false);
                    }
                    final byte[] fifthBlob = neighborsItem.getFifthBlob();
                    if (fifthBlob != null) {
                        Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.fifthBlobColumnKey, neighborsObjectKey, fifthBlob, false);
                    } else {
                        Table.nativeSetNull(neighborsTableNativePtr, neighborsColumnInfo.fifthBlobColumnKey, neighborsObjectKey, false);
                    }
                    final byte[] sixthBlob = neighborsItem.getSixthBlob();
                    if (sixthBlob != null) {
                        Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.sixthBlobColumnKey, neighborsObjectKey, sixthBlob, false);
                    } else {
                        Table.nativeSetNull(neighborsTableNativePtr, neighborsColumnInfo.sixthBlobColumnKey, neighborsObjectKey, false);
                    }
                    final byte[] seventhBlob = neighborsItem.getSeventhBlob();
                    if (seventhBlob != null) {
                        Table.nativeSetByteArray(neighborsTableNativePtr, neighborsColumnInfo.seventhBlobColumnKey, neighborsObjectKey, seventhBlob, false);
                    } else {
                        Table.nativeSetNull(neighborsTableNativePtr, neighborsColumnInfo.seventhBlobColumnKey, neighborsObjectKey, false);
                    }
                }
            }
        }

        // A non-null payload is written and the method returns; otherwise rectWise is set to null.
        final byte[] rectWise = object.getPayload();
        if (rectWise != null) {
            Table.nativeSetByteArray(tableNativePtr, columnInfo.rectWiseColumnKey, objectKey, rectWise, false);
            return;
        }
        Table.nativeSetNull(tableNativePtr, columnInfo.rectWiseColumnKey, objectKey, false);
    }

    /**
     * Builds a one-line summary of the stored values for logging.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // A deleted object or a closed realm gives a fixed text instead of an exception from the
        // getters below.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapLayerGeometry = proxy[");
        stringBuilder.append("{layerId:");
        stringBuilder.append(getSequence());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{layerType:");
        stringBuilder.append(getCellCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groundSymbols:");
        // Lists are shown only as their element type and size, not their contents, for example
        // RealmList<KNRealmMapLayerObjectGroundSymbol>[3].
        stringBuilder.append("RealmList<KNRealmMapLayerObjectGroundSymbol>[").append(getCells().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{subLayers:");
        stringBuilder.append("RealmList<KNRealmMapLayerGeometrySubLayer>[").append(getNeighbors().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rectWise:");
        // Binary data is shown only by its length, for example binary(16), or as null.
        stringBuilder.append(getPayload() == null ? "null" : "binary(" + getPayload().length + ")");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the binding to realm internals and to the other proxies in this package.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * The hash is built from the realm path, the table name and the object key, so it matches the
     * identity fields that equals compares.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        // Standard 17/31 mixing: each field is folded in as result = 31 * result + fieldHash, and
        // a null string contributes 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit key is folded to 32 bits by XOR-ing its high and low halves. For key 5 the
        // result is 5. For key 4294967297 (2^32 + 1) the halves are 1 and 1, so the result is 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table, in the same realm
     * file and at the same version.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an unmanaged LteCellGroup never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        RealmMapLayerGeometryProxy aKNRealmMapLayerGeometry = (RealmMapLayerGeometryProxy)o;

        final BaseRealm otherRealm = aKNRealmMapLayerGeometry.proxyState.getRealm$realm();
        final BaseRealm thisRealm = proxyState.getRealm$realm();
        // A frozen and a live instance are never equal, nor are two instances at different
        // versions, even when they point at the same row.
        if (thisRealm.isFrozen() != otherRealm.isFrozen()) { return false; }
        if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aKNRealmMapLayerGeometry.proxyState.getRealm$realm().getPath();
        // Paths are compared null-safely: two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aKNRealmMapLayerGeometry.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row identity is checked last, once realm and table are known to match.
        if (proxyState.getRow$realm().getObjectKey() != aKNRealmMapLayerGeometry.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }
}
