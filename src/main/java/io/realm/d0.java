/*
 * Backs PolygonPart objects with rows of the Realm table KNRealmMapLayerObjectPolygon. It maps two
 * byte-array fields, one embedded IntBounds link and one list of embedded IndexArray objects to
 * columns whose keys a_2 resolves from the schema. Getters and setters read and write the row held
 * in proxyState, and setters take a separate path while the proxy is still under construction so
 * that default-value and excluded-field settings are honoured. copyOrUpdate turns an unmanaged
 * PolygonPart into a new row, createDetachedCopy walks a managed one back into unmanaged objects
 * down to a depth limit, and updateEmbeddedObject rewrites an existing row. All three share an
 * identity cache that enforces one parent per embedded child.
 */
package io.realm;

import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.text.IndexArray;
import com.brisavik.knsdk.text.PolygonPart;
import com.brisavik.knsdk.model.StringIntJoinUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringJoinUtil;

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
 * Field reads and writes on an instance go to the row in proxyState, not to PolygonPart's own
 * fields. Each getter checks that the realm is still valid before it reads.
 */
public final class d0 extends PolygonPart implements RealmObjectProxy {
    /**
     * Holds the column keys for the four properties. It is set from the thread-local context
     * during injection and read by every accessor, so injection must run before any getter or
     * setter is used.
     */
    public a_2 columnInfo;
    /**
     * Holds the realm, the row, the default-value flag and the excluded field names. It stays null
     * until injection, and that null check also guards against injecting twice.
     */
    public ProxyState<PolygonPart> proxyState;
    /**
     * Wrapper around the triangulations OsList, created lazily. Once it is built, getIndices
     * returns this same instance, and nothing in this class resets it.
     */
    public RealmList<IndexArray> triangulationsCache;
    /**
     * Schema that the static block builds for table KNRealmMapLayerObjectPolygon, covering the
     * poly, mbr, triangulations and borderIdcList properties.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    public d0() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void setShape(IntBounds value) {
        // The cast assumes the proxy lives in a Realm rather than another BaseRealm subtype; the
        // Realm is needed to create the embedded IntBounds.
        Realm realm = (Realm) proxyState.getRealm$realm();
        // While the object is being constructed, writes go through the table by object key. The
        // call does nothing if default values are not accepted or if "mbr" is among the excluded
        // fields.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("mbr")) {
                return;
            }
            // An unmanaged IntBounds cannot be linked directly. A fresh embedded row is created
            // under this object's "mbr" column and passed with the value to
            // c.updateEmbeddedObject, and that managed row then replaces value for the link set
            // below.
            if (value != null) {
                if (!RealmObject.isManaged(value)) {
                    IntBounds managedValue = realm.createEmbeddedObject(IntBounds.class, this, "mbr");
                    c.updateEmbeddedObject(realm, value, managedValue, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
                    value = managedValue;
                }
            }
            Row row = proxyState.getRow$realm();
            // A null value clears the link. Otherwise checkValidObject must accept the value for
            // this realm before its object key is stored in the mbr column.
            if (value == null) {
                row.nullifyLink(columnInfo.mbrIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.mbrIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
            }
        } else {
            // Outside construction, a non-null value always gets a newly created embedded
            // IntBounds under "mbr". A value that is already managed is only checked for validity
            // first.
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().nullifyLink(columnInfo.mbrIndex);
            } else {
                if (RealmObject.isManaged(value)) {
                    proxyState.checkValidObject(value);
                }
                c.updateEmbeddedObject(realm, value, (IntBounds) realm.createEmbeddedObject(IntBounds.class, this, "mbr"), new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
            }
        }
    }

    @Override
    public void setRawData(byte[] value) {
        // Follows the same two-mode pattern as setShape but has no excluded-fields check. A null
        // value writes a null binary rather than an empty array.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.polyIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.polyIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.polyIndex);
            } else {
                proxyState.getRow$realm().setBinaryByteArray(columnInfo.polyIndex, value);
            }
        }
    }

    @Override
    public byte[] getRawData() {
        // Reads the poly column of the current row on every call; unlike getIndices, nothing here
        // is cached.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.polyIndex);
    }

    @Override
    public IntBounds getShape() {
        proxyState.getRealm$realm().checkIfValid();
        // A null link maps to null. Otherwise the linked row key is turned into a managed
        // IntBounds from the same realm.
        if (proxyState.getRow$realm().isNullLink(columnInfo.mbrIndex)) {
            return null;
        } else {
            return proxyState.getRealm$realm().get(IntBounds.class, proxyState.getRow$realm().getLink(columnInfo.mbrIndex), false, Collections.<String>emptyList());
        }
    }

    @Override
    public boolean equals(Object other) {
        // Two proxies are equal only if they share the realm file path, frozen state, snapshot
        // version, table name and object key. For example, the same row read from a frozen realm
        // and from a live realm compares unequal.
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        d0 otherObj = (d0) other;
        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = otherObj.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        // Null-safe comparison: two null paths match, but a null path never matches a non-null
        // one.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;
        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(otherObj.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null)
            return false;
        // Object keys are compared as primitive longs. Equal keys in different tables are already
        // rejected by the table-name check above.
        return proxyState.getRow$realm().getObjectKey() == otherObj.proxyState.getRow$realm().getObjectKey();
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long objKey = proxyState.getRow$realm().getObjectKey();
        // Combines the path, table name and key with the 17/31 scheme. The version and frozen
        // state are left out, so objects that equals accepts still hash alike.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits. For key 0x100000002, the high word 1 is XORed into
        // the low word 2, giving 3.
        result = 31 * result + (int) (objKey ^ (objKey >>> 32));
        return result;
    }

    @Override
    public void realm$injectObjectContext() {
        // Injection runs at most once per proxy; a later call keeps the existing state.
        if (this.proxyState != null) {
            return;
        }
        // Reads the thread-local context that copyOrUpdate fills just before constructing a d0 and
        // clears right after. This ties the column keys and row to that particular creation.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (a_2) context.getColumnInfo();
        this.proxyState = new ProxyState<PolygonPart>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public String toString() {
        // An invalid object returns a fixed marker here, so the getters below, which check
        // validity, are never reached.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapLayerObjectPolygon = proxy[");
        stringBuilder.append("{poly:");
        // Binary columns contribute only their length, passed to the join helper between "binary("
        // and ")", and never their bytes.
        stringBuilder.append(getRawData() == null ? "null" : StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getRawData().length, ")"));
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mbr:");
        // The embedded shape is shown only as present or null; it is not expanded.
        stringBuilder.append(getShape() != null ? "KNRealmMBR" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{triangulations:");
        // Calls getIndices, which can build and cache the list wrapper as a side effect of
        // printing.
        stringBuilder.append("RealmList<KNRealmTriangulation>[").append(getIndices().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{borderIdcList:");
        return StringJoinUtil.appendTwo(stringBuilder,
                getExtra() != null ? StringIntJoinUtil.appendIntAndString(new StringBuilder("binary("), getExtra().length, ")") : "null",
                "}]");
    }

    @Override
    public RealmList<IndexArray> getIndices() {
        // The realm is checked on every call, including when the cached wrapper is returned.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (triangulationsCache != null) {
            return triangulationsCache;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.triangulationsIndex);
            triangulationsCache = new RealmList<IndexArray>(IndexArray.class, osList, proxyState.getRealm$realm());
            return triangulationsCache;
        }
    }

    @Override
    public void setIndices(RealmList<IndexArray> value) {
        // During construction, an unmanaged list is first rebuilt in the same order: nulls and
        // managed items are kept, and every other item is replaced by its copyToRealm result.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("triangulations")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<IndexArray> original = value;
                value = new RealmList<IndexArray>();
                for (IndexArray item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }
        // Both modes share the rest of the method, which writes through an OsList fetched fresh
        // for the triangulations column.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.triangulationsIndex);
        // Equal-length lists are updated in place; otherwise the list is cleared and refilled.
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            // Every element must pass checkValidObject for this realm. The loop counter advances
            // only by what the helper returns, so the helper decides the next index.
            for (int i = 0; i < objects; ) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                i = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, i, i, 1);
            }
        } else {
            // A null value empties the list rather than leaving it unchanged. For example, an old
            // list of 3 and a new one of 2 means the list is cleared and then refilled with 2.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; ) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                i = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, i, 1);
            }
        }
    }

    @Override
    public byte[] getExtra() {
        // Same as getRawData but for the borderIdcList column.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.borderIdcListIndex);
    }

    @Override
    public void setExtra(byte[] value) {
        // Same as setRawData but targeting borderIdcList; there is no excluded-fields check here
        // either.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.borderIdcListIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setBinaryByteArray(columnInfo.borderIdcListIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.borderIdcListIndex);
            } else {
                proxyState.getRow$realm().setBinaryByteArray(columnInfo.borderIdcListIndex, value);
            }
        }
    }

    static {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapLayerObjectPolygon", true, 4, 0);
        // Declares two binary columns (poly and borderIdcList) and two links: mbr to a single
        // KNRealmMBR and triangulations to a list of KNRealmTriangulation.
        builder.addPersistedProperty("", "poly", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedLinkProperty("", "mbr", RealmFieldType.OBJECT, "KNRealmMBR");
        builder.addPersistedLinkProperty("", "triangulations", RealmFieldType.LIST, "KNRealmTriangulation");
        builder.addPersistedProperty("", "borderIdcList", RealmFieldType.BINARY, false, false, false);
        expectedObjectSchemaInfo = builder.build();
    }

    @SuppressWarnings("cast")
    public static PolygonPart copyOrUpdate(Realm realm, a_2 columnInfo, PolygonPart object, Map cache, Set flags) {
        // Only unfrozen proxies are inspected. One from another thread is rejected, and one
        // already in a realm with the same file path is returned unchanged.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            if (otherRealm != null && otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            } else if (otherRealm != null && otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(object);
        if (cachedRealmObject != null) {
            return (PolygonPart) cachedRealmObject;
        }
        RealmObjectProxy cachedCopy = (RealmObjectProxy) cache.get(object);
        if (cachedCopy != null) {
            return (PolygonPart) cachedCopy;
        }
        // Only the two binary columns go into the new row at creation. The links are set
        // afterwards because embedded children need the parent row to exist.
        Table table = realm.getTable(PolygonPart.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addByteArray(columnInfo.polyIndex, object.getRawData());
        builder.addByteArray(columnInfo.borderIdcListIndex, object.getExtra());
        UncheckedRow row = builder.createNewObject();
        // The thread-local context must hold the new row and column info while d0 is constructed.
        // It is cleared immediately so it does not carry over into later creations on this thread.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(PolygonPart.class), false, Collections.<String> emptyList());
        d0 realmObject = new d0();
        objectContext.clear();
        // The copy is recorded before its children are processed, so nested references to the
        // source object resolve to this same managed instance.
        cache.put(object, realmObject);
        IntBounds shapeObj = object.getShape();
        if (shapeObj == null) {
            realmObject.setShape(null);
        } else {
            // A child already in the cache has another parent, which embedded objects do not
            // allow, so the copy fails with IllegalArgumentException.
            IntBounds cachembr = (IntBounds) cache.get(shapeObj);
            if (cachembr != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. " +
                "This object was already copied, so another object is pointing to it: " + "cachembr.toString()");
            }
            // The child row is created under the parent's mbr column, and its proxy is cached
            // before it is filled.
            long childOsKey = realmObject.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mbrIndex, RealmFieldType.OBJECT);
            c cacheembr = c.createFromRow(realm, realm.getTable(IntBounds.class).getUncheckedRow(childOsKey));
            cache.put(shapeObj, cacheembr);
            c.updateEmbeddedObject(realm, shapeObj, cacheembr, cache, flags);
        }
        // The target list is cleared, then each source item becomes a new embedded row appended in
        // order. An item seen earlier triggers the same single-parent error.
        RealmList<IndexArray> indicesList = object.getIndices();
        if (indicesList != null) {
            RealmList<IndexArray> indicesRealmList = realmObject.getIndices();
            indicesRealmList.clear();
            for (int i = 0; i < indicesList.size(); i++) {
                IndexArray indicesItem = indicesList.get(i);
                IndexArray cachetriangulations = (IndexArray) cache.get(indicesItem);
                if (cachetriangulations != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. " + "This object was already copied, so another object is pointing to it: " + "cachetriangulations.toString()");
                }
                long childOsKey = indicesRealmList.getOsList().createAndAddEmbeddedObject();
                i0 cacheindex = i0.createFromRow(realm, realm.getTable(IndexArray.class).getUncheckedRow(childOsKey));
                cache.put(indicesItem, cacheindex);
                new HashMap<>();
                i0.updateEmbedded(realm, indicesItem, cacheindex, Collections.<ImportFlag>emptySet());
            }
        }
        return realmObject;
    }

    public static PolygonPart createDetachedCopy(PolygonPart realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Depth grows by one per level. For example, with maxDepth 1, a call at depth 0 copies the
        // shape at depth 1, while a call at depth 2 returns null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        PolygonPart unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new PolygonPart();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, (RealmModel) unmanagedObject));
        } else {
            // A copy cached at the same or a shallower depth is reused as is. One cached deeper is
            // filled again from this shallower depth, and its minDepth is lowered.
            if (currentDepth >= cachedObject.minDepth) {
                return (PolygonPart) cachedObject.object;
            }
            unmanagedObject = (PolygonPart) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        BaseRealm baseRealm = ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        Realm realm = (Realm) baseRealm;
        unmanagedObject.setRawData(realmObject.getRawData());
        unmanagedObject.setShape(c.createDetachedCopy(realmObject.getShape(), currentDepth + 1, maxDepth, cache));
        // At the depth limit the triangulations list is set to null rather than to an empty list.
        if (currentDepth == maxDepth) {
            unmanagedObject.setIndices(null);
        } else  {
            RealmList<IndexArray> managedIndicesList = realmObject.getIndices();
            RealmList<IndexArray> unmanagedIndicesList = new RealmList<IndexArray>();
            unmanagedObject.setIndices(unmanagedIndicesList);
            // List children are copied at currentDepth + 1, the same depth used for the shape.
            int nextDepth = currentDepth + 1;
            int size = managedIndicesList.size();
            for (int i = 0; i < size; i++) {
                unmanagedIndicesList.add(i0.createDetachedCopy(managedIndicesList.get(i), nextDepth, maxDepth, cache));
            }
        }
        unmanagedObject.setExtra(realmObject.getExtra());
        return unmanagedObject;
    }

    public static void updateEmbeddedObject(Realm realm, PolygonPart newObject, PolygonPart realmObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Rewrites an existing managed row from newObject. Scalars and a null link go into the
        // builder, while embedded children are created directly under realmObject; the builder is
        // applied last.
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(PolygonPart.class);
        Table table = realm.getTable(PolygonPart.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        // Add all non-"object reference" fields
        builder.addByteArray(columnInfo.polyIndex, newObject.getRawData());
        // Create embedded object and set it to target object
        IntBounds shapeObj = newObject.getShape();
        if (shapeObj == null) {
            builder.addNull(columnInfo.mbrIndex);
        } else {
            IntBounds cachembr = (IntBounds) cache.get(shapeObj);
            if (cachembr != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. " +
                    "This object was already copied, so another object is pointing to it: " + "cachembr.toString()");
            }
            long childOsKey = ((RealmObjectProxy) realmObject).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.mbrIndex, RealmFieldType.OBJECT);
            UncheckedRow childRow = realm.getTable(IntBounds.class).getUncheckedRow(childOsKey);
            c cacheembr = c.createFromRow(realm, childRow);
            cache.put(shapeObj, cacheembr);
            c.updateEmbeddedObject(realm, shapeObj, cacheembr, cache, flags);
        }
        RealmList<IndexArray> indicesList = newObject.getIndices();
        if (indicesList != null) {
            RealmList<IndexArray> indicesManagedCopy = new RealmList<IndexArray>();
            OsList osList = realmObject.getIndices().getOsList();
            // All existing list rows are deleted first, so the new list fully replaces the old
            // one. For example, 5 old entries and 2 new ones leave 2.
            osList.deleteAll();
            for (int i = 0; i < indicesList.size(); i++) {
                IndexArray indicesItem = indicesList.get(i);
                IndexArray cachetriangulations = (IndexArray) cache.get(indicesItem);
                if (cachetriangulations != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. " + "This object was already copied, so another object is pointing to it: " + "cachetriangulations.toString()");
                }
                long childOsKey = osList.createAndAddEmbeddedObject();
                UncheckedRow childRow = realm.getTable(IndexArray.class).getUncheckedRow(childOsKey);
                i0 cacheindex = i0.createFromRow(realm, childRow);
                cache.put(indicesItem, cacheindex);
                indicesManagedCopy.add(cacheindex);
                new HashMap<>();
                i0.updateEmbedded(realm, indicesItem, cacheindex, Collections.<ImportFlag>emptySet());
            }
        } else {
            // A null source list is written to the triangulations column as an empty list through
            // the builder.
            ObjectListInit.addEmptyObjectList(builder, columnInfo.triangulationsIndex);
        }
        builder.addByteArray(columnInfo.borderIdcListIndex, newObject.getExtra());
        // Insert object
        builder.updateExistingEmbeddedObject((RealmObjectProxy) realmObject);
    }

    /**
     * Maps the four property names to column keys for KNRealmMapLayerObjectPolygon. An instance is
     * built either from the schema or by copying another instance.
     */
    public static final class a_2 extends ColumnInfo {
        public long polyIndex;
        public long mbrIndex;
        public long triangulationsIndex;
        public long borderIdcListIndex;

        public a_2(OsSchemaInfo schemaInfo) {
            super(4);
            // Each key is looked up by property name in the KNRealmMapLayerObjectPolygon schema,
            // using the same names that the static block declares.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapLayerObjectPolygon");
            this.polyIndex = addColumnDetails("poly", "poly", objectSchemaInfo);
            this.mbrIndex = addColumnDetails("mbr", "mbr", objectSchemaInfo);
            this.triangulationsIndex = addColumnDetails("triangulations", "triangulations", objectSchemaInfo);
            this.borderIdcListIndex = addColumnDetails("borderIdcList", "borderIdcList", objectSchemaInfo);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            // Delegates to the copy constructor, which calls copy(src, this) to transfer all four
            // keys.
            return new a_2(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments must be a_2 instances, or these casts throw ClassCastException.
            final a_2 src = (a_2) rawSrc;
            final a_2 dst = (a_2) rawDst;
            dst.polyIndex = src.polyIndex;
            dst.mbrIndex = src.mbrIndex;
            dst.triangulationsIndex = src.triangulationsIndex;
            dst.borderIdcListIndex = src.borderIdcListIndex;
        }

        public a_2(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }
    }
}
