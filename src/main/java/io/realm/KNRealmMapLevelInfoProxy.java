/*
 * Maps the LevelInfo model onto a Realm table named KNRealmMapLevelInfo with eight required
 * numeric columns, and supplies the static helpers that read it from JSON, copy it into and out of
 * a Realm, and insert it as an embedded child. A proxy gets its Realm, row and column keys from
 * the thread's object context in realm$injectObjectContext, and every accessor then reads or
 * writes that row through those column keys. Several accessors use a column whose name differs
 * from the accessor: levelKey is levelId, levelOrder is logicalLevelId, levelNumber is meshWidth,
 * labelType is meshHeight, scaleCode is meshXCnt and displayOrder is meshYCnt. The JSON readers
 * and toString use the column names, so a change to this mapping has to be made in every method
 * that lists the fields.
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

import com.brisavik.knsdk.mapdata.LevelInfo;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.LevelInfoRealmProxyInterface;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class KNRealmMapLevelInfoProxy extends LevelInfo implements RealmObjectProxy {
    /**
     * Schema this proxy expects for its table, built once when the class loads.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;
    /**
     * Column keys for the Realm this proxy belongs to, set in realm$injectObjectContext; accessors
     * fail with a NullPointerException before that runs.
     */
    public KNRealmMapLevelInfoColumnInfo columnInfo;
    /**
     * Holds the owning Realm, the backing row, the default-value flag and the excluded fields;
     * null until realm$injectObjectContext fills it.
     */
    public ProxyState<LevelInfo> proxyState;

    static {
        // The capacity of 8 matches the eight addPersistedProperty calls below, so adding a field
        // means raising this number too.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapLevelInfo", true, 8, 0);
        // Every property is added with the same trailing true, which the JSON readers mirror by
        // rejecting null for every field.
        builder.addPersistedProperty("", "levelId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "logicalLevelId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "meshWidth", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "meshHeight", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "meshXCnt", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "meshYCnt", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "minScale", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("", "maxScale", RealmFieldType.FLOAT, false, false, true);
        // Built once and shared by all instances; it describes columns only and holds no row data.
        expectedObjectSchemaInfo = builder.build();
    }

    /**
     * Caches the native column key for each of the eight properties so that accessors do not look
     * columns up by name on every call.
     */
    public static final class KNRealmMapLevelInfoColumnInfo extends ColumnInfo {
        public long levelIdColumn;
        public long logicalLevelIdColumn;
        public long meshWidthColumn;
        public long meshHeightColumn;
        public long meshXCntColumn;
        public long meshYCntColumn;
        public long minScaleColumn;
        public long maxScaleColumn;

        public KNRealmMapLevelInfoColumnInfo(OsSchemaInfo schemaInfo) {
            // The 8 is the number of columns registered below.
            super(8);
            // Looks the table up by its internal name KNRealmMapLevelInfo, not by the LevelInfo
            // class name.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapLevelInfo");
            // Each call takes the Java-side name and the stored name, which are identical here,
            // and returns the key the accessors pass to the row.
            this.levelIdColumn = addColumnDetails("levelId", "levelId", objectSchemaInfo);
            this.logicalLevelIdColumn = addColumnDetails("logicalLevelId", "logicalLevelId", objectSchemaInfo);
            this.meshWidthColumn = addColumnDetails("meshWidth", "meshWidth", objectSchemaInfo);
            this.meshHeightColumn = addColumnDetails("meshHeight", "meshHeight", objectSchemaInfo);
            this.meshXCntColumn = addColumnDetails("meshXCnt", "meshXCnt", objectSchemaInfo);
            this.meshYCntColumn = addColumnDetails("meshYCnt", "meshYCnt", objectSchemaInfo);
            this.minScaleColumn = addColumnDetails("minScale", "minScale", objectSchemaInfo);
            this.maxScaleColumn = addColumnDetails("maxScale", "maxScale", objectSchemaInfo);
        }

        /**
         * Copy constructor; the mutable flag goes to the base class, and copy then brings over all
         * eight keys.
         */
        public KNRealmMapLevelInfoColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new KNRealmMapLevelInfoColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final KNRealmMapLevelInfoColumnInfo src = (KNRealmMapLevelInfoColumnInfo) rawSrc;
            final KNRealmMapLevelInfoColumnInfo dst = (KNRealmMapLevelInfoColumnInfo) rawDst;
            dst.levelIdColumn = src.levelIdColumn;
            dst.logicalLevelIdColumn = src.logicalLevelIdColumn;
            dst.meshWidthColumn = src.meshWidthColumn;
            dst.meshHeightColumn = src.meshHeightColumn;
            dst.meshXCntColumn = src.meshXCntColumn;
            dst.meshYCntColumn = src.meshYCntColumn;
            dst.minScaleColumn = src.minScaleColumn;
            dst.maxScaleColumn = src.maxScaleColumn;
        }
    }

    /**
     * Marks construction finished, so setters called after this point write to the row instead of
     * taking the default-value path.
     */
    public KNRealmMapLevelInfoProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    @SuppressWarnings("cast")
    public final void realm$injectObjectContext() {
        // Returns early once state is set, so a second call cannot replace the row or column keys
        // of a live proxy.
        if (this.proxyState != null) {
            return;
        }

        // The context is thread-local, so this only sees values set by newProxyInstance on the
        // same thread.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (KNRealmMapLevelInfoColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<LevelInfo>(this);

        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // This flag decides whether setters called while the object is being constructed store
        // their value or ignore it.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }


    @Override
    public final int getLevelKey() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.levelIdColumn);
    }

    @Override
    public final void setLevelKey(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            // The final true marks this as a default value rather than an explicit user write.
            row.getTable().setLong(columnInfo.levelIdColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.levelIdColumn, value);
    }

    @Override
    public final int getLevelOrder() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.logicalLevelIdColumn);
    }

    @Override
    public final void setLevelOrder(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.logicalLevelIdColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.logicalLevelIdColumn, value);
    }

    @Override
    public final int getLevelNumber() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.meshWidthColumn);
    }

    @Override
    public final void setLevelNumber(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.meshWidthColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.meshWidthColumn, value);
    }

    @Override
    public final int getScaleCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.meshXCntColumn);
    }

    @Override
    public final void setScaleCode(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.meshXCntColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.meshXCntColumn, value);
    }

    @Override
    public final float getMinScale() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getFloat(columnInfo.minScaleColumn);
    }

    @Override
    public final void setMinScale(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.minScaleColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.minScaleColumn, value);
    }

    @Override
    public final float getMaxScale() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getFloat(columnInfo.maxScaleColumn);
    }

    @Override
    public final void setMaxScale(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.maxScaleColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setFloat(columnInfo.maxScaleColumn, value);
    }

    @Override
    public final int getLabelType() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.meshHeightColumn);
    }

    @Override
    public final void setLabelType(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.meshHeightColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.meshHeightColumn, value);
    }

    @Override
    public final int getDisplayOrder() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.meshYCntColumn);
    }

    @Override
    public final void setDisplayOrder(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.meshYCntColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.meshYCntColumn, value);
    }

    /**
     * Creates a managed LevelInfo embedded under the parent's levelInfos property, then copies the
     * JSON keys that are present onto it. A missing key leaves that field as the new object has
     * it, while a key whose value is JSON null throws before anything more is written. Fields set
     * before the failing key stay set.
     */
    public static void createEmbeddedUsingJsonObject(Realm realm, RealmObjectProxy parent, JSONObject json)
            throws JSONException {
        Collections.emptyList();
        // The embedded object must exist before the setters run, because they write to its row.
        LevelInfoRealmProxyInterface objProxy = (LevelInfo) realm.createEmbeddedObject(LevelInfo.class, parent, "levelInfos");
        if (json.has("levelId")) {
            if (json.isNull("levelId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'levelId' to null.");
            }
            // getInt narrows numbers, so 3.7 becomes 3.
            objProxy.setLevelKey(json.getInt("levelId"));
        }
        if (json.has("logicalLevelId")) {
            if (json.isNull("logicalLevelId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'logicalLevelId' to null.");
            }
            objProxy.setLevelOrder(json.getInt("logicalLevelId"));
        }
        if (json.has("meshWidth")) {
            if (json.isNull("meshWidth")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'meshWidth' to null.");
            }
            objProxy.setLevelNumber(json.getInt("meshWidth"));
        }
        if (json.has("meshHeight")) {
            if (json.isNull("meshHeight")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'meshHeight' to null.");
            }
            objProxy.setLabelType(json.getInt("meshHeight"));
        }
        if (json.has("meshXCnt")) {
            if (json.isNull("meshXCnt")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'meshXCnt' to null.");
            }
            objProxy.setScaleCode(json.getInt("meshXCnt"));
        }
        if (json.has("meshYCnt")) {
            if (json.isNull("meshYCnt")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'meshYCnt' to null.");
            }
            objProxy.setDisplayOrder(json.getInt("meshYCnt"));
        }
        if (json.has("minScale")) {
            if (json.isNull("minScale")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'minScale' to null.");
            }
            // The JSON number is read as a double and narrowed to float, so a value such as 0.1 is
            // stored with float precision.
            objProxy.setMinScale((float) json.getDouble("minScale"));
        }
        if (json.has("maxScale")) {
            if (json.isNull("maxScale")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'maxScale' to null.");
            }
            objProxy.setMaxScale((float) json.getDouble("maxScale"));
        }
    }

    /**
     * Streams one JSON object into a new unmanaged LevelInfo, writing its fields directly without
     * touching any Realm. Keys are matched by the stored column names, and unknown keys are
     * skipped. If a key appears twice, its last value wins.
     */
    public static LevelInfo createUsingJsonStream(JsonReader reader)
            throws IOException {
        final LevelInfo obj = new LevelInfo();
        // The reader must be positioned at the start of an object; beginObject throws otherwise.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("levelId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // skipAndFail is thrown, so the reader never returns a partially filled object
                    // for a null field.
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'levelId' to null.");
                } else {
                    // nextInt throws NumberFormatException for a fractional value such as 3.7,
                    // unlike the getInt used by createEmbeddedUsingJsonObject.
                    obj.levelKey = (int) reader.nextInt();
                }
            } else if (name.equals("logicalLevelId")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'logicalLevelId' to null.");
                } else {
                    obj.levelOrder = (int) reader.nextInt();
                }
            } else if (name.equals("meshWidth")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'meshWidth' to null.");
                } else {
                    obj.levelNumber = (int) reader.nextInt();
                }
            } else if (name.equals("meshHeight")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'meshHeight' to null.");
                } else {
                    obj.labelType = (int) reader.nextInt();
                }
            } else if (name.equals("meshXCnt")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'meshXCnt' to null.");
                } else {
                    obj.scaleCode = (int) reader.nextInt();
                }
            } else if (name.equals("meshYCnt")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'meshYCnt' to null.");
                } else {
                    obj.displayOrder = (int) reader.nextInt();
                }
            } else if (name.equals("minScale")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'minScale' to null.");
                } else {
                    obj.minScale = (float) reader.nextDouble();
                }
            } else if (name.equals("maxScale")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'maxScale' to null.");
                } else {
                    obj.maxScale = (float) reader.nextDouble();
                }
            } else {
                // Skips the whole value, including nested objects or arrays, so the loop stays on
                // the next key.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the caller's reader is left after this object.
        reader.endObject();
        return obj;
    }

    /**
     * Wraps an existing row in a proxy. The order of steps is required: set the thread-local
     * context, construct the proxy (which reads the context), then clear the context so a later
     * construction on this thread cannot pick up this row.
     */
    public static KNRealmMapLevelInfoProxy newProxyInstance(BaseRealm realm, UncheckedRow row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The false here means setters run during construction ignore their values and do not
        // overwrite the row.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(LevelInfo.class), false, Collections.<String>emptyList());
        KNRealmMapLevelInfoProxy obj = new KNRealmMapLevelInfoProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Copies a LevelInfo into this Realm and returns the managed copy. A live proxy already in the
     * same Realm file is returned as it is, and one from another thread is rejected. Frozen
     * objects and objects from other files are copied as new rows.
     */
    public static LevelInfo copyOrUpdate(Realm realm, KNRealmMapLevelInfoColumnInfo columnInfo, LevelInfo object, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen proxies skip this check and are always copied.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy proxy = (RealmObjectProxy) object;
            final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null) {
                // Realm objects are confined to their thread, so copying across threads throws
                // instead of reading another thread's row.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their copies, so an object reached twice in one copy
        // operation yields one row and one proxy.
        final RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (LevelInfo) cachedRealmObject;
        }
        final RealmObjectProxy cachedProxy = cache.get(object);
        if (cachedProxy != null) {
            return (LevelInfo) cachedProxy;
        }
        final Table table = realm.getTable(LevelInfo.class);
        // The flags passed in control how the builder writes values.
        final OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.levelIdColumn, object.getLevelKey());
        builder.addInteger(columnInfo.logicalLevelIdColumn, object.getLevelOrder());
        builder.addInteger(columnInfo.meshWidthColumn, object.getLevelNumber());
        builder.addInteger(columnInfo.meshHeightColumn, object.getLabelType());
        builder.addInteger(columnInfo.meshXCntColumn, object.getScaleCode());
        builder.addInteger(columnInfo.meshYCntColumn, object.getDisplayOrder());
        builder.addFloat(columnInfo.minScaleColumn, object.getMinScale());
        builder.addFloat(columnInfo.maxScaleColumn, object.getMaxScale());

        // createNewObject inserts the row with all eight values at once, and the proxy then wraps
        // that row.
        final KNRealmMapLevelInfoProxy realmObjectCopy = newProxyInstance(realm, builder.createNewObject());
        // Records the copy before returning so later references to the same source object reuse
        // it.
        cache.put(object, realmObjectCopy);
        return realmObjectCopy;
    }

    /**
     * Always creates a new embedded row under the given parent and writes all eight fields,
     * without checking whether the object is already managed. The cache records the new object key
     * for the source object.
     */
    public static void insertEmbeddedWithCache(Realm realm, Table table, long parentColumnKey, long parentObjectKey, LevelInfo object, Map<RealmModel, Long> cache) {
        long tableNativePtr = realm.getTable(LevelInfo.class).getNativePtr();
        KNRealmMapLevelInfoColumnInfo columnInfo = (KNRealmMapLevelInfoColumnInfo) realm.getSchema().getColumnInfo(LevelInfo.class);
        // Takes the parent object key before the column key, the reverse of this method's
        // parameter order.
        long key = OsObject.createEmbeddedObject(table, parentObjectKey, parentColumnKey);
        cache.put(object, key);
        // The final false means these are explicit writes, not default values.
        Table.nativeSetLong(tableNativePtr, columnInfo.levelIdColumn, key, object.getLevelKey(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.logicalLevelIdColumn, key, object.getLevelOrder(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.meshWidthColumn, key, object.getLevelNumber(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.meshHeightColumn, key, object.getLabelType(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.meshXCntColumn, key, object.getScaleCode(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.meshYCntColumn, key, object.getDisplayOrder(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.minScaleColumn, key, object.getMinScale(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.maxScaleColumn, key, object.getMaxScale(), false);
    }

    /**
     * Like insertEmbeddedWithCache, except that a live proxy already in this Realm file is passed
     * to ProxyKeyUtil.touchObjectKey and no row is inserted.
     */
    public static void insertEmbedded(Realm realm, Table table, long parentColumnKey, long parentObjectKey, LevelInfo object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                if (proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    ProxyKeyUtil.touchObjectKey(proxy);
                    return;
                }
            }
        }
        long tableNativePtr = realm.getTable(LevelInfo.class).getNativePtr();
        KNRealmMapLevelInfoColumnInfo columnInfo = (KNRealmMapLevelInfoColumnInfo) realm.getSchema().getColumnInfo(LevelInfo.class);
        // Creates the embedded row under the parent before any field is written, so every write
        // below targets the new key.
        long key = OsObject.createEmbeddedObject(table, parentObjectKey, parentColumnKey);
        cache.put(object, key);
        Table.nativeSetLong(tableNativePtr, columnInfo.levelIdColumn, key, object.getLevelKey(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.logicalLevelIdColumn, key, object.getLevelOrder(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.meshWidthColumn, key, object.getLevelNumber(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.meshHeightColumn, key, object.getLabelType(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.meshXCntColumn, key, object.getScaleCode(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.meshYCntColumn, key, object.getDisplayOrder(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.minScaleColumn, key, object.getMinScale(), false);
        Table.nativeSetFloat(tableNativePtr, columnInfo.maxScaleColumn, key, object.getMaxScale(), false);
    }

    /**
     * Builds an unmanaged copy of a managed LevelInfo, stopping at maxDepth. For example, with
     * maxDepth 2, a call at depth 3 returns null. The cache keeps one copy per source object
     * together with the shallowest depth at which it was seen. realmObject must be a managed
     * proxy, since it is cast to RealmObjectProxy.
     */
    public static LevelInfo createDetachedCopy(LevelInfo realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        LevelInfo unmanagedObject;
        // First sighting: create the copy and record its depth before filling it in, so any later
        // reference to the same object finds it.
        if (cachedObject == null) {
            unmanagedObject = new LevelInfo();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (LevelInfo)cachedObject.object;
            }
            unmanagedObject = (LevelInfo)cachedObject.object;
            // Seen again at a shallower depth, so the existing copy is refilled in place and its
            // recorded depth lowered.
            cachedObject.minDepth = currentDepth;
        }
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        // Each getter on the managed object validates its Realm, so copying from a closed Realm
        // throws here.
        unmanagedObject.setLevelKey(realmObject.getLevelKey());
        unmanagedObject.setLevelOrder(realmObject.getLevelOrder());
        unmanagedObject.setLevelNumber(realmObject.getLevelNumber());
        unmanagedObject.setLabelType(realmObject.getLabelType());
        unmanagedObject.setScaleCode(realmObject.getScaleCode());
        unmanagedObject.setDisplayOrder(realmObject.getDisplayOrder());
        unmanagedObject.setMinScale(realmObject.getMinScale());
        unmanagedObject.setMaxScale(realmObject.getMaxScale());
        return unmanagedObject;
    }

    /**
     * Overwrites an existing managed embedded object in place with the eight values from an
     * unmanaged one, instead of creating a new row. managedObject must be a proxy, because it is
     * cast to RealmObjectProxy.
     */
    public static void updateEmbeddedObject(Realm realm, LevelInfo unmanagedObject, LevelInfo managedObject, Set<ImportFlag> importFlags) {
        KNRealmMapLevelInfoColumnInfo columnInfo = (KNRealmMapLevelInfoColumnInfo) realm.getSchema().getColumnInfo(LevelInfo.class);
        Table table = realm.getTable(LevelInfo.class);
        final OsObjectBuilder builder = new OsObjectBuilder(table, importFlags);
        builder.addInteger(columnInfo.levelIdColumn, unmanagedObject.getLevelKey());
        builder.addInteger(columnInfo.logicalLevelIdColumn, unmanagedObject.getLevelOrder());
        builder.addInteger(columnInfo.meshWidthColumn, unmanagedObject.getLevelNumber());
        builder.addInteger(columnInfo.meshHeightColumn, unmanagedObject.getLabelType());
        builder.addInteger(columnInfo.meshXCntColumn, unmanagedObject.getScaleCode());
        builder.addInteger(columnInfo.meshYCntColumn, unmanagedObject.getDisplayOrder());
        builder.addFloat(columnInfo.minScaleColumn, unmanagedObject.getMinScale());
        builder.addFloat(columnInfo.maxScaleColumn, unmanagedObject.getMaxScale());
        // The builder applies the collected values to managedObject's row, using the import flags
        // it was created with.
        builder.updateExistingEmbeddedObject((RealmObjectProxy)managedObject);
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public final String toString() {
        // A deleted object or a closed Realm yields this fixed text instead of throwing from the
        // getters.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // The output uses column names as labels, for example KNRealmMapLevelInfo =
        // proxy[{levelId:1},{logicalLevelId:2},...,{maxScale:4.0}].
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapLevelInfo = proxy[");
        stringBuilder.append("{levelId:");
        stringBuilder.append(getLevelKey());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{logicalLevelId:");
        stringBuilder.append(getLevelOrder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{meshWidth:");
        stringBuilder.append(getLevelNumber());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{meshHeight:");
        stringBuilder.append(getLabelType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{meshXCnt:");
        stringBuilder.append(getScaleCode());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{meshYCnt:");
        stringBuilder.append(getDisplayOrder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{minScale:");
        stringBuilder.append(getMinScale());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{maxScale:");
        stringBuilder.append(getMaxScale());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long objectKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits; a key of 5 contributes 5, and a key of 2^32 + 1 also
        // contributes 1 ^ 1, which is 0.
        result = 31 * result + (int) (objectKey ^ (objectKey >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KNRealmMapLevelInfoProxy aKNRealmMapLevelInfo = (KNRealmMapLevelInfoProxy)o;

        final BaseRealm otherRealm = aKNRealmMapLevelInfo.realmGet$proxyState().getRealm$realm();
        final BaseRealm thisRealm = proxyState.getRealm$realm();
        String path = thisRealm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (thisRealm.isFrozen() != otherRealm.isFrozen()) return false;
        // Proxies of the same row at different Realm versions are treated as different objects.
        if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aKNRealmMapLevelInfo.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Compared last, after the cheaper Realm and table checks have passed.
        if (proxyState.getRow$realm().getObjectKey() != aKNRealmMapLevelInfo.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

}
