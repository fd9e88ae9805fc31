/*
 * Binds a FloorMesh model to one row of the "KNRealmMapMeshParkingFloor" Realm table, which holds
 * two integer columns, three lists of embedded objects and one embedded object link. The nested
 * column-info class resolves each column key from the schema, and every proxy instance reads and
 * writes its row through those keys via the shared proxyState. The proxyState is filled from the
 * thread-local object context, so callers must set that context before constructing a proxy and
 * clear it afterwards. The static copyOrUpdate, updateEmbeddedObject and createDetachedCopy
 * methods move data between unmanaged objects and managed rows. Their identity cache maps each
 * source object to its copy, which lets them reject an embedded object that is reached from two
 * parents.
 */
package io.realm;

import com.brisavik.knsdk.layer.FloorMesh;
import com.brisavik.knsdk.lte.realm.LteCellSet;
import com.brisavik.knsdk.lte.realm.LteIndexedSet;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringJoinUtil;
import com.brisavik.knsdk.realmmodel.IntBounds;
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

public final class KNRealmMapMeshParkingFloorRealmProxy extends FloorMesh
    implements RealmObjectProxy {

    /**
     * Holds the six column keys of this table, each looked up by column name in the schema; the
     * count passed to super matches the six lookups below.
     */
    public static final class KNRealmMapMeshParkingFloorColumnInfo extends ColumnInfo {
        public long parkingLotIdIndex;
        public long refIndexIndex;
        public long geometryLayersIndex;
        public long overlayTextLayersIndex;
        public long noneOverTextLayersIndex;
        public long mbrIndex;

        /**
         * In each lookup, the first name is the Java-side field name and the second is the stored
         * column name; here the two are always the same.
         */
        public KNRealmMapMeshParkingFloorColumnInfo(OsSchemaInfo schemaInfo) {
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapMeshParkingFloor");
            this.parkingLotIdIndex = this.addColumnDetails("parkingLotId", "parkingLotId", objectSchemaInfo);
            this.refIndexIndex = this.addColumnDetails("refIndex", "refIndex", objectSchemaInfo);
            this.geometryLayersIndex = this.addColumnDetails("geometryLayers", "geometryLayers", objectSchemaInfo);
            this.overlayTextLayersIndex = this.addColumnDetails("overlayTextLayers", "overlayTextLayers", objectSchemaInfo);
            this.noneOverTextLayersIndex = this.addColumnDetails("noneOverTextLayers", "noneOverTextLayers", objectSchemaInfo);
            this.mbrIndex = this.addColumnDetails("mbr", "mbr", objectSchemaInfo);
        }

        /**
         * The super call copies the base state, and copy() then transfers the six keys from src.
         */
        public KNRealmMapMeshParkingFloorColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new KNRealmMapMeshParkingFloorColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to this class, so passing column info of any other table throws
         * a ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final KNRealmMapMeshParkingFloorColumnInfo src = (KNRealmMapMeshParkingFloorColumnInfo) rawSrc;
            final KNRealmMapMeshParkingFloorColumnInfo dst = (KNRealmMapMeshParkingFloorColumnInfo) rawDst;
            dst.parkingLotIdIndex = src.parkingLotIdIndex;
            dst.refIndexIndex = src.refIndexIndex;
            dst.geometryLayersIndex = src.geometryLayersIndex;
            dst.overlayTextLayersIndex = src.overlayTextLayersIndex;
            dst.noneOverTextLayersIndex = src.noneOverTextLayersIndex;
            dst.mbrIndex = src.mbrIndex;
        }
    }

    /**
     * Key cache for this table, taken from the object context in realm$injectObjectContext.
     */
    public KNRealmMapMeshParkingFloorColumnInfo columnInfo;
    /**
     * Holds the realm, row and construction flags; it stays null until realm$injectObjectContext
     * runs.
     */
    public ProxyState<FloorMesh> proxyState;
    /**
     * Cached live wrapper around the geometryLayers list of the row, created on first access so
     * that repeated getter calls return the same RealmList.
     */
    public RealmList<LteCellSet> geometryLayers2;
    /**
     * Lazily created cached wrapper for the overlayTextLayers list, handled the same way as
     * geometryLayers2.
     */
    public RealmList<LteIndexedSet> overlayTextLayers2;
    /**
     * Lazily created cached wrapper for the noneOverTextLayers list, handled the same way as
     * geometryLayers2.
     */
    public RealmList<LteIndexedSet> noneOverTextLayers2;

    public KNRealmMapMeshParkingFloorRealmProxy() {
        // Ends the construction phase. After this, isUnderConstruction is false, so setters write
        // directly to the row instead of taking the default-value path.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (KNRealmMapMeshParkingFloorColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<FloorMesh>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public int getIndex() {
        // checkIfValid throws if the realm is closed or is used from another thread, so every read
        // fails fast instead of touching a stale row.
        proxyState.getRealm$realm().checkIfValid();
        // Reads the parkingLotId column, not a column named index. The value is stored as a long
        // and narrowed to int, so 4294967297 comes back as 1.
        return (int) proxyState.getRow$realm().getLong(columnInfo.parkingLotIdIndex);
    }

    @Override
    public void setIndex(int value) {
        // While under construction, a setter call counts as a default value. It is dropped unless
        // defaults are accepted, and otherwise it is written with the default flag set to true.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.parkingLotIdIndex, row.getObjectKey(), (long) value, true);
            return;
        }

        this.proxyState.getRealm$realm().checkIfValid();
        // Normal path: writes to the parkingLotId column of the row, widening the int to long.
        this.proxyState.getRow$realm().setLong(columnInfo.parkingLotIdIndex, (long) value);
    }

    @Override
    public int getVersion() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the refIndex column, narrowed from long to int in the same way as getIndex.
        return (int) proxyState.getRow$realm().getLong(columnInfo.refIndexIndex);
    }

    @Override
    public void setVersion(int value) {
        // Same construction-time handling as setIndex, but applied to the refIndex column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.refIndexIndex, row.getObjectKey(), (long) value, true);
            return;
        }

        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(columnInfo.refIndexIndex, (long) value);
    }

    @Override
    public RealmList<LteCellSet> getGeometryLayers() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (geometryLayers2 != null) {
            return geometryLayers2;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.geometryLayersIndex);
            geometryLayers2 = new RealmList<LteCellSet>(LteCellSet.class, osList, proxyState.getRealm$realm());
            return geometryLayers2;
        }
    }

    @Override
    public void setGeometryLayers(RealmList<LteCellSet> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("geometryLayers")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) this.proxyState.getRealm$realm();
                final RealmList<LteCellSet> original = value;
                value = new RealmList<LteCellSet>();
                for (LteCellSet item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = this.proxyState.getRow$realm().getModelList(columnInfo.geometryLayersIndex);
        // Same length: each slot is overwritten in place. Any other length: the list is cleared
        // and refilled. For example, 3 stored and 3 given means three overwrites, and 3 stored and
        // 2 given means clear and then two appends.
        if (value != null && value.size() == osList.size()) {
            // Same size: overwrite each element in place
            int objects = value.size();
            for (int i = 0; i < objects; ) {
                int osListIndex = i;
                LteCellSet linkedObject = value.get(i);
                // checkValidObject rejects an item that is unmanaged or belongs to another realm,
                // so outside construction the list must already hold managed objects.
                this.proxyState.checkValidObject(linkedObject);
                // The loop counter is replaced by the helper's return value rather than
                // incremented here, so the loop ends only when that value reaches objects.
                i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, osListIndex, 1);
            }
        } else {
            osList.removeAll();
            // A null value leaves the stored list empty, because the removeAll above has already
            // run.
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; ) {
                LteCellSet linkedObject = value.get(i);
                this.proxyState.checkValidObject(linkedObject);
                i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1);
            }
        }
    }

    @Override
    public RealmList<LteIndexedSet> getOverlayTextLayers() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (overlayTextLayers2 != null) {
            return overlayTextLayers2;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.overlayTextLayersIndex);
            overlayTextLayers2 = new RealmList<LteIndexedSet>(LteIndexedSet.class, osList, proxyState.getRealm$realm());
            return overlayTextLayers2;
        }
    }

    @Override
    public void setOverlayTextLayers(RealmList<LteIndexedSet> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("overlayTextLayers")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) this.proxyState.getRealm$realm();
                final RealmList<LteIndexedSet> original = value;
                value = new RealmList<LteIndexedSet>();
                for (LteIndexedSet item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = this.proxyState.getRow$realm().getModelList(columnInfo.overlayTextLayersIndex);
        // Same length means an in-place overwrite; otherwise the list is cleared and refilled, and
        // a null value leaves it empty.
        if (value != null && value.size() == osList.size()) {
            // Same size: overwrite each element in place
            int objects = value.size();
            for (int i = 0; i < objects; ) {
                int osListIndex = i;
                LteIndexedSet linkedObject = value.get(i);
                this.proxyState.checkValidObject(linkedObject);
                i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, osListIndex, 1);
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; ) {
                LteIndexedSet linkedObject = value.get(i);
                this.proxyState.checkValidObject(linkedObject);
                i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1);
            }
        }
    }

    @Override
    public RealmList<LteIndexedSet> getNoneOverTextLayers() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (noneOverTextLayers2 != null) {
            return noneOverTextLayers2;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.noneOverTextLayersIndex);
            noneOverTextLayers2 = new RealmList<LteIndexedSet>(LteIndexedSet.class, osList, proxyState.getRealm$realm());
            return noneOverTextLayers2;
        }
    }

    @Override
    public void setNoneOverTextLayers(RealmList<LteIndexedSet> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("noneOverTextLayers")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) this.proxyState.getRealm$realm();
                final RealmList<LteIndexedSet> original = value;
                value = new RealmList<LteIndexedSet>();
                for (LteIndexedSet item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = this.proxyState.getRow$realm().getModelList(columnInfo.noneOverTextLayersIndex);
        // Same length means an in-place overwrite; otherwise the list is cleared and refilled, and
        // a null value leaves it empty.
        if (value != null && value.size() == osList.size()) {
            // Same size: overwrite each element in place
            int objects = value.size();
            for (int i = 0; i < objects; ) {
                int osListIndex = i;
                LteIndexedSet linkedObject = value.get(i);
                this.proxyState.checkValidObject(linkedObject);
                i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, osListIndex, 1);
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; ) {
                LteIndexedSet linkedObject = value.get(i);
                this.proxyState.checkValidObject(linkedObject);
                i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1);
            }
        }
    }

    @Override
    public IntBounds getBounds() {
        this.proxyState.getRealm$realm().checkIfValid();
        // A null link on the mbr column comes back as null rather than as an empty bounds object.
        if (this.proxyState.getRow$realm().isNullLink(columnInfo.mbrIndex)) {
            return null;
        }

        // Resolves the linked row by key into an IntBounds proxy, passing false for accepting
        // default values and no excluded fields.
        return this.proxyState.getRealm$realm().get(IntBounds.class, this.proxyState.getRow$realm().getLink(columnInfo.mbrIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void setBounds(IntBounds value) {
        final Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("mbr")) {
                return;
            }
            // During construction, an unmanaged value is replaced by a new embedded object under
            // the mbr property, and that object is filled from the original value.
            if (value != null && !RealmObject.isManaged(value)) {
                IntBounds parent = value;
                value = (IntBounds) realm.createEmbeddedObject(IntBounds.class, this, "mbr");
                MbrRealmProxy.updateEmbeddedObject(realm, parent, value, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
            }

            final Row row = this.proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.mbrIndex);
            } else {
                this.proxyState.checkValidObject(value);
                // Links the row to the embedded object's key with the default flag set to true, in
                // the same way as the integer setters during construction.
                row.getTable().setLink(columnInfo.mbrIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
            }

        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                this.proxyState.getRow$realm().nullifyLink(columnInfo.mbrIndex);
            } else {
                // Outside construction, a managed value is only checked for validity, and an
                // unmanaged one is not checked at all.
                if (RealmObject.isManaged(value)) {
                    this.proxyState.checkValidObject(value);
                }
                // A new embedded object is created under mbr on every call and filled from value,
                // so the stored bounds is always a fresh copy even when value is already managed.
                MbrRealmProxy.updateEmbeddedObject(realm, value, realm.createEmbeddedObject(IntBounds.class, this, "mbr"), new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
            }
        }
    }

    /**
     * Schema description of this table, built once when the class loads.
     */
    public static final OsObjectSchemaInfo schemaInfo;

    static {
        // Arguments in order: public name, stored class name, the flag marking the class as
        // embedded, six persisted properties and no computed ones.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapMeshParkingFloor", true, 6, 0);
        // Integer column that is neither a primary key nor indexed, with the last flag marking it
        // as required (non-null).
        builder.addPersistedProperty("", "parkingLotId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "refIndex", RealmFieldType.INTEGER, false, false, true);
        // List of links to KNRealmParkingLayerGeometry objects. The two text-layer lists below
        // both point to the same KNRealmParkingLayerText class.
        builder.addPersistedLinkProperty("", "geometryLayers", RealmFieldType.LIST, "KNRealmParkingLayerGeometry");
        builder.addPersistedLinkProperty("", "overlayTextLayers", RealmFieldType.LIST, "KNRealmParkingLayerText");
        builder.addPersistedLinkProperty("", "noneOverTextLayers", RealmFieldType.LIST, "KNRealmParkingLayerText");
        // Single object link to the bounds class.
        builder.addPersistedLinkProperty("", "mbr", RealmFieldType.OBJECT, "KNRealmMBR");
        schemaInfo = builder.build();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Returns an existing managed object from the same Realm file as it is, throws for an object
     * from another thread, and otherwise builds a new row. The scalar columns are written first,
     * then the three lists and the bounds. A frozen input always takes the copy path.
     */
    public static FloorMesh copyOrUpdate(Realm realm, KNRealmMapMeshParkingFloorColumnInfo columnInfo, FloorMesh object, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            if(otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                    " threads cannot be copied into this Realm instance.");
            }
            // Same thread and same file means the object is already in this realm. An object from
            // a different file on the same thread falls through and is copied.
            if(otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Returns the copy made earlier in the same operation, so an object reached twice maps to
        // a single managed copy.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (FloorMesh) cachedRealmObject;
        }

        FloorMesh realmObject = null;

        cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (FloorMesh) cachedRealmObject;
        } else {
            Table table = realm.getTable(FloorMesh.class);
            // The caller's import flags control how the builder writes the two integer columns.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);
            builder.addInteger(columnInfo.parkingLotIdIndex, object.getIndex());
            builder.addInteger(columnInfo.refIndexIndex, object.getVersion());

            // Create the underlying object and cache it before setting any object/objectlist references
            Row row = builder.createNewObject();
            // The context must be set before the constructor runs so that the new proxy picks up
            // this row. Clearing it afterwards keeps later constructions from reusing it. Passing
            // false for default values makes setters called during construction no-ops.
            objectContext.set(realm, row, realm.getSchema().getColumnInfo(FloorMesh.class), false, Collections.<String> emptyList());
            realmObject = new KNRealmMapMeshParkingFloorRealmProxy();
            objectContext.clear();
            // The source is cached before its links are copied, so later lookups in the same
            // operation find it.
            cache.put(object, (RealmObjectProxy) realmObject);

            // Finally add all fields that reference other Realm Objects, either directly or through a list
            RealmList<LteCellSet> geometryLayersList = object.getGeometryLayers();
            if (geometryLayersList != null) {
                RealmList<LteCellSet> geometryLayersRealmList = ((KNRealmMapMeshParkingFloorRealmProxy) realmObject).getGeometryLayers();
                // Clears the new object's list so that the items below are appended to an empty
                // list.
                geometryLayersRealmList.clear();
                for (int i = 0; i < geometryLayersList.size(); i++) {
                    LteCellSet geometryLayersItem = geometryLayersList.get(i);
                    LteCellSet cacheobject = (LteCellSet) cache.get(geometryLayersItem);
                    // An item already in the cache has already been copied under some parent, so
                    // it is rejected. For example, the same LteCellSet instance appearing twice in
                    // this list throws on its second occurrence.
                    if (cacheobject != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. "
                                + "This object was already copied, so another object is pointing to it: cachegeometryLayers.toString()");
                    }
                    OsList osList = geometryLayersRealmList.getOsList();
                    // Appends a new embedded row to the list and returns its object key, which is
                    // then wrapped in a proxy through the object context.
                    long rowIndex = osList.createAndAddEmbeddedObject();
                    Row objvalue = realm.getTable(LteCellSet.class).getUncheckedRow(rowIndex);
                    OsObjectSchemaInfo geometrySchemaInfo = ParkingLayerGeometryRealmProxy.schemaInfo;
                    objectContext.set(realm, objvalue, realm.getSchema().getColumnInfo(LteCellSet.class), false, Collections.<String>emptyList());
                    ParkingLayerGeometryRealmProxy model = new ParkingLayerGeometryRealmProxy();
                    objectContext.clear();
                    cache.put(geometryLayersItem, (RealmObjectProxy) model);
                    // The child is filled with a new empty map and no flags, so the outer cache
                    // and flags do not reach the nested copy.
                    ParkingLayerGeometryRealmProxy.updateEmbeddedObject(realm, geometryLayersItem, model, new HashMap<>(), Collections.<ImportFlag>emptySet());
                }
            }

            RealmList<LteIndexedSet> overlayTextLayersList = object.getOverlayTextLayers();
            if (overlayTextLayersList != null) {
                RealmList<LteIndexedSet> overlayTextLayersRealmList = ((KNRealmMapMeshParkingFloorRealmProxy) realmObject).getOverlayTextLayers();
                overlayTextLayersRealmList.clear();
                for (int i = 0; i < overlayTextLayersList.size(); i++) {
                    LteIndexedSet overlayTextLayersItem = overlayTextLayersList.get(i);
                    LteIndexedSet cacheobject = (LteIndexedSet) cache.get(overlayTextLayersItem);
                    if (cacheobject != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. "
                                + "This object was already copied, so another object is pointing to it: cacheoverlayTextLayers.toString()");
                    }
                    OsList osList = overlayTextLayersRealmList.getOsList();
                    long rowIndex = osList.createAndAddEmbeddedObject();
                    UncheckedRow objvalue = realm.getTable(LteIndexedSet.class).getUncheckedRow(rowIndex);
                    // The text-layer proxy is built through newProxyInstance instead of setting
                    // the object context by hand as the geometry branch does.
                    ParkingLayerTextRealmProxy model = ParkingLayerTextRealmProxy.newProxyInstance(realm, objvalue);
                    cache.put(overlayTextLayersItem, (RealmObjectProxy) model);
                    ParkingLayerTextRealmProxy.updateEmbeddedObject(realm, overlayTextLayersItem, model, new HashMap<>(), Collections.<ImportFlag>emptySet());
                }
            }

            RealmList<LteIndexedSet> noneOverTextLayersList = object.getNoneOverTextLayers();
            if (noneOverTextLayersList != null) {
                RealmList<LteIndexedSet> noneOverTextLayersRealmList = ((KNRealmMapMeshParkingFloorRealmProxy) realmObject).getNoneOverTextLayers();
                noneOverTextLayersRealmList.clear();
                for (int i = 0; i < noneOverTextLayersList.size(); i++) {
                    LteIndexedSet noneOverTextLayersItem = noneOverTextLayersList.get(i);
                    LteIndexedSet cacheobject = (LteIndexedSet) cache.get(noneOverTextLayersItem);
                    if (cacheobject != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. "
                                + "This object was already copied, so another object is pointing to it: cachenoneOverTextLayers.toString()");
                    }
                    OsList osList = noneOverTextLayersRealmList.getOsList();
                    long rowIndex = osList.createAndAddEmbeddedObject();
                    UncheckedRow objvalue = realm.getTable(LteIndexedSet.class).getUncheckedRow(rowIndex);
                    ParkingLayerTextRealmProxy model = ParkingLayerTextRealmProxy.newProxyInstance(realm, objvalue);
                    cache.put(noneOverTextLayersItem, (RealmObjectProxy) model);
                    ParkingLayerTextRealmProxy.updateEmbeddedObject(realm, noneOverTextLayersItem, model, new HashMap<>(), Collections.<ImportFlag>emptySet());
                }
            }

            IntBounds bounds = object.getBounds();
            // A null source bounds clears the link through the normal, non-construction path of
            // setBounds.
            if (bounds == null) {
                ((KNRealmMapMeshParkingFloorRealmProxy) realmObject).setBounds(null);
            } else {
                IntBounds cacheboundsobject = (IntBounds) cache.get(bounds);
                if (cacheboundsobject != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. "
                            + "This object was already copied, so another object is pointing to it: cachembr.toString()");
                }
                // Creates the embedded bounds row directly on the mbr column of the new row.
                // Unlike the list items, this child receives the outer cache and flags.
                long rowIndex = ((RealmObjectProxy) realmObject).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.mbrIndex, RealmFieldType.OBJECT);
                UncheckedRow objvalue = realm.getTable(IntBounds.class).getUncheckedRow(rowIndex);
                MbrRealmProxy model = MbrRealmProxy.newProxyInstance(realm, objvalue);
                cache.put(bounds, (RealmObjectProxy) model);
                MbrRealmProxy.updateEmbeddedObject(realm, bounds, model, cache, flags);
            }

            return realmObject;
        }
    }

    @Override
    public int hashCode() {
        // The hash combines the realm file path, the table name and the object key, which is a
        // subset of what equals compares, so equal proxies get equal hashes.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long objectKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits: key 0x100000002 becomes 0x100000002 ^ 0x1 =
        // 0x100000003, which narrows to 3.
        result = 31 * result + (int) (objectKey ^ (objectKey >>> 32));
        return result;
    }

    /**
     * Returns null past maxDepth or for null input. Each managed object maps to one unmanaged copy
     * through the cache, which also records the shallowest depth at which that object has been
     * seen.
     */
    public static FloorMesh createDetachedCopy(FloorMesh realmObject, int currentDepth, int maxDepth, Map<RealmModel,RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Check the cache
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        FloorMesh unmanagedObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (FloorMesh) cachedObject.object;
            }
            unmanagedObject = (FloorMesh) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new FloorMesh();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }

        Realm realm = (Realm)((RealmObjectProxy)realmObject).realmGet$proxyState().getRealm$realm();

        unmanagedObject.setIndex(realmObject.getIndex());
        unmanagedObject.setVersion(realmObject.getVersion());

        // Deep copy of geometryLayers
        if (currentDepth == maxDepth) {
            unmanagedObject.setGeometryLayers(null);
        } else {
            RealmList<LteCellSet> managedgeometryLayersList = realmObject.getGeometryLayers();
            RealmList<LteCellSet> unmanagedgeometryLayersList = new RealmList<LteCellSet>();
            // The list is attached before it is filled, and children are copied one level deeper.
            unmanagedObject.setGeometryLayers(unmanagedgeometryLayersList);
            int nextDepth = currentDepth + 1;
            int size = managedgeometryLayersList.size();
            for (int i = 0; i < size; i++) {
                LteCellSet item = ParkingLayerGeometryRealmProxy.createDetachedCopy(managedgeometryLayersList.get(i), nextDepth, maxDepth, cache);
                unmanagedgeometryLayersList.add(item);
            }
        }

        // Deep copy of overlayTextLayers
        if (currentDepth == maxDepth) {
            unmanagedObject.setOverlayTextLayers(null);
        } else {
            RealmList<LteIndexedSet> managedoverlayTextLayersList = realmObject.getOverlayTextLayers();
            RealmList<LteIndexedSet> unmanagedoverlayTextLayersList = new RealmList<LteIndexedSet>();
            unmanagedObject.setOverlayTextLayers(unmanagedoverlayTextLayersList);
            int nextDepth = currentDepth + 1;
            int size = managedoverlayTextLayersList.size();
            for (int i = 0; i < size; i++) {
                LteIndexedSet item = ParkingLayerTextRealmProxy.createDetachedCopy(managedoverlayTextLayersList.get(i), nextDepth, maxDepth, cache);
                unmanagedoverlayTextLayersList.add(item);
            }
        }

        // Deep copy of noneOverTextLayers
        if (currentDepth == maxDepth) {
            unmanagedObject.setNoneOverTextLayers(null);
        } else {
            RealmList<LteIndexedSet> managednoneOverTextLayersList = realmObject.getNoneOverTextLayers();
            RealmList<LteIndexedSet> unmanagednoneOverTextLayersList = new RealmList<LteIndexedSet>();
            unmanagedObject.setNoneOverTextLayers(unmanagednoneOverTextLayersList);
            int nextDepth = currentDepth + 1;
            int size = managednoneOverTextLayersList.size();
            for (int i = 0; i < size; i++) {
                LteIndexedSet item = ParkingLayerTextRealmProxy.createDetachedCopy(managednoneOverTextLayersList.get(i), nextDepth, maxDepth, cache);
                unmanagednoneOverTextLayersList.add(item);
            }
        }

        // Deep copy of bounds
        unmanagedObject.setBounds(MbrRealmProxy.createDetachedCopy(realmObject.getBounds(), currentDepth + 1, maxDepth, cache));

        return unmanagedObject;
    }
    /**
     * Rewrites an existing managed embedded copy from a source object. Scalar values and null or
     * empty markers go through the builder, while list items are recreated directly on the copy's
     * lists. The final builder call applies the collected values to the copy's row.
     */
    public static void updateEmbeddedObject(Realm realm, FloorMesh realmObjectSource, FloorMesh realmObjectCopy,
                                      Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        KNRealmMapMeshParkingFloorColumnInfo columnInfo = (KNRealmMapMeshParkingFloorColumnInfo) realm.getSchema().getColumnInfo(FloorMesh.class);

        Table table = realm.getTable(FloorMesh.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.parkingLotIdIndex, realmObjectSource.getIndex());
        builder.addInteger(columnInfo.refIndexIndex, realmObjectSource.getVersion());


        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<LteCellSet> geometryLayersList = realmObjectSource.getGeometryLayers();
        if (geometryLayersList != null) {
            RealmList<LteCellSet> geometryLayersRealmList = new RealmList<LteCellSet>();
            OsList osList = realmObjectCopy.getGeometryLayers().getOsList();
            // deleteAll removes the embedded items currently in the list before the replacements
            // are appended.
            osList.deleteAll();
            for (int i = 0; i < geometryLayersList.size(); i++) {
                LteCellSet cacheobject = (LteCellSet) cache.get(geometryLayersList.get(i));
                if (cacheobject != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. "
                            + "This object was already copied, so another object is pointing to it: cachegeometryLayers.toString()");
                }
                long rowIndex = osList.createAndAddEmbeddedObject();
                Row objvalue = realm.getTable(LteCellSet.class).getUncheckedRow(rowIndex);
                OsObjectSchemaInfo geometrySchemaInfo = ParkingLayerGeometryRealmProxy.schemaInfo;
                BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                objectContext.set(realm, objvalue, realm.getSchema().getColumnInfo(LteCellSet.class), false, Collections.<String>emptyList());
                ParkingLayerGeometryRealmProxy model = new ParkingLayerGeometryRealmProxy();
                objectContext.clear();
                cache.put(geometryLayersList.get(i), (RealmObjectProxy)model);
                geometryLayersRealmList.add(model);
                ParkingLayerGeometryRealmProxy.updateEmbeddedObject(realm, geometryLayersList.get(i), model, new HashMap<>(), Collections.<ImportFlag>emptySet());
            }
        } else {
            // A null source list is stored as an empty list rather than left unchanged.
            ObjectListInit.addEmptyObjectList(builder, columnInfo.geometryLayersIndex);
        }
        RealmList<LteIndexedSet> overlayTextLayersList = realmObjectSource.getOverlayTextLayers();
        if (overlayTextLayersList != null) {
            RealmList<LteIndexedSet> overlayTextLayersRealmList = new RealmList<LteIndexedSet>();
            OsList osList = realmObjectCopy.getOverlayTextLayers().getOsList();
            osList.deleteAll();
            for (int i = 0; i < overlayTextLayersList.size(); i++) {
                LteIndexedSet cacheobject = (LteIndexedSet) cache.get(overlayTextLayersList.get(i));
                if (cacheobject != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. "
                            + "This object was already copied, so another object is pointing to it: cacheoverlayTextLayers.toString()");
                }
                long rowIndex = osList.createAndAddEmbeddedObject();
                UncheckedRow objvalue = realm.getTable(LteIndexedSet.class).getUncheckedRow(rowIndex);
                ParkingLayerTextRealmProxy model = ParkingLayerTextRealmProxy.newProxyInstance(realm, objvalue);
                cache.put(overlayTextLayersList.get(i), (RealmObjectProxy)model);
                overlayTextLayersRealmList.add(model);
                ParkingLayerTextRealmProxy.updateEmbeddedObject(realm, overlayTextLayersList.get(i), model, new HashMap<>(), Collections.<ImportFlag>emptySet());
            }
        } else {
            // A null source list is stored as an empty list, as with geometryLayers.
            ObjectListInit.addEmptyObjectList(builder, columnInfo.overlayTextLayersIndex);
        }
        RealmList<LteIndexedSet> noneOverTextLayersList = realmObjectSource.getNoneOverTextLayers();
        if (noneOverTextLayersList != null) {
            RealmList<LteIndexedSet> noneOverTextLayersRealmList = new RealmList<LteIndexedSet>();
            OsList osList = realmObjectCopy.getNoneOverTextLayers().getOsList();
            osList.deleteAll();
            for (int i = 0; i < noneOverTextLayersList.size(); i++) {
                LteIndexedSet cacheobject = (LteIndexedSet) cache.get(noneOverTextLayersList.get(i));
                if (cacheobject != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. "
                            + "This object was already copied, so another object is pointing to it: cachenoneOverTextLayers.toString()");
                }
                long rowIndex = osList.createAndAddEmbeddedObject();
                UncheckedRow objvalue = realm.getTable(LteIndexedSet.class).getUncheckedRow(rowIndex);
                ParkingLayerTextRealmProxy model = ParkingLayerTextRealmProxy.newProxyInstance(realm, objvalue);
                cache.put(noneOverTextLayersList.get(i), (RealmObjectProxy)model);
                noneOverTextLayersRealmList.add(model);
                ParkingLayerTextRealmProxy.updateEmbeddedObject(realm, noneOverTextLayersList.get(i), model, new HashMap<>(), Collections.<ImportFlag>emptySet());
            }
        } else {
            // A null source list is stored as an empty list, as with geometryLayers.
            ObjectListInit.addEmptyObjectList(builder, columnInfo.noneOverTextLayersIndex);
        }
        IntBounds boundsObj = realmObjectSource.getBounds();
        if (boundsObj == null) {
            // A null source bounds nulls the mbr link through the builder.
            builder.addNull(columnInfo.mbrIndex);
        } else {
            IntBounds cachemrObj = (IntBounds) cache.get(boundsObj);
            if (cachemrObj != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. "
                        + "This object was already copied, so another object is pointing to it: cachembr.toString()");
            }
            // The new bounds row is created on the copy's mbr column, and the outer cache and
            // flags are passed on to fill it.
            long rowIndex = ((RealmObjectProxy)realmObjectCopy).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.mbrIndex, RealmFieldType.OBJECT);
            UncheckedRow objvalue = realm.getTable(IntBounds.class).getUncheckedRow(rowIndex);
            MbrRealmProxy model = MbrRealmProxy.newProxyInstance(realm, objvalue);
            cache.put(boundsObj, (RealmObjectProxy) model);
            MbrRealmProxy.updateEmbeddedObject(realm, boundsObj, model, cache, flags);
        }
        // Runs last so that it writes all the values collected in the builder onto the copy's row.
        builder.updateExistingEmbeddedObject((RealmObjectProxy)realmObjectCopy);
    }



    @Override
    public String toString() {
        // A deleted or closed object gives a fixed string instead of throwing from the getters.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapMeshParkingFloor = proxy[");
        stringBuilder.append("{");
        stringBuilder.append("parkingLotId:");
        stringBuilder.append(getIndex());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("refIndex:");
        stringBuilder.append(getVersion());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("geometryLayers:");
        // Lists are shown only by their size, for example
        // RealmList<KNRealmParkingLayerGeometry>[4].
        stringBuilder.append("RealmList<KNRealmParkingLayerGeometry>[").append(getGeometryLayers().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("overlayTextLayers:");
        stringBuilder.append("RealmList<KNRealmParkingLayerText>[").append(getOverlayTextLayers().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("noneOverTextLayers:");
        stringBuilder.append("RealmList<KNRealmParkingLayerText>[").append(getNoneOverTextLayers().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("mbr:");
        // Bounds is shown only as the class name or null, never by its contents.
        return StringJoinUtil.appendTwo(stringBuilder, getBounds() != null ? "KNRealmMBR" : "null", "}]");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Proxies of any other class are never equal, even if they point to the same row.
        if (o == null || getClass() != o.getClass()) return false;

        KNRealmMapMeshParkingFloorRealmProxy aKNRealmMapMeshParkingFloor = (KNRealmMapMeshParkingFloorRealmProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aKNRealmMapMeshParkingFloor.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // The same row seen at different realm versions, or one frozen and one live, counts as
        // unequal.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aKNRealmMapMeshParkingFloor.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // After path, frozen state, version and table have matched, the object key alone decides
        // equality.
        if (proxyState.getRow$realm().getObjectKey() != aKNRealmMapMeshParkingFloor.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }
}
