/*
 * Maps the IndexedStyle model onto an embedded Realm table, KNRealmMapIdStylePair, which has a
 * required integer layerId and an embedded style link to KNRealmMapStyle. Instances read and write
 * through a ProxyState that holds the Realm and the row, using column keys kept in the nested a_2.
 * Static helpers fill objects from JSON objects or JSON streams, copy unmanaged graphs into
 * managed rows or straight into native tables, and copy managed rows back out. Copy and insert
 * paths share a caller-supplied identity cache and throw when an embedded source appears twice. A
 * proxy can be built only after BaseRealm.objectContext is filled, as createFromRow does.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.cache2.AttrList;
import com.brisavik.knsdk.cache2.IconEntity;
import com.brisavik.knsdk.cache2.IconFile;
import com.brisavik.knsdk.cache2.IndexedStyle;
import com.brisavik.knsdk.cache2.LineStyle;
import com.brisavik.knsdk.cache2.PolygonBorderStyle;
import com.brisavik.knsdk.cache2.PolygonStyle;
import com.brisavik.knsdk.cache2.StyleSet;
import com.brisavik.knsdk.cache2.TypeWiseAttrList;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringJoinUtil;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed instances keep no field values of their own. getIndex and setIndex go to the layerId
 * column, and getStyle and setStyle go to the style link column of the row held by proxyState, so
 * every access needs an open Realm on the owning thread.
 */
