/*
 * Realm proxy for the polygon fill style model that binds an instance to one row of the
 * KNRealmMapStyleAttrParkingLotAreaTypeWise table and routes each accessor through that row. The
 * static block builds the table's six-column embedded schema, and a_2 resolves those column names
 * to keys that the accessors read through field g. Before any accessor runs,
 * realm$injectObjectContext copies the Realm, row, column keys and construction flags from the
 * thread's object context into h. The static a overloads copy an object into a Realm as a new row,
 * copy a managed object out into a plain one, or overwrite an existing embedded row. equals and
 * hashCode identify objects by Realm path, table name and object key.
 */
package io.realm;

import com.brisavik.knsdk.model.ProxyStateUtil;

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
import java.util.Map;
import java.util.Set;

public final class s0 extends com.brisavik.knsdk.cache2.PolygonFillStyle
    implements RealmObjectProxy {

    /**
     * Holds the column keys of the six stored columns in schema order: a polygonFillColor, b
     * useBorder, c borderFillColor, d borderWidthType, e borderWidth, f borderStrokeType.
     */
    public static final class a_2 extends ColumnInfo {
        public long a;
        public long b;
        public long c;
        public long d;
        public long e;
        public long f;

        /**
         * Looks each column up by name in the table's schema info; super(6) sizes the info for
         * exactly the six columns added below.
         */
        public a_2(OsSchemaInfo schemaInfo) {
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapStyleAttrParkingLotAreaTypeWise");
            this.a = addColumnDetails("polygonFillColor", "polygonFillColor", objectSchemaInfo);
            this.b = addColumnDetails("useBorder", "useBorder", objectSchemaInfo);
            this.c = addColumnDetails("borderFillColor", "borderFillColor", objectSchemaInfo);
            this.d = addColumnDetails("borderWidthType", "borderWidthType", objectSchemaInfo);
            this.e = addColumnDetails("borderWidth", "borderWidth", objectSchemaInfo);
            this.f = addColumnDetails("borderStrokeType", "borderStrokeType", objectSchemaInfo);
        }

        /**
         * Copy constructor: the base class takes the mutable flag, then copy moves the six keys
         * across.
         */
        public a_2(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new a_2(this, mutable);
        }

        @Override
        public final void copy(ColumnInfo rawSrcColumnInfo, ColumnInfo rawDstColumnInfo) {
            final a_2 src = (a_2) rawSrcColumnInfo;
            final a_2 dst = (a_2) rawDstColumnInfo;
            dst.a = src.a;
            dst.b = src.b;
            dst.c = src.c;
            dst.d = src.d;
            dst.e = src.e;
            dst.f = src.f;
        }
    }

    /**
     * Column keys for the row's table, set by realm$injectObjectContext and read by every accessor
     * as g.a to g.f.
     */
    public a_2 g;
    /**
     * Binds this proxy to its Realm and row; null until realm$injectObjectContext runs.
     */
    public ProxyState<com.brisavik.knsdk.cache2.PolygonFillStyle> h;
    /**
     * Cached live view of the polygonFillColor list, built on the first getPolygonFillColor call
     * and reused afterwards.
     */
    public RealmList<Float> i;
    /**
     * Cached live view of the borderFillColor list, built like i but by getBorderFillColor.
     */
    public RealmList<Float> j;

    public s0() {
        // Marks construction finished, so later setter calls write to the row directly instead of
        // following the under-construction rules; h must already be injected when this runs.
        h.setConstructionFinished();
    }

    @Override
    public final void realm$injectObjectContext() {
        // Injection happens once; later calls keep the existing state.
        if (h != null) {
            return;
        }

        // The context is thread-local and must already hold this object's Realm and row, as the
        // first a overload arranges with set before calling new s0(); the values are copied here
        // because the caller clears the context afterwards.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        g = (a_2) context.getColumnInfo();
        h = new ProxyState<com.brisavik.knsdk.cache2.PolygonFillStyle>(this);
        h.setRealm$realm(context.getRealm());
        h.setRow$realm(context.getRow());
        h.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        h.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public final ProxyState<?> realmGet$proxyState() {
        return h;
    }

    /**
     * Table schema, built once when the class loads.
     */
    public static final OsObjectSchemaInfo k;

    static {
        // Builder arguments: no public name, the internal table name, embedded set to true, and
        // room for six persisted and zero computed properties.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyleAttrParkingLotAreaTypeWise", true, 6, 0);
        // The two color columns are float lists whose elements are not required, so nulls are
        // allowed; the four scalar columns are declared required.
        builder.addPersistedValueListProperty("", "polygonFillColor", RealmFieldType.FLOAT_LIST, false);
        builder.addPersistedProperty("", "useBorder", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedValueListProperty("", "borderFillColor", RealmFieldType.FLOAT_LIST, false);
        builder.addPersistedProperty("", "borderWidthType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "borderWidth", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("", "borderStrokeType", RealmFieldType.INTEGER, false, false, true);
        k = builder.build();
    }

    @Override
    public final RealmList<Float> getPolygonFillColor() {
        // Fails fast if the Realm is no longer usable on this thread, before touching the row.
        h.getRealm$realm().checkIfValid();
        if (i != null) {
            return i;
        }
        // The RealmList wraps the row's list directly, so later reads through the cached i see
        // current data without being rebuilt.
        final OsList osList = h.getRow$realm().getValueList(g.a, RealmFieldType.FLOAT_LIST);
        i = new RealmList<Float>(Float.class, osList, h.getRealm$realm());
        return i;
    }

    @Override
    public final void setPolygonFillColor(RealmList<Float> value) {
        // Writes when the object is fully built, or during construction only if default values are
        // accepted and polygonFillColor is not among the excluded fields; otherwise the call is
        // ignored.
        if (!h.isUnderConstruction()
                || h.getAcceptDefaultValue$realm() && !h.getExcludeFields$realm().contains("polygonFillColor")) {
            h.getRealm$realm().checkIfValid();
            final OsList osList = h.getRow$realm().getValueList(g.a, RealmFieldType.FLOAT_LIST);
            // Replaces the contents: the stored list is cleared first, so a null value leaves it
            // empty, and null elements are stored as nulls. Example: [1.0, null] yields a
            // two-element list with a null at index 1.
            osList.removeAll();
            if (value != null) {
                for (Float item : value) {
                    if (item == null) {
                        osList.addNull();
                    } else {
                        osList.addFloat(item);
                    }
                }
            }
        }
    }

    @Override
    public final boolean getVisible() {
        h.getRealm$realm().checkIfValid();
        // Reads column b, which the schema names useBorder.
        return h.getRow$realm().getBoolean(g.b);
    }

    @Override
    public final void setVisible(boolean value) {
        // During construction the value is written through the table with the default flag set to
        // true, and only when defaults are accepted; otherwise the call does nothing.
        if (h.isUnderConstruction()) {
            if (!h.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = h.getRow$realm();
            row.getTable().setBoolean(g.b, row.getObjectKey(), value, true);
            return;
        }
        h.getRealm$realm().checkIfValid();
        h.getRow$realm().setBoolean(g.b, value);
    }

    @Override
    public final RealmList<Float> getBorderFillColor() {
        h.getRealm$realm().checkIfValid();
        if (j != null) {
            return j;
        }
        final OsList osList = h.getRow$realm().getValueList(g.c, RealmFieldType.FLOAT_LIST);
        j = new RealmList<Float>(Float.class, osList, h.getRealm$realm());
        return j;
    }

    @Override
    public final void setBorderFillColor(RealmList<Float> value) {
        // Same write rule as setPolygonFillColor, checked against the field name borderFillColor.
        if (!h.isUnderConstruction()
                || h.getAcceptDefaultValue$realm() && !h.getExcludeFields$realm().contains("borderFillColor")) {
            h.getRealm$realm().checkIfValid();
            final OsList osList = h.getRow$realm().getValueList(g.c, RealmFieldType.FLOAT_LIST);
            osList.removeAll();
            if (value != null) {
                for (Float item : value) {
                    if (item == null) {
                        osList.addNull();
                    } else {
                        osList.addFloat(item);
                    }
                }
            }
        }
    }

    @Override
    public final int getDimensionId() {
        h.getRealm$realm().checkIfValid();
        // Column d, named borderWidthType, holds a long; the cast keeps only its low 32 bits.
        return (int) h.getRow$realm().getLong(g.d);
    }

    @Override
    public final void setDimensionId(int value) {
        if (h.isUnderConstruction()) {
            if (!h.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = h.getRow$realm();
            // The int widens to a long for storage, so any int value round-trips unchanged.
            row.getTable().setLong(g.d, row.getObjectKey(), value, true);
            return;
        }
        h.getRealm$realm().checkIfValid();
        h.getRow$realm().setLong(g.d, value);
    }

    @Override
    public final float getFillOpacity() {
        h.getRealm$realm().checkIfValid();
        // Reads column e, which the schema names borderWidth.
        return h.getRow$realm().getFloat(g.e);
    }

    @Override
    public final void setFillOpacity(float value) {
        if (h.isUnderConstruction()) {
            if (!h.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = h.getRow$realm();
            row.getTable().setFloat(g.e, row.getObjectKey(), value, true);
            return;
        }
        h.getRealm$realm().checkIfValid();
        h.getRow$realm().setFloat(g.e, value);
    }

    @Override
    public final byte getBlendMode() {
        h.getRealm$realm().checkIfValid();
        // Column f, named borderStrokeType, is narrowed to a byte, keeping the low 8 bits: a
        // stored 300 reads back as 44.
        return (byte) (int) h.getRow$realm().getLong(g.f);
    }

    @Override
    public final void setBlendMode(byte value) {
        if (h.isUnderConstruction()) {
            if (!h.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = h.getRow$realm();
            // The byte widens with its sign, so -1 is stored as -1 and reads back the same.
            row.getTable().setLong(g.f, row.getObjectKey(), value, true);
            return;
        }
        h.getRealm$realm().checkIfValid();
        h.getRow$realm().setLong(g.f, value);
    }

    // Copies the object into the given Realm as a new row, unless it is already managed there.
    public static com.brisavik.knsdk.cache2.PolygonFillStyle a(Realm realm, a_2 columnInfo, com.brisavik.knsdk.cache2.PolygonFillStyle object, Map cache, Set flags) {
        // Managed, unfrozen objects from a Realm on another thread are rejected; those already in
        // a Realm with the same path are returned as they are, without a new row.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // An object already copied in the same operation maps to its proxy, so repeated references
        // to one source produce one row.
        final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(object);
        if (cachedRealmObject != null) {
            return (com.brisavik.knsdk.cache2.PolygonFillStyle) cachedRealmObject;
        }

        final RealmObjectProxy alreadyCachedObject = (RealmObjectProxy) cache.get(object);
        if (alreadyCachedObject != null) {
            return (com.brisavik.knsdk.cache2.PolygonFillStyle) alreadyCachedObject;
        }
        final Table table = realm.getTable(com.brisavik.knsdk.cache2.PolygonFillStyle.class);
        // Values are collected in the builder and written as one new row by createNewObject; flags
        // are passed through to the builder.
        final OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addFloatList(columnInfo.a, object.getPolygonFillColor());
        builder.addBoolean(columnInfo.b, object.getVisible());
        builder.addFloatList(columnInfo.c, object.getBorderFillColor());
        // Values are boxed for the builder's integer method; the byte goes in as a Byte.
        builder.addInteger(columnInfo.d, Integer.valueOf(object.getDimensionId()));
        builder.addFloat(columnInfo.e, object.getFillOpacity());
        builder.addInteger(columnInfo.f, Byte.valueOf(object.getBlendMode()));
        final UncheckedRow row = builder.createNewObject();
        final BaseRealm.RealmObjectContext newObjectContext = BaseRealm.objectContext.get();
        // Publishes the new row and column info on the thread context so the s0 constructor's
        // injection picks them up; the context is cleared right after, and the new proxy is cached
        // against its source.
        newObjectContext.set(realm, row, realm.getSchema().getColumnInfo(com.brisavik.knsdk.cache2.PolygonFillStyle.class), false, Collections.<String>emptyList());
        final s0 realmObject = new s0();
        newObjectContext.clear();
        cache.put(object, realmObject);
        return realmObject;
    }

    // Creates an unmanaged copy of the object, reusing copies already made at the same or a lower depth.
    public static com.brisavik.knsdk.cache2.PolygonFillStyle a(com.brisavik.knsdk.cache2.PolygonFillStyle realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Past maxDepth, or for a null object, nothing is copied and null is returned.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        final RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        final com.brisavik.knsdk.cache2.PolygonFillStyle unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new com.brisavik.knsdk.cache2.PolygonFillStyle();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // A copy made at this depth or a shallower one is reused as is; one made deeper is
            // refilled below and its recorded depth lowered to the current one.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.brisavik.knsdk.cache2.PolygonFillStyle) cachedObject.object;
            }
            unmanagedObject = (com.brisavik.knsdk.cache2.PolygonFillStyle) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        final Realm objectRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        // Fresh unmanaged lists are set before addAll, so the copy holds its own elements rather
        // than live views of the managed row.
        unmanagedObject.setPolygonFillColor(new RealmList<Float>());
        unmanagedObject.getPolygonFillColor().addAll(realmObject.getPolygonFillColor());
        unmanagedObject.setVisible(realmObject.getVisible());
        unmanagedObject.setBorderFillColor(new RealmList<Float>());
        unmanagedObject.getBorderFillColor().addAll(realmObject.getBorderFillColor());
        unmanagedObject.setDimensionId(realmObject.getDimensionId());
        unmanagedObject.setFillOpacity(realmObject.getFillOpacity());
        unmanagedObject.setBlendMode(realmObject.getBlendMode());
        return unmanagedObject;
    }

    // Overwrites the existing embedded object with the values of the source object.
    public static void a(Realm realm, com.brisavik.knsdk.cache2.PolygonFillStyle realmObject, com.brisavik.knsdk.cache2.PolygonFillStyle newObject, Set flags) {
        // Values are read from realmObject and written into the row already held by newObject
        // through updateExistingEmbeddedObject.
        final a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(com.brisavik.knsdk.cache2.PolygonFillStyle.class);
        final Table table = realm.getTable(com.brisavik.knsdk.cache2.PolygonFillStyle.class);
        final OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addFloatList(columnInfo.a, realmObject.getPolygonFillColor());
        builder.addBoolean(columnInfo.b, realmObject.getVisible());
        builder.addFloatList(columnInfo.c, realmObject.getBorderFillColor());
        builder.addInteger(columnInfo.d, Integer.valueOf(realmObject.getDimensionId()));
        builder.addFloat(columnInfo.e, realmObject.getFillOpacity());
        builder.addInteger(columnInfo.f, Byte.valueOf(realmObject.getBlendMode()));
        builder.updateExistingEmbeddedObject((RealmObjectProxy) newObject);
    }

    @Override
    public final String toString() {
        // Deleted or closed objects print a fixed message without reading the row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Lists are shown only by their size, for example polygonFillColor:RealmList<Float>[4].
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapStyleAttrParkingLotAreaTypeWise = proxy[{polygonFillColor:RealmList<Float>[");
        stringBuilder.append(getPolygonFillColor().size()).append("]},{useBorder:");
        stringBuilder.append(getVisible());
        stringBuilder.append("},{borderFillColor:RealmList<Float>[");
        stringBuilder.append(getBorderFillColor().size()).append("]},{borderWidthType:");
        return stringBuilder.append(getDimensionId()).append("},{borderWidth:").append(getFillOpacity())
                .append("},{borderStrokeType:").append(getBlendMode()).append("}]").toString();
    }

    @Override
    public final int hashCode() {
        // Hashes only identity, the Realm path, table name and object key that equals compares, so
        // changing a field value leaves the hash unchanged.
        String realmName = h.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(h);
        long objKey = h.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits by XORing its high and low halves.
        result = 31 * result + (int) (objKey ^ (objKey >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only another s0 can be equal; a plain model instance never is, even with the same
        // values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        s0 other = (s0) o;

        BaseRealm realm = h.getRealm$realm();
        BaseRealm otherRealm = other.h.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) {
            return false;
        }
        // Frozen and live views, or different versions, of the same row count as different
        // objects.
        if (realm.isFrozen() != otherRealm.isFrozen()) {
            return false;
        }
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = ProxyStateUtil.getTableName(h);
        String otherTableName = ProxyStateUtil.getTableName(other.h);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }

        // With Realm, version and table matching, the object key alone decides equality.
        return h.getRow$realm().getObjectKey() == other.h.getRow$realm().getObjectKey();
    }

}
