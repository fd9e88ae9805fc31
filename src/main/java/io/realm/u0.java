/*
 * Maps the AttrEntry model onto an embedded Realm object type with an integer languageType column
 * and one link column, attr, and reads and writes both through the row held in proxyState. The
 * nested a_2 records the two column keys for a schema, and realm$injectObjectContext hands each
 * proxy that shared info together with its realm and row. That injection must come before any
 * accessor, since each accessor reads proxyState. Setters take one path while the object is still
 * under construction and another after it. Static helpers build the expected schema, make
 * depth-bounded unmanaged copies and fill an existing embedded row from an unmanaged object.
 */
package io.realm;

import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
public final class u0 extends com.brisavik.knsdk.cache2.AttrEntry
        implements RealmObjectProxy {

    /**
     * Built once when the class loads, so every proxy and schema check sees the same description
     * of the two columns.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Holds the column keys that the accessors pass to Row and Table calls, so the names are
     * looked up only once per schema.
     */
    public static final class a_2 extends ColumnInfo {

        public long languageTypeColumnIndex;
        public long attrColumnIndex;

        /**
         * Capacity 2 matches the two columns, and each key is found by the internal class name,
         * not by the Java class.
         */
        public a_2(OsSchemaInfo schemaInfo) {
            super(2);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapStyleAttrParkingTypeWiseTextInfo");
            this.languageTypeColumnIndex = addColumnDetails("languageType", "languageType", objectSchemaInfo);
            this.attrColumnIndex = addColumnDetails("attr", "attr", objectSchemaInfo);
        }

        /**
         * Makes a copy with the requested mutability and then takes both keys from src through
         * copy below.
         */
        public a_2(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new a_2(this, mutable);
        }

        /**
         * Both arguments must be a_2 instances, or the casts throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final a_2 src = (a_2) rawSrc;
            final a_2 dst = (a_2) rawDst;
            dst.languageTypeColumnIndex = src.languageTypeColumnIndex;
            dst.attrColumnIndex = src.attrColumnIndex;
        }
    }

    public a_2 columnInfo;
    public ProxyState<com.brisavik.knsdk.cache2.AttrEntry> proxyState;

    public u0() {
        proxyState.setConstructionFinished();
    }

    /**
     * Returns at once if a context was already injected, so repeated calls keep the first realm
     * and row.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // Takes the column info, realm, row, default-value flag and excluded fields that
        // BaseRealm.objectContext holds when this proxy is created.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (a_2) context.getColumnInfo();
        this.proxyState = new ProxyState<com.brisavik.knsdk.cache2.AttrEntry>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public int getAttrId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.languageTypeColumnIndex);
    }

    @Override
    public void setAttrId(int value) {
        // While under construction the write goes through the table with its default flag set, and
        // it is dropped entirely when defaults are not accepted.
        if (proxyState.isUnderConstruction()) {
            // default value of the field is used
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.languageTypeColumnIndex, row$realm.getObjectKey(), value, true);
            return;
        }
        // After construction the realm is checked first, so a closed realm or a call from the
        // wrong thread fails before the row is touched.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.languageTypeColumnIndex, value);
    }

    @Override
    public com.brisavik.knsdk.cache2.IconEntity getAttr() {
        proxyState.getRealm$realm().checkIfValid();
        // A null link gives null instead of asking the realm for an object with an empty key.
        if (proxyState.getRow$realm().isNullLink(columnInfo.attrColumnIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(com.brisavik.knsdk.cache2.IconEntity.class, proxyState.getRow$realm().getLink(columnInfo.attrColumnIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void setAttr(com.brisavik.knsdk.cache2.IconEntity value) {
        // The cast to Realm means this setter assumes a Realm, not a DynamicRealm, owns the proxy.
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            // default value of the field is used
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // An excluded field keeps whatever the object already holds.
            if (proxyState.getExcludeFields$realm().contains("attr")) {
                return;
            }

            // An unmanaged value is copied into a new embedded object owned by this object
            if (value != null && !RealmObject.isManaged(value)) {
                com.brisavik.knsdk.cache2.IconEntity proxyObject = realm.createEmbeddedObject(com.brisavik.knsdk.cache2.IconEntity.class, this, "attr");
                new HashMap<RealmModel, RealmObjectProxy>();
                y0.updateEmbeddedObject(realm, value, proxyObject, Collections.EMPTY_SET);
                value = proxyObject;
            }
            // A managed value is linked by its object key with the default flag set, and a null
            // value clears the link.
            Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.nullifyLink(columnInfo.attrColumnIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row$realm.getTable().setLink(columnInfo.attrColumnIndex, row$realm.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) value), true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // Null clears the link without creating an embedded child.
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.attrColumnIndex);
            return;
        }
        // Only managed values are checked. Each non-null value then gets a fresh embedded object
        // under attr, whose contents come from y0.updateEmbeddedObject, so the value given is
        // never linked itself.
        if (RealmObject.isManaged(value)) {
            proxyState.checkValidObject(value);
        }
        com.brisavik.knsdk.cache2.IconEntity proxyObject = realm.createEmbeddedObject(com.brisavik.knsdk.cache2.IconEntity.class, this, "attr");
        new HashMap<RealmModel, RealmObjectProxy>();
        y0.updateEmbeddedObject(realm, value, proxyObject, Collections.EMPTY_SET);
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The arguments declare an embedded type with two persisted properties and no computed
        // ones, which must match the two columns a_2 registers.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyleAttrParkingTypeWiseTextInfo", true, 2, 0);
        // languageType is not a primary key, is not indexed and is required, so it cannot hold
        // null.
        builder.addPersistedProperty("", "languageType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedLinkProperty("", "attr", RealmFieldType.OBJECT, "KNRealmMapStyleAttrText");
        return builder.build();
    }

    @Override
    public String toString() {
        // A deleted object or closed realm gives "Invalid object" instead of letting getAttrId
        // fail.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // With languageType 3 and attr set, the result is
        // KNRealmMapStyleAttrParkingTypeWiseTextInfo =
        // proxy[{languageType:3},{attr:KNRealmMapStyleAttrText}].
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapStyleAttrParkingTypeWiseTextInfo = proxy[");
        stringBuilder.append("{languageType:");
        stringBuilder.append(getAttrId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attr:");
        stringBuilder.append(getAttr() != null ? "KNRealmMapStyleAttrText" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        u0 aParkingTypeWiseTextInfo = (u0)o;

        // Two proxies are equal only for the same realm path, the same frozen state, the same
        // version, the same table and the same object key.
        BaseRealm otherRealm = aParkingTypeWiseTextInfo.proxyState.getRealm$realm();
        BaseRealm thisRealm = proxyState.getRealm$realm();
        String path = thisRealm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (thisRealm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aParkingTypeWiseTextInfo.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        long objectKey = proxyState.getRow$realm().getObjectKey();
        long otherObjectKey = aParkingTypeWiseTextInfo.proxyState.getRow$realm().getObjectKey();
        if (objectKey != otherObjectKey) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the path, table name and key, all of which equals compares, so equal proxies hash
        // alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long objectKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the key's high half into its low half, so key 0x100000002 gives 1 ^ 2 = 3.
        result = 31 * result + (int) (objectKey ^ (objectKey >>> 32));
        return result;
    }

    public static com.brisavik.knsdk.cache2.AttrEntry createDetachedCopy(com.brisavik.knsdk.cache2.AttrEntry realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        // Past maxDepth the copy ends in null. With maxDepth 0 the root is copied, but attr is
        // asked for at depth 1.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        com.brisavik.knsdk.cache2.AttrEntry unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new com.brisavik.knsdk.cache2.AttrEntry();
            // The entry goes into the cache before the fields are copied, so a link back to this
            // object finds it and does not copy it again.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.brisavik.knsdk.cache2.AttrEntry)cachedObject.object;
            }
            unmanagedObject = (com.brisavik.knsdk.cache2.AttrEntry) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        // Deep copy of attrId
        unmanagedObject.setAttrId(realmObject.getAttrId());

        // Deep copy of attr
        unmanagedObject.setAttr(y0.createDetachedCopy(realmObject.getAttr(), (currentDepth + 1), maxDepth, cache));

        return unmanagedObject;
    }

    /**
     * dest must already be a managed embedded row; its fields are overwritten, not created.
     */
    public static void copyEmbeddedObject(Realm realm, com.brisavik.knsdk.cache2.AttrEntry object, com.brisavik.knsdk.cache2.AttrEntry dest, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(com.brisavik.knsdk.cache2.AttrEntry.class);
        Table table = realm.getTable(com.brisavik.knsdk.cache2.AttrEntry.class);

        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.languageTypeColumnIndex, object.getAttrId());

        com.brisavik.knsdk.cache2.IconEntity cacheattr = object.getAttr();
        // Only languageType and a possible null go into the builder. A non-null attr is written
        // straight onto dest's row.
        if (cacheattr == null) {
            builder.addNull(columnInfo.attrColumnIndex);
        } else {
            // A child already in the cache would get two parents, which embedded objects cannot
            // have, so the copy is refused.
            com.brisavik.knsdk.cache2.IconEntity objattr = (com.brisavik.knsdk.cache2.IconEntity) cache.get(cacheattr);
            if (objattr != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. " +
                        "This object was already copied, so another object is pointing to it: " +
                        "cacheattr.toString()");
            }
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) dest;
            long rowIndex = realmObjectProxy.realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.attrColumnIndex,RealmFieldType.OBJECT);
            y0 attrProxy = y0.createFromRow(realm, realm.getTable(com.brisavik.knsdk.cache2.IconEntity.class).getUncheckedRow(rowIndex));
            // The child is cached before it is filled, so meeting it again later in the same copy
            // triggers the exception above.
            cache.put(cacheattr, attrProxy);
            y0.updateEmbeddedObject(realm, cacheattr, attrProxy, flags);
        }

        // Applies the builder's values to dest last, after any attr child has been created under
        // dest's row.
        builder.updateExistingEmbeddedObject((RealmObjectProxy) dest);
    }
}