@SuppressWarnings("all")
// 인덱스-스타일 쌍 정보용
public final class o0 extends IndexedStyle
    implements RealmObjectProxy {

    /**
     * Holds the column keys of the two persisted properties. super(2) sizes the base for exactly
     * those two, and both keys are looked up by name in the KNRealmMapIdStylePair schema, so the
     * names here must match those added by the static schema builder.
     */
    public static final class a_2 extends ColumnInfo {
        /**
         * Key of the integer column read by getIndex and written by setIndex, by the
         * OsObjectBuilder in copyOrUpdate and updateEmbeddedObject, and by the native inserts.
         */
        public long layerIdIndex;
        /**
         * Key of the style link column. It is used to read and clear the link, and also as the
         * parent column when a new embedded StyleSet row is created under this object.
         */
        public long styleIndex;

        /**
         * Proxies receive their instance through the object context set in createFromRow, which
         * takes it from realm.getSchema().getColumnInfo(IndexedStyle.class), not by calling this
         * constructor themselves.
         */
        public a_2(OsSchemaInfo schemaInfo) {
            super(2);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapIdStylePair");
            this.layerIdIndex = addColumnDetails("layerId", "layerId", objectSchemaInfo);
            this.styleIndex = addColumnDetails("style", "style", objectSchemaInfo);
        }

        /**
         * Used by copy(boolean). The base constructor handles the mutable flag, then copy(src,
         * this) fills the two keys, which requires src to be an a_2.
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
         * Copies only the two key fields; adding a column to the schema needs a matching field, a
         * lookup in the constructor and a line here, or the copy will miss it.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            a_2 src = (a_2) rawSrc;
            a_2 dst = (a_2) rawDst;
            dst.layerIdIndex = src.layerIdIndex;
            dst.styleIndex = src.styleIndex;
        }
    }

    /**
     * Schema of the embedded class, built once when the class loads and shared by all instances.
     */
    public static final OsObjectSchemaInfo schemaInfo;

    static {
        // 객체 스키마 정보 추가
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapIdStylePair", true, 2, 0);
        // The builder above marks the class embedded and sizes it for two persisted and no
        // computed properties. This adds layerId as an integer that is neither primary key nor
        // indexed and is required, matching the rejection of a null layerId in both JSON paths.
        builder.addPersistedProperty("", "layerId", RealmFieldType.INTEGER, false, false, true);
        // The link targets the KNRealmMapStyle class; toString prints that name whenever a style
        // is present.
        builder.addPersistedLinkProperty("", "style", RealmFieldType.OBJECT, "KNRealmMapStyle");
        schemaInfo = builder.build();
    }

    /**
     * proxyState must already exist when this runs, or the call throws NullPointerException; it is
     * created only in realm$injectObjectContext from the thread's object context, which
     * createFromRow fills just before calling this constructor and clears just after.
     */
    public o0() {
        proxyState.setConstructionFinished();
    }

    @Override
    @SuppressWarnings("cast")
    public StyleSet getStyle() {
        // Fails on a closed Realm or a call from another thread before any column is touched.
        proxyState.getRealm$realm().checkIfValid();
        // An empty link yields null without building any StyleSet object.
        if (proxyState.getRow$realm().isNullLink(columnInfo.styleIndex)) {
            return null;
        }
        // Wraps the linked row key as a StyleSet, with default values not accepted and no excluded
        // fields.
        return (StyleSet) proxyState.getRealm$realm().get(StyleSet.class, proxyState.getRow$realm().getLink(columnInfo.styleIndex), false, Collections.<String>emptyList());
    }

    /**
     * Writes an IndexedStyle and its whole StyleSet subtree straight into the native tables
     * without creating proxies. Going by the calls, rowIndex is passed on as the parent's column
     * key and upstreamRowIndex as the parent's object key, the same argument order as the other
     * createEmbeddedObject calls here. Each new row key is stored in cache under its source
     * object. A source already there means another parent embeds it, and the method throws
     * IllegalArgumentException with that key in the message. A source that is already a live
     * object of a Realm at this same path is not copied at all.
     */
    @SuppressWarnings("cast")
    public static void insertEmbeddedWithLinks(Realm realm, Table table, long rowIndex, long upstreamRowIndex, IndexedStyle embeddedParentObject, Map<RealmModel, Long> cache) {
        // 임베디드 객체 추가 시
        IndexedStyle unmanagedSource = embeddedParentObject;
        // The copy path runs when the source is unmanaged, frozen, has no Realm, or lives in a
        // Realm at another path. Only a non-frozen live object of a Realm at this same path falls
        // to the else branch at the end.
        if (!(unmanagedSource instanceof RealmObjectProxy) || RealmObject.isFrozen(unmanagedSource) || ((RealmObjectProxy)unmanagedSource).realmGet$proxyState().getRealm$realm() == null || !((RealmObjectProxy)unmanagedSource).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            // 임베디드 객체의 rowindex =>  계산 및 추가
            Table embeddedTable = realm.getTable(IndexedStyle.class);
            long tableNativePtr = embeddedTable.getNativePtr();
            a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(IndexedStyle.class);
            // Creates the child row under the given parent and returns its key, which every
            // following native write for this object uses.
            long embeddedRowIndex = OsObject.createEmbeddedObject(table, upstreamRowIndex, rowIndex);
            // Recording the key before the children are written means a later encounter with the
            // same source, anywhere in this call or in later calls sharing the cache, hits a
            // duplicate check and throws.
            cache.put(unmanagedSource, Long.valueOf(embeddedRowIndex));
            // The final false marks the value as explicitly set rather than a default; the int
            // from getIndex widens to long without loss.
            Table.nativeSetLong(tableNativePtr, columnInfo.layerIdIndex, embeddedRowIndex, unmanagedSource.getIndex(), false);
            StyleSet styleObj = unmanagedSource.getStyle();
            if (styleObj != null) {
                // A non-null entry means this StyleSet was already written under another parent,
                // which leads to the throw in the outer else.
                Long styleCacheIndex = cache.get(styleObj);
                if (styleCacheIndex == null) {
                    long style = columnInfo.styleIndex;
                    OsObjectSchemaInfo styleSchemaInfo = z0.schemaInfo;
                    // Applies the same live-in-this-Realm test to the style as to the outer
                    // object; if the style passes it, no StyleSet row is written.
                    if (!(styleObj instanceof RealmObjectProxy) || RealmObject.isFrozen(styleObj) || ((RealmObjectProxy)styleObj).realmGet$proxyState().getRealm$realm() == null || !((RealmObjectProxy)styleObj).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        Table embeddedTable2 = realm.getTable(StyleSet.class);
                        long tableNativePtr2 = embeddedTable2.getNativePtr();
                        z0.a_2 columnInfo2 = (z0.a_2) realm.getSchema().getColumnInfo(StyleSet.class);
                        // The StyleSet row's parent is the new IndexedStyle row in embeddedTable,
                        // at the style column key taken from columnInfo.
                        long embeddedRowIndex2 = OsObject.createEmbeddedObject(embeddedTable, embeddedRowIndex, style);
                        cache.put(styleObj, Long.valueOf(embeddedRowIndex2));
                        // Writes styleId first, then each of the fourteen links, then the four
                        // remaining integers.
                        Table.nativeSetLong(tableNativePtr2, columnInfo2.styleIdIndex, embeddedRowIndex2, styleObj.getStyleId(), false);
                        // Each of the fourteen links that follow uses the same three-way choice.
                        // There are seven base links and seven highlight links. A null child
                        // clears the link column with nativeNullifyLink. An unseen child is handed
                        // to the helper for its type, with this StyleSet row as parent and the
                        // link's own column key. A child already in cache throws. Icon children go
                        // to v0.insert and text children to y0.insertOrUpdate.
                        IconFile iconObj = styleObj.getIcon();
                        if (iconObj != null) {
                            Long iconCacheIndex = cache.get(iconObj);
                            if (iconCacheIndex == null) {
                                v0.insert(realm, embeddedTable2, columnInfo2.iconIndex, embeddedRowIndex2, iconObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(iconCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.iconIndex, embeddedRowIndex2);
                        }
                        LineStyle lineObj = styleObj.getLine();
                        if (lineObj != null) {
                            Long lineCacheIndex = cache.get(lineObj);
                            if (lineCacheIndex == null) {
                                x0.insertEmbedded(realm, embeddedTable2, columnInfo2.lineIndex, embeddedRowIndex2, lineObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(lineCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.lineIndex, embeddedRowIndex2);
                        }
                        PolygonBorderStyle polygonBorderObj = styleObj.getPolygonBorder();
                        if (polygonBorderObj != null) {
                            Long polygonBorderCacheIndex = cache.get(polygonBorderObj);
                            if (polygonBorderCacheIndex == null) {
                                w0.insertEmbedded(realm, embeddedTable2, columnInfo2.polygonBorderIndex, embeddedRowIndex2, polygonBorderObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(polygonBorderCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.polygonBorderIndex, embeddedRowIndex2);
                        }
                        PolygonStyle polygonObj = styleObj.getPolygon();
                        if (polygonObj != null) {
                            Long polygonCacheIndex = cache.get(polygonObj);
                            if (polygonCacheIndex == null) {
                                p0.insertEmbedded(realm, embeddedTable2, columnInfo2.polygonIndex, embeddedRowIndex2, polygonObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(polygonCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.polygonIndex, embeddedRowIndex2);
                        }
                        TypeWiseAttrList polygonAttrsObj = styleObj.getPolygonAttrs();
                        if (polygonAttrsObj != null) {
                            Long polygonAttrsCacheIndex = cache.get(polygonAttrsObj);
                            if (polygonAttrsCacheIndex == null) {
                                q0.insertEmbedded(realm, embeddedTable2, columnInfo2.polygonAttrsIndex, embeddedRowIndex2, polygonAttrsObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(polygonAttrsCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.polygonAttrsIndex, embeddedRowIndex2);
                        }
                        IconEntity textObj = styleObj.getText();
                        if (textObj != null) {
                            Long textCacheIndex = cache.get(textObj);
                            if (textCacheIndex == null) {
                                y0.insertOrUpdate(realm, embeddedTable2, columnInfo2.textIndex, embeddedRowIndex2, textObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(textCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.textIndex, embeddedRowIndex2);
                        }
                        AttrList textAttrsObj = styleObj.getTextAttrs();
                        if (textAttrsObj != null) {
                            Long textAttrsCacheIndex = cache.get(textAttrsObj);
                            if (textAttrsCacheIndex == null) {
                                t0.insertEmbedded(realm, embeddedTable2, columnInfo2.textAttrsIndex, embeddedRowIndex2, textAttrsObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(textAttrsCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.textAttrsIndex, embeddedRowIndex2);
                        }
                        // The highlight links repeat the base links one for one, with the same
                        // helper for each child type but the highlight column keys.
                        IconFile highlightIconObj = styleObj.getHighlightIcon();
                        if (highlightIconObj != null) {
                            Long highlightIconCacheIndex = cache.get(highlightIconObj);
                            if (highlightIconCacheIndex == null) {
                                v0.insert(realm, embeddedTable2, columnInfo2.highlightIconIndex, embeddedRowIndex2, highlightIconObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(highlightIconCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.highlightIconIndex, embeddedRowIndex2);
                        }
                        LineStyle highlightLineObj = styleObj.getHighlightLine();
                        if (highlightLineObj != null) {
                            Long highlightLineCacheIndex = cache.get(highlightLineObj);
                            if (highlightLineCacheIndex == null) {
                                x0.insertEmbedded(realm, embeddedTable2, columnInfo2.highlightLineIndex, embeddedRowIndex2, highlightLineObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(highlightLineCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.highlightLineIndex, embeddedRowIndex2);
                        }
                        PolygonBorderStyle highlightPolygonBorderObj = styleObj.getHighlightPolygonBorder();
                        if (highlightPolygonBorderObj != null) {
                            Long highlightPolygonBorderCacheIndex = cache.get(highlightPolygonBorderObj);
                            if (highlightPolygonBorderCacheIndex == null) {
                                w0.insertEmbedded(realm, embeddedTable2, columnInfo2.highlightPolygonBorderIndex, embeddedRowIndex2, highlightPolygonBorderObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(highlightPolygonBorderCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.highlightPolygonBorderIndex, embeddedRowIndex2);
                        }
                        PolygonStyle highlightPolygonObj = styleObj.getHighlightPolygon();
                        if (highlightPolygonObj != null) {
                            Long highlightPolygonCacheIndex = cache.get(highlightPolygonObj);
                            if (highlightPolygonCacheIndex == null) {
                                p0.insertEmbedded(realm, embeddedTable2, columnInfo2.highlightPolygonIndex, embeddedRowIndex2, highlightPolygonObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(highlightPolygonCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.highlightPolygonIndex, embeddedRowIndex2);
                        }
                        TypeWiseAttrList highlightPolygonAttrsObj = styleObj.getHighlightPolygonAttrs();
                        if (highlightPolygonAttrsObj != null) {
                            Long highlightPolygonAttrsCacheIndex = cache.get(highlightPolygonAttrsObj);
                            if (highlightPolygonAttrsCacheIndex == null) {
                                q0.insertEmbedded(realm, embeddedTable2, columnInfo2.highlightPolygonAttrsIndex, embeddedRowIndex2, highlightPolygonAttrsObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(highlightPolygonAttrsCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.highlightPolygonAttrsIndex, embeddedRowIndex2);
                        }
                        IconEntity highlightTextObj = styleObj.getHighlightText();
                        if (highlightTextObj != null) {
                            Long highlightTextCacheIndex = cache.get(highlightTextObj);
                            if (highlightTextCacheIndex == null) {
                                y0.insertOrUpdate(realm, embeddedTable2, columnInfo2.highlightTextIndex, embeddedRowIndex2, highlightTextObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(highlightTextCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.highlightTextIndex, embeddedRowIndex2);
                        }
                        AttrList highlightTextAttrsObj = styleObj.getHighlightTextAttrs();
                        if (highlightTextAttrsObj != null) {
                            Long highlightTextAttrsCacheIndex = cache.get(highlightTextAttrsObj);
                            if (highlightTextAttrsCacheIndex == null) {
                                t0.insertEmbedded(realm, embeddedTable2, columnInfo2.highlightTextAttrsIndex, embeddedRowIndex2, highlightTextAttrsObj, cache);
                            } else {
                                throw new IllegalArgumentException(LongStringUtil.longToString(highlightTextAttrsCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                            }
                        } else {
                            Table.nativeNullifyLink(tableNativePtr2, columnInfo2.highlightTextAttrsIndex, embeddedRowIndex2);
                        }
                        // The zoom, priority and z-index integers are written after all links,
                        // with the same not-a-default flag as the other native writes.
                        Table.nativeSetLong(tableNativePtr2, columnInfo2.minZoomIndex, embeddedRowIndex2, styleObj.getMinZoom(), false);
                        Table.nativeSetLong(tableNativePtr2, columnInfo2.maxZoomIndex, embeddedRowIndex2, styleObj.getMaxZoom(), false);
                        Table.nativeSetLong(tableNativePtr2, columnInfo2.priorityIndex, embeddedRowIndex2, styleObj.getPriority(), false);
                        Table.nativeSetLong(tableNativePtr2, columnInfo2.zIndexIndex, embeddedRowIndex2, styleObj.getZIndex(), false);
                    } else {
                        // The style is a live object of this same Realm, so no embedded row is
                        // created and the link column is not written; only
                        // ProxyKeyUtil.touchObjectKey is called on it.
                        ProxyKeyUtil.touchObjectKey((RealmObjectProxy) styleObj);
                    }
                } else {
                    // Reached when this StyleSet was already written for another parent under the
                    // same cache; the message is built from its recorded key.
                    throw new IllegalArgumentException(LongStringUtil.longToString(styleCacheIndex, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                }
            } else {
                // A null style clears the link on the new row explicitly rather than leaving the
                // column untouched.
                Table.nativeNullifyLink(tableNativePtr, columnInfo.styleIndex, embeddedRowIndex);
            }
        } else {
            // A source that is a live object of this Realm gets only ProxyKeyUtil.touchObjectKey;
            // no row is created for it or its style.
            ProxyKeyUtil.touchObjectKey((RealmObjectProxy) unmanagedSource);
        }
    }

    /**
     * Fills proxyState and columnInfo from the thread-local object context. The early return stops
     * a second call from replacing the state. The context must already hold the realm, row and
     * column info, which createFromRow arranges before constructing.
     */
    @Override
    @SuppressWarnings("cast")
    public void realm$injectObjectContext() {
        // 초기 초기화
        if (this.proxyState != null) return;

        // The context is per thread, so it must have been filled on the thread building this
        // object, and its column info must be an a_2 or the cast throws.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (a_2) context.getColumnInfo();

        proxyState = new ProxyState<IndexedStyle>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // acceptDefaultValue and excludeFields are consulted by setIndex and setStyle only while
        // construction is unfinished.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * The column holds a 64-bit value and the cast keeps only its low 32 bits, so a stored
     * 4294967297 (2^32 + 1) reads back as 1; values written through setIndex always fit.
     */
    @Override
    @SuppressWarnings("cast")
    public int getIndex() {
        proxyState.getRealm$realm().checkIfValid();
        return (int)proxyState.getRow$realm().getLong(columnInfo.layerIdIndex);
    }

    /**
     * While the object is still under construction, the write is dropped unless defaults are
     * accepted; otherwise it goes through the table with the default flag set. After construction,
     * the setter checks the Realm and writes the row directly.
     */
    @Override
    @SuppressWarnings("cast")
    public void setIndex(int value) {
        if (proxyState.isUnderConstruction()) {
            // managed 객체로 전환되기 전이면
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Writing through the table with the row's object key lets the final true mark the
            // value as a default rather than an explicit write.
            row.getTable().setLong(columnInfo.layerIdIndex, row.getObjectKey(), (long) value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.layerIdIndex, (long) value);
        }
    }

    /**
     * Outside construction, a non-null value is never linked directly. A new embedded StyleSet is
     * created under this object's style property and passed with value to z0.copyValues; a managed
     * value is only checked for validity first. During construction, the write is dropped unless
     * defaults are accepted, and skipped when style is excluded. An unmanaged value is copied into
     * a new embedded row, and a managed one is linked by its own key.
     */
    @Override
    @SuppressWarnings("cast")
    public void setStyle(StyleSet value) {
        final Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            // managed 객체로 전환되기 전이면
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("style")) {
                return;
            } else {
                StyleSet copiedValue = value;
                if (value != null) {
                    if (!RealmObject.isManaged(value)) {
                        copiedValue = realm.createEmbeddedObject(StyleSet.class, this, "style");
                        // A fresh HashMap on each call means this copy shares no duplicate
                        // tracking with any surrounding copy operation.
                        z0.copyValues(realm, value, copiedValue, new HashMap(), Collections.EMPTY_SET);
                    }
                }
                final Row row = proxyState.getRow$realm();
                if (copiedValue == null) {
                    row.nullifyLink(columnInfo.styleIndex);
                } else {
                    // checkValidObject throws for a value that this proxy's Realm cannot link,
                    // before its key is used.
                    proxyState.checkValidObject(copiedValue);
                    // The final true marks the link as a default write, as setIndex does for
                    // layerId during construction.
                    row.getTable().setLink(columnInfo.styleIndex, row.getObjectKey(), ObjectKeyUtil.getObjectKey2((RealmObjectProxy) copiedValue), true);
                }
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().nullifyLink(columnInfo.styleIndex);
            } else {
                if (RealmObject.isManaged(value)) {
                    proxyState.checkValidObject(value);
                }
                // Every non-null assignment creates a new embedded StyleSet row for the style
                // property rather than reusing the current one.
                z0.copyValues(realm, value, realm.createEmbeddedObject(StyleSet.class, this, "style"), new HashMap(), Collections.EMPTY_SET);
            }
        }
    }

    /**
     * Copies a managed IndexedStyle into a plain object, limited to maxDepth levels counted from
     * currentDepth; beyond the limit, or for null, it returns null. The cache maps each managed
     * source to its copy and the shallowest depth at which it was reached, so shared objects are
     * copied once and cycles end.
     */
    public static IndexedStyle createDetachedCopy(IndexedStyle realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) return null;
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        IndexedStyle unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new IndexedStyle();
            cache.put(realmObject, new CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // A copy made at depth d is reused when the object is met again at d or deeper. Met at
            // a shallower depth, it is filled again so its children get the extra depth. Example
            // with maxDepth 3: first reached at depth 2, then at depth 1; 1 >= 2 fails, so
            // minDepth becomes 1 and style is recopied at depth 2 instead of 3.
            if (currentDepth >= cachedObject.minDepth) {
                return (IndexedStyle) cachedObject.object;
            }
            unmanagedObject = (IndexedStyle) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        Realm realm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        unmanagedObject.setIndex(realmObject.getIndex());
        final int nextDepth = currentDepth + 1;
        // The style is copied one level deeper with the same cache and limit, through
        // z0.createDetachedCopy.
        unmanagedObject.setStyle(z0.createDetachedCopy(realmObject.getStyle(), nextDepth, maxDepth, cache));
        return unmanagedObject;
    }

    // json => 객체 추가
    @SuppressWarnings("cast")
    public static void createOrUpdateFromJson(Realm realm, RealmObjectProxy parentProxy, JSONObject json, boolean update) throws JSONException {
        // Always creates a new embedded IndexedStyle under parentProxy's layerIdStylePairs
        // property and fills it from json; the update flag is only passed through to the nested
        // helpers. Absent keys leave fields unset. A null layerId or a null required integer
        // inside style throws IllegalArgumentException. Values the getters cannot read surface as
        // JSONException.
        ArrayList<String> excludeFields = new ArrayList<String>(1);
        if (json.has("style")) {
            excludeFields.add("style");
        }
        // The object is created before any key is read, so an exception later in this method
        // leaves the created child in place with only the fields set so far.
        IndexedStyle obj = realm.createEmbeddedObject(IndexedStyle.class, parentProxy, "layerIdStylePairs");
        if (json.has("layerId")) {
            if (json.isNull("layerId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'layerId' to null.");
            } else {
                // getInt throws JSONException when the value cannot be read as a number.
                obj.setIndex((int) json.getInt("layerId"));
            }
        }
        if (json.has("style")) {
            if (json.isNull("style")) {
                // A null style clears the link and ends the method; style is the last key handled,
                // so nothing is skipped.
                obj.setStyle(null);
                return;
            }
            JSONObject styleJson = json.getJSONObject("style");
            OsObjectSchemaInfo styleSchemaInfo = z0.schemaInfo;
            ArrayList<String> styleExcludeFields = new ArrayList<String>(14);
            if (styleJson.has("attrDayPoint")) {
                styleExcludeFields.add("attrDayPoint");
            }
            if (styleJson.has("attrDayPolyline")) {
                styleExcludeFields.add("attrDayPolyline");
            }
            if (styleJson.has("attrDayPolygon")) {
                styleExcludeFields.add("attrDayPolygon");
            }
            if (styleJson.has("attrDayBuildingPolygon")) {
                styleExcludeFields.add("attrDayBuildingPolygon");
            }
            if (styleJson.has("attrDayParkingLotArea")) {
                styleExcludeFields.add("attrDayParkingLotArea");
            }
            if (styleJson.has("attrDayText")) {
                styleExcludeFields.add("attrDayText");
            }
            if (styleJson.has("attrDayParkingText")) {
                styleExcludeFields.add("attrDayParkingText");
            }
            if (styleJson.has("attrNightPoint")) {
                styleExcludeFields.add("attrNightPoint");
            }
            if (styleJson.has("attrNightPolyline")) {
                styleExcludeFields.add("attrNightPolyline");
            }
            if (styleJson.has("attrNightPolygon")) {
                styleExcludeFields.add("attrNightPolygon");
            }
            if (styleJson.has("attrNightBuildingPolygon")) {
                styleExcludeFields.add("attrNightBuildingPolygon");
            }
            if (styleJson.has("attrNightParkingLotArea")) {
                styleExcludeFields.add("attrNightParkingLotArea");
            }
            if (styleJson.has("attrNightText")) {
                styleExcludeFields.add("attrNightText");
            }
            if (styleJson.has("attrNightParkingText")) {
                styleExcludeFields.add("attrNightParkingText");
            }
            // The StyleSet is created under obj's style property. Its fields come from JSON keys
            // that differ from the model names: drawingOrder sets styleId, styleId sets minZoom,
            // displayLayerType sets maxZoom, startLevel sets priority and endLevel sets zIndex.
            // The attrDay keys feed the base links and the attrNight keys feed the highlight
            // links.
            StyleSet styleObj = realm.createEmbeddedObject(StyleSet.class, obj, "style");
            if (styleJson.has("drawingOrder")) {
                if (styleJson.isNull("drawingOrder")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'drawingOrder' to null.");
                }
                styleObj.setStyleId(styleJson.getInt("drawingOrder"));
            }
            // IconFile children are filled inline. A new embedded row under the attrDayPoint
            // property takes its name from iconFileName, which may be null; other keys inside the
            // icon object are ignored.
            if (styleJson.has("attrDayPoint")) {
                if (styleJson.isNull("attrDayPoint")) {
                    styleObj.setIcon(null);
                } else {
                    JSONObject iconJson = styleJson.getJSONObject("attrDayPoint");
                    OsObjectSchemaInfo iconSchemaInfo = v0.schemaInfo;
                    Collections.emptyList();
                    IconFile iconObj = realm.createEmbeddedObject(IconFile.class, styleObj, "attrDayPoint");
                    if (iconJson.has("iconFileName")) {
                        if (iconJson.isNull("iconFileName")) {
                            iconObj.setName(null);
                        } else {
                            iconObj.setName(iconJson.getString("iconFileName"));
                        }
                    }
                }
            }
            // For the remaining links, an explicit null clears the link through the setter. An
            // object is passed to the helper for its type, with styleObj as parent and the
            // property name. A missing key leaves the link alone. The text helpers take no update
            // flag.
            if (styleJson.has("attrDayPolyline")) {
                if (styleJson.isNull("attrDayPolyline")) {
                    styleObj.setLine(null);
                } else {
                    x0.createOrUpdateFromJson(realm, styleObj, "attrDayPolyline", styleJson.getJSONObject("attrDayPolyline"), update);
                }
            }
            if (styleJson.has("attrDayPolygon")) {
                if (styleJson.isNull("attrDayPolygon")) {
                    styleObj.setPolygonBorder(null);
                } else {
                    w0.createOrUpdateFromJson(realm, styleObj, "attrDayPolygon", styleJson.getJSONObject("attrDayPolygon"), update);
                }
            }
            if (styleJson.has("attrDayBuildingPolygon")) {
                if (styleJson.isNull("attrDayBuildingPolygon")) {
                    styleObj.setPolygon(null);
                } else {
                    p0.createOrUpdateFromJson(realm, styleObj, "attrDayBuildingPolygon", styleJson.getJSONObject("attrDayBuildingPolygon"), update);
                }
            }
            if (styleJson.has("attrDayParkingLotArea")) {
                if (styleJson.isNull("attrDayParkingLotArea")) {
                    styleObj.setPolygonAttrs(null);
                } else {
                    q0.createOrUpdateFromJson(realm, styleObj, "attrDayParkingLotArea", styleJson.getJSONObject("attrDayParkingLotArea"), update);
                }
            }
            if (styleJson.has("attrDayText")) {
                if (styleJson.isNull("attrDayText")) {
                    styleObj.setText(null);
                } else {
                    y0.createOrUpdateFromJson(realm, styleObj, "attrDayText", styleJson.getJSONObject("attrDayText"));
                }
            }
            if (styleJson.has("attrDayParkingText")) {
                if (styleJson.isNull("attrDayParkingText")) {
                    styleObj.setTextAttrs(null);
                } else {
                    t0.createOrUpdateFromJson(realm, styleObj, "attrDayParkingText", styleJson.getJSONObject("attrDayParkingText"), update);
                }
            }
            // The attrNight keys mirror the attrDay keys one for one and write through the
            // highlight setters.
            if (styleJson.has("attrNightPoint")) {
                if (styleJson.isNull("attrNightPoint")) {
                    styleObj.setHighlightIcon(null);
                } else {
                    JSONObject highlightIconJson = styleJson.getJSONObject("attrNightPoint");
                    OsObjectSchemaInfo highlightIconSchemaInfo = v0.schemaInfo;
                    Collections.emptyList();
                    IconFile highlightIconObj = realm.createEmbeddedObject(IconFile.class, styleObj, "attrNightPoint");
                    if (highlightIconJson.has("iconFileName")) {
                        if (highlightIconJson.isNull("iconFileName")) {
                            highlightIconObj.setName(null);
                        } else {
                            highlightIconObj.setName(highlightIconJson.getString("iconFileName"));
                        }
                    }
                }
            }
            if (styleJson.has("attrNightPolyline")) {
                if (styleJson.isNull("attrNightPolyline")) {
                    styleObj.setHighlightLine(null);
                } else {
                    x0.createOrUpdateFromJson(realm, styleObj, "attrNightPolyline", styleJson.getJSONObject("attrNightPolyline"), update);
                }
            }
            if (styleJson.has("attrNightPolygon")) {
                if (styleJson.isNull("attrNightPolygon")) {
                    styleObj.setHighlightPolygonBorder(null);
                } else {
                    w0.createOrUpdateFromJson(realm, styleObj, "attrNightPolygon", styleJson.getJSONObject("attrNightPolygon"), update);
                }
            }
            if (styleJson.has("attrNightBuildingPolygon")) {
                if (styleJson.isNull("attrNightBuildingPolygon")) {
                    styleObj.setHighlightPolygon(null);
                } else {
                    p0.createOrUpdateFromJson(realm, styleObj, "attrNightBuildingPolygon", styleJson.getJSONObject("attrNightBuildingPolygon"), update);
                }
            }
            if (styleJson.has("attrNightParkingLotArea")) {
                if (styleJson.isNull("attrNightParkingLotArea")) {
                    styleObj.setHighlightPolygonAttrs(null);
                } else {
                    q0.createOrUpdateFromJson(realm, styleObj, "attrNightParkingLotArea", styleJson.getJSONObject("attrNightParkingLotArea"), update);
                }
            }
            if (styleJson.has("attrNightText")) {
                if (styleJson.isNull("attrNightText")) {
                    styleObj.setHighlightText(null);
                } else {
                    y0.createOrUpdateFromJson(realm, styleObj, "attrNightText", styleJson.getJSONObject("attrNightText"));
                }
            }
            if (styleJson.has("attrNightParkingText")) {
                if (styleJson.isNull("attrNightParkingText")) {
                    styleObj.setHighlightTextAttrs(null);
                } else {
                    t0.createOrUpdateFromJson(realm, styleObj, "attrNightParkingText", styleJson.getJSONObject("attrNightParkingText"), update);
                }
            }
            // Each of the four trailing integer keys must be non-null when present; the mapping
            // above gives the field each one sets.
            if (styleJson.has("styleId")) {
                if (styleJson.isNull("styleId")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'styleId' to null.");
                }
                styleObj.setMinZoom(styleJson.getInt("styleId"));
            }
            if (styleJson.has("displayLayerType")) {
                if (styleJson.isNull("displayLayerType")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'displayLayerType' to null.");
                }
                styleObj.setMaxZoom(styleJson.getInt("displayLayerType"));
            }
            if (styleJson.has("startLevel")) {
                if (styleJson.isNull("startLevel")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'startLevel' to null.");
                }
                styleObj.setPriority(styleJson.getInt("startLevel"));
            }
            if (styleJson.has("endLevel")) {
                if (styleJson.isNull("endLevel")) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'endLevel' to null.");
                }
                styleObj.setZIndex(styleJson.getInt("endLevel"));
            }
        }
    }

    // JSON 스트림 => IndexedStyle 객체 생성
    @SuppressWarnings("cast")
    public static IndexedStyle createUsingJsonStream(JsonReader reader) throws IOException {
        // Builds an unmanaged IndexedStyle straight from a token stream, assigning fields directly
        // without touching any Realm. The reader must be at the start of an object and is left
        // just past its end. Unknown keys at every level are skipped with skipValue, and a null
        // for any required integer fails through JsonSkipUtil.skipAndFail. The nested style uses
        // the same key-to-field mapping as createOrUpdateFromJson.
        IndexedStyle obj = new IndexedStyle();
        // beginObject fails unless the next token opens an object, so a top-level null has to be
        // handled by the caller.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("layerId")) {
                if (reader.peek() == JsonToken.NULL) {
                    throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'layerId' to null.");
                } else {
                    // nextInt fails for a value that cannot be read as an int, which leaves obj
                    // unfinished and the reader inside the object.
                    obj.index = reader.nextInt();
                }
            } else if (name.equals("style")) {
                if (reader.peek() == JsonToken.NULL) {
                    // skipValue consumes the null token so that the next nextName call finds a
                    // name.
                    reader.skipValue();
                    obj.style = null;
                } else {
                    OsObjectSchemaInfo styleSchemaInfo = z0.schemaInfo;
                    StyleSet styleObj = new StyleSet();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String styleName = reader.nextName();
                        if (styleName.equals("drawingOrder")) {
                            if (reader.peek() == JsonToken.NULL) {
                                throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'drawingOrder' to null.");
                            }
                            styleObj.styleId = reader.nextInt();
                        } else if (styleName.equals("attrDayPoint")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.icon = null;
                            } else {
                                OsObjectSchemaInfo iconSchemaInfo = v0.schemaInfo;
                                IconFile iconObj = new IconFile();
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    // Only iconFileName is read from an icon object; a null name
                                    // is consumed and stored as null.
                                    if (reader.nextName().equals("iconFileName")) {
                                        if (reader.peek() != JsonToken.NULL) {
                                            iconObj.name = reader.nextString();
                                        } else {
                                            reader.skipValue();
                                            iconObj.name = null;
                                        }
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                styleObj.icon = iconObj;
                            }
                        } else if (styleName.equals("attrDayPolyline")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.line = null;
                            } else {
                                // The helper receives the reader at the start of the nested object
                                // and has to consume it fully so this loop resumes at the next
                                // name.
                                styleObj.line = x0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrDayPolygon")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.polygonBorder = null;
                            } else {
                                styleObj.polygonBorder = w0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrDayBuildingPolygon")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.polygon = null;
                            } else {
                                styleObj.polygon = p0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrDayParkingLotArea")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.polygonAttrs = null;
                            } else {
                                styleObj.polygonAttrs = q0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrDayText")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.text = null;
                            } else {
                                styleObj.text = y0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrDayParkingText")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.textAttrs = null;
                            } else {
                                styleObj.textAttrs = t0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrNightPoint")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.highlightIcon = null;
                            } else {
                                OsObjectSchemaInfo highlightIconSchemaInfo = v0.schemaInfo;
                                IconFile highlightIconObj = new IconFile();
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    if (reader.nextName().equals("iconFileName")) {
                                        if (reader.peek() != JsonToken.NULL) {
                                            highlightIconObj.name = reader.nextString();
                                        } else {
                                            reader.skipValue();
                                            highlightIconObj.name = null;
                                        }
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                styleObj.highlightIcon = highlightIconObj;
                            }
                        } else if (styleName.equals("attrNightPolyline")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.highlightLine = null;
                            } else {
                                styleObj.highlightLine = x0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrNightPolygon")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.highlightPolygonBorder = null;
                            } else {
                                styleObj.highlightPolygonBorder = w0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrNightBuildingPolygon")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.highlightPolygon = null;
                            } else {
                                styleObj.highlightPolygon = p0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrNightParkingLotArea")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.highlightPolygonAttrs = null;
                            } else {
                                styleObj.highlightPolygonAttrs = q0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrNightText")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.highlightText = null;
                            } else {
                                styleObj.highlightText = y0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("attrNightParkingText")) {
                            if (reader.peek() == JsonToken.NULL) {
                                reader.skipValue();
                                styleObj.highlightTextAttrs = null;
                            } else {
                                styleObj.highlightTextAttrs = t0.createUsingJsonStream(reader);
                            }
                        } else if (styleName.equals("styleId")) {
                            if (reader.peek() == JsonToken.NULL) {
                                throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'styleId' to null.");
                            }
                            styleObj.minZoom = reader.nextInt();
                        } else if (styleName.equals("displayLayerType")) {
                            if (reader.peek() == JsonToken.NULL) {
                                throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'displayLayerType' to null.");
                            }
                            styleObj.maxZoom = reader.nextInt();
                        } else if (styleName.equals("startLevel")) {
                            if (reader.peek() == JsonToken.NULL) {
                                throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'startLevel' to null.");
                            }
                            styleObj.priority = reader.nextInt();
                        } else if (styleName.equals("endLevel")) {
                            if (reader.peek() == JsonToken.NULL) {
                                throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'endLevel' to null.");
                            }
                            styleObj.zIndex = reader.nextInt();
                        } else {
                            reader.skipValue();
                        }
                    }
                    // Closing the style object matches the beginObject above; the style is
                    // attached to obj only after its whole object has been read.
                    reader.endObject();
                    obj.style = styleObj;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Wraps an existing row in a proxy. It fills the thread's object context, constructs o0, then
     * clears the context so the next proxy built on this thread cannot pick up this row. Default
     * values are not accepted and no fields are excluded.
     */
    @SuppressWarnings("cast")
    public static o0 createFromRow(BaseRealm realm, UncheckedRow uncheckedRow) {
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        context.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(IndexedStyle.class), false, Collections.<String> emptyList());
        o0 obj = new o0();
        context.clear();
        return obj;
    }

    /**
     * Returns object unchanged when it is a non-frozen live object of a Realm at the same path,
     * and throws when it belongs to a Realm on another thread. Otherwise it returns any copy
     * already in cache, or creates a new row from layerId through an OsObjectBuilder with the
     * given flags. It caches that row, then gives it a fresh embedded StyleSet copied from the
     * source's style. A style already in cache throws, because it would gain a second parent.
     */
    public static IndexedStyle copyOrUpdate(Realm realm, a_2 columnInfo, IndexedStyle object, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy cachedRealmObject = ((RealmObjectProxy) object);
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                // The thread check runs before the path check, so an object from another thread is
                // rejected even when both Realms share a path; frozen objects skip both checks and
                // are copied.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A source already copied earlier in this operation returns the proxy made then, so one
        // source never yields two rows.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (IndexedStyle) cachedRealmObject;
        }
        cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (IndexedStyle) cachedRealmObject;
        }
        Table table = realm.getTable(IndexedStyle.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addInteger(columnInfo.layerIdIndex, object.getIndex());
        // The row is created before the style so that the style's embedded row has a parent key.
        o0 realmObject = createFromRow(realm, builder.createNewObject());
        // Caching the new proxy before copying the style lets any later reference to the same
        // source in this copy return this proxy instead of a second row.
        cache.put(object, realmObject);
        StyleSet cachestyle = object.getStyle();
        if(cachestyle == null){
            // realmObject has finished construction, so this call takes setStyle's managed path
            // and clears the link.
            realmObject.setStyle(null);
        }else{
            StyleSet cache_style = (StyleSet) cache.get(cachestyle);
            if(cache_style != null){
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachestyle.toString()");
            }else{
                // Creates the StyleSet row directly under the new row's style column instead of
                // going through setStyle, so the copy can use this call's cache and flags.
                long objectKey = realmObject.proxyState.getRow$realm().createEmbeddedObject(columnInfo.styleIndex, RealmFieldType.OBJECT);
                UncheckedRow styleRow = realm.getTable(StyleSet.class).getUncheckedRow(objectKey);
                OsObjectSchemaInfo styleSchemaInfo = z0.schemaInfo;
                // Uses the same set, construct and clear sequence as createFromRow, here to wrap
                // the new StyleSet row in a z0 object.
                BaseRealm.RealmObjectContext contextRealm = BaseRealm.objectContext.get();
                contextRealm.set(realm, styleRow, realm.getSchema().getColumnInfo(StyleSet.class), false, Collections.<String>emptyList());
                z0 styleObj = new z0();
                contextRealm.clear();
                cache.put(cachestyle, styleObj);
                // The style goes into cache before its values are copied, the same order used for
                // the outer object.
                z0.copyValues(realm, cachestyle, styleObj, cache, flags);
            }
        }
        return realmObject;
    }

    // 객체를 임베드 하면서 해당 객체가 가리키는 객체 추가
    public static void insertEmbedded(Realm realm, Table table, long columnIdx, long styleMapKey, IndexedStyle styleMapIndexedStyle, Map cache) {
        // styleMapIndexedStyle => cache 추가 및 row 인덱스 추가(createEmbeddedObject 활용)
        Table table2 = realm.getTable(IndexedStyle.class);
        // Writes the same subtree natively as insertEmbeddedWithLinks, with several differences.
        // There is no same-Realm shortcut, so every source is written. columnIdx is the parent's
        // column key and styleMapKey the parent's object key. A null child is skipped and its link
        // column is not written. Icon children are written inline, and other children go to
        // differently named helpers. cache is a raw Map whose values are Long row keys, read back
        // through casts.
        long nativePtr = table2.getNativePtr();
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(IndexedStyle.class);
        // The row is created first because every later write, and the style's parent key, depend
        // on its key.
        long embeddedObjectKey = OsObject.createEmbeddedObject(table, styleMapKey, columnIdx);
        cache.put(styleMapIndexedStyle, embeddedObjectKey);
        Table.nativeSetLong(nativePtr, columnInfo.layerIdIndex, embeddedObjectKey, styleMapIndexedStyle.getIndex(), false);
        StyleSet styleStyleSet = styleMapIndexedStyle.getStyle();
        if(styleStyleSet != null){
            Long styleIdx = (Long) cache.get(styleStyleSet);
            if (styleIdx == null) {
                long columnIdx2 = columnInfo.styleIndex;
                OsObjectSchemaInfo osObjectSchemaInfo = z0.schemaInfo;
                Table table3 = realm.getTable(StyleSet.class);
                long nativePtr2 = table3.getNativePtr();
                z0.a_2 columnInfo2 = (z0.a_2) realm.getSchema().getColumnInfo(StyleSet.class);
                // The StyleSet row hangs from the new IndexedStyle row in table2, at the style
                // column key.
                long embeddedObjectKey2 = OsObject.createEmbeddedObject(table2, embeddedObjectKey, columnIdx2);
                cache.put(styleStyleSet, embeddedObjectKey2);
                Table.nativeSetLong(nativePtr2, columnInfo2.styleIdIndex, embeddedObjectKey2, styleStyleSet.getStyleId(), false);
                IconFile iconFileStyleSet = styleStyleSet.getIcon();
                if(iconFileStyleSet != null){
                    Long embeddedObjectKey3 = (Long) cache.get(iconFileStyleSet);
                    if(embeddedObjectKey3 == null){
                        long columnIdx3 = columnInfo2.iconIndex;
                        OsObjectSchemaInfo osObjectSchemaInfo2 = v0.schemaInfo;
                        Table table4 = realm.getTable(IconFile.class);
                        long nativePtr3 = table4.getNativePtr();
                        v0.a_2 columnInfo3 = (v0.a_2) realm.getSchema().getColumnInfo(IconFile.class);
                        // The IconFile row is created under the StyleSet row at the icon column,
                        // cached at once, then given its name.
                        long embeddedObjectKey4 = OsObject.createEmbeddedObject(table3, embeddedObjectKey2, columnIdx3);
                        cache.put(iconFileStyleSet, embeddedObjectKey4);
                        String name = iconFileStyleSet.getName();
                        // A null name writes nothing to the name column.
                        if (name != null) {
                            Table.nativeSetString(nativePtr3, columnInfo3.iconFileNameIndex, embeddedObjectKey4, name, false);
                        }
                    }else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(embeddedObjectKey3, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                LineStyle lineStyle = styleStyleSet.getLine();
                if(lineStyle != null){
                    Long styleIdx2 = (Long) cache.get(lineStyle);
                    if (styleIdx2 == null) {
                        x0.insert(realm, table3, columnInfo2.lineIndex, embeddedObjectKey2, lineStyle, cache);
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(styleIdx2, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                PolygonBorderStyle polygonBorderStyle = styleStyleSet.getPolygonBorder();
                if(polygonBorderStyle != null){
                    Long styleIdx3 = (Long) cache.get(polygonBorderStyle);
                    if (styleIdx3 == null) {
                        w0.insertEmbeddedFields(realm, table3, columnInfo2.polygonBorderIndex, embeddedObjectKey2, polygonBorderStyle, cache);
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(styleIdx3, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                PolygonStyle polygonStyleStyleSet = styleStyleSet.getPolygon();
                if(polygonStyleStyleSet != null){
                    Long polygonStyle = (Long) cache.get(polygonStyleStyleSet);
                    if (polygonStyle == null) {
                        p0.insertEmbeddedValues(realm, table3, columnInfo2.polygonIndex, embeddedObjectKey2, polygonStyleStyleSet, cache);
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(polygonStyle, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                TypeWiseAttrList typeWiseAttrListStyleSet = styleStyleSet.getPolygonAttrs();
                if(typeWiseAttrListStyleSet != null){
                    Long attrListStyleSet = (Long) cache.get(typeWiseAttrListStyleSet);
                    if (attrListStyleSet == null) {
                        q0.insertEmbeddedNoCheck(realm, table3, columnInfo2.polygonAttrsIndex, embeddedObjectKey2, typeWiseAttrListStyleSet, cache);
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(attrListStyleSet, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                IconEntity iconEntity = styleStyleSet.getText();
                if(iconEntity != null){
                    Long styleIdx4 = (Long) cache.get(iconEntity);
                    if (styleIdx4 == null) {
                        y0.insert(realm, table3, columnInfo2.textIndex, embeddedObjectKey2, iconEntity, cache);
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(styleIdx4, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                AttrList attrParkingText = styleStyleSet.getTextAttrs();
                if(attrParkingText != null){
                    Long styleIdx5 = (Long) cache.get(attrParkingText);
                    if (styleIdx5 == null) {
                        t0.insertEmbeddedGraph(realm, table3, columnInfo2.textAttrsIndex, embeddedObjectKey2, attrParkingText, cache);
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(styleIdx5, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                IconFile highlighIconFile = styleStyleSet.getHighlightIcon();
                if(highlighIconFile != null){
                    Long styleIdx6 = (Long) cache.get(highlighIconFile);
                    if (styleIdx6 == null) {
                        // The highlight icon follows the same inline steps at the highlight icon
                        // column.
                        long columnIdx4 = columnInfo2.highlightIconIndex;
                        OsObjectSchemaInfo osObjectSchemaInfo3 = v0.schemaInfo;
                        Table table5 = realm.getTable(IconFile.class);
                        long nativePtr4 = table5.getNativePtr();
                        v0.a_2 columnInfo4 = (v0.a_2) realm.getSchema().getColumnInfo(IconFile.class);
                        long embeddedObjectKey5 = OsObject.createEmbeddedObject(table3, embeddedObjectKey2, columnIdx4);
                        cache.put(highlighIconFile, embeddedObjectKey5);
                        String highlightName = highlighIconFile.getName();
                        if (highlightName != null) {
                            Table.nativeSetString(nativePtr4, columnInfo4.iconFileNameIndex, embeddedObjectKey5, highlightName, false);
                        }
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(styleIdx6, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                LineStyle highLineStyle = styleStyleSet.getHighlightLine();
                if(highLineStyle != null){
                    Long highLineStyleIdx = (Long) cache.get(highLineStyle);
                    if (highLineStyleIdx == null) {
                        x0.insert(realm, table3, columnInfo2.highlightLineIndex, embeddedObjectKey2, highLineStyle, cache);
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(highLineStyleIdx, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                PolygonBorderStyle highPolygonBorderStyle = styleStyleSet.getHighlightPolygonBorder();
                if(highPolygonBorderStyle != null){
                     Long highPolygonBorderStyleIdx = (Long) cache.get(highPolygonBorderStyle);
                     if (highPolygonBorderStyleIdx == null) {
                         w0.insertEmbeddedFields(realm, table3, columnInfo2.highlightPolygonBorderIndex, embeddedObjectKey2, highPolygonBorderStyle, cache);
                     } else {
                         throw new IllegalArgumentException(LongStringUtil.longToString(highPolygonBorderStyleIdx, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                     }
                }
                PolygonStyle highPolygonStyle = styleStyleSet.getHighlightPolygon();
                if(highPolygonStyle != null){
                    Long objectIdx = (Long) cache.get(highPolygonStyle);
                    if (objectIdx == null) {
                        p0.insertEmbeddedValues(realm, table3, columnInfo2.highlightPolygonIndex, embeddedObjectKey2, highPolygonStyle, cache);
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(objectIdx, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                TypeWiseAttrList highTypeWiseAttrList = styleStyleSet.getHighlightPolygonAttrs();
                if(highTypeWiseAttrList != null){
                    Long highTypeWiseAttrListIdx = (Long) cache.get(highTypeWiseAttrList);
                    if (highTypeWiseAttrListIdx == null) {
                        q0.insertEmbeddedNoCheck(realm, table3, columnInfo2.highlightPolygonAttrsIndex, embeddedObjectKey2, highTypeWiseAttrList, cache);
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(highTypeWiseAttrListIdx, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                IconEntity highIconEntity = styleStyleSet.getHighlightText();
                if(highIconEntity != null){
                    Long highIconEntityIdx = (Long) cache.get(highIconEntity);
                    if (highIconEntityIdx == null) {
                        y0.insert(realm, table3, columnInfo2.highlightTextIndex, embeddedObjectKey2, highIconEntity, cache);
                    } else {
                        throw new IllegalArgumentException(LongStringUtil.longToString(highIconEntityIdx, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                AttrList highAttrList = styleStyleSet.getHighlightTextAttrs();
                if(highAttrList != null){
                    Long highAttrListIdx = (Long) cache.get(highAttrList);
                    if (highAttrListIdx == null) {
                        t0.insertEmbeddedGraph(realm, table3, columnInfo2.highlightTextAttrsIndex, embeddedObjectKey2, highAttrList, cache);
                    } else {
                         throw new IllegalArgumentException(LongStringUtil.longToString(highAttrListIdx, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
                    }
                }
                // As in insertEmbeddedWithLinks, the four integer style columns are written after
                // all links.
                Table.nativeSetLong(nativePtr2, columnInfo2.minZoomIndex, embeddedObjectKey2, styleStyleSet.getMinZoom(), false);
                Table.nativeSetLong(nativePtr2, columnInfo2.maxZoomIndex, embeddedObjectKey2, styleStyleSet.getMaxZoom(), false);
                Table.nativeSetLong(nativePtr2, columnInfo2.priorityIndex, embeddedObjectKey2, styleStyleSet.getPriority(), false);
                Table.nativeSetLong(nativePtr2, columnInfo2.zIndexIndex, embeddedObjectKey2, styleStyleSet.getZIndex(), false);
            } else {
                // The style was already written for another parent under this cache, so it cannot
                // be embedded here too.
                throw new IllegalArgumentException(LongStringUtil.longToString(styleIdx, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
            }
        }
    }

    // 객체 업데이트
    public static void updateEmbeddedObject(Realm realm,IndexedStyle newobject, IndexedStyle realmobject,Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags ) {
        // Overwrites an existing managed embedded IndexedStyle from newobject. layerId always goes
        // into an OsObjectBuilder with the given flags, which updateExistingEmbeddedObject applies
        // last; a null style is queued there as a null too. A non-null style is written at once: a
        // new embedded StyleSet row is created directly on realmobject's row at the style column,
        // then wrapped, cached and copied into. realmobject must be a RealmObjectProxy, or the
        // casts throw ClassCastException.
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(IndexedStyle.class);
        Table indexedStyle = realm.getTable(IndexedStyle.class);
        OsObjectBuilder builder = new OsObjectBuilder(indexedStyle, flags);
        builder.addInteger(columnInfo.layerIdIndex, newobject.getIndex());
        StyleSet newstyle = newobject.getStyle();
        if(newstyle == null){
            builder.addNull(columnInfo.styleIndex);
        }else{
            // A style already in cache was copied under another parent during this operation, so
            // it cannot be embedded again.
            StyleSet newStyleSet =(StyleSet) cache.get(newstyle);
            if(newStyleSet != null){
                throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachestyle.toString()");
            }else{
                // The StyleSet row is created immediately on the live row rather than being added
                // to the builder, so in this branch the builder holds only layerId.
                long objkey2 = ((RealmObjectProxy) realmobject).realmGet$proxyState().getRow$realm().createEmbeddedObject(columnInfo.styleIndex, RealmFieldType.OBJECT);
                UncheckedRow styleRow = realm.getTable(StyleSet.class).getUncheckedRow(objkey2);
                OsObjectSchemaInfo styleSchemaInfo = z0.schemaInfo;
                BaseRealm.RealmObjectContext contextRealm = BaseRealm.objectContext.get();
                contextRealm.set(realm, styleRow, realm.getSchema().getColumnInfo(StyleSet.class), false, Collections.<String>emptyList());
                z0 styleResult = new z0();
                contextRealm.clear();
                cache.put(newstyle, styleResult);
                z0.copyValues(realm, newstyle, styleResult, cache, flags);
            }
        }
        // Applies the queued layerId, and the null style when one was queued, to realmobject's
        // row.
        builder.updateExistingEmbeddedObject((RealmObjectProxy) realmobject);
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // A deleted row or a closed Realm gives "Invalid object" instead of letting the getters
        // below throw. The style is shown only as its class name or null, so the output never
        // walks into the StyleSet subtree.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        return StringJoinUtil.appendTwo(new StringBuilder("KNRealmMapIdStylePair = proxy[{layerId:").append(getIndex())
                .append("},{style:"), getStyle() != null ? "KNRealmMapStyle" : "null", "}]");
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Combines the Realm path, the table name and the object key with the 17 and 31 scheme.
        // The key's 64 bits are folded by XORing its halves, so a key of 4294967299 (2^32 + 3)
        // contributes 3 ^ 1 = 2. equals compares these same three values plus frozen state and
        // version, so equal proxies always hash alike.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = ProxyStateUtil.getTableName(proxyState);
        long currentObjectKey = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (currentObjectKey ^ (currentObjectKey >>> 32));
        return result;
    }

    /**
     * Column keys for this proxy, set by realm$injectObjectContext and read by every getter and
     * setter.
     */
    public a_2 columnInfo;
    /**
     * Holds the Realm, the row and the construction flags. It is null until
     * realm$injectObjectContext runs, and that method checks for null so it runs only once.
     */
    public ProxyState<IndexedStyle> proxyState;

    @Override
    public boolean equals(Object o) {
        // Two proxies are equal only when they are the same class and point at the same object key
        // in the same table, in Realms with the same path, frozen state and version. An unmanaged
        // IndexedStyle is never equal to this proxy, and neither is a proxy from another version
        // of the same Realm.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        o0 aMapIdStylePair = (o0) o;
        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aMapIdStylePair.proxyState.getRealm$realm().getPath();
        // Two null paths count as equal; a null path and a non-null path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (proxyState.getRealm$realm().isFrozen() != aMapIdStylePair.proxyState.getRealm$realm().isFrozen()) return false;
        // Comparing version IDs separates proxies of the same row that were taken at different
        // versions of the Realm.
        if (!proxyState.getRealm$realm().sharedRealm.getVersionID().equals(aMapIdStylePair.proxyState.getRealm$realm().sharedRealm.getVersionID())) return false;
        String tableName = ProxyStateUtil.getTableName(proxyState);
        String otherTableName = ProxyStateUtil.getTableName(aMapIdStylePair.proxyState);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
        if (proxyState.getRow$realm().getObjectKey() != aMapIdStylePair.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

}
