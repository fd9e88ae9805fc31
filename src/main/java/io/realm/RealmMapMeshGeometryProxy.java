/*
 * Maps the LayerGroup model onto the "KNRealmMapMeshGeometry" Realm table. The table has an int
 * primary key "id", an int "version", a nullable "md5" string, an embedded "mbr" bounds link and a
 * list of embedded layer objects. The proxy accessors read and write the bound row through
 * proxyState, using column keys that the nested column-info class resolves from the schema. The
 * static insert methods write unmanaged objects straight into the native table. The JSON methods
 * and copyOrUpdate build managed copies, delegating embedded children to the bounds and layer
 * proxies. The thread-local BaseRealm.objectContext must be set before a proxy is constructed and
 * cleared afterwards. A shared cache map records objects already written, so an embedded child
 * reached from a second parent is rejected.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.android.JsonUtils;
import io.realm.internal.objectstore.OsObjectBuilder;

import com.brisavik.knsdk.layer.LayerGroup;
import com.brisavik.knsdk.lte.realm.LteBlobRecord;
import com.brisavik.knsdk.lte.realm.LteCellGroup;
import com.brisavik.knsdk.model.ByteArrayAccessor;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.realmmodel.IntBounds;
import com.brisavik.knsdk.text.ScalarBlob;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses the model so a managed instance can be handed out wherever a LayerGroup is expected.
 * Every overridden getter and setter goes to the underlying row instead of the model's own fields.
 */
