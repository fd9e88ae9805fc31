/*
 * Realm proxy for AttrList, an embedded object whose only persisted property is the list of
 * AttrEntry objects stored under "typeWiseAttrs". Instance methods read and write that list
 * through the ProxyState c_3 and the column keys in b_3, both taken from the thread-local object
 * context that a(BaseRealm, UncheckedRow) sets up before constructing the proxy. Static helpers
 * add an unmanaged AttrList to a parent's embedded column (b and a with Table arguments), fill one
 * from a JSONObject or a streaming JsonReader, make a detached unmanaged copy to a depth limit,
 * and overwrite an existing embedded object. Nested entries are handed to u0 and their attr links
 * to y0, with one shared cache map per call carrying object keys down the tree.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.cache2.AttrEntry;
import com.brisavik.knsdk.cache2.AttrList;
import com.brisavik.knsdk.cache2.IconEntity;
import com.brisavik.knsdk.cache2.StyleSet;
import com.brisavik.knsdk.model.AttrEntryAccessor;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ListRowAddUtil;
import com.brisavik.knsdk.model.ListRowSetUtil;
import com.brisavik.knsdk.model.LongStringUtil;
import com.brisavik.knsdk.model.ObjectListInit;
import com.brisavik.knsdk.model.ProxyKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class t0
  extends AttrList
  implements RealmObjectProxy
{
  /**
   * Schema for this embedded type, built once when the class loads.
   */
  public static final OsObjectSchemaInfo e_3;
  /**
   * Column keys for this type; field a is the key of the list column.
   */
  public a_2 b_3;
  /**
   * Per-object link to the Realm, row and construction flags; it must be set before the
   * constructor body runs, or the constructor fails on null.
   */
  public ProxyState<AttrList> c_3;
  /**
   * Wrapper over the native list, created on first getAttrs call and then reused.
   */
  public RealmList<AttrEntry> d;
  
  static
  {
    // The third argument marks the type as embedded; the capacity is one persisted and no computed
    // property.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapStyleAttrParkingText", true, 1, 0);
    builder.addPersistedLinkProperty("", "typeWiseAttrs", RealmFieldType.LIST, "KNRealmMapStyleAttrParkingTypeWiseTextInfo");
    e_3 = builder.build();
  }
  
  public t0()
  {
    // After this, setAttrs stops taking its under-construction path and writes straight to the
    // row.
    this.c_3.setConstructionFinished();
  }
  
  /**
   * Inserts or updates: creates a new embedded row under the parent's link column, records its key
   * in cache, and rewrites its list from the unmanaged object, recursing through y0.b for each
   * entry's attr.
   */
  public static void b(Realm realm, Table parentObjectTable, long parentColumnKey, long parentObjectKey, AttrList object, Map cache)
  {
    // An object already managed by a Realm at the same path is not copied again; only its key is
    // touched and the method returns.
    if ((object instanceof RealmObjectProxy) && (!RealmObject.isFrozen(object)))
    {
      RealmObjectProxy proxy = (RealmObjectProxy)object;
      if ((proxy.realmGet$proxyState().getRealm$realm() != null) && (proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())))
      {
        ProxyKeyUtil.touchObjectKey(proxy);
        return;
      }
    }
    Table table = realm.getTable(AttrList.class);
    table.getNativePtr();
    a_2 columnInfo = (a_2)realm.getSchema().getColumnInfo(AttrList.class);
    // The embedded row is created at the parent's column, so the parent row must already exist
    // with the given key.
    long objectKey = OsObject.createEmbeddedObject(parentObjectTable, parentObjectKey, parentColumnKey);
    // Recording the key here lets a later visit of the same instance be detected as a second
    // parent.
    cache.put(object, objectKey);
    OsList osList = new OsList(table.getUncheckedRow(objectKey), columnInfo.a);
    RealmList<AttrEntry> attrs = object.getAttrs();
    // Clears the list before entries are added, so the written list holds only what this call
    // adds.
    osList.removeAll();
    if (attrs != null)
    {
      for (AttrEntry entry : attrs)
      {
        // A hit means this entry was already written under another parent; for example, the same
        // AttrEntry instance listed twice fails on its second visit.
        Long cachedKey = (Long)cache.get(entry);
        if (cachedKey != null) {
          throw new IllegalArgumentException(LongStringUtil.longToString(cachedKey, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
        }
        long columnKey = columnInfo.a;
        // Reading the schema info makes sure the nested proxy class is initialised.
        OsObjectSchemaInfo entrySchemaInfo = u0.e;
        if ((entry instanceof RealmObjectProxy) && (!RealmObject.isFrozen(entry)))
        {
          RealmObjectProxy entryProxy = (RealmObjectProxy)entry;
          if ((entryProxy.realmGet$proxyState().getRealm$realm() != null) && (entryProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())))
          {
            ProxyKeyUtil.touchObjectKey(entryProxy);
            continue;
          }
        }
        Table entryTable = realm.getTable(AttrEntry.class);
        long entryTablePtr = entryTable.getNativePtr();
        u0.a_2 entryColumnInfo = (u0.a_2)realm.getSchema().getColumnInfo(AttrEntry.class);
        // Each entry becomes its own embedded row attached to this object's list column.
        long entryKey = OsObject.createEmbeddedObject(table, objectKey, columnKey);
        cache.put(entry, entryKey);
        // attrId is written as a long into the first column of the entry's column info.
        Table.nativeSetLong(entryTablePtr, entryColumnInfo.a, entryKey, entry.getAttrId(), false);
        IconEntity attr = entry.getAttr();
        if (attr != null)
        {
          Long cachedAttrKey = (Long)cache.get(attr);
          if (cachedAttrKey != null) {
            throw new IllegalArgumentException(LongStringUtil.longToString(cachedAttrKey, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
          }
          // The attr instance is checked against cache first for the same single-parent rule, then
          // written as an embedded child of the entry.
          y0.b(realm, entryTable, entryColumnInfo.b, entryKey, attr, cache);
          continue;
        }
        // With no attr, the entry's link column is explicitly cleared.
        Table.nativeNullifyLink(entryTablePtr, entryColumnInfo.b, entryKey);
      }
    }
  }
  
  /**
   * Checks the Realm is usable, then returns the list cached in d or wraps the row's list column
   * once and keeps it.
   */
  @Override
  public final RealmList<AttrEntry> getAttrs()
  {
    this.c_3.getRealm$realm().checkIfValid();
    RealmList<AttrEntry> attrs = this.d;
    if (attrs != null) {
      return attrs;
    }
    OsList modelList = this.c_3.getRow$realm().getModelList(this.b_3.a);
    this.d = new RealmList<>(AttrEntry.class, modelList, this.c_3.getRealm$realm());
    return this.d;
  }
  
  /**
   * Two proxies are equal only when they share class, Realm path, frozen state, Realm version,
   * table name and object key.
   */
  @Override
  public final boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (other != null)
    {
      if (getClass() != other.getClass()) {
        return false;
      }
      t0 otherProxy = (t0)other;
      BaseRealm realm = this.c_3.getRealm$realm();
      BaseRealm otherRealm = otherProxy.c_3.getRealm$realm();
      String path = realm.getPath();
      String otherPath = otherRealm.getPath();
      if (path != null ? !path.equals(otherPath) : otherPath != null) {
        return false;
      }
      if (realm.isFrozen() != otherRealm.isFrozen()) {
        return false;
      }
      // Equal keys in different versions of the same file are treated as different objects.
      if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
        return false;
      }
      String tableName = ProxyStateUtil.getTableName(this.c_3);
      String otherTableName = ProxyStateUtil.getTableName(otherProxy.c_3);
      if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
        return false;
      }
      return this.c_3.getRow$realm().getObjectKey() == otherProxy.c_3.getRow$realm().getObjectKey();
    }
    return false;
  }
  
  /**
   * Combines path, table name and object key in the usual 17/31 scheme; the Realm version is left
   * out.
   */
  @Override
  public final int hashCode()
  {
    String path = this.c_3.getRealm$realm().getPath();
    String tableName = ProxyStateUtil.getTableName(this.c_3);
    long objectKey = this.c_3.getRow$realm().getObjectKey();
    int tableHash = 0;
    int result;
    if (path != null) {
      result = path.hashCode();
    } else {
      result = 0;
    }
    // 527 is 17 times 31, so with a null path this step gives 527 times 31, that is 16337.
    result = (result + 527) * 31;
    if (tableName != null) {
      tableHash = tableName.hashCode();
    }
    // The key's high and low 32 bits are folded by XOR; a key of 5 contributes 5.
    return (result + tableHash) * 31 + (int)(objectKey ^ objectKey >>> 32);
  }
  
  /**
   * Fills b_3 and c_3 from the thread-local object context; once c_3 is set, later calls change
   * nothing.
   */
  @Override
  public final void realm$injectObjectContext()
  {
    if (this.c_3 != null) {
      return;
    }
    // Only valid while a caller such as a(BaseRealm, UncheckedRow) has set the context and not yet
    // cleared it.
    BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext)BaseRealm.objectContext.get();
    this.b_3 = ((a_2)context.getColumnInfo());
    this.c_3 = new ProxyState<>(this);
    this.c_3.setRealm$realm(context.getRealm());
    this.c_3.setRow$realm(context.getRow());
    this.c_3.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
    this.c_3.setExcludeFields$realm(context.getExcludeFields());
  }
  
  @Override
  public final ProxyState<?> realmGet$proxyState()
  {
    return this.c_3;
  }
  
  /**
   * Shows only the list length, not its entries, so printing stays cheap.
   */
  @Override
  public final String toString()
  {
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder builder = new StringBuilder();
    builder.append("KNRealmMapStyleAttrParkingText = proxy[");
    builder.append("{typeWiseAttrs:");
    builder.append("RealmList<KNRealmMapStyleAttrParkingTypeWiseTextInfo>[");
    builder.append(getAttrs().size());
    builder.append("]");
    builder.append("}");
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * Replaces the list's contents on the managed row; while the object is still under construction,
   * the value is applied only when default values are accepted and the field is not excluded.
   */
  @Override
  public final void setAttrs(RealmList<AttrEntry> list)
  {
    if (this.c_3.isUnderConstruction())
    {
      if ((this.c_3.getAcceptDefaultValue$realm()) && (!this.c_3.getExcludeFields$realm().contains("typeWiseAttrs")))
      {
        // Unmanaged entries in an unmanaged list are first copied into the Realm; null or already
        // managed elements are kept as they are.
        if ((list != null) && (!list.isManaged()))
        {
          Realm realm = (Realm)this.c_3.getRealm$realm();
          RealmList<AttrEntry> managedList = new RealmList<>();
          for (AttrEntry listEntry : list)
          {
            if ((listEntry == null) || (RealmObject.isManaged(listEntry))) {
              managedList.add(listEntry);
            } else {
              managedList.add(realm.copyToRealm(listEntry));
            }
          }
          list = managedList;
        }
      }
      else {
        // Under construction with defaults off or the field excluded, nothing is written.
        return;
      }
    }
    this.c_3.getRealm$realm().checkIfValid();
    OsList osList = this.c_3.getRow$realm().getModelList(this.b_3.a);
    int i = 0;
    AttrEntry entry;
    // With equal sizes, rows are replaced index by index instead of rebuilding the list.
    if ((list != null) && (list.size() == osList.size()))
    {
      int size = list.size();
      // Each entry is validated in the loop body before the helper receives it; the helper's
      // return value becomes the next index.
      for (i = 0; i < size; i = ListRowSetUtil.setRowAndSum((RealmObjectProxy)entry, osList, i, i, 1))
      {
        entry = list.get(i);
        this.c_3.checkValidObject(entry);
      }
    }
    else
    {
      // Otherwise the native list is emptied, and a null argument leaves it empty.
      osList.removeAll();
      if (list != null)
      {
        int size = list.size();
        for (; i < size; i = ListRowAddUtil.addRowAndSum((RealmObjectProxy)entry, osList, i, 1))
        {
          entry = list.get(i);
          this.c_3.checkValidObject(entry);
        }
      }
    }
  }
  
  /**
   * Creates the embedded AttrList under the named property of parent, then applies the JSON; an
   * absent key leaves the list untouched.
   */
  public static void a(Realm realm, StyleSet parent, String parentProperty, JSONObject json, boolean update)
    throws JSONException
  {
    ArrayList<String> excludeFields = new ArrayList<>(1);
    if (json.has("typeWiseAttrs")) {
      excludeFields.add("typeWiseAttrs");
    }
    // The new object is attached to parent right away, so it exists even if later JSON parsing
    // throws.
    AttrList attrList = realm.createEmbeddedObject(AttrList.class, parent, parentProperty);
    if (json.has("typeWiseAttrs"))
    {
      // An explicit JSON null clears the list instead of leaving the list untouched.
      if (json.isNull("typeWiseAttrs"))
      {
        attrList.setAttrs(null);
      }
      else
      {
        // Existing entries are dropped so the JSON array fully defines the list.
        attrList.getAttrs().clear();
        JSONArray jsonArray = json.getJSONArray("typeWiseAttrs");
        for (int i = 0; i < jsonArray.length(); i++)
        {
          JSONObject entryJson = jsonArray.getJSONObject(i);
          OsObjectSchemaInfo entrySchemaInfo = u0.e;
          ArrayList<String> entryExcludeFields = new ArrayList<>(1);
          if (entryJson.has("attr")) {
            entryExcludeFields.add("attr");
          }
          AttrEntry entry = realm.createEmbeddedObject(AttrEntry.class, attrList, "typeWiseAttrs");
          // The JSON key languageType feeds attrId; an absent key leaves the default.
          if (entryJson.has("languageType"))
          {
            // attrId is a primitive int, so null is rejected instead of stored.
            if (entryJson.isNull("languageType")) {
              throw new IllegalArgumentException("Trying to set non-nullable field 'languageType' to null.");
            }
            entry.setAttrId(entryJson.getInt("languageType"));
          }
          // A non-null attr object is created and filled by y0.a as an embedded child under the
          // entry's attr property.
          if (entryJson.has("attr"))
          {
            if (entryJson.isNull("attr")) {
              entry.setAttr(null);
            } else {
              y0.a(realm, entry, "attr", entryJson.getJSONObject("attr"));
            }
          }
        }
      }
    }
  }
  
  /**
   * Reads one JSON object from the reader's current position into a new unmanaged AttrList,
   * consuming through the matching end of object.
   */
  public static AttrList a(JsonReader reader)
    throws IOException
  {
    AttrList attrList = new AttrList();
    reader.beginObject();
    while (reader.hasNext()) {
      // Any key other than typeWiseAttrs is skipped with its whole value.
      if (reader.nextName().equals("typeWiseAttrs"))
      {
        // A null value leaves attrs null, unlike an empty array, which gives an empty list.
        if (reader.peek() == JsonToken.NULL)
        {
          reader.skipValue();
          attrList.attrs = null;
        }
        else
        {
          attrList.attrs = new RealmList<>();
          reader.beginArray();
          while (reader.hasNext())
          {
            OsObjectSchemaInfo entrySchemaInfo = u0.e;
            AttrEntry entry = new AttrEntry();
            reader.beginObject();
            while (reader.hasNext())
            {
              String name = reader.nextName();
              if (name.equals("languageType"))
              {
                if (reader.peek() == JsonToken.NULL) {
                  // The helper skips the value and returns the exception that is thrown here.
                  throw JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'languageType' to null.");
                }
                entry.attrId = reader.nextInt();
              }
              else if (name.equals("attr"))
              {
                if (reader.peek() == JsonToken.NULL)
                {
                  reader.skipValue();
                  entry.attr = null;
                }
                else
                {
                  entry.attr = y0.a(reader);
                }
              }
              else
              {
                // Unknown keys inside an entry are skipped so the reader stays aligned.
                reader.skipValue();
              }
            }
            reader.endObject();
            // Entries keep the order of the JSON array.
            attrList.attrs.add(entry);
          }
          reader.endArray();
        }
      }
      else {
        reader.skipValue();
      }
    }
    reader.endObject();
    return attrList;
  }
  
  /**
   * Builds a proxy for an existing row: the context set here is read by realm$injectObjectContext
   * during construction.
   */
  public static t0 a(BaseRealm realm, UncheckedRow row)
  {
    BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext)BaseRealm.objectContext.get();
    // Defaults off and no excluded fields, so setters during construction write nothing.
    context.set(realm, row, realm.getSchema().getColumnInfo(AttrList.class), false, Collections.emptyList());
    t0 proxy = new t0();
    // Clearing stops the next proxy built on this thread from reusing this row.
    context.clear();
    return proxy;
  }
  
  /**
   * Insert variant of b: creates a new embedded row under the parent and writes each entry and its
   * attr through y0.a.
   */
  public static void a(Realm realm, Table parentObjectTable, long parentColumnKey, long parentObjectKey, AttrList object, Map cache)
  {
    Table table = realm.getTable(AttrList.class);
    table.getNativePtr();
    a_2 columnInfo = (a_2)realm.getSchema().getColumnInfo(AttrList.class);
    long objectKey = OsObject.createEmbeddedObject(parentObjectTable, parentObjectKey, parentColumnKey);
    cache.put(object, objectKey);
    // Unlike b, there is no check for an already managed object, no clearing of the list, and no
    // link write when attr is null.
    RealmList<AttrEntry> attrs = object.getAttrs();
    if (attrs != null)
    {
      new OsList(table.getUncheckedRow(objectKey), columnInfo.a);
      Iterator<AttrEntry> iterator = attrs.iterator();
      while (iterator.hasNext())
      {
        AttrEntryAccessor entry = iterator.next();
        Long cachedKey = (Long)cache.get(entry);
        // A repeat instance throws, just as in b.
        if (cachedKey != null) {
          throw new IllegalArgumentException(LongStringUtil.longToString(cachedKey, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
        }
        long columnKey = columnInfo.a;
        OsObjectSchemaInfo entrySchemaInfo = u0.e;
        Table entryTable = realm.getTable(AttrEntry.class);
        long entryTablePtr = entryTable.getNativePtr();
        u0.a_2 entryColumnInfo = (u0.a_2)realm.getSchema().getColumnInfo(AttrEntry.class);
        long entryKey = OsObject.createEmbeddedObject(table, objectKey, columnKey);
        cache.put(entry, entryKey);
        Table.nativeSetLong(entryTablePtr, entryColumnInfo.a, entryKey, entry.getAttrId(), false);
        IconEntity attr = entry.getAttr();
        if (attr != null)
        {
          Long cachedAttrKey = (Long)cache.get(attr);
          if (cachedAttrKey != null) {
            throw new IllegalArgumentException(LongStringUtil.longToString(cachedAttrKey, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
          }
          y0.a(realm, entryTable, entryColumnInfo.b, entryKey, attr, cache);
        }
      }
    }
  }
  
  /**
   * Makes an unmanaged copy of a managed AttrList down to maxDepth, returning null when the object
   * is null or currentDepth is past maxDepth.
   */
  public static AttrList a(AttrList realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache)
  {
    // cache maps each source object to its copy and the smallest depth it was copied at, so shared
    // objects give one copy.
    if ((currentDepth <= maxDepth) && (realmObject != null))
    {
      RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
      AttrList unmanagedObject;
      if (cachedObject == null)
      {
        unmanagedObject = new AttrList();
        cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
      }
      else
      {
        // A copy made at the same or a shallower depth is reused as it is; met at depth 1 after
        // depth 2, the copy is refilled and minDepth becomes 1.
        if (currentDepth >= cachedObject.minDepth) {
          return (AttrList)cachedObject.object;
        }
        unmanagedObject = (AttrList)cachedObject.object;
        cachedObject.minDepth = currentDepth;
      }
      Realm realm = (Realm)((RealmObjectProxy)realmObject).realmGet$proxyState().getRealm$realm();
      // At the depth limit the list is set to null instead of being copied; with maxDepth 0 the
      // root copy has no list.
      if (currentDepth == maxDepth)
      {
        unmanagedObject.setAttrs(null);
        return unmanagedObject;
      }
      RealmList<AttrEntry> managedList = realmObject.getAttrs();
      RealmList<AttrEntry> unmanagedList = new RealmList<>();
      unmanagedObject.setAttrs(unmanagedList);
      // Entries are copied one level deeper through u0.a, in list order.
      int nextDepth = currentDepth + 1;
      int size = managedList.size();
      for (int i = 0; i < size; i++)
      {
        unmanagedList.add(u0.a((AttrEntry)managedList.get(i), nextDepth, maxDepth, cache));
      }
      return unmanagedObject;
    }
    return null;
  }
  
  /**
   * Overwrites the existing embedded object realmObject with the values of newObject, rebuilding
   * its list entry by entry.
   */
  public static void a(Realm realm, AttrList newObject, AttrList realmObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags)
  {
    a_2 columnInfo = (a_2)realm.getSchema().getColumnInfo(AttrList.class);
    Table table = realm.getTable(AttrList.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    RealmList<AttrEntry> attrs = newObject.getAttrs();
    if (attrs != null)
    {
      RealmList<AttrEntry> managedList = new RealmList<>();
      // All current embedded entries are deleted first, since embedded rows cannot be kept across
      // a rewrite.
      OsList osList = realmObject.getAttrs().getOsList();
      osList.deleteAll();
      for (int i = 0; i < attrs.size(); i++)
      {
        AttrEntry entry = (AttrEntry)attrs.get(i);
        // An entry already in cache has been placed under another parent this call, so it is
        // rejected.
        if ((AttrEntry)cache.get(entry) != null) {
          throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachetypeWiseAttrs.toString()");
        }
        // Creates a fresh embedded row at the end of the list and returns its key.
        long entryKey = osList.createAndAddEmbeddedObject();
        UncheckedRow row = realm.getTable(AttrEntry.class).getUncheckedRow(entryKey);
        OsObjectSchemaInfo entrySchemaInfo = u0.e;
        // Sets the thread-local context so the u0 constructor binds to the new row, then clears
        // it.
        BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext)BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(AttrEntry.class), false, Collections.emptyList());
        u0 entryProxy = new u0();
        context.clear();
        cache.put(entry, entryProxy);
        managedList.add(entryProxy);
        // Each entry is filled with its own new cache and no import flags.
        u0.a(realm, entry, entryProxy, new HashMap(), Collections.emptySet());
      }
    }
    else {
      // A null list is written as an empty list through the builder.
      ObjectListInit.addEmptyObjectList(builder, columnInfo.a);
    }
    // Runs last so the builder's pending values are applied to the existing row.
    builder.updateExistingEmbeddedObject((RealmObjectProxy)realmObject);
  }
  
  /**
   * Column info for this type, holding only the key of the list column.
   */
  public static final class a_2
    extends ColumnInfo
  {
    /**
     * Key of the typeWiseAttrs column, used by every list read and write above.
     */
    public long a;
    
    public a_2(OsSchemaInfo schemaInfo)
    {
      super(1);
      this.a = addColumnDetails("typeWiseAttrs", "typeWiseAttrs", schemaInfo.getObjectSchemaInfo("KNRealmMapStyleAttrParkingText"));
    }
    
    /**
     * Makes a mutable or immutable copy of src, taking its column key through copy.
     */
    public a_2(ColumnInfo src, boolean mutable)
    {
      super(src, mutable);
      copy(src, this);
    }
    
    @Override
    public final ColumnInfo copy(boolean mutable)
    {
      return new a_2(this, mutable);
    }
    
    /**
     * Both arguments must be a_2 instances, or the casts throw.
     */
    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst)
    {
      a_2 src = (a_2)rawSrc;
      ((a_2)rawDst).a = src.a;
    }
  }
}
