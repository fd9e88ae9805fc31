/*
 * Maps the StyleSet model onto the database table KNRealmMapStyle. It holds a column-key cache, a
 * static schema description, getters and setters that read and write the proxy's row, and static
 * helpers that copy objects into and out of the database. The table has five required integer
 * columns and fourteen single-object link columns, split into attrDay* and attrNight* groups; each
 * link holds an embedded child whose fields are filled by a sibling proxy class's
 * updateEmbeddedObject. Every accessor goes through proxyState, which realm$injectObjectContext
 * fills from the thread's BaseRealm.objectContext; copyOrUpdate sets that context just before it
 * constructs a proxy and clears it just after. Accessor names differ from column names (getStyleId
 * reads drawingOrder, getMinZoom reads styleId), and toString and the copy helpers follow the same
 * pairing.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import com.brisavik.knsdk.cache2.AttrList;
import com.brisavik.knsdk.cache2.IconEntity;
import com.brisavik.knsdk.cache2.IconFile;
import com.brisavik.knsdk.cache2.LineStyle;
import com.brisavik.knsdk.cache2.PolygonBorderStyle;
import com.brisavik.knsdk.cache2.PolygonStyle;
import com.brisavik.knsdk.cache2.StyleSet;
import com.brisavik.knsdk.cache2.TypeWiseAttrList;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Managed proxy for StyleSet. Each instance is tied to one row through proxyState and reads or
 * writes that row through columnInfo's keys, instead of using the fields the unmanaged superclass
 * keeps.
 */
public final class MapStyleRealmProxy extends StyleSet implements RealmObjectProxy {

    /**
     * Caches the column keys of KNRealmMapStyle, looked up once by property name, so accessors
     * address columns by key instead of searching by name on every call.
     */
    public static final class MapStyleColumnInfo extends ColumnInfo {

        /**
         * One key per persisted property. Each is filled by the schema constructor or copied from
         * another instance; the accessors only read them.
         */
        public long drawingOrderIndex;
        public long attrDayPointIndex;
        public long attrDayPolylineIndex;
        public long attrDayPolygonIndex;
        public long attrDayBuildingPolygonIndex;
        public long attrDayParkingLotAreaIndex;
        public long attrDayTextIndex;
        public long attrDayParkingTextIndex;
        public long attrNightPointIndex;
        public long attrNightPolylineIndex;
        public long attrNightPolygonIndex;
        public long attrNightBuildingPolygonIndex;
        public long attrNightParkingLotAreaIndex;
        public long attrNightTextIndex;
        public long attrNightParkingTextIndex;
        public long styleIdIndex;
        public long displayLayerTypeIndex;
        public long startLevelIndex;
        public long endLevelIndex;

        /**
         * Looks up all 19 columns of KNRealmMapStyle in the given schema. The count passed to
         * super matches the number of addColumnDetails calls below, so adding a property means
         * changing both, as well as copy and the static schema builder.
         */
        public MapStyleColumnInfo(OsSchemaInfo schemaInfo) {
            super(19);
            // The class name here must match the name used in SCHEMA_INFO, or the lookups below
            // find no columns for these property names.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapStyle");
            this.drawingOrderIndex = this.addColumnDetails("drawingOrder", "drawingOrder", objectSchemaInfo);
            this.attrDayPointIndex = this.addColumnDetails("attrDayPoint", "attrDayPoint", objectSchemaInfo);
            this.attrDayPolylineIndex = this.addColumnDetails("attrDayPolyline", "attrDayPolyline", objectSchemaInfo);
            this.attrDayPolygonIndex = this.addColumnDetails("attrDayPolygon", "attrDayPolygon", objectSchemaInfo);
            this.attrDayBuildingPolygonIndex = this.addColumnDetails("attrDayBuildingPolygon", "attrDayBuildingPolygon", objectSchemaInfo);
            this.attrDayParkingLotAreaIndex = this.addColumnDetails("attrDayParkingLotArea", "attrDayParkingLotArea", objectSchemaInfo);
            this.attrDayTextIndex = this.addColumnDetails("attrDayText", "attrDayText", objectSchemaInfo);
            this.attrDayParkingTextIndex = this.addColumnDetails("attrDayParkingText", "attrDayParkingText", objectSchemaInfo);
            this.attrNightPointIndex = this.addColumnDetails("attrNightPoint", "attrNightPoint", objectSchemaInfo);
            this.attrNightPolylineIndex = this.addColumnDetails("attrNightPolyline", "attrNightPolyline", objectSchemaInfo);
            this.attrNightPolygonIndex = this.addColumnDetails("attrNightPolygon", "attrNightPolygon", objectSchemaInfo);
            this.attrNightBuildingPolygonIndex = this.addColumnDetails("attrNightBuildingPolygon", "attrNightBuildingPolygon", objectSchemaInfo);
            this.attrNightParkingLotAreaIndex = this.addColumnDetails("attrNightParkingLotArea", "attrNightParkingLotArea", objectSchemaInfo);
            this.attrNightTextIndex = this.addColumnDetails("attrNightText", "attrNightText", objectSchemaInfo);
            this.attrNightParkingTextIndex = this.addColumnDetails("attrNightParkingText", "attrNightParkingText", objectSchemaInfo);
            this.styleIdIndex = this.addColumnDetails("styleId", "styleId", objectSchemaInfo);
            this.displayLayerTypeIndex = this.addColumnDetails("displayLayerType", "displayLayerType", objectSchemaInfo);
            this.startLevelIndex = this.addColumnDetails("startLevel", "startLevel", objectSchemaInfo);
            this.endLevelIndex = this.addColumnDetails("endLevel", "endLevel", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean). The base class takes the source and the
         * mutability flag, then copy(src, this) moves the 19 keys across, so src must be a
         * MapStyleColumnInfo or the cast in copy throws ClassCastException.
         */
        public MapStyleColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            this.copy(src, this);
        }

        /**
         * Returns a new instance carrying the same 19 keys with the requested mutability; the
         * receiver is left unchanged.
         */
        @Override
        public final ColumnInfo copy(boolean mutable) {
            return new MapStyleColumnInfo(this, mutable);
        }

        /**
         * Overwrites every key in rawDst with the matching key from rawSrc. Both arguments are
         * cast, so any other ColumnInfo subtype throws ClassCastException. A field added to the
         * class but not listed here keeps its Java default of 0 in every copy.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            MapStyleColumnInfo src = (MapStyleColumnInfo)rawSrc;
            MapStyleColumnInfo dst = (MapStyleColumnInfo)rawDst;
            dst.drawingOrderIndex = src.drawingOrderIndex;
            dst.attrDayPointIndex = src.attrDayPointIndex;
            dst.attrDayPolylineIndex = src.attrDayPolylineIndex;
            dst.attrDayPolygonIndex = src.attrDayPolygonIndex;
            dst.attrDayBuildingPolygonIndex = src.attrDayBuildingPolygonIndex;
            dst.attrDayParkingLotAreaIndex = src.attrDayParkingLotAreaIndex;
            dst.attrDayTextIndex = src.attrDayTextIndex;
            dst.attrDayParkingTextIndex = src.attrDayParkingTextIndex;
            dst.attrNightPointIndex = src.attrNightPointIndex;
            dst.attrNightPolylineIndex = src.attrNightPolylineIndex;
            dst.attrNightPolygonIndex = src.attrNightPolygonIndex;
            dst.attrNightBuildingPolygonIndex = src.attrNightBuildingPolygonIndex;
            dst.attrNightParkingLotAreaIndex = src.attrNightParkingLotAreaIndex;
            dst.attrNightTextIndex = src.attrNightTextIndex;
            dst.attrNightParkingTextIndex = src.attrNightParkingTextIndex;
            dst.styleIdIndex = src.styleIdIndex;
            dst.displayLayerTypeIndex = src.displayLayerTypeIndex;
            dst.startLevelIndex = src.startLevelIndex;
            dst.endLevelIndex = src.endLevelIndex;
        }
    }

    /**
     * Static description of the KNRealmMapStyle table, built once when the class loads. Its
     * property names must agree with the names MapStyleColumnInfo looks up.
     */
    public static final OsObjectSchemaInfo SCHEMA_INFO;

    static {
        // The capacity 19 matches the properties added below: drawingOrder, fourteen links, then
        // styleId, displayLayerType, startLevel and endLevel.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyle", true, 19, 0);
        // The integer properties are declared not primary key, not indexed and required, so their
        // columns can't hold null, and the int getters can always read a number from them.
        builder.addPersistedProperty("", "drawingOrder", RealmFieldType.INTEGER, false, false, true);
        // Each link names its target class. A day link and its night counterpart share one target,
        // so attrDayPoint and attrNightPoint both point to KNRealmMapStyleAttrPoint and are both
        // filled by MapStyleAttrPointProxy.
        builder.addPersistedLinkProperty("", "attrDayPoint", RealmFieldType.OBJECT, "KNRealmMapStyleAttrPoint");
        builder.addPersistedLinkProperty("", "attrDayPolyline", RealmFieldType.OBJECT, "KNRealmMapStyleAttrPolyline");
        builder.addPersistedLinkProperty("", "attrDayPolygon", RealmFieldType.OBJECT, "KNRealmMapStyleAttrPolygon");
        builder.addPersistedLinkProperty("", "attrDayBuildingPolygon", RealmFieldType.OBJECT,
                "KNRealmMapStyleAttrBuildingPolygon");
        builder.addPersistedLinkProperty("", "attrDayParkingLotArea", RealmFieldType.OBJECT,
                "KNRealmMapStyleAttrParkingLotArea");
        builder.addPersistedLinkProperty("", "attrDayText", RealmFieldType.OBJECT, "KNRealmMapStyleAttrText");
        builder.addPersistedLinkProperty("", "attrDayParkingText", RealmFieldType.OBJECT,
                "KNRealmMapStyleAttrParkingText");
        builder.addPersistedLinkProperty("", "attrNightPoint", RealmFieldType.OBJECT, "KNRealmMapStyleAttrPoint");
        builder.addPersistedLinkProperty("", "attrNightPolyline", RealmFieldType.OBJECT, "KNRealmMapStyleAttrPolyline");
        builder.addPersistedLinkProperty("", "attrNightPolygon", RealmFieldType.OBJECT, "KNRealmMapStyleAttrPolygon");
        builder.addPersistedLinkProperty("", "attrNightBuildingPolygon", RealmFieldType.OBJECT,
                "KNRealmMapStyleAttrBuildingPolygon");
        builder.addPersistedLinkProperty("", "attrNightParkingLotArea", RealmFieldType.OBJECT,
                "KNRealmMapStyleAttrParkingLotArea");
        builder.addPersistedLinkProperty("", "attrNightText", RealmFieldType.OBJECT, "KNRealmMapStyleAttrText");
        builder.addPersistedLinkProperty("", "attrNightParkingText", RealmFieldType.OBJECT,
                "KNRealmMapStyleAttrParkingText");
        // These four integers are read by getMinZoom, getMaxZoom, getPriority and getZIndex, in
        // that order, not by getters named after them.
        builder.addPersistedProperty("", "styleId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "displayLayerType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "startLevel", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "endLevel", RealmFieldType.INTEGER, false, false, true);
        // Once built, the description is fixed for the life of the class; changing a property
        // needs a change both here and in MapStyleColumnInfo.
        SCHEMA_INFO = builder.build();
    }