public final class RealmMapMeshGeometryProxy extends LayerGroup
    implements RealmObjectProxy {

    /**
     * Holds the native column keys for the five persisted properties. The keys are resolved once
     * per schema and shared by every proxy and static helper of this table.
     */
    public static final class RealmMapMeshGeometryColumnInfo extends ColumnInfo {
        /**
         * Despite the "Index" suffix, these hold the column keys returned by addColumnDetails,
         * which are passed to Row and Table calls as column identifiers.
         */
        public long idIndex;
        public long versionIndex;
        public long md5Index;
        public long mbrIndex;
        public long layersIndex;

        /**
         * Looks up each property by name in the "KNRealmMapMeshGeometry" object schema. The
         * capacity of 5 passed to the base class matches the five addColumnDetails calls below.
         */
        public RealmMapMeshGeometryColumnInfo(OsSchemaInfo schemaInfo) {
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapMeshGeometry");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.versionIndex = addColumnDetails("version", "version", objectSchemaInfo);
            this.md5Index = addColumnDetails("md5", "md5", objectSchemaInfo);
            this.mbrIndex = addColumnDetails("mbr", "mbr", objectSchemaInfo);
            this.layersIndex = addColumnDetails("layers", "layers", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean). The base class receives the mutability flag and
         * the five keys are then copied field by field.
         */
        public RealmMapMeshGeometryColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new RealmMapMeshGeometryColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final RealmMapMeshGeometryColumnInfo src = (RealmMapMeshGeometryColumnInfo) rawSrc;
            final RealmMapMeshGeometryColumnInfo dst = (RealmMapMeshGeometryColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.versionIndex = src.versionIndex;
            dst.md5Index = src.md5Index;
            dst.mbrIndex = src.mbrIndex;
            dst.layersIndex = src.layersIndex;
        }
    }

    /**
     * Schema this proxy expects the Realm file to contain. It is built once in the static block
     * below, and other code reads it to force this class to initialize.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    // Schema of the KNRealmMapMeshGeometry table
    static {
        // The builder is given the class name, false for "not embedded" (this is a top-level
        // table), room for 5 persisted properties and 0 computed ones.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapMeshGeometry", false, 5, 0);
        // "id" is the primary key and required, so it can never hold null; the getKey/setKey pair
        // relies on that.
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
        builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
        // md5 is the only nullable column, which is why its setters and insert paths have explicit
        // null branches.
        builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
        // The mbr link targets KNRealmMBR. The setters and copy paths treat it as an embedded
        // object that is owned by exactly one parent row.
        builder.addPersistedLinkProperty("", "mbr", RealmFieldType.OBJECT, "KNRealmMBR");
        builder.addPersistedLinkProperty("", "layers", RealmFieldType.LIST, "KNRealmMapLayerGeometry");
        expectedObjectSchemaInfo = builder.build();
    }

    /**
     * Column keys for the Realm this proxy belongs to. They are filled from the thread-local
     * context in realm$injectObjectContext.
     */
    public RealmMapMeshGeometryColumnInfo columnInfo;
    /**
     * Row, Realm and construction flags for this proxy. They are null until
     * realm$injectObjectContext runs, and every accessor dereferences them.
     */
    public ProxyState<LayerGroup> proxyState;
    /**
     * Lazily created wrapper around the native layers list. It is cached so that repeated
     * getLayers calls return the same RealmList instance.
     */
    public RealmList<LteCellGroup> managedLayers;

    /**
     * Marks construction finished, so the setters stop taking their under-construction branches.
     * The proxy state has to be injected from the thread-local context before this line runs, so
     * callers set BaseRealm.objectContext before calling new.
     */
    public RealmMapMeshGeometryProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RealmMapMeshGeometryColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<LayerGroup>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public final int getKey() {
        // checkIfValid throws if the Realm is closed or used from the wrong thread. The stored
        // long is then narrowed to int to match the model's field type.
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    @Override
    public final void setKey(int value) {
        // While the proxy is under construction, the primary key has already been written by row
        // creation, so any default value assigned by the model is ignored instead of raising the
        // error below.
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        // Outside construction, any call fails after the validity check, whatever the value. The
        // primary key of an existing row stays fixed.
        proxyState.getRealm$realm().checkIfValid();
        // Primary Key
        throw new io.realm.exceptions.RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    @SuppressWarnings("cast")
    public final int getRevision() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.versionIndex);
    }

    @Override
    public final void setRevision(int value) {
        // Under construction, the value is written only when the context accepts defaults. It is
        // then stored with the default flag set to true, which marks it as a default rather than a
        // user write.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.versionIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Normal path: a direct write on the row, allowed only inside a write transaction.
        proxyState.getRow$realm().setLong(columnInfo.versionIndex, value);
    }

    @Override
    public final String getMd5() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.md5Index);
    }

    @Override
    public final void setMd5(String value) {
        // Same construction rule as setRevision. Because md5 is nullable, a null value becomes an
        // explicit default null instead of a string write.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.md5Index, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.md5Index, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // The null case must go through setNull, because setString is not used for null here.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.md5Index);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.md5Index, value);
    }

    @Override
    public final IntBounds getBounds() {
        proxyState.getRealm$realm().checkIfValid();
        // An empty link yields null rather than an empty bounds object.
        if (proxyState.getRow$realm().isNullLink(columnInfo.mbrIndex)) {
            return null;
        }
        // Wraps the linked object key in a managed IntBounds proxy. The false and empty list are
        // the accept-default and exclude-fields arguments for the new proxy.
        return proxyState.getRealm$realm().get(com.brisavik.knsdk.realmmodel.IntBounds.class, proxyState.getRow$realm().getLink(columnInfo.mbrIndex), false, Collections.<String>emptyList());
    }

    @Override
    public final void setBounds(IntBounds value) {
        // The cast to Realm is needed for createEmbeddedObject, which the construction and normal
        // paths both use.
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Fields named in excludeFields are filled by the caller after construction, as the
            // JSON import does for "mbr", so defaults for them are skipped.
            if (proxyState.getExcludeFields$realm().contains("mbr")) {
                return;
            }
            // An unmanaged bounds value is copied into a newly created embedded object under
            // "mbr". The managed copy then replaces value, so the link below always points at a
            // managed row.
            if (value != null && !RealmObject.isManaged(value)) {
                IntBounds managedBounds = realm.createEmbeddedObject(com.brisavik.knsdk.realmmodel.IntBounds.class, this, "mbr");
                MbrRealmProxy.updateEmbeddedObject(realm, value, managedBounds, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
                value = managedBounds;
            }
            final io.realm.internal.Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.mbrIndex);
                return;
            }
            // checkValidObject rejects an object that is not a valid managed object of this Realm
            // before its key is linked with the default flag set.
            proxyState.checkValidObject(value);
            row.getTable().setLink(columnInfo.mbrIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // Null clears the link, which leaves getBounds returning null.
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.mbrIndex);
            return;
        }
        // A managed value is only validated here. In both the managed and unmanaged cases, a fresh
        // embedded object is created under "mbr" and filled from value, so the row never shares
        // the caller's object.
        if (RealmObject.isManaged(value)) {
            proxyState.checkValidObject(value);
        }
        MbrRealmProxy.updateEmbeddedObject(realm, value, realm.createEmbeddedObject(com.brisavik.knsdk.realmmodel.IntBounds.class, this, "mbr"), new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
    }

    @Override
    public final RealmList<LteCellGroup> getLayers() {
        // The validity check runs on every call, even when the cached list is returned.
        proxyState.getRealm$realm().checkIfValid();
        if (managedLayers != null) {
            return managedLayers;
        }
        // The first call wraps the native model list for the layers column. Later calls reuse
        // managedLayers, so changes made through one reference are seen through all of them.
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.layersIndex);
        managedLayers = new RealmList<LteCellGroup>(LteCellGroup.class, osList, proxyState.getRealm$realm());
        return managedLayers;
    }

    @Override
    public final void setLayers(RealmList<LteCellGroup> value) {
        // Under construction, an unmanaged list is rebuilt so that each element is managed. Nulls
        // and managed items are kept as they are, and unmanaged ones go through copyToRealm. For
        // example, [a managed, null, b unmanaged] becomes [a, null, managed copy of b]. This
        // branch has no return, so the rebuilt list is then written by the code below.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Skipped when the caller will fill "layers" itself, as createOrUpdateUsingJsonObject
            // does.
            if (proxyState.getExcludeFields$realm().contains("layers")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                RealmList<LteCellGroup> original = value;
                value = new RealmList<LteCellGroup>();
                for (LteCellGroup item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        // The native list is fetched fresh rather than through managedLayers, so the write goes
        // straight to the row.
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.layersIndex);
        // Same size: overwrite the rows in place; otherwise clear and append.
        int objects = ((value != null) ? value.size() : 0);
        // When the sizes match, each slot is overwritten in place. Otherwise the list is emptied
        // and rebuilt. For example, with 3 stored rows, a 3-element value takes the first path and
        // a 2-element value clears and appends 2. A null value only clears the list.
        if (value != null && value.size() == osList.size()) {
            LteCellGroup linkedObject;
            // The body fetches and validates element kk. The update expression then hands that
            // element to the helper together with the slot index, and kk takes the value the
            // helper returns.
            for (int kk = 0; kk < objects; kk = ListRowSetUtil.setRowAndSum((RealmObjectProxy) linkedObject, osList, kk, kk, 1)) {
                linkedObject = value.get(kk);
                proxyState.checkValidObject(linkedObject);
            }
        } else {
            // Removal happens before the null check, so passing null leaves an empty list rather
            // than the old contents.
            osList.removeAll();
            if (value == null) {
                return;
            }
            LteCellGroup linkedObject;
            // Same pattern as the in-place loop: validate element kk, then the helper appends it
            // and supplies the next kk.
            for (int kk = 0; kk < objects; kk = ListRowAddUtil.addRowAndSum((RealmObjectProxy) linkedObject, osList, kk, 1)) {
                linkedObject = value.get(kk);
                proxyState.checkValidObject(linkedObject);
            }
        }
    }

    /**
     * Writes an unmanaged object directly into the native table and returns its row key. An object
     * that is already managed, not frozen and from a Realm file with the same path is not written
     * again, and its existing key is returned. Any other object gets a new row. An id that already
     * exists makes the call throw.
     */
    public static long insert(Realm realm, LayerGroup object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(LayerGroup.class);
        long tableNativePtr = table.getNativePtr();
        // Column keys come from this Realm's schema, not from a proxy instance, because the object
        // being inserted may be unmanaged.
        RealmMapMeshGeometryColumnInfo columnInfo = (RealmMapMeshGeometryColumnInfo) realm.getSchema().getColumnInfo(LayerGroup.class);
        long pkColumnKey = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        // getKey returns int, so the boxed value is never null and the lookup always runs.
        Integer primaryKeyValue = object.getKey();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.getKey());
        }
        // No match creates a row with the id already set. A match means the id is taken, and
        // throwDuplicatePrimaryKeyException raises the error instead of overwriting.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getKey());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // The row is recorded before the children are written. This lets insertAll skip the same
        // object if it appears again, and lets the embedded-child checks see everything written so
        // far.
        cache.put(object, rowIndex);
        // The final false writes version as a normal value rather than a default.
        Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, rowIndex, object.getRevision(), false);
        String realmGet$md5 = object.getMd5();
        // A new row already holds null in the nullable md5 column, so only non-null strings need
        // writing.
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5Index, rowIndex, realmGet$md5, false);
        }
        IntBounds realmGet$bounds = object.getBounds();
        if (realmGet$bounds != null) {
            // Finding the bounds object already in the cache means another parent has claimed it.
            // Embedded objects may have only one parent, so the call throws with the cached row
            // key in the message.
            Long cacheboundsIndex = cache.get(realmGet$bounds);
            if (cacheboundsIndex != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cacheboundsIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            // The bounds proxy creates the embedded object inside this row's mbr column and writes
            // its fields.
            MbrRealmProxy.insert(realm, table, columnInfo.mbrIndex, rowIndex, realmGet$bounds, cache);
        }
        RealmList<LteCellGroup> layersList = object.getLayers();
        if (layersList != null) {
            new OsList(table.getUncheckedRow(rowIndex), columnInfo.layersIndex);
            for (LteCellGroup layersItem : layersList) {
                // Each layer goes through the same single-parent check as the bounds object.
                Long cachelayersIndex = cache.get(layersItem);
                if (cachelayersIndex != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachelayersIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                // Each call passes the parent table, layers column and row key, so the layer proxy
                // can append a new embedded element to this row's list.
                RealmMapLayerGeometryProxy.insert(realm, table, columnInfo.layersIndex, rowIndex, layersItem, cache);
            }
        }
        return rowIndex;
    }

    /**
     * Batch form of insert. The table, native pointer and column keys are looked up once and
     * reused for every object the iterator yields.
     */
    public static void insertAll(Realm realm, Iterator<? extends RealmModel> objects, HashMap<RealmModel, Long> cache) {
        Table table = realm.getTable(LayerGroup.class);
        long tableNativePtr = table.getNativePtr();
        RealmMapMeshGeometryColumnInfo columnInfo = (RealmMapMeshGeometryColumnInfo) realm.getSchema().getColumnInfo(LayerGroup.class);
        long pkColumnKey = columnInfo.idIndex;
        while (objects.hasNext()) {
            LayerGroup object = (LayerGroup) objects.next();
            Long cachedRealmModelIndex = cache.get(object);
            // An object already in the cache was written earlier in this batch, or is a managed
            // object seen before, so it is skipped and each object is processed only once.
            if (cachedRealmModelIndex != null) {
                continue;
            }
            // A managed object from a Realm file with the same path is not rewritten. Its existing
            // key is recorded so that later objects in the batch find it.
            if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                continue;
            }
            long rowIndex = Table.NO_MATCH;
            Integer primaryKeyValue = object.getKey();
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.getKey());
            }
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getKey());
            } else {
                // As in insert, a second object with an existing id aborts the batch. Rows written
                // before it stay in the table.
                Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
            }
            cache.put(object, rowIndex);
            Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, rowIndex, object.getRevision(), false);
            String realmGet$md5 = object.getMd5();
            if (realmGet$md5 != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.md5Index, rowIndex, realmGet$md5, false);
            }
            IntBounds realmGet$bounds = object.getBounds();
            if (realmGet$bounds != null) {
                Long cacheboundsIndex = cache.get(realmGet$bounds);
                if (cacheboundsIndex != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheboundsIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                MbrRealmProxy.insert(realm, table, columnInfo.mbrIndex, rowIndex, realmGet$bounds, cache);
            }
            RealmList<LteCellGroup> layersList = object.getLayers();
            if (layersList != null) {
                new OsList(table.getUncheckedRow(rowIndex), columnInfo.layersIndex);
                for (LteCellGroup layersItem : layersList) {
                    Long cachelayersIndex = cache.get(layersItem);
                    if (cachelayersIndex != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cachelayersIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    RealmMapLayerGeometryProxy.insert(realm, table, columnInfo.layersIndex, rowIndex, layersItem, cache);
                }
            }
        }
    }

    /**
     * Like insert, except that an existing row with the same id is reused and overwritten instead
     * of causing an error. Because the row may hold old data, null values are written explicitly
     * and the layers list is always emptied before it is refilled.
     */
    public static long insertOrUpdate(Realm realm, LayerGroup object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ObjectKeyUtil.getObjectKey2((RealmObjectProxy) object);
        }
        Table table = realm.getTable(LayerGroup.class);
        long tableNativePtr = table.getNativePtr();
        RealmMapMeshGeometryColumnInfo columnInfo = (RealmMapMeshGeometryColumnInfo) realm.getSchema().getColumnInfo(LayerGroup.class);
        long pkColumnKey = columnInfo.idIndex;
        long rowIndex = Table.NO_MATCH;
        Integer primaryKeyValue = object.getKey();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.getKey());
        }
        // With no else branch, a matching id simply selects that row for overwriting.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getKey());
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, rowIndex, object.getRevision(), false);
        String realmGet$md5 = object.getMd5();
        if (realmGet$md5 != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.md5Index, rowIndex, realmGet$md5, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.md5Index, rowIndex, false);
        }
        IntBounds realmGet$bounds = object.getBounds();
        if (realmGet$bounds != null) {
            Long cacheboundsIndex = cache.get(realmGet$bounds);
            if (cacheboundsIndex != null) {
                throw new IllegalArgumentException(LongStringUtil.longToString(cacheboundsIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
            MbrRealmProxy.insertOrUpdate(realm, table, columnInfo.mbrIndex, rowIndex, realmGet$bounds, cache);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.mbrIndex, rowIndex);
        }
        // The list wrapper is created before the null check because both branches empty it.
        OsList layersOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.layersIndex);
        RealmList<LteCellGroup> layersList = object.getLayers();
        if (layersList != null) {
            // Old layer elements are removed before the new ones are appended, so the stored order
            // and count match the object's list exactly.
            layersOsList.removeAll();
            for (LteCellGroup layersItem : layersList) {
                Long cachelayersIndex = cache.get(layersItem);
                if (cachelayersIndex != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cachelayersIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                RealmMapLayerGeometryProxy.insertOrUpdate(realm, table, columnInfo.layersIndex, rowIndex, layersItem, cache);
            }
        } else {
            // A null list leaves the stored layers empty, never stale.
            layersOsList.removeAll();
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate. It applies the same cache skip and same-Realm shortcut as
     * insertAll, but existing ids are overwritten instead of rejected.
     */
    public static void insertOrUpdateAll(Realm realm, Iterator<? extends RealmModel> objects, HashMap<RealmModel, Long> cache) {
        Table table = realm.getTable(LayerGroup.class);
        long tableNativePtr = table.getNativePtr();
        RealmMapMeshGeometryColumnInfo columnInfo = (RealmMapMeshGeometryColumnInfo) realm.getSchema().getColumnInfo(LayerGroup.class);
        long pkColumnKey = columnInfo.idIndex;
        while (objects.hasNext()) {
            LayerGroup object = (LayerGroup) objects.next();
            Long cachedRealmModelIndex = cache.get(object);
            if (cachedRealmModelIndex != null) {
                continue;
            }
            if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                continue;
            }
            long rowIndex = Table.NO_MATCH;
            Integer primaryKeyValue = object.getKey();
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnKey, object.getKey());
            }
            if (rowIndex == Table.NO_MATCH) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getKey());
            }
            cache.put(object, rowIndex);
            Table.nativeSetLong(tableNativePtr, columnInfo.versionIndex, rowIndex, object.getRevision(), false);
            String realmGet$md5 = object.getMd5();
            if (realmGet$md5 != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.md5Index, rowIndex, realmGet$md5, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.md5Index, rowIndex, false);
            }
            IntBounds realmGet$bounds = object.getBounds();
            if (realmGet$bounds != null) {
                Long cacheboundsIndex = cache.get(realmGet$bounds);
                if (cacheboundsIndex != null) {
                    throw new IllegalArgumentException(LongStringUtil.longToString(cacheboundsIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
                MbrRealmProxy.insertOrUpdate(realm, table, columnInfo.mbrIndex, rowIndex, realmGet$bounds, cache);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.mbrIndex, rowIndex);
            }
            OsList layersOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.layersIndex);
            RealmList<LteCellGroup> layersList = object.getLayers();
            if (layersList != null) {
                layersOsList.removeAll();
                for (LteCellGroup layersItem : layersList) {
                    Long cachelayersIndex = cache.get(layersItem);
                    if (cachelayersIndex != null) {
                        throw new IllegalArgumentException(LongStringUtil.longToString(cachelayersIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                    RealmMapLayerGeometryProxy.insertOrUpdate(realm, table, columnInfo.layersIndex, rowIndex, layersItem, cache);
                }
            } else {
                layersOsList.removeAll();
            }
        }
    }

    /**
     * Builds or updates a managed object from a JSONObject. With update set and a matching id, the
     * existing row is wrapped and changed in place. Otherwise a new object is created with the
     * JSON id, and the call throws if "id" is absent. Keys missing from the JSON leave the field
     * unchanged, while explicit nulls clear nullable fields or throw for required ones.
     */
    public static RealmMapMeshGeometryProxy createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Capacity 2 matches the two link fields that may be added below.
        final List<String> excludeFields = new ArrayList<String>(2);
        RealmMapMeshGeometryProxy obj = null;
        if (update) {
            Table table = realm.getTable(LayerGroup.class);
            RealmMapMeshGeometryColumnInfo columnInfo = (RealmMapMeshGeometryColumnInfo) realm.getSchema().getColumnInfo(LayerGroup.class);
            long pkColumnKey = columnInfo.idIndex;
            long rowIndex = Table.NO_MATCH;
            // A missing or null id skips the lookup, so the update path falls through to creating
            // a new object.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstLong(pkColumnKey, json.getLong("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The thread-local context must hold this row while the proxy is constructed.
                    // The finally block clears it even if construction throws, so no stale row
                    // leaks into the next proxy made on this thread.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(LayerGroup.class), false, Collections.<String> emptyList());
                    obj = new RealmMapMeshGeometryProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // Link fields present in the JSON are excluded from defaults at creation, because they
            // are filled from the JSON further down.
            if (json.has("mbr")) {
                excludeFields.add("mbr");
            }
            if (json.has("layers")) {
                excludeFields.add("layers");
            }
            if (json.has("id")) {
                if (json.isNull("id")) {
                    // A present but null id is passed as a null primary key value to
                    // createObjectInternal.
                    obj = (RealmMapMeshGeometryProxy) realm.createObjectInternal(LayerGroup.class, null, true, excludeFields);
                } else {
                    obj = (RealmMapMeshGeometryProxy) realm.createObjectInternal(LayerGroup.class, json.getInt("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }
        // A present but null version throws, because the column is required. An absent version
        // keeps whatever the row already holds.
        if (json.has("version")) {
            if (json.isNull("version")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
            } else {
                obj.setRevision((int) json.getInt("version"));
            }
        }
        if (json.has("md5")) {
            if (json.isNull("md5")) {
                obj.setMd5(null);
            } else {
                obj.setMd5((String) json.getString("md5"));
            }
        }
        // A null mbr clears the link. An object value is handed to the bounds proxy, which creates
        // or updates the embedded object under "mbr" on obj.
        if (json.has("mbr")) {
            if (json.isNull("mbr")) {
                obj.setBounds(null);
            } else {
                MbrRealmProxy.createOrUpdateEmbeddedUsingJsonObject(realm, obj, "mbr", json.getJSONObject("mbr"), update);
            }
        }
        if (json.has("layers")) {
            // A null array clears the stored layers through setLayers.
            if (json.isNull("layers")) {
                obj.setLayers(null);
            } else {
                // Existing layers are cleared first, so the stored list ends up holding exactly
                // the JSON array's elements in array order.
                obj.getLayers().clear();
                JSONArray array = json.getJSONArray("layers");
                int i = 0;
                for (; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Reading the schema field initializes the layer proxy class.
                    OsObjectSchemaInfo layerSchemaInfo = RealmMapLayerGeometryProxy.expectedObjectSchemaInfo;
                    final List<String> layerExcludeFields = new ArrayList<String>(2);
                    if (item.has("groundSymbols")) {
                        layerExcludeFields.add("groundSymbols");
                    }
                    if (item.has("subLayers")) {
                        layerExcludeFields.add("subLayers");
                    }
                    // Each call appends a new embedded layer element to obj's "layers" list and
                    // returns it, so there is one element per JSON item.
                    LteCellGroup layersObj = realm.createEmbeddedObject(LteCellGroup.class, obj, "layers");
                    if (item.has("layerId")) {
                        if (item.isNull("layerId")) {
                            // layerId and layerType are required ints: null throws, and an absent
                            // key leaves the new element's value unset by this code.
                            throw new IllegalArgumentException("Trying to set non-nullable field 'layerId' to null.");
                        } else {
                            layersObj.setLayerId(item.getInt("layerId"));
                        }
                    }
                    if (item.has("layerType")) {
                        if (item.isNull("layerType")) {
                            throw new IllegalArgumentException("Trying to set non-nullable field 'layerType' to null.");
                        } else {
                            layersObj.setLayerType(item.getInt("layerType"));
                        }
                    }
                    if (item.has("groundSymbols")) {
                        // A null groundSymbols array clears the list. Otherwise the list is
                        // cleared, and each array entry is created as an embedded element by the
                        // ground symbol proxy.
                        if (item.isNull("groundSymbols")) {
                            layersObj.setGroundSymbols(null);
                        } else {
                            layersObj.getGroundSymbols().clear();
                            JSONArray groundSymbolArray = item.getJSONArray("groundSymbols");
                            for (int j = 0; j < groundSymbolArray.length(); j++) {
                                GroundSymbolRealmProxy.createEmbeddedUsingJsonObject(realm, layersObj, groundSymbolArray.getJSONObject(j));
                            }
                        }
                    }
                    if (item.has("subLayers")) {
                        if (item.isNull("subLayers")) {
                            layersObj.setSubLayers(null);
                        } else {
                            layersObj.getSubLayers().clear();
                            // Each sub-layer entry becomes a new embedded LteBlobRecord appended
                            // to layersObj's "subLayers" list. Its byte fields are then filled one
                            // by one.
                            JSONArray subLayerArray = item.getJSONArray("subLayers");
                            for (int j = 0; j < subLayerArray.length(); j++) {
                                JSONObject subLayerJson = subLayerArray.getJSONObject(j);
                                OsObjectSchemaInfo subLayerSchemaInfo = SubLayerRealmProxy.expectedObjectSchemaInfo;
                                Collections.emptyList();
                                ByteArrayAccessor subLayer = realm.createEmbeddedObject(LteBlobRecord.class, layersObj, "subLayers");
                                if (subLayerJson.has("vtxArr")) {
                                    if (subLayerJson.isNull("vtxArr")) {
                                        subLayer.setVtxArr(null);
                                    } else {
                                        // Byte fields arrive as JSON strings and are decoded into
                                        // byte arrays by JsonUtils.stringToBytes. A null in the
                                        // JSON stores null.
                                        subLayer.setVtxArr(JsonUtils.stringToBytes(subLayerJson.getString("vtxArr")));
                                    }
                                }
                                if (subLayerJson.has("lineLengthArr")) {
                                    if (subLayerJson.isNull("lineLengthArr")) {
                                        subLayer.setLineLengthArr(null);
                                    } else {
                                        subLayer.setLineLengthArr(JsonUtils.stringToBytes(subLayerJson.getString("lineLengthArr")));
                                    }
                                }
                                if (subLayerJson.has("planeIdcArr")) {
                                    if (subLayerJson.isNull("planeIdcArr")) {
                                        subLayer.setPlaneIdcArr(null);
                                    } else {
                                        subLayer.setPlaneIdcArr(JsonUtils.stringToBytes(subLayerJson.getString("planeIdcArr")));
                                    }
                                }
                                if (subLayerJson.has("lineIdcArr")) {
                                    if (subLayerJson.isNull("lineIdcArr")) {
                                        subLayer.setLineIdcArr(null);
                                    } else {
                                        subLayer.setLineIdcArr(JsonUtils.stringToBytes(subLayerJson.getString("lineIdcArr")));
                                    }
                                }
                                if (subLayerJson.has("wallIdcArr")) {
                                    if (subLayerJson.isNull("wallIdcArr")) {
                                        subLayer.setWallIdcArr(null);
                                    } else {
                                        subLayer.setWallIdcArr(JsonUtils.stringToBytes(subLayerJson.getString("wallIdcArr")));
                                    }
                                }
                                if (subLayerJson.has("polyLineVtxArr")) {
                                    if (subLayerJson.isNull("polyLineVtxArr")) {
                                        subLayer.setPolyLineVtxArr(null);
                                    } else {
                                        subLayer.setPolyLineVtxArr(JsonUtils.stringToBytes(subLayerJson.getString("polyLineVtxArr")));
                                    }
                                }
                                if (subLayerJson.has("polyLineLength")) {
                                    if (subLayerJson.isNull("polyLineLength")) {
                                        subLayer.setPolyLineLength(null);
                                    } else {
                                        subLayer.setPolyLineLength(JsonUtils.stringToBytes(subLayerJson.getString("polyLineLength")));
                                    }
                                }
                            }
                        }
                    }
                    // rectWise follows the same string-to-bytes rule as the sub-layer byte fields.
                    if (item.has("rectWise")) {
                        if (item.isNull("rectWise")) {
                            layersObj.setRectWise((byte[]) null);
                        } else {
                            layersObj.setRectWise(JsonUtils.stringToBytes(item.getString("rectWise")));
                        }
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into an unmanaged LayerGroup, including its nested
     * bounds, layers, ground symbols and sub-layers. It then stores the result with
     * copyToRealmOrUpdate, so an existing row with the same id is overwritten. Unknown field names
     * are skipped at every level.
     */
    public static LayerGroup createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        LayerGroup obj = new LayerGroup();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (false) {
            } else if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // A null id throws the exception built by the helper with this message. A
                    // missing id is only detected after the whole object has been read.
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
                } else {
                    // Setting this flag is the only way the check after endObject passes.
                    obj.key = reader.nextInt();
                    jsonHasPrimaryKey = true;
                }
            } else if (name.equals("version")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
                } else {
                    obj.revision = reader.nextInt();
                }
            } else if (name.equals("md5")) {
                if (reader.peek() == JsonToken.NULL) {
                    // A JSON null still has to be consumed with skipValue before the next name can
                    // be read.
                    reader.skipValue();
                    obj.md5 = null;
                } else {
                    obj.md5 = reader.nextString();
                }
            } else if (name.equals("mbr")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.bounds = null;
                } else {
                    // The nested object is parsed by the bounds proxy into an unmanaged IntBounds
                    // that sits inside obj.
                    obj.bounds = MbrRealmProxy.createUsingJsonStream(reader);
                }
            } else if (name.equals("layers")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.layers = null;
                } else {
                    // A fresh list replaces any previous value, so a repeated "layers" key keeps
                    // only the last array.
                    obj.layers = new RealmList<>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Reading the schema field initializes the layer proxy class.
                        OsObjectSchemaInfo layerSchemaInfo = RealmMapLayerGeometryProxy.expectedObjectSchemaInfo;
                        LteCellGroup item = new LteCellGroup();
                        reader.beginObject();
                        // Each layer object is read key by key. Required int fields reject null,
                        // byte fields accept null, and anything else is skipped.
                        while (reader.hasNext()) {
                            String layerFieldName = reader.nextName();
                            if (layerFieldName.equals("layerId")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'layerId' to null.");
                                }
                                item.layerId = reader.nextInt();
                            } else if (layerFieldName.equals("layerType")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'layerType' to null.");
                                }
                                item.layerType = reader.nextInt();
                            } else if (layerFieldName.equals("groundSymbols")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                    item.groundSymbols = null;
                                } else {
                                    item.groundSymbols = new RealmList<>();
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        // Each array entry is parsed by the ground symbol proxy
                                        // and appended in stream order.
                                        ScalarBlob groundSymbol = GroundSymbolRealmProxy.createUsingJsonStream(reader);
                                        item.groundSymbols.add(groundSymbol);
                                    }
                                    reader.endArray();
                                }
                            } else if (layerFieldName.equals("subLayers")) {
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                    item.subLayers = null;
                                } else {
                                    item.subLayers = new RealmList<>();
                                    reader.beginArray();
                                    // Each sub-layer object becomes an unmanaged LteBlobRecord.
                                    // Its seven byte fields are decoded from strings, and any
                                    // unrecognised name is skipped.
                                    while (reader.hasNext()) {
                                        OsObjectSchemaInfo subLayerSchemaInfo = SubLayerRealmProxy.expectedObjectSchemaInfo;
                                        LteBlobRecord subLayer = new LteBlobRecord();
                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            String subLayerFieldName = reader.nextName();
                                            if (subLayerFieldName.equals("vtxArr")) {
                                                if (reader.peek() != JsonToken.NULL) {
                                                    subLayer.vtxArr = JsonUtils.stringToBytes(reader.nextString());
                                                } else {
                                                    reader.skipValue();
                                                    subLayer.vtxArr = null;
                                                }
                                            } else if (subLayerFieldName.equals("lineLengthArr")) {
                                                if (reader.peek() != JsonToken.NULL) {
                                                    subLayer.lineLengthArr = JsonUtils.stringToBytes(reader.nextString());
                                                } else {
                                                    reader.skipValue();
                                                    subLayer.lineLengthArr = null;
                                                }
                                            } else if (subLayerFieldName.equals("planeIdcArr")) {
                                                if (reader.peek() != JsonToken.NULL) {
                                                    subLayer.planeIdcArr = JsonUtils.stringToBytes(reader.nextString());
                                                } else {
                                                    reader.skipValue();
                                                    subLayer.planeIdcArr = null;
                                                }
                                            } else if (subLayerFieldName.equals("lineIdcArr")) {
                                                if (reader.peek() != JsonToken.NULL) {
                                                    subLayer.lineIdcArr = JsonUtils.stringToBytes(reader.nextString());
                                                } else {
                                                    reader.skipValue();
                                                    subLayer.lineIdcArr = null;
                                                }
                                            } else if (subLayerFieldName.equals("wallIdcArr")) {
                                                if (reader.peek() != JsonToken.NULL) {
                                                    subLayer.wallIdcArr = JsonUtils.stringToBytes(reader.nextString());
                                                } else {
                                                    reader.skipValue();
                                                    subLayer.wallIdcArr = null;
                                                }
                                            } else if (subLayerFieldName.equals("polyLineVtxArr")) {
                                                if (reader.peek() != JsonToken.NULL) {
                                                    subLayer.polyLineVtxArr = JsonUtils.stringToBytes(reader.nextString());
                                                } else {
                                                    reader.skipValue();
                                                    subLayer.polyLineVtxArr = null;
                                                }
                                            } else if (subLayerFieldName.equals("polyLineLength")) {
                                                if (reader.peek() != JsonToken.NULL) {
                                                    subLayer.polyLineLength = JsonUtils.stringToBytes(reader.nextString());
                                                } else {
                                                    reader.skipValue();
                                                    subLayer.polyLineLength = null;
                                                }
                                            } else {
                                                // Skipping unknown names keeps the reader positioned
                                                // at the next field instead of failing.
                                                reader.skipValue();
                                            }
                                        }
                                        reader.endObject();
                                        item.subLayers.add(subLayer);
                                    }
                                    reader.endArray();
                                }
                            } else if (layerFieldName.equals("rectWise")) {
                                if (reader.peek() != JsonToken.NULL) {
                                    item.rectWise = JsonUtils.stringToBytes(reader.nextString());
                                } else {
                                    reader.skipValue();
                                    item.rectWise = null;
                                }
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // The layer is added only after its closing brace has been consumed.
                        obj.layers.add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Unknown top-level fields are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The check runs after endObject, so the reader has consumed the whole object even when
        // this throws.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // Storing goes through copyToRealmOrUpdate, so the unmanaged graph built above is copied,
        // or merged by id, into the Realm.
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Turns newObject into a managed LayerGroup. Managed objects of this Realm are returned as
     * they are, and objects cached earlier in the same copy return their existing copy. With
     * update set and a matching id, the existing row is rewritten. Otherwise a new row is created
     * and its embedded bounds and layers are copied in. Copies are put into the cache before their
     * children, so the single-parent checks can see them.
     */
    public static LayerGroup copyOrUpdate(Realm realm, RealmMapMeshGeometryColumnInfo columnInfo, LayerGroup newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (newObject instanceof RealmObjectProxy && !RealmObject.isFrozen(newObject) && ((RealmObjectProxy) newObject).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) newObject).realmGet$proxyState().getRealm$realm();
            // Objects from a Realm instance on another thread cannot be read here, so the call
            // fails before touching them.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // Same file path means the object is already stored here. A different path falls
            // through and copies it.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return newObject;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        // Another object in the same copy already produced this copy, so that copy is returned
        // instead of creating a second row.
        if (cachedRealmObject != null) {
            return (LayerGroup) cachedRealmObject;
        }
        RealmMapMeshGeometryProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(LayerGroup.class);
            long pkColumnKey = columnInfo.idIndex;
            // A missing id turns the update into a plain create further down.
            long rowIndex = table.findFirstLong(pkColumnKey, newObject.getKey());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The context is set only for the constructor call and cleared in finally, so
                    // the thread-local never keeps pointing at this row.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new RealmMapMeshGeometryProxy();
                    // Caching the wrapper before copying children lets the embedded checks below
                    // find this parent.
                    cache.put(newObject, realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (canUpdate) {
            Table table = realm.getTable(LayerGroup.class);
            // The builder gathers the scalar values and writes them in one step at
            // updateExistingTopLevelObject. The flags are forwarded to it.
            OsObjectBuilder builder = new OsObjectBuilder(table, flags);

            builder.addInteger(columnInfo.idIndex, newObject.getKey());
            builder.addInteger(columnInfo.versionIndex, newObject.getRevision());
            builder.addString(columnInfo.md5Index, newObject.getMd5());

            IntBounds realmGetbounds = newObject.getBounds();
            if (realmGetbounds == null) {
                // A null bounds object clears the mbr link through the builder.
                builder.addNull(columnInfo.mbrIndex);
            } else {
                IntBounds cachembr = (IntBounds) cache.get(realmGetbounds);
                if (cachembr != null) {
                    // A bounds object already in the cache belongs to another parent, and embedded
                    // objects may have only one.
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachembr.toString()");
                }
                // A new embedded bounds row is created in this row's mbr column. It is wrapped as
                // a proxy and cached, and its fields are then copied from the source object.
                long embeddedobject = realmObject.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mbrIndex, RealmFieldType.OBJECT);
                MbrRealmProxy mbrRealmProxy = MbrRealmProxy.createFromRow(realm, realm.getTable(IntBounds.class).getUncheckedRow(embeddedobject));
                cache.put(realmGetbounds, mbrRealmProxy);
                MbrRealmProxy.updateEmbeddedObject(realm, realmGetbounds, mbrRealmProxy, cache, flags);
            }

            RealmList<LteCellGroup> layersList = newObject.getLayers();
            if (layersList != null) {
                RealmList<LteCellGroup> copiedLayers = new RealmList<LteCellGroup>();
                // The existing layer elements are deleted before copying, so the stored list ends
                // up mirroring newObject's list, for example 4 old layers and 2 new ones leave
                // exactly 2.
                OsList layersOsList = realmObject.getLayers().getOsList();
                layersOsList.deleteAll();
                int i = 0;
                for (; i < layersList.size(); i++) {
                    LteCellGroup layersItem = layersList.get(i);
                    LteCellGroup cachelayers = (LteCellGroup) cache.get(layersItem);
                    if (cachelayers != null) {
                        throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelayers.toString()");
                    }
                    // Appends a new empty embedded element to the list and returns its key, which
                    // is then wrapped in a layer proxy using the same set, construct, clear
                    // sequence as the parent.
                    long embeddedObjectKey = layersOsList.createAndAddEmbeddedObject();
                    UncheckedRow uncheckedRow = realm.getTable(LteCellGroup.class).getUncheckedRow(embeddedObjectKey);
                    OsObjectSchemaInfo layerSchemaInfo = RealmMapLayerGeometryProxy.expectedObjectSchemaInfo;
                    BaseRealm.RealmObjectContext layerContext = BaseRealm.objectContext.get();
                    layerContext.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(LteCellGroup.class), false, Collections.<String> emptyList());
                    RealmMapLayerGeometryProxy layersProxy = new RealmMapLayerGeometryProxy();
                    layerContext.clear();
                    cache.put(layersItem, layersProxy);
                    copiedLayers.add(layersProxy);
                    // Each layer's fields are copied with a fresh cache and no import flags, so
                    // the layer's own children are checked only against that layer's copy.
                    RealmMapLayerGeometryProxy.updateEmbeddedObject(realm, layersItem, layersProxy, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
                }
            } else {
                // With no source list, an empty list is given to the builder for the layers
                // column.
                ObjectListInit.addEmptyObjectList(builder, columnInfo.layersIndex);
            }

            // Writes the gathered scalar values into the existing row matched by primary key.
            builder.updateExistingTopLevelObject();
            return realmObject;
        }
        // Checked again before creating the row, for the case where no update took place.
        cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (LayerGroup) cachedRealmObject;
        }
        Table table = realm.getTable(LayerGroup.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        builder.addInteger(columnInfo.idIndex, newObject.getKey());
        builder.addInteger(columnInfo.versionIndex, newObject.getRevision());
        builder.addString(columnInfo.md5Index, newObject.getMd5());

        // Create the underlying object and cache it before setting any object/objectlist references
        UncheckedRow row = builder.createNewObject();
        BaseRealm.RealmObjectContext copyContext = BaseRealm.objectContext.get();
        // The new row is wrapped with the usual context set, construct, clear sequence.
        copyContext.set(realm, row, realm.getSchema().getColumnInfo(LayerGroup.class), false, Collections.<String> emptyList());
        RealmMapMeshGeometryProxy realmObjectCopy = new RealmMapMeshGeometryProxy();
        copyContext.clear();
        // Cached before the links are set, so single-parent checks for children that appear again
        // can see this parent.
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        IntBounds realmGetbounds = newObject.getBounds();
        if (realmGetbounds == null) {
            // At this point the proxy has finished construction, so setBounds(null) simply clears
            // the link.
            realmObjectCopy.setBounds(null);
        } else {
            IntBounds cachembr = (IntBounds) cache.get(realmGetbounds);
            if (cachembr != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachembr.toString()");
            }
            // Same embedded bounds copy as in the update path, but attached to the newly created
            // row.
            long embeddedobject = realmObjectCopy.proxyState.getRow$realm().createEmbeddedObject(columnInfo.mbrIndex, RealmFieldType.OBJECT);
            MbrRealmProxy mbrRealmProxy = MbrRealmProxy.createFromRow(realm, realm.getTable(IntBounds.class).getUncheckedRow(embeddedobject));
            cache.put(realmGetbounds, mbrRealmProxy);
            MbrRealmProxy.updateEmbeddedObject(realm, realmGetbounds, mbrRealmProxy, cache, flags);
        }

        RealmList<LteCellGroup> layersList = newObject.getLayers();
        if (layersList != null) {
            RealmList<LteCellGroup> managedLayersList = realmObjectCopy.getLayers();
            // The list of a new row is empty, so this clear only matters if the schema gave it
            // initial contents.
            managedLayersList.clear();
            int i = 0;
            for (; i < layersList.size(); i++) {
                LteCellGroup layersItem = layersList.get(i);
                LteCellGroup cachelayers = (LteCellGroup) cache.get(layersItem);
                if (cachelayers != null) {
                    throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachelayers.toString()");
                }
                // Each source layer becomes a new embedded element at the end of the managed list,
                // keeping the source order.
                long embeddedObjectKey = managedLayersList.getOsList().createAndAddEmbeddedObject();
                UncheckedRow uncheckedRow = realm.getTable(LteCellGroup.class).getUncheckedRow(embeddedObjectKey);
                OsObjectSchemaInfo layerSchemaInfo = RealmMapLayerGeometryProxy.expectedObjectSchemaInfo;
                BaseRealm.RealmObjectContext layerContext = BaseRealm.objectContext.get();
                layerContext.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(LteCellGroup.class), false, Collections.<String> emptyList());
                RealmMapLayerGeometryProxy layersProxy = new RealmMapLayerGeometryProxy();
                layerContext.clear();
                cache.put(layersItem, layersProxy);
                RealmMapLayerGeometryProxy.updateEmbeddedObject(realm, layersItem, layersProxy, new HashMap<RealmModel, RealmObjectProxy>(), Collections.<ImportFlag>emptySet());
            }
        }
        return realmObjectCopy;
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public final String toString() {
        // A deleted object or closed Realm yields a fixed text instead of throwing from the
        // accessors.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Links are shown by type name only and the list by its size. For example, id 7, version
        // 2, no md5, no bounds and 3 layers give "KNRealmMapMeshGeometry =
        // proxy[{id:7},{version:2},{md5:null},{mbr:null},{layers:RealmList<KNRealmMapLayerGeometry>[3]}]".
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapMeshGeometry = proxy[");
            stringBuilder.append("{")
                .append("id:")
                .append(getKey())
                .append("}");
            stringBuilder.append(",");
            stringBuilder.append("{")
                .append("version:")
                .append(getRevision())
                .append("}");
            stringBuilder.append(",");
            stringBuilder.append("{")
                .append("md5:")
                .append(getMd5() != null ? getMd5() : "null")
                .append("}");
            stringBuilder.append(",");
            stringBuilder.append("{")
                .append("mbr:")
                .append(getBounds() != null ? "KNRealmMBR" : "null")
                .append("}");
            stringBuilder.append(",");
            stringBuilder.append("{")
                .append("layers:")
                .append("RealmList<KNRealmMapLayerGeometry>[")
                .append(getLayers().size())
                .append("]")
                .append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits by XOR-ing its high and low halves. For example, key 5
        // contributes 5, and key 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, so a plain LayerGroup never equals a proxy.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RealmMapMeshGeometryProxy aRealmMapMeshGeometry = (RealmMapMeshGeometryProxy)o;

        BaseRealm otherRealm = aRealmMapMeshGeometry.proxyState.getRealm$realm();
        BaseRealm thisRealm = proxyState.getRealm$realm();
        String path1 = thisRealm.getPath();
        String path2 = otherRealm.getPath();

        if (path1 != null ? !path1.equals(path2) : path2 != null) return false;
        if (thisRealm.isFrozen() != otherRealm.isFrozen()) return false;
        // Proxies of the same row read at different snapshot versions compare unequal.
        if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aRealmMapMeshGeometry.proxyState);

        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }

        // With the Realm, version and table matching, identity comes down to the object key.
        return proxyState.getRow$realm().getObjectKey() == aRealmMapMeshGeometry.proxyState.getRow$realm().getObjectKey();
    }
}
