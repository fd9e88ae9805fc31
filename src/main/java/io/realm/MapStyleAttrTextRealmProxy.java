/*
 * Maps IconEntity onto an embedded Realm type named KNRealmMapStyleAttrText with ten persisted
 * columns, reading and writing them through a row held in proxyState. The static schema and
 * MapStyleAttrTextColumnInfo fix the column keys that every accessor, insert and update path uses.
 * Accessors are bound to columns by key rather than by name: setEnabled writes useBold,
 * setMenuIndex writes fontColor, setScale writes iconAnchorX, and so on. Managed instances come
 * from createFromRow, which fills the thread-local object context that realm$injectObjectContext
 * reads. Static helpers copy values in from JSON, a JSON stream or unmanaged objects, and out to
 * detached copies.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.cache2.IconEntity;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;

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
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class MapStyleAttrTextRealmProxy extends IconEntity implements RealmObjectProxy{
    /**
     * Built once when the class loads and describes the column layout Realm expects for this type;
     * nothing in this class modifies it afterwards.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo;

    /**
     * Column keys for this proxy's table, taken from the thread-local context in
     * realm$injectObjectContext; every getter and setter indexes the row through these fields.
     */
    public MapStyleAttrTextColumnInfo columnInfo;
    /**
     * Holds the realm, row, default-value flag and excluded fields for this instance; it stays
     * null until realm$injectObjectContext runs.
     */
    public ProxyState<IconEntity> proxyState;

    static {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyleAttrText", true, 10, 0);
        // The last three arguments are the primary-key, indexed and required flags; only
        // iconFileName is registered as not required, which matches the null handling in its
        // setter and in both JSON readers.
        builder.addPersistedProperty("", "fontSize", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "useBold", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "useShadow", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "fontColor", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "bgColor", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "shadowColor", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "type", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "iconFileName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "iconAnchorX", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("", "iconAnchorY", RealmFieldType.FLOAT, false, false, true);
        expectedObjectSchemaInfo = builder.build();
    }

    /**
     * Resolves each property name to its column key once, so accessors work with stored keys
     * instead of name lookups; the copy methods let a holder be duplicated field by field.
     */
    public static final class MapStyleAttrTextColumnInfo extends ColumnInfo {
        public long fontSizeIndex;
        public long useBoldIndex;
        public long useShadowIndex;
        public long fontColorIndex;
        public long bgColorIndex;
        public long shadowColorIndex;
        public long typeIndex;
        public long iconFileNameIndex;
        public long iconAnchorXIndex;
        public long iconAnchorYIndex;

        public MapStyleAttrTextColumnInfo(OsSchemaInfo schemaInfo) {
            // Sized for the ten columns registered below; each addColumnDetails call takes its key
            // from the given schema by name, so this must be built against a schema that contains
            // KNRealmMapStyleAttrText.
            super(10);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapStyleAttrText");
            this.fontSizeIndex = addColumnDetails("fontSize", "fontSize", objectSchemaInfo);
            this.useBoldIndex = addColumnDetails("useBold", "useBold", objectSchemaInfo);
            this.useShadowIndex = addColumnDetails("useShadow", "useShadow", objectSchemaInfo);
            this.fontColorIndex = addColumnDetails("fontColor", "fontColor", objectSchemaInfo);
            this.bgColorIndex = addColumnDetails("bgColor", "bgColor", objectSchemaInfo);
            this.shadowColorIndex = addColumnDetails("shadowColor", "shadowColor", objectSchemaInfo);
            this.typeIndex = addColumnDetails("type", "type", objectSchemaInfo);
            this.iconFileNameIndex = addColumnDetails("iconFileName", "iconFileName", objectSchemaInfo);
            this.iconAnchorXIndex = addColumnDetails("iconAnchorX", "iconAnchorX", objectSchemaInfo);
            this.iconAnchorYIndex = addColumnDetails("iconAnchorY", "iconAnchorY", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean): the base constructor takes the shared state, then copy(src, this)
         * fills the ten key fields.
         */
        public MapStyleAttrTextColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new MapStyleAttrTextColumnInfo(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments are cast to this subclass, so passing a ColumnInfo of any other type
            // throws ClassCastException before any key is copied.
            final MapStyleAttrTextColumnInfo src = (MapStyleAttrTextColumnInfo) rawSrc;
            final MapStyleAttrTextColumnInfo dst = (MapStyleAttrTextColumnInfo) rawDst;
            dst.fontSizeIndex = src.fontSizeIndex;
            dst.useBoldIndex = src.useBoldIndex;
            dst.useShadowIndex = src.useShadowIndex;
            dst.fontColorIndex = src.fontColorIndex;
            dst.bgColorIndex = src.bgColorIndex;
            dst.shadowColorIndex = src.shadowColorIndex;
            dst.typeIndex = src.typeIndex;
            dst.iconFileNameIndex = src.iconFileNameIndex;
            dst.iconAnchorXIndex = src.iconAnchorXIndex;
            dst.iconAnchorYIndex = src.iconAnchorYIndex;
        }
    }

    /**
     * Takes no row of its own; it relies on proxyState already having been set from the object
     * context that createFromRow fills before construction, and marks construction done so setters
     * stop using the default-value branch.
     */
    public MapStyleAttrTextRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        // Only the first call binds the proxy; later calls keep the existing state and column
        // info.
        if (this.proxyState != null) {
            return;
        }
        // The thread-local context carries the realm, row, column info and flags for the object
        // being constructed; createFromRow sets it just before construction and clears it right
        // after.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MapStyleAttrTextColumnInfo) context.getColumnInfo();

        this.proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public final void setEnabled(boolean value) {
        // During construction a value is written only if the context accepts default values, and
        // then through the table with the default flag true; once built, the realm is checked for
        // validity first and the useBold column of the row is written directly.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.useBoldIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.useBoldIndex, value);
        }
    }

    @Override
    public final boolean isEnabled() {
        proxyState.getRealm$realm().checkIfValid();
        // checkIfValid runs before the read, so a closed realm or a deleted object fails instead
        // of returning a stale value from the useBold column.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.useBoldIndex);
    }

    @Override
    public final void setSelected(boolean value) {
        // Same construction-time rule as setEnabled, writing the useShadow column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.useShadowIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.useShadowIndex, value);
        }
    }

    @Override
    public final boolean isSelected() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.useShadowIndex);
    }

    @Override
    public final void setMenuIndex(int value) {
        // Same construction-time rule as setEnabled; the int is widened to long and stored in the
        // fontColor column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.fontColorIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.fontColorIndex, value);
        }
    }

    @Override
    public final int getMenuIndex() {
        proxyState.getRealm$realm().checkIfValid();
        // The stored long is narrowed back to int, so any value written through setMenuIndex reads
        // back unchanged.
        return (int) proxyState.getRow$realm().getLong(columnInfo.fontColorIndex);
    }

    @Override
    public final void setLevel(int value) {
        // Same pattern, targeting the bgColor column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.bgColorIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.bgColorIndex, value);
        }
    }

    @Override
    public final int getLevel() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.bgColorIndex);
    }

    @Override
    public final void setMaxCount(int value) {
        // Same pattern, targeting the shadowColor column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.shadowColorIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.shadowColorIndex, value);
        }
    }

    @Override
    public final int getMaxCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.shadowColorIndex);
    }

    @Override
    public final void setIconType(short value) {
        // Same pattern; the short is widened to long and stored in the type column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.typeIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.typeIndex, value);
        }
    }

    @Override
    public final short getIconType() {
        proxyState.getRealm$realm().checkIfValid();
        // Narrowing to short keeps only the low 16 bits; a value written by setIconType is already
        // a short, so it reads back unchanged.
        return (short) proxyState.getRow$realm().getLong(columnInfo.typeIndex);
    }

    @Override
    public final void setIconFileName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // This is the only nullable column: null becomes an explicit setNull rather than a
            // string write, in both the construction and the live branch.
            if (value == null) {
                row.getTable().setNull(columnInfo.iconFileNameIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.iconFileNameIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.iconFileNameIndex);
            } else {
                proxyState.getRow$realm().setString(columnInfo.iconFileNameIndex, value);
            }
        }
    }

    @Override
    public final String getIconFileName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.iconFileNameIndex);
    }

    @Override
    public final void setScale(float value) {
        // Same pattern; the float is stored in the iconAnchorX column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.iconAnchorXIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.iconAnchorXIndex, value);
        }
    }

    @Override
    public final float getScale() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.iconAnchorXIndex);
    }

    @Override
    public final void setAlpha(float value) {
        // Same pattern; the float is stored in the iconAnchorY column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setFloat(columnInfo.iconAnchorYIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setFloat(columnInfo.iconAnchorYIndex, value);
        }
    }

    @Override
    public final float getAlpha() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().getFloat(columnInfo.iconAnchorYIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public final void setSortOrder(int value) {
        // Same pattern as the other setters, writing the fontSize column.
        if (proxyState.isUnderConstruction()) {
            // default value of the field was passed in.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.fontSizeIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.fontSizeIndex, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public final int getSortOrder() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the fontSize column and narrows it to int.
        return (int) proxyState.getRow$realm().getLong(columnInfo.fontSizeIndex);
    }

    @SuppressWarnings("cast")
    public static void createOrUpdateUsingJsonObject(Realm realm, RealmModel parentObject, String finalObjectKey, JSONObject json)
        throws JSONException {
        Collections.emptyList();
        // Each call creates a new embedded row owned by parentObject at the field named
        // finalObjectKey; keys absent from json leave that column as the new row was created.
        final IconEntity obj = realm.createEmbeddedObject(IconEntity.class, parentObject, finalObjectKey);
        if (json.has("fontSize")) {
            // An explicit JSON null on a non-nullable column throws IllegalArgumentException; by
            // then the embedded object above has already been created under the parent.
            if (json.isNull("fontSize")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'fontSize' to null.");
            } else {
                obj.setSortOrder((int) json.getInt("fontSize"));
            }
        }
        if (json.has("useBold")) {
            if (json.isNull("useBold")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'useBold' to null.");
            } else {
                obj.setEnabled((boolean) json.getBoolean("useBold"));
            }
        }
        if (json.has("useShadow")) {
            if (json.isNull("useShadow")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'useShadow' to null.");
            } else {
                obj.setSelected((boolean) json.getBoolean("useShadow"));
            }
        }
        if (json.has("fontColor")) {
            if (json.isNull("fontColor")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'fontColor' to null.");
            } else {
                obj.setMenuIndex((int) json.getInt("fontColor"));
            }
        }
        if (json.has("bgColor")) {
            if (json.isNull("bgColor")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'bgColor' to null.");
            } else {
                obj.setLevel((int) json.getInt("bgColor"));
            }
        }
        if (json.has("shadowColor")) {
            if (json.isNull("shadowColor")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'shadowColor' to null.");
            } else {
                obj.setMaxCount((int) json.getInt("shadowColor"));
            }
        }
        if (json.has("type")) {
            if (json.isNull("type")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
            } else {
                // The int from JSON is narrowed to short, so out-of-range input wraps: 40000
                // becomes 40000 minus 65536, which is -25536.
                obj.setIconType((short) json.getInt("type"));
            }
        }
        if (json.has("iconFileName")) {
            // iconFileName is the one key where JSON null is accepted; it clears the column
            // through setIconFileName.
            if (json.isNull("iconFileName")) {
                obj.setIconFileName(null);
            } else {
                obj.setIconFileName((String) json.getString("iconFileName"));
            }
        }
        if (json.has("iconAnchorX")) {
            if (json.isNull("iconAnchorX")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'iconAnchorX' to null.");
            } else {
                // getDouble returns a double that is narrowed to float, so precision beyond float
                // range is dropped before storage.
                obj.setScale((float) json.getDouble("iconAnchorX"));
            }
        }
        if (json.has("iconAnchorY")) {
            if (json.isNull("iconAnchorY")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'iconAnchorY' to null.");
            } else {
                obj.setAlpha((float) json.getDouble("iconAnchorY"));
            }
        }
    }


    @SuppressWarnings("cast")
    public static IconEntity createUsingJsonStream(JsonReader reader)
        throws IOException {
        // Builds a plain IconEntity and assigns its fields directly; no realm or row is involved,
        // so the result is unmanaged.
        final IconEntity obj = new IconEntity();
        // The reader must be positioned at a JSON object, since beginObject fails on any other
        // token.
        reader.beginObject();
        // Keys may arrive in any order; a repeated key overwrites the earlier value, and unknown
        // keys are passed over with skipValue.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("fontSize")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The exception returned by JsonSkipUtil is thrown here, so a null on a
                    // non-nullable field ends the parse before endObject is reached.
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'fontSize' to null.");
                } else {
                    obj.fontSize = (int) reader.nextInt();
                }
            } else if (name.equals("useBold")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'useBold' to null.");
                } else {
                    obj.useBold = (boolean) reader.nextBoolean();
                }
            } else if (name.equals("useShadow")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'useShadow' to null.");
                } else {
                    obj.useShadow = (boolean) reader.nextBoolean();
                }
            } else if (name.equals("fontColor")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'fontColor' to null.");
                } else {
                    obj.fontColor = (int) reader.nextInt();
                }
            } else if (name.equals("bgColor")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'bgColor' to null.");
                } else {
                    obj.bgColor = (int) reader.nextInt();
                }
            } else if (name.equals("shadowColor")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'shadowColor' to null.");
                } else {
                    obj.shadowColor = (int) reader.nextInt();
                }
            } else if (name.equals("type")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'type' to null.");
                } else {
                    obj.type = (short) reader.nextInt();
                }
            } else if (name.equals("iconFileName")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed so that the next loop pass reads a name and not
                    // this value.
                    reader.skipValue();
                    obj.iconFileName = null;
                } else {
                    obj.iconFileName = (String) reader.nextString();
                }
            } else if (name.equals("iconAnchorX")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'iconAnchorX' to null.");
                } else {
                    obj.iconAnchorX = (float) reader.nextDouble();
                }
            } else if (name.equals("iconAnchorY")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'iconAnchorY' to null.");
                } else {
                    obj.iconAnchorY = (float) reader.nextDouble();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static IconEntity createDetachedCopy(IconEntity realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // A null source or a depth beyond maxDepth gives null; for example currentDepth 3 with
        // maxDepth 2 returns null without touching the cache.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Check if object is already cached
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        final IconEntity unmanagedObject;
        // The cache maps each managed object to its copy and the shallowest depth it was copied
        // at, so an object reached twice maps to one detached instance.
        if (cachedObject == null) {
            // object not in cache. create a detached object
            unmanagedObject = new IconEntity();
            // put the detached object into cache
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // object found in cache.
            // reuse the existing object but check if we need to update it
            if (currentDepth >= cachedObject.minDepth) {
                //noinspection unchecked
                return (IconEntity) cachedObject.object;
            } else {
                // Seen before but now at a shallower depth: the same instance is reused, its
                // minDepth is lowered and the values are copied again. If cached at minDepth 2 and
                // reached at depth 1, values are recopied and minDepth becomes 1; reached later at
                // depth 3, the cached object is returned as is.
                unmanagedObject = (IconEntity) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        }
        // Copy the managed values into the unmanaged object
        final IconEntity proxyObject = (IconEntity) realmObject;
        final Realm realm = (Realm) ((RealmObjectProxy) proxyObject).realmGet$proxyState().getRealm$realm();
        // Each value goes through the managed getter into the matching setter on the copy, so the
        // accessor-to-column pairing carries over: getSortOrder holds fontSize, isEnabled holds
        // useBold, and so on.
        unmanagedObject.setSortOrder(proxyObject.getSortOrder());
        unmanagedObject.setEnabled(proxyObject.isEnabled());
        unmanagedObject.setSelected(proxyObject.isSelected());
        unmanagedObject.setMenuIndex(proxyObject.getMenuIndex());
        unmanagedObject.setLevel(proxyObject.getLevel());
        unmanagedObject.setMaxCount(proxyObject.getMaxCount());
        unmanagedObject.setIconType(proxyObject.getIconType());
        unmanagedObject.setIconFileName(proxyObject.getIconFileName());
        unmanagedObject.setScale(proxyObject.getScale());
        unmanagedObject.setAlpha(proxyObject.getAlpha());
        return unmanagedObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public final String toString() {
        // An invalid object is not read at all, since every getter below calls checkIfValid and
        // would throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces text such as KNRealmMapStyleAttrText = proxy[{fontSize:12},{useBold:true},...],
        // in schema order and labelled with column names rather than accessor names.
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapStyleAttrText = proxy[");
            stringBuilder.append("{fontSize:");
            stringBuilder.append(getSortOrder());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{useBold:");
            stringBuilder.append(isEnabled());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{useShadow:");
            stringBuilder.append(isSelected());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{fontColor:");
            stringBuilder.append(getMenuIndex());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{bgColor:");
            stringBuilder.append(getLevel());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{shadowColor:");
            stringBuilder.append(getMaxCount());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{type:");
            stringBuilder.append(getIconType());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{iconFileName:");
            // A null file name is printed as the word null.
            stringBuilder.append(getIconFileName() != null ? getIconFileName() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{iconAnchorX:");
            stringBuilder.append(getScale());
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{iconAnchorY:");
            stringBuilder.append(getAlpha());
            stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public final int hashCode() {
        // Built from the realm path, table name and object key rather than field values, so it
        // stays fixed while fields change; objects that equals treats as equal share all three and
        // so hash alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int: key 0x100000002 becomes 2^32 plus 3 after the xor, and
        // the cast keeps 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Only another instance of this exact proxy class can be equal; an unmanaged IconEntity
        // never is.
        if (o == null || getClass() != o.getClass()) return false;

        MapStyleAttrTextRealmProxy aKNRealmMapStyleAttrText = (MapStyleAttrTextRealmProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aKNRealmMapStyleAttrText.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // Two proxies of the same row still differ if only one comes from a frozen realm, or if
        // they see different versions of it.
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aKNRealmMapStyleAttrText.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equality ends at the object key within the same table, realm path, frozen state and
        // version; field values are never compared.
        if (proxyState.getRow$realm().getObjectKey() != aKNRealmMapStyleAttrText.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    public static MapStyleAttrTextRealmProxy createFromRow(BaseRealm realm, UncheckedRow row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The context is filled with acceptDefaultValue false and no excluded fields, so setters
        // called while the object is under construction write nothing to the row.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(IconEntity.class), false, Collections.<String>emptyList());
        MapStyleAttrTextRealmProxy obj = new MapStyleAttrTextRealmProxy();
        // Cleared right after construction so this row is not picked up by the next object built
        // on this thread.
        objectContext.clear();
        return obj;
    }

    /**
     * Creates a fresh embedded row owned by the parent objectKey at columnKey, records the source
     * object against the new row key in cache, then writes each getter's value with the default
     * flag false.
     */
    public static void insert(Realm realm, Table table, long columnKey, long objectKey, IconEntity object, Map cache) {
        final long nativePtr = realm.getTable(IconEntity.class).getNativePtr();
        final MapStyleAttrTextColumnInfo columnInfo = (MapStyleAttrTextColumnInfo) realm.getSchema().getColumnInfo(IconEntity.class);
        long rowKey = OsObject.createEmbeddedObject(table, objectKey, columnKey);
        cache.put(object, rowKey);
        long realmObjectSortOrder = object.getSortOrder();
        Table.nativeSetLong(nativePtr, columnInfo.fontSizeIndex, rowKey, realmObjectSortOrder , false);
        boolean realmObjectEnable = object.isEnabled();
        Table.nativeSetBoolean(nativePtr, columnInfo.useBoldIndex, rowKey, realmObjectEnable , false);
        boolean realmObjectSelected = object.isSelected();
        Table.nativeSetBoolean(nativePtr, columnInfo.useShadowIndex, rowKey, realmObjectSelected , false);
        long realmObjectMenuIndex = object.getMenuIndex();
        Table.nativeSetLong(nativePtr, columnInfo.fontColorIndex, rowKey, realmObjectMenuIndex , false);
        long realmObjectLevel = object.getLevel();
        Table.nativeSetLong(nativePtr, columnInfo.bgColorIndex, rowKey, realmObjectLevel , false);
        long realmObjectMaxCount = object.getMaxCount();
        Table.nativeSetLong(nativePtr, columnInfo.shadowColorIndex, rowKey, realmObjectMaxCount , false);
        long realmObjectTypeStyle = object.getIconType();
        Table.nativeSetLong(nativePtr, columnInfo.typeIndex, rowKey, realmObjectTypeStyle , false);
        String realmObjectIconFilename = object.getIconFileName();
        // A null file name is skipped, leaving that column as the new row was created.
        if (realmObjectIconFilename != null) {
            Table.nativeSetString(nativePtr, columnInfo.iconFileNameIndex, rowKey, realmObjectIconFilename, false);
        }
        float realmObjectScale = object.getScale();
        Table.nativeSetFloat(nativePtr, columnInfo.iconAnchorXIndex, rowKey, realmObjectScale , false);
        float realmObjectAlpha = object.getAlpha();
        Table.nativeSetFloat(nativePtr, columnInfo.iconAnchorYIndex, rowKey, realmObjectAlpha , false);
    }

    public static void insertOrUpdate(Realm realm, Table table, long columnKey, long objectKey, IconEntity object, Map cache) {

        // Objects already managed by this realm are not inserted again
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy existingObject = (RealmObjectProxy) object;
            final ProxyState existingProxyState = existingObject.realmGet$proxyState();
            // Frozen objects, and live proxies whose state has no realm, fall through and are
            // copied below.
            if (existingProxyState.getRealm$realm() != null) {
                // A matching path means the same realm file, so no row is created and the method
                // returns after handing the existing object to ProxyKeyUtil.
                if (existingProxyState.getRealm$realm().getPath().equals(realm.getPath())) {
                    ProxyKeyUtil.touchObjectKey(existingObject);
                    return;
                }
            }
        }
        final long nativePtr = realm.getTable(IconEntity.class).getNativePtr();
        final MapStyleAttrTextColumnInfo columnInfo = (MapStyleAttrTextColumnInfo) realm.getSchema().getColumnInfo(IconEntity.class);
        // Otherwise a new embedded row is created under the parent, including for a proxy that
        // belongs to a realm at another path; its values are read through its getters.
        long rowKey = OsObject.createEmbeddedObject(table, objectKey, columnKey);
        cache.put(object, rowKey);
        long realmObjectSortOrder = object.getSortOrder();
        Table.nativeSetLong(nativePtr, columnInfo.fontSizeIndex, rowKey, realmObjectSortOrder , false);
        boolean realmObjectEnable = object.isEnabled();
        Table.nativeSetBoolean(nativePtr, columnInfo.useBoldIndex, rowKey, realmObjectEnable , false);
        boolean realmObjectSelected = object.isSelected();
        Table.nativeSetBoolean(nativePtr, columnInfo.useShadowIndex, rowKey, realmObjectSelected , false);
        long realmObjectMenuIndex = object.getMenuIndex();
        Table.nativeSetLong(nativePtr, columnInfo.fontColorIndex, rowKey, realmObjectMenuIndex , false);
        long realmObjectLevel = object.getLevel();
        Table.nativeSetLong(nativePtr, columnInfo.bgColorIndex, rowKey, realmObjectLevel , false);
        long realmObjectMaxCount = object.getMaxCount();
        Table.nativeSetLong(nativePtr, columnInfo.shadowColorIndex, rowKey, realmObjectMaxCount , false);
        long realmObjectTypeStyle = object.getIconType();
        Table.nativeSetLong(nativePtr, columnInfo.typeIndex, rowKey, realmObjectTypeStyle , false);
        String realmObjectIconFilename = object.getIconFileName();
        if (realmObjectIconFilename != null) {
            Table.nativeSetString(nativePtr, columnInfo.iconFileNameIndex, rowKey, realmObjectIconFilename, false);
        } else {
            // Unlike insert, a null file name is written as an explicit null.
            Table.nativeSetNull(nativePtr, columnInfo.iconFileNameIndex, rowKey, false);
        }
        float realmObjectScale = object.getScale();
        Table.nativeSetFloat(nativePtr, columnInfo.iconAnchorXIndex, rowKey, realmObjectScale , false);
        float realmObjectAlpha = object.getAlpha();
        Table.nativeSetFloat(nativePtr, columnInfo.iconAnchorYIndex, rowKey, realmObjectAlpha , false);
    }

    public static void updateEmbeddedObject(Realm realm, IconEntity unmanagedSource, IconEntity managedTarget, Set flags) {
        final MapStyleAttrTextColumnInfo columnInfo = (MapStyleAttrTextColumnInfo) realm.getSchema().getColumnInfo(IconEntity.class);
        Table table = realm.getTable(IconEntity.class);
        // The flags set is passed to the builder unchanged and governs how the staged values are
        // applied.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.fontSizeIndex, unmanagedSource.getSortOrder());
        builder.addBoolean(columnInfo.useBoldIndex, unmanagedSource.isEnabled());
        builder.addBoolean(columnInfo.useShadowIndex, unmanagedSource.isSelected());
        builder.addInteger(columnInfo.fontColorIndex, unmanagedSource.getMenuIndex());
        builder.addInteger(columnInfo.bgColorIndex, unmanagedSource.getLevel());
        builder.addInteger(columnInfo.shadowColorIndex, unmanagedSource.getMaxCount());
        builder.addInteger(columnInfo.typeIndex, unmanagedSource.getIconType());
        builder.addString(columnInfo.iconFileNameIndex, unmanagedSource.getIconFileName());
        builder.addFloat(columnInfo.iconAnchorXIndex, unmanagedSource.getScale());
        builder.addFloat(columnInfo.iconAnchorYIndex, unmanagedSource.getAlpha());
        // All ten columns are staged above and applied in one call to the existing row behind
        // managedTarget, so no new embedded object is created; managedTarget must be a
        // RealmObjectProxy or the cast throws.
        builder.updateExistingEmbeddedObject((RealmObjectProxy) managedTarget);
    }

}