    /**
     * Column keys for this proxy's table, taken from the thread's object context in
     * realm$injectObjectContext. Every getter and setter indexes the row with them.
     */
    public MapStyleColumnInfo columnInfo;
    /**
     * Binds this proxy to its Realm and row and records the construction flags that the setters
     * consult. It stays null until realm$injectObjectContext assigns it.
     */
    public ProxyState<StyleSet> proxyState;

    /**
     * Marks construction as finished, so later setter calls take the path that checks validity and
     * writes the row directly. proxyState must already be assigned when this line runs, or it
     * throws NullPointerException; only realm$injectObjectContext assigns it, reading the object
     * context that copyOrUpdate sets just before it calls new.
     */
    public MapStyleRealmProxy() {
        this.proxyState.setConstructionFinished();
    }

    /**
     * Fills columnInfo and proxyState from the per-thread BaseRealm.objectContext. The early
     * return makes every later call a no-op, so a proxy that is already bound keeps its original
     * row.
     */
    @Override
    public final void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // The context must already be set for this thread; copyOrUpdate calls set before new. Its
        // realm, row, column info, default-value flag and excluded fields are copied into a new
        // ProxyState, so clearing the context afterwards doesn't affect this proxy.
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (MapStyleColumnInfo)context.getColumnInfo();
        this.proxyState = new ProxyState<StyleSet>(this);
        this.proxyState.setRealm$realm(context.getRealm());
        this.proxyState.setRow$realm(context.getRow());
        this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Gives library code access to the row binding through the RealmObjectProxy interface; it
     * returns null before realm$injectObjectContext has run.
     */
    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    /**
     * Writes the attrDayBuildingPolygon link. During construction the call does nothing unless
     * default values are accepted and the field isn't excluded. An unmanaged value is first copied
     * into a new embedded PolygonStyle by BuildingPolygonRealmProxy, and the link is then set
     * through the table with the default flag; null clears it. After construction the Realm must
     * be valid, null clears the link, a managed value must pass checkValidObject, and any non-null
     * value is copied into a newly created embedded object.
     */
    @Override
    public final void setPolygon(PolygonStyle polygonStyle) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        // True only until the constructor calls setConstructionFinished, so this branch covers
        // writes made while the proxy is being built.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Excluded fields are skipped entirely, so an excluded link keeps whatever the row
            // already holds, whether the argument is null or not.
            if (this.proxyState.getExcludeFields$realm().contains("attrDayBuildingPolygon")) {
                return;
            }
            // A value that is already managed skips this copy and is linked directly after
            // checkValidObject. Only unmanaged values get a new embedded row here.
            if (polygonStyle != null && !RealmObject.isManaged(polygonStyle)) {
                PolygonStyle polygonStyle2 = realm.createEmbeddedObject(PolygonStyle.class, this, "attrDayBuildingPolygon");
                Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
                BuildingPolygonRealmProxy.updateEmbeddedObject(realm, polygonStyle, polygonStyle2, Collections.EMPTY_SET);
                polygonStyle = polygonStyle2;
            }
            Row row = this.proxyState.getRow$realm();
            if (polygonStyle == null) {
                row.nullifyLink(this.columnInfo.attrDayBuildingPolygonIndex);
                return;
            }
            this.proxyState.checkValidObject(polygonStyle);
            // Links by object key through the table rather than the row; the final true marks the
            // write as a default value.
            row.getTable().setLink(this.columnInfo.attrDayBuildingPolygonIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)polygonStyle), true);
            return;
        }
        // On the constructed path, checkIfValid throws before anything is written if the Realm
        // can't be used here.
        this.proxyState.getRealm$realm().checkIfValid();
        if (polygonStyle == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrDayBuildingPolygonIndex);
            return;
        }
        // A managed argument is only validated here. It is not linked; its values are copied below
        // like an unmanaged one.
        if (RealmObject.isManaged(polygonStyle)) {
            this.proxyState.checkValidObject(polygonStyle);
        }
        // The new embedded PolygonStyle is created under this object's attrDayBuildingPolygon
        // field and filled from the argument. The argument itself is never stored, so later
        // changes to it are not seen through getPolygon.
        PolygonStyle polygonStyle2 = realm.createEmbeddedObject(PolygonStyle.class, this, "attrDayBuildingPolygon");
        Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
        BuildingPolygonRealmProxy.updateEmbeddedObject(realm, polygonStyle, polygonStyle2, Collections.EMPTY_SET);
    }

    /**
     * Reads the attrNightBuildingPolygon link, the column setHighlightPolygon writes. It returns
     * null when the link is unset and otherwise fetches a PolygonStyle by the stored key, with no
     * excluded fields.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final PolygonStyle getHighlightPolygon() {
        // checkIfValid runs before the link test, so reading from an unusable Realm throws instead
        // of returning null.
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrNightBuildingPolygonIndex)) {
            return null;
        }
        return (PolygonStyle)this.proxyState.getRealm$realm().get(PolygonStyle.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrNightBuildingPolygonIndex), false, Collections.emptyList());
    }

    /**
     * Writes the attrNightParkingLotArea link with a TypeWiseAttrList, following the same
     * construction and managed rules as setPolygon.
     * MapStyleAttrParkingLotAreaProxy.updateEmbeddedObject also gets a new empty map as its copy
     * cache, so each call copies nested objects afresh.
     */
    @Override
    public final void setHighlightPolygonAttrs(TypeWiseAttrList typeWiseAttrList) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Checks the exclusion under the column name attrNightParkingLotArea, not the setter's
            // name.
            if (this.proxyState.getExcludeFields$realm().contains("attrNightParkingLotArea")) {
                return;
            }
            if (typeWiseAttrList != null && !RealmObject.isManaged(typeWiseAttrList)) {
                TypeWiseAttrList typeWiseAttrList2 = realm.createEmbeddedObject(TypeWiseAttrList.class, this, "attrNightParkingLotArea");
                Map<RealmModel, RealmObjectProxy> map = new HashMap();
                MapStyleAttrParkingLotAreaProxy.updateEmbeddedObject(realm, typeWiseAttrList, typeWiseAttrList2, map, Collections.EMPTY_SET);
                typeWiseAttrList = typeWiseAttrList2;
            }
            Row row = this.proxyState.getRow$realm();
            if (typeWiseAttrList == null) {
                row.nullifyLink(this.columnInfo.attrNightParkingLotAreaIndex);
                return;
            }
            this.proxyState.checkValidObject(typeWiseAttrList);
            row.getTable().setLink(this.columnInfo.attrNightParkingLotAreaIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)typeWiseAttrList), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (typeWiseAttrList == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrNightParkingLotAreaIndex);
            return;
        }
        if (RealmObject.isManaged(typeWiseAttrList)) {
            this.proxyState.checkValidObject(typeWiseAttrList);
        }
        // Each call on a constructed proxy creates a fresh embedded TypeWiseAttrList, even when
        // the argument is already managed, and copies the argument's values into it.
        TypeWiseAttrList typeWiseAttrList3 = realm.createEmbeddedObject(TypeWiseAttrList.class, this, "attrNightParkingLotArea");
        Map<RealmModel, RealmObjectProxy> map = new HashMap();
        MapStyleAttrParkingLotAreaProxy.updateEmbeddedObject(realm, typeWiseAttrList, typeWiseAttrList3, map, Collections.EMPTY_SET);
    }

    /**
     * Writes the attrNightPolyline link with a LineStyle, following the same flow as setPolygon;
     * the fields of the embedded child are copied by MapStyleAttrPolylineProxy.
     */
    @Override
    public final void setHighlightLine(LineStyle lineStyle) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrNightPolyline")) {
                return;
            }
            if (lineStyle != null && !RealmObject.isManaged(lineStyle)) {
                LineStyle lineStyle2 = realm.createEmbeddedObject(LineStyle.class, this, "attrNightPolyline");
                Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
                MapStyleAttrPolylineProxy.updateEmbeddedObject(realm, lineStyle, lineStyle2, Collections.EMPTY_SET);
                lineStyle = lineStyle2;
            }
            Row row = this.proxyState.getRow$realm();
            if (lineStyle == null) {
                row.nullifyLink(this.columnInfo.attrNightPolylineIndex);
                return;
            }
            this.proxyState.checkValidObject(lineStyle);
            row.getTable().setLink(this.columnInfo.attrNightPolylineIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)lineStyle), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (lineStyle == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrNightPolylineIndex);
            return;
        }
        if (RealmObject.isManaged(lineStyle)) {
            this.proxyState.checkValidObject(lineStyle);
        }
        // A new embedded LineStyle is created under attrNightPolyline and filled from the
        // argument; the argument itself never becomes the link target.
        LineStyle lineStyle2 = realm.createEmbeddedObject(LineStyle.class, this, "attrNightPolyline");
        Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
        MapStyleAttrPolylineProxy.updateEmbeddedObject(realm, lineStyle, lineStyle2, Collections.EMPTY_SET);
    }

    /**
     * Writes the attrNightText link with an IconEntity, following the same flow as setPolygon;
     * MapStyleAttrTextRealmProxy copies the child's fields.
     */
    @Override
    public final void setHighlightText(IconEntity iconEntity) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrNightText")) {
                return;
            }
            // Only an unmanaged IconEntity is copied during construction; a managed one goes
            // straight to checkValidObject and is linked by its key.
            if (iconEntity != null && !RealmObject.isManaged(iconEntity)) {
                IconEntity iconEntity2 = realm.createEmbeddedObject(IconEntity.class, this, "attrNightText");
                Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
                MapStyleAttrTextRealmProxy.updateEmbeddedObject(realm, iconEntity, iconEntity2, Collections.EMPTY_SET);
                iconEntity = iconEntity2;
            }
            Row row = this.proxyState.getRow$realm();
            if (iconEntity == null) {
                row.nullifyLink(this.columnInfo.attrNightTextIndex);
                return;
            }
            this.proxyState.checkValidObject(iconEntity);
            row.getTable().setLink(this.columnInfo.attrNightTextIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)iconEntity), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (iconEntity == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrNightTextIndex);
            return;
        }
        if (RealmObject.isManaged(iconEntity)) {
            this.proxyState.checkValidObject(iconEntity);
        }
        IconEntity iconEntity2 = realm.createEmbeddedObject(IconEntity.class, this, "attrNightText");
        Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
        MapStyleAttrTextRealmProxy.updateEmbeddedObject(realm, iconEntity, iconEntity2, Collections.EMPTY_SET);
    }

    /**
     * Returns the startLevel column narrowed to int. The cast keeps the low 32 bits, so a stored
     * 4294967297 would read as 1; values written by setPriority always fit in an int.
     */
    @Override
    public final int getPriority() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int)this.proxyState.getRow$realm().getLong(this.columnInfo.startLevelIndex);
    }

    /**
     * Writes the attrDayPolyline link with a LineStyle, using the same flow as setPolygon and
     * filling the child through MapStyleAttrPolylineProxy.
     */
    @Override
    public final void setLine(LineStyle lineStyle) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrDayPolyline")) {
                return;
            }
            if (lineStyle != null && !RealmObject.isManaged(lineStyle)) {
                LineStyle lineStyle2 = realm.createEmbeddedObject(LineStyle.class, this, "attrDayPolyline");
                Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
                MapStyleAttrPolylineProxy.updateEmbeddedObject(realm, lineStyle, lineStyle2, Collections.EMPTY_SET);
                lineStyle = lineStyle2;
            }
            Row row = this.proxyState.getRow$realm();
            if (lineStyle == null) {
                row.nullifyLink(this.columnInfo.attrDayPolylineIndex);
                return;
            }
            this.proxyState.checkValidObject(lineStyle);
            row.getTable().setLink(this.columnInfo.attrDayPolylineIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)lineStyle), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (lineStyle == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrDayPolylineIndex);
            return;
        }
        if (RealmObject.isManaged(lineStyle)) {
            this.proxyState.checkValidObject(lineStyle);
        }
        // Creates the embedded LineStyle under attrDayPolyline and copies the argument into it, so
        // the stored child is a separate object from the argument.
        LineStyle lineStyle2 = realm.createEmbeddedObject(LineStyle.class, this, "attrDayPolyline");
        Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
        MapStyleAttrPolylineProxy.updateEmbeddedObject(realm, lineStyle, lineStyle2, Collections.EMPTY_SET);
    }

    /**
     * Returns the endLevel column narrowed to int, the column setZIndex writes.
     */
    @Override
    public final int getZIndex() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int)this.proxyState.getRow$realm().getLong(this.columnInfo.endLevelIndex);
    }

    /**
     * Reads the attrDayBuildingPolygon link that setPolygon writes. It returns null when unset,
     * otherwise a PolygonStyle fetched by the stored key.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final PolygonStyle getPolygon() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrDayBuildingPolygonIndex)) {
            return null;
        }
        return (PolygonStyle)this.proxyState.getRealm$realm().get(PolygonStyle.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrDayBuildingPolygonIndex), false, Collections.emptyList());
    }

    /**
     * Returns the displayLayerType column narrowed to int, the column setMaxZoom writes.
     */
    @Override
    public final int getMaxZoom() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int)this.proxyState.getRow$realm().getLong(this.columnInfo.displayLayerTypeIndex);
    }

    /**
     * Writes the attrDayText link with an IconEntity, using the same flow as setPolygon and
     * copying through MapStyleAttrTextRealmProxy.
     */
    @Override
    public final void setText(IconEntity iconEntity) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrDayText")) {
                return;
            }
            if (iconEntity != null && !RealmObject.isManaged(iconEntity)) {
                IconEntity iconEntity2 = realm.createEmbeddedObject(IconEntity.class, this, "attrDayText");
                Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
                MapStyleAttrTextRealmProxy.updateEmbeddedObject(realm, iconEntity, iconEntity2, Collections.EMPTY_SET);
                iconEntity = iconEntity2;
            }
            Row row = this.proxyState.getRow$realm();
            if (iconEntity == null) {
                row.nullifyLink(this.columnInfo.attrDayTextIndex);
                return;
            }
            this.proxyState.checkValidObject(iconEntity);
            row.getTable().setLink(this.columnInfo.attrDayTextIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)iconEntity), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (iconEntity == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrDayTextIndex);
            return;
        }
        if (RealmObject.isManaged(iconEntity)) {
            this.proxyState.checkValidObject(iconEntity);
        }
        IconEntity iconEntity2 = realm.createEmbeddedObject(IconEntity.class, this, "attrDayText");
        Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
        MapStyleAttrTextRealmProxy.updateEmbeddedObject(realm, iconEntity, iconEntity2, Collections.EMPTY_SET);
    }

    /**
     * Stores n in the styleId column. Unlike the link setters, it has no excluded-field check.
     * During construction it writes only if default values are accepted, flagged as a default and
     * without checkIfValid; afterwards it validates the Realm and writes the row.
     */
    @Override
    public final void setMinZoom(int n) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            // The table-level write with true marks the value as a default, matching how the link
            // setters write during construction.
            row.getTable().setLong(this.columnInfo.styleIdIndex, row.getObjectKey(), (long)n, true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        // The int widens to long losslessly, so getMinZoom returns exactly n, including negative
        // values.
        this.proxyState.getRow$realm().setLong(this.columnInfo.styleIdIndex, (long)n);
    }

    /**
     * Returns the styleId column narrowed to int, the column setMinZoom writes.
     */
    @Override
    public final int getMinZoom() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int)this.proxyState.getRow$realm().getLong(this.columnInfo.styleIdIndex);
    }

    /**
     * Reads the attrNightPolyline link that setHighlightLine writes. It returns null when unset,
     * otherwise a LineStyle fetched by its key.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final LineStyle getHighlightLine() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrNightPolylineIndex)) {
            return null;
        }
        return (LineStyle)this.proxyState.getRealm$realm().get(LineStyle.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrNightPolylineIndex), false, Collections.emptyList());
    }

    /**
     * Reads the attrNightPolygon link that setHighlightPolygonBorder writes, as a
     * PolygonBorderStyle, or null when unset.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final PolygonBorderStyle getHighlightPolygonBorder() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrNightPolygonIndex)) {
            return null;
        }
        return (PolygonBorderStyle)this.proxyState.getRealm$realm().get(PolygonBorderStyle.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrNightPolygonIndex), false, Collections.emptyList());
    }

    /**
     * Stores n in the startLevel column, following the same construction rules as setMinZoom: it
     * writes nothing while constructing unless default values are accepted.
     */
    @Override
    public final void setPriority(int n) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.startLevelIndex, row.getObjectKey(), (long)n, true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.startLevelIndex, (long)n);
    }

    /**
     * Reads the attrDayText link that setText writes, as an IconEntity, or null when unset.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final IconEntity getText() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrDayTextIndex)) {
            return null;
        }
        return (IconEntity)this.proxyState.getRealm$realm().get(IconEntity.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrDayTextIndex), false, Collections.emptyList());
    }

    /**
     * Reads the attrDayPolyline link that setLine writes, as a LineStyle, or null when unset.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final LineStyle getLine() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrDayPolylineIndex)) {
            return null;
        }
        return (LineStyle)this.proxyState.getRealm$realm().get(LineStyle.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrDayPolylineIndex), false, Collections.emptyList());
    }

    /**
     * Writes the attrNightParkingText link with an AttrList, following the same flow as
     * setPolygon. RealmMapStyleAttrParkingTextProxy fills the child and gets a new empty cache map
     * on each call.
     */
    @Override
    public final void setHighlightTextAttrs(AttrList attrList) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrNightParkingText")) {
                return;
            }
            if (attrList != null && !RealmObject.isManaged(attrList)) {
                AttrList attrList2 = realm.createEmbeddedObject(AttrList.class, this, "attrNightParkingText");
                Map<RealmModel, RealmObjectProxy> map = new HashMap();
                RealmMapStyleAttrParkingTextProxy.updateEmbeddedObject(realm, attrList, attrList2, map, Collections.EMPTY_SET);
                attrList = attrList2;
            }
            Row row = this.proxyState.getRow$realm();
            if (attrList == null) {
                row.nullifyLink(this.columnInfo.attrNightParkingTextIndex);
                return;
            }
            this.proxyState.checkValidObject(attrList);
            row.getTable().setLink(this.columnInfo.attrNightParkingTextIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)attrList), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (attrList == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrNightParkingTextIndex);
            return;
        }
        if (RealmObject.isManaged(attrList)) {
            this.proxyState.checkValidObject(attrList);
        }
        // A fresh embedded AttrList is created under attrNightParkingText on every
        // constructed-path call and filled from the argument.
        AttrList attrList3 = realm.createEmbeddedObject(AttrList.class, this, "attrNightParkingText");
        Map<RealmModel, RealmObjectProxy> map = new HashMap();
        RealmMapStyleAttrParkingTextProxy.updateEmbeddedObject(realm, attrList, attrList3, map, Collections.EMPTY_SET);
    }

    /**
     * Writes the attrDayParkingText link with an AttrList, following the same flow as
     * setHighlightTextAttrs but on the day column.
     */
    @Override
    public final void setTextAttrs(AttrList attrList) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Checks the exclusion under the column name attrDayParkingText, which differs from
            // the setter's name.
            if (this.proxyState.getExcludeFields$realm().contains("attrDayParkingText")) {
                return;
            }
            if (attrList != null && !RealmObject.isManaged(attrList)) {
                AttrList attrList2 = realm.createEmbeddedObject(AttrList.class, this, "attrDayParkingText");
                Map<RealmModel, RealmObjectProxy> map = new HashMap();
                RealmMapStyleAttrParkingTextProxy.updateEmbeddedObject(realm, attrList, attrList2, map, Collections.EMPTY_SET);
                attrList = attrList2;
            }
            Row row = this.proxyState.getRow$realm();
            if (attrList == null) {
                row.nullifyLink(this.columnInfo.attrDayParkingTextIndex);
                return;
            }
            this.proxyState.checkValidObject(attrList);
            row.getTable().setLink(this.columnInfo.attrDayParkingTextIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)attrList), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (attrList == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrDayParkingTextIndex);
            return;
        }
        if (RealmObject.isManaged(attrList)) {
            this.proxyState.checkValidObject(attrList);
        }
        AttrList attrList3 = realm.createEmbeddedObject(AttrList.class, this, "attrDayParkingText");
        Map<RealmModel, RealmObjectProxy> map = new HashMap();
        RealmMapStyleAttrParkingTextProxy.updateEmbeddedObject(realm, attrList, attrList3, map, Collections.EMPTY_SET);
    }

    /**
     * Writes the attrDayParkingLotArea link with a TypeWiseAttrList, following the same flow as
     * setHighlightPolygonAttrs but on the day column.
     */
    @Override
    public final void setPolygonAttrs(TypeWiseAttrList typeWiseAttrList) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrDayParkingLotArea")) {
                return;
            }
            if (typeWiseAttrList != null && !RealmObject.isManaged(typeWiseAttrList)) {
                TypeWiseAttrList typeWiseAttrList2 = realm.createEmbeddedObject(TypeWiseAttrList.class, this, "attrDayParkingLotArea");
                Map<RealmModel, RealmObjectProxy> map = new HashMap();
                MapStyleAttrParkingLotAreaProxy.updateEmbeddedObject(realm, typeWiseAttrList, typeWiseAttrList2, map, Collections.EMPTY_SET);
                typeWiseAttrList = typeWiseAttrList2;
            }
            Row row = this.proxyState.getRow$realm();
            if (typeWiseAttrList == null) {
                row.nullifyLink(this.columnInfo.attrDayParkingLotAreaIndex);
                return;
            }
            this.proxyState.checkValidObject(typeWiseAttrList);
            row.getTable().setLink(this.columnInfo.attrDayParkingLotAreaIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)typeWiseAttrList), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (typeWiseAttrList == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrDayParkingLotAreaIndex);
            return;
        }
        if (RealmObject.isManaged(typeWiseAttrList)) {
            this.proxyState.checkValidObject(typeWiseAttrList);
        }
        // Creates a fresh embedded TypeWiseAttrList under attrDayParkingLotArea and copies the
        // argument's values into it, with a new empty cache map.
        TypeWiseAttrList typeWiseAttrList3 = realm.createEmbeddedObject(TypeWiseAttrList.class, this, "attrDayParkingLotArea");
        Map<RealmModel, RealmObjectProxy> map = new HashMap();
        MapStyleAttrParkingLotAreaProxy.updateEmbeddedObject(realm, typeWiseAttrList, typeWiseAttrList3, map, Collections.EMPTY_SET);
    }

    /**
     * Reads the attrNightPoint link that setHighlightIcon writes, as an IconFile, or null when
     * unset.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final IconFile getHighlightIcon() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrNightPointIndex)) {
            return null;
        }
        return (IconFile)this.proxyState.getRealm$realm().get(IconFile.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrNightPointIndex), false, Collections.emptyList());
    }

    /**
     * Reads the attrDayPoint link that setIcon writes, as an IconFile, or null when unset.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final IconFile getIcon() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrDayPointIndex)) {
            return null;
        }
        return (IconFile)this.proxyState.getRealm$realm().get(IconFile.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrDayPointIndex), false, Collections.emptyList());
    }

    /**
     * Reads the attrDayParkingText link that setTextAttrs writes, as an AttrList, or null when
     * unset.
     */
    @Override
    public final AttrList getTextAttrs() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrDayParkingTextIndex)) {
            return null;
        }
        return (AttrList)this.proxyState.getRealm$realm().get(AttrList.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrDayParkingTextIndex), false, Collections.emptyList());
    }

    /**
     * Reads the attrNightParkingText link that setHighlightTextAttrs writes, as an AttrList, or
     * null when unset.
     */
    @Override
    public final AttrList getHighlightTextAttrs() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrNightParkingTextIndex)) {
            return null;
        }
        return (AttrList)this.proxyState.getRealm$realm().get(AttrList.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrNightParkingTextIndex), false, Collections.emptyList());
    }

    /**
     * Stores n in the displayLayerType column, following the same construction rules as
     * setMinZoom.
     */
    @Override
    public final void setMaxZoom(int n) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.displayLayerTypeIndex, row.getObjectKey(), (long)n, true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.displayLayerTypeIndex, (long)n);
    }

    /**
     * Writes the attrNightPoint link with an IconFile, following the same flow as setPolygon;
     * MapStyleAttrPointProxy copies the child's fields.
     */
    @Override
    public final void setHighlightIcon(IconFile iconFile) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrNightPoint")) {
                return;
            }
            if (iconFile != null && !RealmObject.isManaged(iconFile)) {
                IconFile iconFile2 = realm.createEmbeddedObject(IconFile.class, this, "attrNightPoint");
                Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
                MapStyleAttrPointProxy.updateEmbeddedObject(realm, iconFile, iconFile2, Collections.EMPTY_SET);
                iconFile = iconFile2;
            }
            Row row = this.proxyState.getRow$realm();
            if (iconFile == null) {
                row.nullifyLink(this.columnInfo.attrNightPointIndex);
                return;
            }
            this.proxyState.checkValidObject(iconFile);
            row.getTable().setLink(this.columnInfo.attrNightPointIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)iconFile), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (iconFile == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrNightPointIndex);
            return;
        }
        if (RealmObject.isManaged(iconFile)) {
            this.proxyState.checkValidObject(iconFile);
        }
        // The embedded IconFile is created under attrNightPoint and filled from the argument, so
        // getHighlightIcon then returns this new child, not the argument.
        IconFile iconFile2 = realm.createEmbeddedObject(IconFile.class, this, "attrNightPoint");
        Map<RealmModel, RealmObjectProxy> map = new HashMap<>();
        MapStyleAttrPointProxy.updateEmbeddedObject(realm, iconFile, iconFile2, Collections.EMPTY_SET);
    }

    /**
     * Returns the drawingOrder column narrowed to int, the column setStyleId writes.
     */
    @Override
    public final int getStyleId() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int)this.proxyState.getRow$realm().getLong(this.columnInfo.drawingOrderIndex);
    }

    /**
     * Writes the attrDayPolygon link with a PolygonBorderStyle, following the same flow as
     * setPolygon and copying through MapStyleAttrPolygonRealmProxy.
     */
    @Override
    public final void setPolygonBorder(PolygonBorderStyle polygonBorderStyle) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrDayPolygon")) {
                return;
            }
            if (polygonBorderStyle != null && !RealmObject.isManaged(polygonBorderStyle)) {
                PolygonBorderStyle polygonBorderStyle2 = realm.createEmbeddedObject(PolygonBorderStyle.class, this, "attrDayPolygon");
                Map<RealmModel, RealmObjectProxy> map = new HashMap();
                MapStyleAttrPolygonRealmProxy.updateEmbeddedObject(realm, polygonBorderStyle, polygonBorderStyle2, Collections.EMPTY_SET);
                polygonBorderStyle = polygonBorderStyle2;
            }
            Row row = this.proxyState.getRow$realm();
            if (polygonBorderStyle == null) {
                row.nullifyLink(this.columnInfo.attrDayPolygonIndex);
                return;
            }
            this.proxyState.checkValidObject(polygonBorderStyle);
            row.getTable().setLink(this.columnInfo.attrDayPolygonIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)polygonBorderStyle), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (polygonBorderStyle == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrDayPolygonIndex);
            return;
        }
        if (RealmObject.isManaged(polygonBorderStyle)) {
            this.proxyState.checkValidObject(polygonBorderStyle);
        }
        PolygonBorderStyle polygonBorderStyle2 = realm.createEmbeddedObject(PolygonBorderStyle.class, this, "attrDayPolygon");
        Map<RealmModel, RealmObjectProxy> map = new HashMap();
        MapStyleAttrPolygonRealmProxy.updateEmbeddedObject(realm, polygonBorderStyle, polygonBorderStyle2, Collections.EMPTY_SET);
    }

    /**
     * Writes the attrNightPolygon link with a PolygonBorderStyle, following the same flow as
     * setPolygonBorder but on the night column.
     */
    @Override
    public final void setHighlightPolygonBorder(PolygonBorderStyle polygonBorderStyle) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrNightPolygon")) {
                return;
            }
            if (polygonBorderStyle != null && !RealmObject.isManaged(polygonBorderStyle)) {
                PolygonBorderStyle polygonBorderStyle2 = realm.createEmbeddedObject(PolygonBorderStyle.class, this, "attrNightPolygon");
                Map<RealmModel, RealmObjectProxy> map = new HashMap();
                MapStyleAttrPolygonRealmProxy.updateEmbeddedObject(realm, polygonBorderStyle, polygonBorderStyle2, Collections.EMPTY_SET);
                polygonBorderStyle = polygonBorderStyle2;
            }
            Row row = this.proxyState.getRow$realm();
            if (polygonBorderStyle == null) {
                row.nullifyLink(this.columnInfo.attrNightPolygonIndex);
                return;
            }
            this.proxyState.checkValidObject(polygonBorderStyle);
            row.getTable().setLink(this.columnInfo.attrNightPolygonIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)polygonBorderStyle), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (polygonBorderStyle == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrNightPolygonIndex);
            return;
        }
        if (RealmObject.isManaged(polygonBorderStyle)) {
            this.proxyState.checkValidObject(polygonBorderStyle);
        }
        PolygonBorderStyle polygonBorderStyle2 = realm.createEmbeddedObject(PolygonBorderStyle.class, this, "attrNightPolygon");
        Map<RealmModel, RealmObjectProxy> map = new HashMap();
        MapStyleAttrPolygonRealmProxy.updateEmbeddedObject(realm, polygonBorderStyle, polygonBorderStyle2, Collections.EMPTY_SET);
    }

    /**
     * Reads the attrDayPolygon link that setPolygonBorder writes, as a PolygonBorderStyle, or null
     * when unset.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final PolygonBorderStyle getPolygonBorder() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrDayPolygonIndex)) {
            return null;
        }
        return (PolygonBorderStyle)this.proxyState.getRealm$realm().get(PolygonBorderStyle.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrDayPolygonIndex), false, Collections.emptyList());
    }

    /**
     * Writes the attrDayPoint link with an IconFile, following the same flow as setHighlightIcon
     * but on the day column.
     */
    @Override
    public final void setIcon(IconFile iconFile) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrDayPoint")) {
                return;
            }
            if (iconFile != null && !RealmObject.isManaged(iconFile)) {
                IconFile iconFile2 = realm.createEmbeddedObject(IconFile.class, this, "attrDayPoint");
                Map<RealmModel, RealmObjectProxy> map = new HashMap();
                MapStyleAttrPointProxy.updateEmbeddedObject(realm, iconFile, iconFile2, Collections.EMPTY_SET);
                iconFile = iconFile2;
            }
            Row row = this.proxyState.getRow$realm();
            if (iconFile == null) {
                row.nullifyLink(this.columnInfo.attrDayPointIndex);
                return;
            }
            this.proxyState.checkValidObject(iconFile);
            row.getTable().setLink(this.columnInfo.attrDayPointIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)iconFile), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (iconFile == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrDayPointIndex);
            return;
        }
        if (RealmObject.isManaged(iconFile)) {
            this.proxyState.checkValidObject(iconFile);
        }
        IconFile iconFile2 = realm.createEmbeddedObject(IconFile.class, this, "attrDayPoint");
        Map<RealmModel, RealmObjectProxy> map = new HashMap();
        MapStyleAttrPointProxy.updateEmbeddedObject(realm, iconFile, iconFile2, Collections.EMPTY_SET);
    }

    /**
     * Stores n in the drawingOrder column, following the same construction rules as setMinZoom, so
     * getStyleId returns it.
     */
    @Override
    public final void setStyleId(int n) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.drawingOrderIndex, row.getObjectKey(), (long)n, true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.drawingOrderIndex, (long)n);
    }

    /**
     * Writes the attrNightBuildingPolygon link with a PolygonStyle, following the same flow as
     * setPolygon but on the night column.
     */
    @Override
    public final void setHighlightPolygon(PolygonStyle polygonStyle) {
        Realm realm = (Realm) this.proxyState.getRealm$realm();
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("attrNightBuildingPolygon")) {
                return;
            }
            if (polygonStyle != null && !RealmObject.isManaged(polygonStyle)) {
                PolygonStyle polygonStyle2 = realm.createEmbeddedObject(PolygonStyle.class, this, "attrNightBuildingPolygon");
                Map<RealmModel, RealmObjectProxy> map = new HashMap();
                BuildingPolygonRealmProxy.updateEmbeddedObject(realm, polygonStyle, polygonStyle2, Collections.EMPTY_SET);
                polygonStyle = polygonStyle2;
            }
            Row row = this.proxyState.getRow$realm();
            if (polygonStyle == null) {
                row.nullifyLink(this.columnInfo.attrNightBuildingPolygonIndex);
                return;
            }
            this.proxyState.checkValidObject(polygonStyle);
            row.getTable().setLink(this.columnInfo.attrNightBuildingPolygonIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy)polygonStyle), true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        if (polygonStyle == null) {
            this.proxyState.getRow$realm().nullifyLink(this.columnInfo.attrNightBuildingPolygonIndex);
            return;
        }
        if (RealmObject.isManaged(polygonStyle)) {
            this.proxyState.checkValidObject(polygonStyle);
        }
        PolygonStyle polygonStyle2 = realm.createEmbeddedObject(PolygonStyle.class, this, "attrNightBuildingPolygon");
        Map<RealmModel, RealmObjectProxy> map = new HashMap();
        BuildingPolygonRealmProxy.updateEmbeddedObject(realm, polygonStyle, polygonStyle2, Collections.EMPTY_SET);
    }

    /**
     * Stores n in the endLevel column, following the same construction rules as setMinZoom, so
     * getZIndex returns it.
     */
    @Override
    public final void setZIndex(int n) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            row.getTable().setLong(this.columnInfo.endLevelIndex, row.getObjectKey(), (long)n, true);
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        this.proxyState.getRow$realm().setLong(this.columnInfo.endLevelIndex, (long)n);
    }

    /**
     * Reads the attrNightParkingLotArea link that setHighlightPolygonAttrs writes, as a
     * TypeWiseAttrList, or null when unset.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final TypeWiseAttrList getHighlightPolygonAttrs() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrNightParkingLotAreaIndex)) {
            return null;
        }
        return (TypeWiseAttrList)this.proxyState.getRealm$realm().get(TypeWiseAttrList.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrNightParkingLotAreaIndex), false, Collections.emptyList());
    }

    /**
     * Reads the attrDayParkingLotArea link that setPolygonAttrs writes, as a TypeWiseAttrList, or
     * null when unset.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final TypeWiseAttrList getPolygonAttrs() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrDayParkingLotAreaIndex)) {
            return null;
        }
        return (TypeWiseAttrList)this.proxyState.getRealm$realm().get(TypeWiseAttrList.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrDayParkingLotAreaIndex), false, Collections.emptyList());
    }

    /**
     * Reads the attrNightText link that setHighlightText writes, as an IconEntity, or null when
     * unset.
     */
    @Override
    @SuppressWarnings(value={"cast"})
    public final IconEntity getHighlightText() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.attrNightTextIndex)) {
            return null;
        }
        return (IconEntity)this.proxyState.getRealm$realm().get(IconEntity.class, this.proxyState.getRow$realm().getLink(this.columnInfo.attrNightTextIndex), false, Collections.emptyList());
    }

    /**
     * Builds a one-line dump labelled by column name. Integer columns show their value, and links
     * show the target class name when set or null otherwise, so the contents of children are not
     * printed. With drawingOrder 5 and no links set, the text begins KNRealmMapStyle =
     * proxy[{drawingOrder:5},{attrDayPoint:null}, and ends with ].
     */
    @Override
    public final String toString() {
        // An object that is deleted or whose Realm is closed returns a fixed string, because the
        // getters below read the row and would fail on it.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("KNRealmMapStyle = proxy[");
        stringBuilder.append("{drawingOrder:");
        stringBuilder.append((int)this.getStyleId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrDayPoint:");
        stringBuilder.append(this.getIcon() != null ? "KNRealmMapStyleAttrPoint" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrDayPolyline:");
        stringBuilder.append(this.getLine() != null ? "KNRealmMapStyleAttrPolyline" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrDayPolygon:");
        stringBuilder.append(this.getPolygonBorder() != null ? "KNRealmMapStyleAttrPolygon" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrDayBuildingPolygon:");
        stringBuilder.append(this.getPolygon() != null ? "KNRealmMapStyleAttrBuildingPolygon" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrDayParkingLotArea:");
        stringBuilder.append(this.getPolygonAttrs() != null ? "KNRealmMapStyleAttrParkingLotArea" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrDayText:");
        stringBuilder.append(this.getText() != null ? "KNRealmMapStyleAttrText" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrDayParkingText:");
        stringBuilder.append(this.getTextAttrs() != null ? "KNRealmMapStyleAttrParkingText" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrNightPoint:");
        stringBuilder.append(this.getHighlightIcon() != null ? "KNRealmMapStyleAttrPoint" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrNightPolyline:");
        stringBuilder.append(this.getHighlightLine() != null ? "KNRealmMapStyleAttrPolyline" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrNightPolygon:");
        stringBuilder.append(this.getHighlightPolygonBorder() != null ? "KNRealmMapStyleAttrPolygon" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrNightBuildingPolygon:");
        stringBuilder.append(this.getHighlightPolygon() != null ? "KNRealmMapStyleAttrBuildingPolygon" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrNightParkingLotArea:");
        stringBuilder.append(this.getHighlightPolygonAttrs() != null ? "KNRealmMapStyleAttrParkingLotArea" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrNightText:");
        stringBuilder.append(this.getHighlightText() != null ? "KNRealmMapStyleAttrText" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{attrNightParkingText:");
        stringBuilder.append(this.getHighlightTextAttrs() != null ? "KNRealmMapStyleAttrParkingText" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{styleId:");
        stringBuilder.append((int)this.getMinZoom());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{displayLayerType:");
        stringBuilder.append((int)this.getMaxZoom());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{startLevel:");
        stringBuilder.append((int)this.getPriority());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{endLevel:");
        stringBuilder.append((int)this.getZIndex());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the Realm path, table name and object key, which are among the parts equals
     * compares, so equal proxies hash alike. With a null path, a null table name and key 0, the
     * first step gives (0+527)*31 = 16337 and the result is 16337*31 = 506447; a key of 4294967296
     * folds to 1 through l ^ l>>>32, giving 506448.
     */
    @Override
    public final int hashCode() {
        String string = this.proxyState.getRealm$realm().getPath();
        String string2 = ProxyStateUtil.getTableName(this.proxyState);
        long l = this.proxyState.getRow$realm().getObjectKey();
        int n = string != null ? string.hashCode() : 0;
        int n2 = (n + 527) * 31 + (string2 != null ? string2.hashCode() : 0);
        return n2 * 31 + (int)(l ^ l >>> 32);
    }

    /**
     * Two proxies are equal only if both are exactly this class, share Realm path, frozen state,
     * version and table name, and point to the same object key. A frozen and a live proxy of the
     * same row compare unequal, as do two proxies read at different versions.
     */
    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Comparing classes exactly means an unmanaged StyleSet never equals a proxy, even when
        // its values match.
        if (MapStyleRealmProxy.class != object.getClass()) {
            return false;
        }
        MapStyleRealmProxy mapStyle = (MapStyleRealmProxy)object;
        BaseRealm baseRealm = this.proxyState.getRealm$realm();
        BaseRealm baseRealm2 = mapStyle.proxyState.getRealm$realm();
        String string = baseRealm.getPath();
        String string2 = baseRealm2.getPath();
        // A null path on either side only matches a null path on the other.
        if (string != null ? !string.equals(string2) : string2 != null) {
            return false;
        }
        if (baseRealm.isFrozen() != baseRealm2.isFrozen()) {
            return false;
        }
        if (!baseRealm.sharedRealm.getVersionID().equals(baseRealm2.sharedRealm.getVersionID())) {
            return false;
        }
        String string3 = ProxyStateUtil.getTableName(this.proxyState);
        String string4 = ProxyStateUtil.getTableName(mapStyle.proxyState);
        if (string3 != null ? !string3.equals(string4) : string4 != null) {
            return false;
        }
        // Object keys are compared only after the path, frozen state, version and table match, so
        // equal keys from different files or tables never make proxies equal.
        return this.proxyState.getRow$realm().getObjectKey() == mapStyle.proxyState.getRow$realm().getObjectKey();
    }

    /**
     * Copies a StyleSet into realm as a new row and returns its managed proxy. A live managed
     * object from the same Realm path is returned unchanged, and one already copied in this run is
     * returned from map. Otherwise the five integers go in through OsObjectBuilder, the proxy is
     * built under a temporary object context, and each of the fourteen links gets a new embedded
     * child filled by the matching proxy's updateEmbeddedObject. map records source-to-copy pairs
     * for the whole run, so nested calls must share it.
     */
    public static StyleSet copyOrUpdate(Realm realm, MapStyleColumnInfo mapStyleColumnInfo, StyleSet styleSet, Map map, Set set) {
        // A live object bound to a Realm on another thread is rejected. Frozen objects pass both
        // checks here and are copied.
        if (styleSet instanceof RealmObjectProxy && !RealmObject.isFrozen(styleSet) && ((RealmObjectProxy)styleSet).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)styleSet).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // A live managed object whose Realm path equals the target's is already stored there, so
        // it is returned without copying.
        if (styleSet instanceof RealmObjectProxy && !RealmObject.isFrozen(styleSet) && ((RealmObjectProxy)styleSet).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)styleSet).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return styleSet;
        }
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        // map caches copies by source object; a hit means this StyleSet was already copied earlier
        // in the same run.
        RealmObjectProxy realmObjectProxy = (RealmObjectProxy)map.get(styleSet);
        if (realmObjectProxy != null) {
            return (StyleSet)realmObjectProxy;
        }
        RealmObjectProxy realmObjectProxy2 = (RealmObjectProxy)map.get(styleSet);
        if (realmObjectProxy2 != null) {
            return (StyleSet)realmObjectProxy2;
        }
        // Only the integer columns go through the builder. The embedded children are created
        // afterwards on the new row, because createEmbeddedObject is called on the parent's row.
        Table table = realm.getTable(StyleSet.class);
        OsObjectBuilder osObjectBuilder = new OsObjectBuilder(table, set);
        // Getter-to-column pairing: getStyleId fills drawingOrder, getMinZoom fills styleId,
        // getMaxZoom fills displayLayerType, getPriority fills startLevel and getZIndex fills
        // endLevel, matching the proxy's own accessors.
        osObjectBuilder.addInteger(mapStyleColumnInfo.drawingOrderIndex, styleSet.getStyleId());
        osObjectBuilder.addInteger(mapStyleColumnInfo.styleIdIndex, styleSet.getMinZoom());
        osObjectBuilder.addInteger(mapStyleColumnInfo.displayLayerTypeIndex, styleSet.getMaxZoom());
        osObjectBuilder.addInteger(mapStyleColumnInfo.startLevelIndex, styleSet.getPriority());
        osObjectBuilder.addInteger(mapStyleColumnInfo.endLevelIndex, styleSet.getZIndex());
        // Inserts the row with the staged integers; the links are still unset at this point.
        UncheckedRow uncheckedRow = osObjectBuilder.createNewObject();
        BaseRealm.RealmObjectContext realmObjectContext2 = BaseRealm.objectContext.get();
        // Binds the new row, the schema's column info and the flags to this thread's object
        // context so the proxy created next picks them up. acceptDefaultValue is false and no
        // fields are excluded.
        realmObjectContext2.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(StyleSet.class), false, Collections.emptyList());
        MapStyleRealmProxy mapStyleRealmProxy = new MapStyleRealmProxy();
        // Clearing right after construction keeps this row from leaking into a proxy created later
        // on the same thread.
        realmObjectContext2.clear();
        // The mapping is recorded before the children are copied, so a lookup of this StyleSet
        // during those copies finds the new proxy.
        map.put(styleSet, mapStyleRealmProxy);
        IconFile iconFile = styleSet.getIcon();
        // A null child goes through the public setter. The proxy is already constructed, so the
        // setter takes the validated path and clears the link.
        if (iconFile == null) {
            mapStyleRealmProxy.setIcon(null);
        } else {
            // map holds every object copied so far in this run; finding the child there means
            // another parent already owns it, and an embedded object can have only one parent.
            if ((IconFile)map.get(iconFile) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayPoint.toString()");
            }
            // The embedded row is created on the new parent's attrDayPoint column, and the
            // returned key is wrapped in a MapStyleAttrPointProxy before its fields are copied.
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayPointIndex, RealmFieldType.OBJECT);
            MapStyleAttrPointProxy pointProxy = MapStyleAttrPointProxy.newProxyInstance(realm, realm.getTable(IconFile.class).getUncheckedRow(embeddedObjectKey));
            // The child is mapped before its own copy, so a second reference to the same source
            // child, under this parent or another, fails the check above.
            map.put(iconFile, pointProxy);
            MapStyleAttrPointProxy.updateEmbeddedObject(realm, iconFile, pointProxy, set);
        }
        LineStyle lineStyle = styleSet.getLine();
        if (lineStyle == null) {
            mapStyleRealmProxy.setLine(null);
        } else {
            if ((LineStyle)map.get(lineStyle) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayPolyline.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayPolylineIndex, RealmFieldType.OBJECT);
            MapStyleAttrPolylineProxy polylineProxy = MapStyleAttrPolylineProxy.newProxyInstance(realm, realm.getTable(LineStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(lineStyle, polylineProxy);
            MapStyleAttrPolylineProxy.updateEmbeddedObject(realm, lineStyle, polylineProxy, set);
        }
        PolygonBorderStyle polygonBorderStyle = styleSet.getPolygonBorder();
        if (polygonBorderStyle == null) {
            mapStyleRealmProxy.setPolygonBorder(null);
        } else {
            if ((PolygonBorderStyle)map.get(polygonBorderStyle) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayPolygon.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayPolygonIndex, RealmFieldType.OBJECT);
            MapStyleAttrPolygonRealmProxy polygonProxy = MapStyleAttrPolygonRealmProxy.newProxyInstance(realm, realm.getTable(PolygonBorderStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(polygonBorderStyle, polygonProxy);
            MapStyleAttrPolygonRealmProxy.updateEmbeddedObject(realm, polygonBorderStyle, polygonProxy, set);
        }
        PolygonStyle polygonStyle = styleSet.getPolygon();
        if (polygonStyle == null) {
            mapStyleRealmProxy.setPolygon(null);
        } else {
            if ((PolygonStyle)map.get(polygonStyle) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayBuildingPolygon.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayBuildingPolygonIndex, RealmFieldType.OBJECT);
            BuildingPolygonRealmProxy buildingPolygonProxy = BuildingPolygonRealmProxy.newProxyInstance(realm, realm.getTable(PolygonStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(polygonStyle, buildingPolygonProxy);
            BuildingPolygonRealmProxy.updateEmbeddedObject(realm, polygonStyle, buildingPolygonProxy, set);
        }
        // The parking lot area helper also takes map, so objects nested inside this child share
        // the run's cache and its one-parent check.
        TypeWiseAttrList typeWiseAttrList = styleSet.getPolygonAttrs();
        if (typeWiseAttrList == null) {
            mapStyleRealmProxy.setPolygonAttrs(null);
        } else {
            if ((TypeWiseAttrList)map.get(typeWiseAttrList) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayParkingLotArea.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayParkingLotAreaIndex, RealmFieldType.OBJECT);
            MapStyleAttrParkingLotAreaProxy parkingLotAreaProxy = MapStyleAttrParkingLotAreaProxy.newProxyInstance(realm, realm.getTable(TypeWiseAttrList.class).getUncheckedRow(embeddedObjectKey));
            map.put(typeWiseAttrList, parkingLotAreaProxy);
            MapStyleAttrParkingLotAreaProxy.updateEmbeddedObject(realm, typeWiseAttrList, parkingLotAreaProxy, map, set);
        }
        IconEntity iconEntity = styleSet.getText();
        if (iconEntity == null) {
            mapStyleRealmProxy.setText(null);
        } else {
            if ((IconEntity)map.get(iconEntity) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayText.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayTextIndex, RealmFieldType.OBJECT);
            MapStyleAttrTextRealmProxy textProxy = MapStyleAttrTextRealmProxy.newProxyInstance(realm, realm.getTable(IconEntity.class).getUncheckedRow(embeddedObjectKey));
            map.put(iconEntity, textProxy);
            MapStyleAttrTextRealmProxy.updateEmbeddedObject(realm, iconEntity, textProxy, set);
        }
        // The parking text helper likewise receives map; the point, polyline, polygon, building
        // polygon and text helpers get only the import flags.
        AttrList attrList = styleSet.getTextAttrs();
        if (attrList == null) {
            mapStyleRealmProxy.setTextAttrs(null);
        } else {
            if ((AttrList)map.get(attrList) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayParkingText.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayParkingTextIndex, RealmFieldType.OBJECT);
            RealmMapStyleAttrParkingTextProxy parkingTextProxy = RealmMapStyleAttrParkingTextProxy.newProxyInstance(realm, realm.getTable(AttrList.class).getUncheckedRow(embeddedObjectKey));
            map.put(attrList, parkingTextProxy);
            RealmMapStyleAttrParkingTextProxy.updateEmbeddedObject(realm, attrList, parkingTextProxy, map, set);
        }
        // The night links repeat the day pattern column for column, reading through the Highlight
        // getters.
        IconFile iconFile2 = styleSet.getHighlightIcon();
        if (iconFile2 == null) {
            mapStyleRealmProxy.setHighlightIcon(null);
        } else {
            if ((IconFile)map.get(iconFile2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightPoint.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightPointIndex, RealmFieldType.OBJECT);
            MapStyleAttrPointProxy pointProxy = MapStyleAttrPointProxy.newProxyInstance(realm, realm.getTable(IconFile.class).getUncheckedRow(embeddedObjectKey));
            map.put(iconFile2, pointProxy);
            MapStyleAttrPointProxy.updateEmbeddedObject(realm, iconFile2, pointProxy, set);
        }
        LineStyle lineStyle2 = styleSet.getHighlightLine();
        if (lineStyle2 == null) {
            mapStyleRealmProxy.setHighlightLine(null);
        } else {
            if ((LineStyle)map.get(lineStyle2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightPolyline.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightPolylineIndex, RealmFieldType.OBJECT);
            MapStyleAttrPolylineProxy polylineProxy = MapStyleAttrPolylineProxy.newProxyInstance(realm, realm.getTable(LineStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(lineStyle2, polylineProxy);
            MapStyleAttrPolylineProxy.updateEmbeddedObject(realm, lineStyle2, polylineProxy, set);
        }
        PolygonBorderStyle polygonBorderStyle2 = styleSet.getHighlightPolygonBorder();
        if (polygonBorderStyle2 == null) {
            mapStyleRealmProxy.setHighlightPolygonBorder(null);
        } else {
            if ((PolygonBorderStyle)map.get(polygonBorderStyle2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightPolygon.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightPolygonIndex, RealmFieldType.OBJECT);
            MapStyleAttrPolygonRealmProxy polygonProxy = MapStyleAttrPolygonRealmProxy.newProxyInstance(realm, realm.getTable(PolygonBorderStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(polygonBorderStyle2, polygonProxy);
            MapStyleAttrPolygonRealmProxy.updateEmbeddedObject(realm, polygonBorderStyle2, polygonProxy, set);
        }
        PolygonStyle polygonStyle2 = styleSet.getHighlightPolygon();
        if (polygonStyle2 == null) {
            mapStyleRealmProxy.setHighlightPolygon(null);
        } else {
            if ((PolygonStyle)map.get(polygonStyle2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightBuildingPolygon.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightBuildingPolygonIndex, RealmFieldType.OBJECT);
            BuildingPolygonRealmProxy buildingPolygonProxy = BuildingPolygonRealmProxy.newProxyInstance(realm, realm.getTable(PolygonStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(polygonStyle2, buildingPolygonProxy);
            BuildingPolygonRealmProxy.updateEmbeddedObject(realm, polygonStyle2, buildingPolygonProxy, set);
        }
        TypeWiseAttrList typeWiseAttrList2 = styleSet.getHighlightPolygonAttrs();
        if (typeWiseAttrList2 == null) {
            mapStyleRealmProxy.setHighlightPolygonAttrs(null);
        } else {
            if ((TypeWiseAttrList)map.get(typeWiseAttrList2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightParkingLotArea.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightParkingLotAreaIndex, RealmFieldType.OBJECT);
            MapStyleAttrParkingLotAreaProxy parkingLotAreaProxy = MapStyleAttrParkingLotAreaProxy.newProxyInstance(realm, realm.getTable(TypeWiseAttrList.class).getUncheckedRow(embeddedObjectKey));
            map.put(typeWiseAttrList2, parkingLotAreaProxy);
            MapStyleAttrParkingLotAreaProxy.updateEmbeddedObject(realm, typeWiseAttrList2, parkingLotAreaProxy, map, set);
        }
        IconEntity iconEntity2 = styleSet.getHighlightText();
        if (iconEntity2 == null) {
            mapStyleRealmProxy.setHighlightText(null);
        } else {
            if ((IconEntity)map.get(iconEntity2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightText.toString()");
            }
            long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightTextIndex, RealmFieldType.OBJECT);
            MapStyleAttrTextRealmProxy textProxy = MapStyleAttrTextRealmProxy.newProxyInstance(realm, realm.getTable(IconEntity.class).getUncheckedRow(embeddedObjectKey));
            map.put(iconEntity2, textProxy);
            MapStyleAttrTextRealmProxy.updateEmbeddedObject(realm, iconEntity2, textProxy, set);
        }
        // On null, the last link returns early with the finished proxy; otherwise it falls through
        // to the copy below and returns the same proxy.
        AttrList attrList2 = styleSet.getHighlightTextAttrs();
        if (attrList2 == null) {
            mapStyleRealmProxy.setHighlightTextAttrs(null);
            return mapStyleRealmProxy;
        }
        if ((AttrList)map.get(attrList2) != null) {
            throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightParkingText.toString()");
        }
        long embeddedObjectKey = mapStyleRealmProxy.proxyState.getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightParkingTextIndex, RealmFieldType.OBJECT);
        RealmMapStyleAttrParkingTextProxy parkingTextProxy = RealmMapStyleAttrParkingTextProxy.newProxyInstance(realm, realm.getTable(AttrList.class).getUncheckedRow(embeddedObjectKey));
        map.put(attrList2, parkingTextProxy);
        RealmMapStyleAttrParkingTextProxy.updateEmbeddedObject(realm, attrList2, parkingTextProxy, map, set);
        return mapStyleRealmProxy;
    }

    /**
     * Builds an unmanaged StyleSet holding a managed one's values, going down at most to depth n2.
     * It returns null when styleSet is null or n exceeds n2. Each child is copied by its proxy's
     * createDetachedCopy at depth n + 1 with the same map, so the depth limit and the cache apply
     * across the whole tree.
     */
    public static StyleSet createDetachedCopy(StyleSet styleSet, int n, int n2, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> map) {
        // Depth guard: with n = 0 and n2 = 0, this object is copied and each child helper is
        // called with depth 1, which is beyond n2.
        if (n > n2 || styleSet == null) {
            return null;
        }
        // map caches detached copies together with the shallowest depth each was made at. A copy
        // made at depth n or shallower is reused as is; one made deeper is refilled. For example,
        // a copy cached at minDepth 3 and now reached at n = 1 is refilled so its children get two
        // more levels, and minDepth becomes 1.
        RealmObjectProxy.CacheData<RealmModel> cacheData = map.get(styleSet);
        StyleSet unmanagedCopy;
        if (cacheData == null) {
            unmanagedCopy = new StyleSet();
            // The copy is cached before its fields are filled, so a path that leads back to this
            // object during the child copies gets this same instance.
            map.put(styleSet, new RealmObjectProxy.CacheData<RealmModel>(n, unmanagedCopy));
        } else {
            if (n >= cacheData.minDepth) {
                return (StyleSet)cacheData.object;
            }
            unmanagedCopy = (StyleSet)cacheData.object;
            cacheData.minDepth = n;
        }
        Realm realm = (Realm)((RealmObjectProxy)styleSet).realmGet$proxyState().getRealm$realm();
        // Values pass through matching getter and setter pairs; getStyleId on the managed source
        // reads drawingOrder, and setStyleId stores it wherever the unmanaged class keeps that
        // value.
        unmanagedCopy.setStyleId(styleSet.getStyleId());
        IconFile iconFile = styleSet.getIcon();
        // Each child is one level deeper than this object; all fourteen child calls below use this
        // same depth.
        int nextDepth = n + 1;
        unmanagedCopy.setIcon(MapStyleAttrPointProxy.createDetachedCopy(iconFile, nextDepth, n2, map));
        unmanagedCopy.setLine(MapStyleAttrPolylineProxy.createDetachedCopy(styleSet.getLine(), nextDepth, n2, map));
        unmanagedCopy.setPolygonBorder(MapStyleAttrPolygonRealmProxy.createDetachedCopy(styleSet.getPolygonBorder(), nextDepth, n2, map));
        unmanagedCopy.setPolygon(BuildingPolygonRealmProxy.createDetachedCopy(styleSet.getPolygon(), nextDepth, n2, map));
        unmanagedCopy.setPolygonAttrs(MapStyleAttrParkingLotAreaProxy.createDetachedCopy(styleSet.getPolygonAttrs(), nextDepth, n2, map));
        unmanagedCopy.setText(MapStyleAttrTextRealmProxy.createDetachedCopy(styleSet.getText(), nextDepth, n2, map));
        unmanagedCopy.setTextAttrs(RealmMapStyleAttrParkingTextProxy.createDetachedCopy(styleSet.getTextAttrs(), nextDepth, n2, map));
        unmanagedCopy.setHighlightIcon(MapStyleAttrPointProxy.createDetachedCopy(styleSet.getHighlightIcon(), nextDepth, n2, map));
        unmanagedCopy.setHighlightLine(MapStyleAttrPolylineProxy.createDetachedCopy(styleSet.getHighlightLine(), nextDepth, n2, map));
        unmanagedCopy.setHighlightPolygonBorder(MapStyleAttrPolygonRealmProxy.createDetachedCopy(styleSet.getHighlightPolygonBorder(), nextDepth, n2, map));
        unmanagedCopy.setHighlightPolygon(BuildingPolygonRealmProxy.createDetachedCopy(styleSet.getHighlightPolygon(), nextDepth, n2, map));
        unmanagedCopy.setHighlightPolygonAttrs(MapStyleAttrParkingLotAreaProxy.createDetachedCopy(styleSet.getHighlightPolygonAttrs(), nextDepth, n2, map));
        unmanagedCopy.setHighlightText(MapStyleAttrTextRealmProxy.createDetachedCopy(styleSet.getHighlightText(), nextDepth, n2, map));
        unmanagedCopy.setHighlightTextAttrs(RealmMapStyleAttrParkingTextProxy.createDetachedCopy(styleSet.getHighlightTextAttrs(), nextDepth, n2, map));
        // The remaining integers copy styleId, displayLayerType, startLevel and endLevel through
        // the MinZoom, MaxZoom, Priority and ZIndex accessors.
        unmanagedCopy.setMinZoom(styleSet.getMinZoom());
        unmanagedCopy.setMaxZoom(styleSet.getMaxZoom());
        unmanagedCopy.setPriority(styleSet.getPriority());
        unmanagedCopy.setZIndex(styleSet.getZIndex());
        return unmanagedCopy;
    }

    /**
     * Writes the contents of styleSet into the existing managed styleSet2 in place. Each non-null
     * child is copied into a new embedded object created directly on styleSet2's row. Each null
     * child and every integer is staged in an OsObjectBuilder, which is handed to
     * updateExistingEmbeddedObject for styleSet2 at the end. styleSet2 is cast to
     * RealmObjectProxy, so it must be managed, and map provides the same one-parent check as in
     * copyOrUpdate.
     */
    public static void copyValues(Realm realm, StyleSet styleSet, StyleSet styleSet2, Map<RealmModel, RealmObjectProxy> map, Set<ImportFlag> set) {
        // Column keys come from the Realm's schema rather than a parameter, so a caller needs only
        // the Realm.
        MapStyleColumnInfo mapStyleColumnInfo = (MapStyleColumnInfo)realm.getSchema().getColumnInfo(StyleSet.class);
        Table table = realm.getTable(StyleSet.class);
        OsObjectBuilder osObjectBuilder = new OsObjectBuilder(table, set);
        // drawingOrder takes getStyleId's value, the same pairing copyOrUpdate uses.
        osObjectBuilder.addInteger(mapStyleColumnInfo.drawingOrderIndex, styleSet.getStyleId());
        IconFile iconFile = styleSet.getIcon();
        if (iconFile == null) {
            // A null child is staged as a null link and takes effect only when the builder is
            // applied at the end.
            osObjectBuilder.addNull(mapStyleColumnInfo.attrDayPointIndex);
        } else {
            if ((IconFile)map.get(iconFile) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayPoint.toString()");
            }
            // A non-null child, unlike a null one, is written at once on styleSet2's row, before
            // any staged value is applied.
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayPointIndex, RealmFieldType.OBJECT);
            MapStyleAttrPointProxy pointProxy = MapStyleAttrPointProxy.newProxyInstance(realm, realm.getTable(IconFile.class).getUncheckedRow(embeddedObjectKey));
            map.put(iconFile, pointProxy);
            MapStyleAttrPointProxy.updateEmbeddedObject(realm, iconFile, pointProxy, set);
        }
        LineStyle lineStyle = styleSet.getLine();
        if (lineStyle == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrDayPolylineIndex);
        } else {
            if ((LineStyle)map.get(lineStyle) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayPolyline.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayPolylineIndex, RealmFieldType.OBJECT);
            MapStyleAttrPolylineProxy polylineProxy = MapStyleAttrPolylineProxy.newProxyInstance(realm, realm.getTable(LineStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(lineStyle, polylineProxy);
            MapStyleAttrPolylineProxy.updateEmbeddedObject(realm, lineStyle, polylineProxy, set);
        }
        PolygonBorderStyle polygonBorderStyle = styleSet.getPolygonBorder();
        if (polygonBorderStyle == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrDayPolygonIndex);
        } else {
            if ((PolygonBorderStyle)map.get(polygonBorderStyle) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayPolygon.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayPolygonIndex, RealmFieldType.OBJECT);
            MapStyleAttrPolygonRealmProxy polygonProxy = MapStyleAttrPolygonRealmProxy.newProxyInstance(realm, realm.getTable(PolygonBorderStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(polygonBorderStyle, polygonProxy);
            MapStyleAttrPolygonRealmProxy.updateEmbeddedObject(realm, polygonBorderStyle, polygonProxy, set);
        }
        PolygonStyle polygonStyle = styleSet.getPolygon();
        if (polygonStyle == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrDayBuildingPolygonIndex);
        } else {
            if ((PolygonStyle)map.get(polygonStyle) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayBuildingPolygon.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayBuildingPolygonIndex, RealmFieldType.OBJECT);
            BuildingPolygonRealmProxy buildingPolygonProxy = BuildingPolygonRealmProxy.newProxyInstance(realm, realm.getTable(PolygonStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(polygonStyle, buildingPolygonProxy);
            BuildingPolygonRealmProxy.updateEmbeddedObject(realm, polygonStyle, buildingPolygonProxy, set);
        }
        TypeWiseAttrList typeWiseAttrList = styleSet.getPolygonAttrs();
        if (typeWiseAttrList == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrDayParkingLotAreaIndex);
        } else {
            if ((TypeWiseAttrList)map.get(typeWiseAttrList) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayParkingLotArea.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayParkingLotAreaIndex, RealmFieldType.OBJECT);
            MapStyleAttrParkingLotAreaProxy parkingLotAreaProxy = MapStyleAttrParkingLotAreaProxy.newProxyInstance(realm, realm.getTable(TypeWiseAttrList.class).getUncheckedRow(embeddedObjectKey));
            map.put(typeWiseAttrList, parkingLotAreaProxy);
            // The parking lot area helper gets map as well, so children nested inside it share
            // this run's one-parent check.
            MapStyleAttrParkingLotAreaProxy.updateEmbeddedObject(realm, typeWiseAttrList, parkingLotAreaProxy, map, set);
        }
        IconEntity iconEntity = styleSet.getText();
        if (iconEntity == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrDayTextIndex);
        } else {
            if ((IconEntity)map.get(iconEntity) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayText.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayTextIndex, RealmFieldType.OBJECT);
            MapStyleAttrTextRealmProxy textProxy = MapStyleAttrTextRealmProxy.newProxyInstance(realm, realm.getTable(IconEntity.class).getUncheckedRow(embeddedObjectKey));
            map.put(iconEntity, textProxy);
            MapStyleAttrTextRealmProxy.updateEmbeddedObject(realm, iconEntity, textProxy, set);
        }
        AttrList attrList = styleSet.getTextAttrs();
        if (attrList == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrDayParkingTextIndex);
        } else {
            if ((AttrList)map.get(attrList) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrDayParkingText.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrDayParkingTextIndex, RealmFieldType.OBJECT);
            RealmMapStyleAttrParkingTextProxy parkingTextProxy = RealmMapStyleAttrParkingTextProxy.newProxyInstance(realm, realm.getTable(AttrList.class).getUncheckedRow(embeddedObjectKey));
            map.put(attrList, parkingTextProxy);
            // The parking text helper also shares map; the other child helpers here receive only
            // the import flags.
            RealmMapStyleAttrParkingTextProxy.updateEmbeddedObject(realm, attrList, parkingTextProxy, map, set);
        }
        IconFile iconFile2 = styleSet.getHighlightIcon();
        if (iconFile2 == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrNightPointIndex);
        } else {
            if ((IconFile)map.get(iconFile2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightPoint.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightPointIndex, RealmFieldType.OBJECT);
            MapStyleAttrPointProxy pointProxy = MapStyleAttrPointProxy.newProxyInstance(realm, realm.getTable(IconFile.class).getUncheckedRow(embeddedObjectKey));
            map.put(iconFile2, pointProxy);
            MapStyleAttrPointProxy.updateEmbeddedObject(realm, iconFile2, pointProxy, set);
        }
        LineStyle lineStyle2 = styleSet.getHighlightLine();
        if (lineStyle2 == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrNightPolylineIndex);
        } else {
            if ((LineStyle)map.get(lineStyle2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightPolyline.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightPolylineIndex, RealmFieldType.OBJECT);
            MapStyleAttrPolylineProxy polylineProxy = MapStyleAttrPolylineProxy.newProxyInstance(realm, realm.getTable(LineStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(lineStyle2, polylineProxy);
            MapStyleAttrPolylineProxy.updateEmbeddedObject(realm, lineStyle2, polylineProxy, set);
        }
        PolygonBorderStyle polygonBorderStyle2 = styleSet.getHighlightPolygonBorder();
        if (polygonBorderStyle2 == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrNightPolygonIndex);
        } else {
            if ((PolygonBorderStyle)map.get(polygonBorderStyle2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightPolygon.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightPolygonIndex, RealmFieldType.OBJECT);
            MapStyleAttrPolygonRealmProxy polygonProxy = MapStyleAttrPolygonRealmProxy.newProxyInstance(realm, realm.getTable(PolygonBorderStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(polygonBorderStyle2, polygonProxy);
            MapStyleAttrPolygonRealmProxy.updateEmbeddedObject(realm, polygonBorderStyle2, polygonProxy, set);
        }
        PolygonStyle polygonStyle2 = styleSet.getHighlightPolygon();
        if (polygonStyle2 == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrNightBuildingPolygonIndex);
        } else {
            if ((PolygonStyle)map.get(polygonStyle2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightBuildingPolygon.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightBuildingPolygonIndex, RealmFieldType.OBJECT);
            BuildingPolygonRealmProxy buildingPolygonProxy = BuildingPolygonRealmProxy.newProxyInstance(realm, realm.getTable(PolygonStyle.class).getUncheckedRow(embeddedObjectKey));
            map.put(polygonStyle2, buildingPolygonProxy);
            BuildingPolygonRealmProxy.updateEmbeddedObject(realm, polygonStyle2, buildingPolygonProxy, set);
        }
        TypeWiseAttrList typeWiseAttrList2 = styleSet.getHighlightPolygonAttrs();
        if (typeWiseAttrList2 == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrNightParkingLotAreaIndex);
        } else {
            if ((TypeWiseAttrList)map.get(typeWiseAttrList2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightParkingLotArea.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightParkingLotAreaIndex, RealmFieldType.OBJECT);
            MapStyleAttrParkingLotAreaProxy parkingLotAreaProxy = MapStyleAttrParkingLotAreaProxy.newProxyInstance(realm, realm.getTable(TypeWiseAttrList.class).getUncheckedRow(embeddedObjectKey));
            map.put(typeWiseAttrList2, parkingLotAreaProxy);
            MapStyleAttrParkingLotAreaProxy.updateEmbeddedObject(realm, typeWiseAttrList2, parkingLotAreaProxy, map, set);
        }
        IconEntity iconEntity2 = styleSet.getHighlightText();
        if (iconEntity2 == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrNightTextIndex);
        } else {
            if ((IconEntity)map.get(iconEntity2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightText.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightTextIndex, RealmFieldType.OBJECT);
            MapStyleAttrTextRealmProxy textProxy = MapStyleAttrTextRealmProxy.newProxyInstance(realm, realm.getTable(IconEntity.class).getUncheckedRow(embeddedObjectKey));
            map.put(iconEntity2, textProxy);
            MapStyleAttrTextRealmProxy.updateEmbeddedObject(realm, iconEntity2, textProxy, set);
        }
        AttrList attrList2 = styleSet.getHighlightTextAttrs();
        if (attrList2 == null) {
            osObjectBuilder.addNull(mapStyleColumnInfo.attrNightParkingTextIndex);
        } else {
            if ((AttrList)map.get(attrList2) != null) {
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cacheattrNightParkingText.toString()");
            }
            long embeddedObjectKey = ((RealmObjectProxy)styleSet2).realmGet$proxyState().getRow$realm().createEmbeddedObject(mapStyleColumnInfo.attrNightParkingTextIndex, RealmFieldType.OBJECT);
            RealmMapStyleAttrParkingTextProxy parkingTextProxy = RealmMapStyleAttrParkingTextProxy.newProxyInstance(realm, realm.getTable(AttrList.class).getUncheckedRow(embeddedObjectKey));
            map.put(attrList2, parkingTextProxy);
            RealmMapStyleAttrParkingTextProxy.updateEmbeddedObject(realm, attrList2, parkingTextProxy, map, set);
        }
        // The four remaining integers are staged after the links, and none of them reach the row
        // until the builder is applied.
        osObjectBuilder.addInteger(mapStyleColumnInfo.styleIdIndex, styleSet.getMinZoom());
        osObjectBuilder.addInteger(mapStyleColumnInfo.displayLayerTypeIndex, styleSet.getMaxZoom());
        osObjectBuilder.addInteger(mapStyleColumnInfo.startLevelIndex, styleSet.getPriority());
        osObjectBuilder.addInteger(mapStyleColumnInfo.endLevelIndex, styleSet.getZIndex());
        // Applies the staged integers and null links to styleSet2's row; the embedded children
        // created above are already in place.
        osObjectBuilder.updateExistingEmbeddedObject((RealmObjectProxy)styleSet2);
    }
}
