/*
 * Maps the FloorMeshGroup model onto a Realm table named "KNRealmMapMeshParking", with an int
 * primary key "id", an int "version", a nullable string "md5" and a list of embedded FloorMeshInfo
 * objects. Instances of p are proxies whose getters and setters read and write one table row
 * through proxyState, and the nested class a_2 holds the column key for each of the four fields.
 * The static methods bring data in from outside: two JSON readers, a copy from an object graph,
 * and three insert methods that write straight into the native table. A proxy takes its Realm, row
 * and column keys from BaseRealm.objectContext, so every place in this class that constructs p
 * sets that context for the current thread first and clears it right after. In the copy and insert
 * paths a cache map shared through one call records what was already written, and an embedded item
 * found in it a second time raises an IllegalArgumentException.
 */
package io.realm;

import com.brisavik.knsdk.model.ProxyStateUtil;

import com.brisavik.knsdk.model.ObjectKeyUtil;

import com.brisavik.knsdk.model.ListRowSetUtil;

import com.brisavik.knsdk.model.ListRowAddUtil;

import com.brisavik.knsdk.model.JsonSkipUtil;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.android.JsonUtils;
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

public final class p extends com.brisavik.knsdk.layer.FloorMeshGroup
    implements RealmObjectProxy {

  /**
   * Reads the primary key column as a long and narrows it to int, so a stored value outside the
   * int range would come back truncated. checkIfValid runs first so that a closed Realm, or one
   * used from the wrong thread, fails before the row is touched.
   */
  @Override
  public final int getKey() {
    this.proxyState.getRealm$realm().checkIfValid();
    return (int)this.proxyState.getRow$realm().getLong(this.columnInfo.idColumn);
    
  }
  
  /**
   * Returns the "version" column under the revision name, with the same validity check and
   * long-to-int narrowing as getKey.
   */
  @Override
  public final int getRevision() {
    this.proxyState.getRealm$realm().checkIfValid();
    return (int)this.proxyState.getRow$realm().getLong(this.columnInfo.versionColumn);
    
  }
  
  /**
   * The schema marks "md5" as not required, so this getter can return null; callers such as
   * toString check for that.
   */
  @Override
  public final String getMd5() {
    this.proxyState.getRealm$realm().checkIfValid();
    return this.proxyState.getRow$realm().getString(this.columnInfo.md5Column);
    
  }
  
  /**
   * Builds the RealmList wrapper around the row's native list only on the first call and keeps it
   * in floorMeshInfos2, so later calls return the same instance.
   */
  @Override
  public final RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> getFloorMeshInfos() {
    this.proxyState.getRealm$realm().checkIfValid();
    // Read into a local first so the field is checked and returned once, without a second read of
    // the field between the test and the return.
    RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> cachedList = this.floorMeshInfos2;
    if (cachedList != null) {
      
      return cachedList;
    }
    // The wrapper is built on the row's live model list, so adding to or removing from the
    // returned list writes to the database, not to a copy.
    this.floorMeshInfos2 = new RealmList<>(com.brisavik.knsdk.layer.FloorMeshInfo.class, this.proxyState.getRow$realm().getModelList(this.columnInfo.floorMeshInfosColumn), this.proxyState.getRealm$realm());
    
    return this.floorMeshInfos2;
  }
  
  /**
   * Two proxies are equal only when they point at the same row of the same table in the same Realm
   * file, seen with the same frozen state and at the same transaction version. The cheap identity,
   * null and class checks come first, so a proxy is never equal to an object of another class.
   */
  @Override
  public final boolean equals(Object other)
  {
    if (this == other)
      return true;
    if (other == null)
      return false;
    if (getClass() != other.getClass())
      return false;
    p otherProxy = (p)other;
    BaseRealm realm = this.proxyState.getRealm$realm();
    BaseRealm otherRealm = otherProxy.proxyState.getRealm$realm();
    String path = realm.getPath();
    String otherPath = otherRealm.getPath();
    String tableName;
    String otherTableName;
    // Compares the Realm file paths with a null-safe test: two null paths count as equal, one null
    // and one set do not.
    if (path != null ? !path.equals(otherPath) : otherPath != null) {
      return false;
    }
    // A frozen and a live view of the same row are kept apart, since a frozen snapshot does not
    // follow later writes.
    if (realm.isFrozen() != otherRealm.isFrozen()) {
      return false;
    }
    // Proxies read at different versions of the shared Realm are unequal even when every other
    // test passes, so the same row compared across a refresh gives false.
    if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID()))
      return false;
    // The table names come from ProxyStateUtil.getTableName for each proxy and are compared with
    // the same null-safe rule as the paths.
    tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(this.proxyState);
    otherTableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(otherProxy.proxyState);
    if(tableName != null) 
    {
    	if (!tableName.equals(otherTableName)) return false; 
    }
    else
    {
    	if (otherTableName != null) return false;
    }
    // The object key is the last test; it tells rows of one table apart once file, state, version
    // and table agree.
    if (this.proxyState.getRow$realm().getObjectKey() != otherProxy.proxyState.getRow$realm().getObjectKey()) {
      return false;
    }
    return true;
  }
  
  
  /**
   * Combines the file path, the table name and the object key with the usual 17 and 31
   * multipliers; frozen state and version are left out, which keeps equal proxies hashing alike
   * because equals only adds tests. Example with a null path, a null table name and object key 5:
   * 17, then 527, then 16337, then 16337*31+5 = 506452.
   */
  @Override
  public final int hashCode()
  {
    String path = this.proxyState.getRealm$realm().getPath();
    String tableName = com.brisavik.knsdk.model.ProxyStateUtil.getTableName(this.proxyState);
    long objectKey = this.proxyState.getRow$realm().getObjectKey();
    int result = 17;
    result = 31 * result + ((path != null) ? path.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit key into 32 bits by XOR-ing its high half onto its low half. For key
    // 4294967297 the high half is 1, the XOR gives 4294967296, and the int cast leaves 0.
    result = 31 * result + (int)(objectKey ^ objectKey >>> 32);
    return result;
  }
  
  /**
   * Built once when the class loads and describes the table layout this proxy expects;
   * createExpectedObjectSchemaInfo must agree with the column names that a_2 looks up.
   */
  public static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();
  
  /**
   * proxyState is not created here: it has to be set up already by realm$injectObjectContext from
   * BaseRealm.objectContext, which is why every caller in this class sets that context before new
   * p() and clears it afterwards. Once construction is marked finished, the setters stop taking
   * their under-construction path and write to the row directly.
   */
  public p() {
    this.proxyState.setConstructionFinished();
  }
  
  /**
   * Copies everything the proxy needs from the thread's current object context: the column keys,
   * the Realm, the row, whether default values may be written, and which fields to leave out.
   */
  @Override
  public final void realm$injectObjectContext() {
    // Guard so that a second call never rebinds a proxy that already has its state to a different
    // row.
    if (this.proxyState != null)
      return; 
    BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
    // The context holds plain ColumnInfo, so it is cast to this class's a_2; a context prepared
    // for another model class would fail here with a ClassCastException.
    this.columnInfo = ((a_2)objectContext.getColumnInfo());
    this.proxyState = new ProxyState<>(this);
    this.proxyState.setRealm$realm(objectContext.getRealm());
    this.proxyState.setRow$realm(objectContext.getRow());
    // This flag and the exclude list are read later by the setters while the object is still under
    // construction, to decide whether an initial value is written at all.
    this.proxyState.setAcceptDefaultValue$realm(objectContext.getAcceptDefaultValue());
    this.proxyState.setExcludeFields$realm(objectContext.getExcludeFields());
  }
  
  @Override
  public final ProxyState<?> realmGet$proxyState() {
    return this.proxyState;
  }
  
  /**
   * Gives a one-line summary instead of dumping the list contents; only the list's size is
   * printed. A valid object with id 7, version 3, no md5 and two list entries prints as
   * KNRealmMapMeshParking =
   * proxy[{id:7},{version:3},{md5:null},{floorMeshInfos:RealmList<KNRealmMapMeshParkingFloorInfo>[2]}].
   */
  @Override
  public final String toString()
  {
    // Checked first because the getters below call checkIfValid and would throw on a deleted or
    // closed object.
    if (!RealmObject.isValid(this)) {
      return "Invalid object";
    }
    StringBuilder builder = (new StringBuilder("KNRealmMapMeshParking = proxy[")).append("{id:");
    builder.append(getKey());
    builder.append("}");
    builder.append(",");
    builder.append("{version:");
    builder.append(getRevision());
    builder.append("}");
    builder.append(",");
    builder.append("{md5:");
    // getMd5 is called twice, once for the null test and once for the value, so each call reads
    // the column again.
    builder.append((getMd5() != null) ? getMd5() : "null");
    builder.append("}");
    builder.append(",");
    builder.append("{floorMeshInfos:");
    builder.append("RealmList<KNRealmMapMeshParkingFloorInfo>[").append(getFloorMeshInfos().size()).append("]");
    builder.append("}");
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * The primary key is set when the row is created, so a call made during construction is ignored
   * without error. Any later call first checks the Realm, then throws a RealmException, so "id"
   * cannot change on a managed object.
   */
  @Override
  public final void setKey(int value)
  {
    if (this.proxyState.isUnderConstruction()) {
      return; 
    }
    this.proxyState.getRealm$realm().checkIfValid();
    throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
  }
  
  /**
   * During construction the value is written only when the context allows default values, and then
   * through the table with the default flag set to true; otherwise the call is ignored. After
   * construction it writes to the row like any managed setter, which Realm only allows inside a
   * write transaction.
   */
  @Override
  public final void setRevision(int value)
  {
    if (this.proxyState.isUnderConstruction()) {
      if (!this.proxyState.getAcceptDefaultValue$realm())
        return; 
      Row row = this.proxyState.getRow$realm();
      // The row's table and object key are used here instead of the row setter so the write can
      // carry the default-value flag.
      row.getTable().setLong(this.columnInfo.versionColumn, row.getObjectKey(), value, true);
      return;
    }
    this.proxyState.getRealm$realm().checkIfValid();
    this.proxyState.getRow$realm().setLong(this.columnInfo.versionColumn, value);
  }
  
  /**
   * Same two-phase rule as setRevision, with one more branch: a null value clears the nullable
   * "md5" column through setNull instead of storing a string.
   */
  @Override
  public final void setMd5(String value)
  {
    if (this.proxyState.isUnderConstruction()) {
      if (!this.proxyState.getAcceptDefaultValue$realm()) {
        return; 
      }
      Row row = this.proxyState.getRow$realm();
      // Null is handled separately in both phases because setString takes a non-null value, while
      // the column itself accepts null.
      if (value == null) {
        row.getTable().setNull(this.columnInfo.md5Column, row.getObjectKey(), true);
        return;
      }
      row.getTable().setString(this.columnInfo.md5Column, row.getObjectKey(), value, true);
      return;
    }
    this.proxyState.getRealm$realm().checkIfValid();
    if (value == null) {
      this.proxyState.getRow$realm().setNull(this.columnInfo.md5Column);
      return;
    }
    this.proxyState.getRow$realm().setString(this.columnInfo.md5Column, value);
  }
  
  /**
   * Describes the four persisted properties that this proxy expects to find in the table, in the
   * same order that a_2 reads their column keys.
   */
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // The capacities 4 and 0 match the four persisted properties below and the absence of computed
    // ones; false marks this class as a top-level, non-embedded type, which is why it can have a
    // primary key.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "KNRealmMapMeshParking", false, 4, 0);
    // The flags mark "id" as the primary key, not indexed and required, so it can never hold null.
    builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, true, false, true);
    builder.addPersistedProperty("", "version", RealmFieldType.INTEGER, false, false, true);
    // "md5" is the only property marked not required, which is what lets the setters and the JSON
    // readers store null in it.
    builder.addPersistedProperty("", "md5", RealmFieldType.STRING, false, false, false);
    // A list link to the "KNRealmMapMeshParkingFloorInfo" table; the copy and JSON paths fill it
    // with embedded objects owned by this row.
    builder.addPersistedLinkProperty("", "floorMeshInfos", RealmFieldType.LIST, "KNRealmMapMeshParkingFloorInfo");
    return builder.build();
  }
  
  /**
   * Column keys for this proxy's table, filled in by realm$injectObjectContext and used by every
   * getter and setter.
   */
  public a_2 columnInfo;
  /**
   * Holds the Realm, the row and the construction flags; when it is null,
   * realm$injectObjectContext has not run yet.
   */
  public ProxyState<com.brisavik.knsdk.layer.FloorMeshGroup> proxyState;
  /**
   * Lazily built wrapper returned by getFloorMeshInfos; it stays null until the list is first
   * read.
   */
  public RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> floorMeshInfos2;

  /**
   * Replaces the contents of the row's embedded list with the given items. If the sizes match,
   * each slot is overwritten in place; otherwise the list is emptied and refilled. Passing null
   * empties the list and stops there.
   */
  @Override
  public final void setFloorMeshInfos(RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> floorMeshInfos) {
    int position;
    position = 0;
    if (proxyState.isUnderConstruction())
	{
		// Under construction the call does nothing unless the context allows default values and
		// has not named "floorMeshInfos" as a field to leave out.
		if (!proxyState.getAcceptDefaultValue$realm())
			return;
		if (proxyState.getExcludeFields$realm().contains("floorMeshInfos"))
			return;
		// An unmanaged input list is turned into a new list where each unmanaged, non-null item
		// has been copied into the Realm with copyToRealm, while managed or null items are kept as
		// they are. Execution then falls through to the normal write below; it does not return
		// here.
		if ((floorMeshInfos != null) && (!floorMeshInfos.isManaged())) {
			Realm realm = (Realm)proxyState.getRealm$realm();
			RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> list = new RealmList<>();
			for (com.brisavik.knsdk.layer.FloorMeshInfo floorMeshInfo : floorMeshInfos) {
				if ((floorMeshInfo != null) && (!RealmObject.isManaged(floorMeshInfo))) 
				{
					com.brisavik.knsdk.layer.FloorMeshInfo copied = realm.copyToRealm(floorMeshInfo);
					list.add(copied);
				} else {
					list.add(floorMeshInfo);
				}
			}
			// The parameter is reassigned, so the code below works on the copied list and not on
			// the caller's list.
			floorMeshInfos = list;
		}
   }
    (proxyState.getRealm$realm()).checkIfValid();
	// The row's native list is fetched again on every call and not taken from floorMeshInfos2.
	OsList modelList = proxyState.getRow$realm().getModelList(columnInfo.floorMeshInfosColumn);
	// With equal sizes, for example three items written over a list of three, positions 0, 1 and 2
	// are overwritten in place without first removing anything.
	if (floorMeshInfos != null && floorMeshInfos.size() == modelList.size()) {
		int count;
		for (count = floorMeshInfos.size();
                position < count; position = com.brisavik.knsdk.model.ListRowSetUtil.setRowAndSum((RealmObjectProxy)floorMeshInfos.get(position), modelList, position, position, 1)) {
			com.brisavik.knsdk.layer.FloorMeshInfo floorMeshInfo = floorMeshInfos.get(position);
			// checkValidObject runs on each item before it is written, so an item that cannot be
			// used in this Realm fails before its slot is set.
			proxyState.checkValidObject(floorMeshInfo);
		}

	} else {
		// A size mismatch, or a null list, takes this branch and empties the native list first;
		// with null the list stays empty.
		modelList.removeAll();
		if (floorMeshInfos == null) {
			return;
		}
		int count;
		for (count = floorMeshInfos.size();
		position < count; position = com.brisavik.knsdk.model.ListRowAddUtil.addRowAndSum((RealmObjectProxy)floorMeshInfos.get(position), modelList, position, 1)) {
			com.brisavik.knsdk.layer.FloorMeshInfo floorMeshInfo = floorMeshInfos.get(position);
			proxyState.checkValidObject(floorMeshInfo);
		}

	}
  }
 
  
  /**
   * Creates a managed object from a JSONObject, or with update set, rebinds to the existing row
   * with the same id, then copies in only the keys that are present. Missing keys leave fields
   * untouched, explicit nulls clear nullable fields, and nulls for required ints throw
   * IllegalArgumentException. For {"id":7,"version":3,"md5":null} with a row for 7 present,
   * version becomes 3, md5 becomes null, and the floor list stays as it was.
   */
  public static p createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update) throws JSONException {
    ArrayList<String> excludeFields = new ArrayList<>(1);
    p obj = null;
    if (update) {
      Table table = realm.getTable(com.brisavik.knsdk.layer.FloorMeshGroup.class);
      long pkColumnKey = ((a_2)realm.getSchema().getColumnInfo(com.brisavik.knsdk.layer.FloorMeshGroup.class)).idColumn;
     
	  final long findFirstLong;
      // A null id skips the lookup and uses -1 as "not found", so a null key never matches an
      // existing row.
      if (!json.isNull("id")) {
		findFirstLong = table.findFirstLong(pkColumnKey, json.getLong("id"));
      } else {
		findFirstLong = -1L;
      }
      if (findFirstLong != -1L) {
        // The thread's object context is filled so that new p() binds to the row just found; it is
        // cleared in finally so that a failed construction leaves no stale context for the next
        // proxy.
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
		 // The false and empty list mean the rebound proxy writes no default values and leaves out
		 // no fields.
		 objectContext.set(realm, table.getUncheckedRow(findFirstLong), realm.getSchema().getColumnInfo(com.brisavik.knsdk.layer.FloorMeshGroup.class), false, Collections.emptyList());
          obj = new p();
        } finally {
          objectContext.clear();
        }
      }
    }
    // Reached when update is false, or when no row matched the id.
    if (obj == null) {
      // If the JSON carries the list, it is named as a field to leave out while the object is
      // created, and the list branch further down fills it instead.
      if (json.has("floorMeshInfos")) {
        excludeFields.add("floorMeshInfos");
      }
      // "id" must be present, though it may be null; with null the object is created with a null
      // primary key.
      if (json.has("id")) {
        if (json.isNull("id")) {
          obj = (p)realm.createObjectInternal(com.brisavik.knsdk.layer.FloorMeshGroup.class, null, true, excludeFields);
        } else {
          // The non-null id is passed as an Integer, which matches the INTEGER primary key column.
          obj = (p)realm.createObjectInternal(com.brisavik.knsdk.layer.FloorMeshGroup.class, Integer.valueOf(json.getInt("id")), true, excludeFields);
        }
      } else {
        throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
      }
    }
    // "version" is required, so an explicit null throws instead of being stored.
    if (json.has("version")) {
      if (json.isNull("version")) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'version' to null.");
      }
      obj.setRevision(json.getInt("version"));
    }
    if (json.has("md5")) {
      if (json.isNull("md5")) {
        obj.setMd5(null);
      } else {
        obj.setMd5(json.getString("md5"));
      }
    }
    // An explicit null empties the list through setFloorMeshInfos; an array first clears the list,
    // and then each element becomes a new embedded FloorMeshInfo appended to it.
    if (json.has("floorMeshInfos")) {
      if (json.isNull("floorMeshInfos")) {
        obj.setFloorMeshInfos((RealmList<com.brisavik.knsdk.layer.FloorMeshInfo>)null);
      } else {
        // Clearing first makes the JSON array replace the stored list rather than add to it.
        obj.getFloorMeshInfos().clear();
        JSONArray array = json.getJSONArray("floorMeshInfos");
        for (int i = 0; i < array.length(); i++) {
          JSONObject item = array.getJSONObject(i);
          OsObjectSchemaInfo floorInfoSchema = n.e;
          ArrayList<String> floorInfoExcludeFields = new ArrayList<>(1);
          if (item.has("floorMesh")) {
            floorInfoExcludeFields.add("floorMesh");
          }
          // createEmbeddedObject makes the new FloorMeshInfo owned by obj under "floorMeshInfos",
          // so it is appended to that list before any of its fields are set.
          com.brisavik.knsdk.layer.FloorMeshInfo floorMeshInfo = realm.createEmbeddedObject(com.brisavik.knsdk.layer.FloorMeshInfo.class, obj, "floorMeshInfos");
          // Each nested level follows the same rule: absent keys are skipped, nulls on required
          // ints throw IllegalArgumentException, and nulls on links, lists and strings clear them.
          if (item.has("floorReferenceIndex")) {
            if (item.isNull("floorReferenceIndex")) {
              throw new IllegalArgumentException("Trying to set non-nullable field 'floorReferenceIndex' to null.");
            }
            floorMeshInfo.setFloorReferenceIndex(item.getInt("floorReferenceIndex"));
          }
          // A null "floorMesh" clears the link; an object creates a new embedded FloorMesh owned
          // by the current FloorMeshInfo.
          if (item.has("floorMesh")) {
            if (item.isNull("floorMesh")) {
              floorMeshInfo.setFloorMesh(null);
            } else {
              JSONObject floorMeshJson = item.getJSONObject("floorMesh");
              OsObjectSchemaInfo floorMeshSchema = o.l;
              ArrayList<String> floorMeshExcludeFields = new ArrayList<>(4);
              if (floorMeshJson.has("geometryLayers")) {
                floorMeshExcludeFields.add("geometryLayers");
              }
              if (floorMeshJson.has("overlayTextLayers")) {
                floorMeshExcludeFields.add("overlayTextLayers");
              }
              if (floorMeshJson.has("noneOverTextLayers")) {
                floorMeshExcludeFields.add("noneOverTextLayers");
              }
              if (floorMeshJson.has("mbr")) {
                floorMeshExcludeFields.add("mbr");
              }
              // The FloorMesh is created under its parent before its fields are read, so it is
              // already managed when its setters run.
              com.brisavik.knsdk.layer.FloorMesh floorMesh = realm.createEmbeddedObject(com.brisavik.knsdk.layer.FloorMesh.class, floorMeshInfo, "floorMesh");
              if (floorMeshJson.has("parkingLotId")) {
                if (floorMeshJson.isNull("parkingLotId")) {
                  throw new IllegalArgumentException("Trying to set non-nullable field 'parkingLotId' to null.");
                }
                floorMesh.setParkingLotId(floorMeshJson.getInt("parkingLotId"));
              }
              if (floorMeshJson.has("refIndex")) {
                if (floorMeshJson.isNull("refIndex")) {
                  throw new IllegalArgumentException("Trying to set non-nullable field 'refIndex' to null.");
                }
                floorMesh.setRefIndex(floorMeshJson.getInt("refIndex"));
              }
              // Each geometry layer is created as an embedded object appended to the floor mesh's
              // "geometryLayers" list, after the list has been cleared.
              if (floorMeshJson.has("geometryLayers")) {
                if (floorMeshJson.isNull("geometryLayers")) {
                  floorMesh.setGeometryLayers(null);
                } else {
                  floorMesh.getGeometryLayers().clear();
                  JSONArray layerArray = floorMeshJson.getJSONArray("geometryLayers");
                  for (int j = 0; j < layerArray.length(); j++) {
                    JSONObject layerJson = layerArray.getJSONObject(j);
                    OsObjectSchemaInfo layerSchema = x.o_2;
                    ArrayList<String> layerExcludeFields = new ArrayList<>(4);
                    if (layerJson.has("groundSymbols")) {
                      layerExcludeFields.add("groundSymbols");
                    }
                    if (layerJson.has("subLayers")) {
                      layerExcludeFields.add("subLayers");
                    }
                    if (layerJson.has("parkingAreaPolygons")) {
                      layerExcludeFields.add("parkingAreaPolygons");
                    }
                    if (layerJson.has("parkingAreaBuildings")) {
                      layerExcludeFields.add("parkingAreaBuildings");
                    }
                    // Embedded under floorMesh by property name; the fields set below fill the row
                    // that was just appended.
                    com.brisavik.knsdk.meshlayer.GeometryLayer geometryLayer = realm.createEmbeddedObject(com.brisavik.knsdk.meshlayer.GeometryLayer.class, floorMesh, "geometryLayers");
                    if (layerJson.has("layerId")) {
                      if (layerJson.isNull("layerId")) {
                        throw new IllegalArgumentException("Trying to set non-nullable field 'layerId' to null.");
                      }
                      geometryLayer.setLayerId(layerJson.getInt("layerId"));
                    }
                    if (layerJson.has("layerType")) {
                      if (layerJson.isNull("layerType")) {
                        throw new IllegalArgumentException("Trying to set non-nullable field 'layerType' to null.");
                      }
                      geometryLayer.setLayerType(layerJson.getInt("layerType"));
                    }
                    // Ground symbols are cleared, then each array element is handed to c0.a
                    // together with the Realm and the parent layer.
                    if (layerJson.has("groundSymbols")) {
                      if (layerJson.isNull("groundSymbols")) {
                        geometryLayer.setGroundSymbols(null);
                      } else {
                        geometryLayer.getGroundSymbols().clear();
                        JSONArray symbolArray = layerJson.getJSONArray("groundSymbols");
                        for (int k = 0; k < symbolArray.length(); k++) {
                          c0.a(realm, geometryLayer, symbolArray.getJSONObject(k));
                        }
                      }
                    }
                    if (layerJson.has("subLayers")) {
                      if (layerJson.isNull("subLayers")) {
                        geometryLayer.setSubLayers(null);
                      } else {
                        // Sub-layers are rebuilt the same way; every byte field on a sub-layer
                        // accepts null and otherwise takes the JSON string converted by
                        // JsonUtils.stringToBytes.
                        geometryLayer.getSubLayers().clear();
                        JSONArray subLayerArray = layerJson.getJSONArray("subLayers");
                        for (int k = 0; k < subLayerArray.length(); k++) {
                          JSONObject subLayerJson = subLayerArray.getJSONObject(k);
                          OsObjectSchemaInfo subLayerSchema = y.h;
                          Collections.emptyList();
                          // The sub-layer is held through the SubLayerProxyInterface type because
                          // it is created by class and reached only through its setters.
                          com.brisavik.knsdk.model.SubLayerProxyInterface subLayer = realm.createEmbeddedObject(com.brisavik.knsdk.meshlayer.SubLayer.class, geometryLayer, "subLayers");
                          if (subLayerJson.has("vtxArr")) {
                            if (subLayerJson.isNull("vtxArr")) {
                              subLayer.setVtxArr(null);
                            } else {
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
                        }
                      }
                    }
                    // "rectWise" is stored as bytes converted from the JSON string; null clears
                    // it.
                    if (layerJson.has("rectWise")) {
                      if (layerJson.isNull("rectWise")) {
                        geometryLayer.setRectWise(null);
                      } else {
                        geometryLayer.setRectWise(JsonUtils.stringToBytes(layerJson.getString("rectWise")));
                      }
                    }
                    // "floorRefIndex" is a required int on the layer, so a JSON null throws like
                    // the other required fields.
                    if (layerJson.has("floorRefIndex")) {
                      if (layerJson.isNull("floorRefIndex")) {
                        throw new IllegalArgumentException("Trying to set non-nullable field 'floorRefIndex' to null.");
                      }
                      geometryLayer.setFloorRefIndex(layerJson.getInt("floorRefIndex"));
                    }
                    // Parking-area polygons are cleared and rebuilt; each one is embedded under
                    // the layer, and its "polygon" link, when present and not null, gets a new
                    // embedded Polygon.
                    if (layerJson.has("parkingAreaPolygons")) {
                      if (layerJson.isNull("parkingAreaPolygons")) {
                        geometryLayer.setParkingAreaPolygons(null);
                      } else {
                        geometryLayer.getParkingAreaPolygons().clear();
                        JSONArray areaArray = layerJson.getJSONArray("parkingAreaPolygons");
                        for (int k = 0; k < areaArray.length(); k++) {
                          JSONObject areaJson = areaArray.getJSONObject(k);
                          OsObjectSchemaInfo areaSchema = h0.f;
                          ArrayList<String> areaExcludeFields = new ArrayList<>(1);
                          if (areaJson.has("polygon")) {
                            areaExcludeFields.add("polygon");
                          }
                          com.brisavik.knsdk.shape.ParkingAreaPolygon areaPolygon = realm.createEmbeddedObject(com.brisavik.knsdk.shape.ParkingAreaPolygon.class, geometryLayer, "parkingAreaPolygons");
                          // The area's "id" is a nullable string here, unlike the top-level
                          // integer key.
                          if (areaJson.has("id")) {
                            if (areaJson.isNull("id")) {
                              areaPolygon.setId(null);
                            } else {
                              areaPolygon.setId(areaJson.getString("id"));
                            }
                          }
                          if (areaJson.has("type")) {
                            if (areaJson.isNull("type")) {
                              throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
                            }
                            areaPolygon.setType(areaJson.getInt("type"));
                          }
                          if (areaJson.has("polygon")) {
                            if (areaJson.isNull("polygon")) {
                              areaPolygon.setPolygon(null);
                            } else {
                              JSONObject polygonJson = areaJson.getJSONObject("polygon");
                              OsObjectSchemaInfo polygonSchema = d0.h_2;
                              ArrayList<String> polygonExcludeFields = new ArrayList<>(2);
                              if (polygonJson.has("mbr")) {
                                polygonExcludeFields.add("mbr");
                              }
                              if (polygonJson.has("triangulations")) {
                                polygonExcludeFields.add("triangulations");
                              }
                              // The Polygon is created under areaPolygon as its "polygon" link
                              // before its byte arrays, bounding value and triangulations are
                              // filled in.
                              com.brisavik.knsdk.shape.Polygon polygon = realm.createEmbeddedObject(com.brisavik.knsdk.shape.Polygon.class, areaPolygon, "polygon");
                              if (polygonJson.has("poly")) {
                                if (polygonJson.isNull("poly")) {
                                  polygon.setPoly(null);
                                } else {
                                  polygon.setPoly(JsonUtils.stringToBytes(polygonJson.getString("poly")));
                                }
                              }
                              if (polygonJson.has("mbr")) {
                                if (polygonJson.isNull("mbr")) {
                                  polygon.setMbr(null);
                                } else {
                                  // A non-null "mbr" object is handed to c.a with the Realm, the
                                  // owning polygon, the property name and the update flag.
                                  c.a(realm, polygon, "mbr", polygonJson.getJSONObject("mbr"), update);
                                }
                              }
                              if (polygonJson.has("triangulations")) {
                                if (polygonJson.isNull("triangulations")) {
                                  polygon.setTriangulations(null);
                                } else {
                                  // Triangulations are cleared, then each element is passed to
                                  // i0.a with the owning polygon.
                                  polygon.getTriangulations().clear();
                                  JSONArray triangulationArray = polygonJson.getJSONArray("triangulations");
                                  for (int m = 0; m < triangulationArray.length(); m++) {
                                    i0.a(realm, polygon, triangulationArray.getJSONObject(m));
                                  }
                                }
                              }
                              if (polygonJson.has("borderIdcList")) {
                                if (polygonJson.isNull("borderIdcList")) {
                                  polygon.setBorderIdcList(null);
                                } else {
                                  polygon.setBorderIdcList(JsonUtils.stringToBytes(polygonJson.getString("borderIdcList")));
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                    // Parking-area buildings follow the polygon pattern, with a "building" link
                    // that holds bytes, a bounding value, triangulations, a required "height", and
                    // two index links.
                    if (layerJson.has("parkingAreaBuildings")) {
                      if (layerJson.isNull("parkingAreaBuildings")) {
                        geometryLayer.setParkingAreaBuildings(null);
                      } else {
                        geometryLayer.getParkingAreaBuildings().clear();
                        JSONArray areaArray = layerJson.getJSONArray("parkingAreaBuildings");
                        for (int k = 0; k < areaArray.length(); k++) {
                          JSONObject areaJson = areaArray.getJSONObject(k);
                          OsObjectSchemaInfo areaSchema = g0.f;
                          ArrayList<String> areaExcludeFields = new ArrayList<>(1);
                          if (areaJson.has("building")) {
                            areaExcludeFields.add("building");
                          }
                          com.brisavik.knsdk.shape.ParkingAreaBuilding areaBuilding = realm.createEmbeddedObject(com.brisavik.knsdk.shape.ParkingAreaBuilding.class, geometryLayer, "parkingAreaBuildings");
                          if (areaJson.has("id")) {
                            if (areaJson.isNull("id")) {
                              areaBuilding.setId(null);
                            } else {
                              areaBuilding.setId(areaJson.getString("id"));
                            }
                          }
                          if (areaJson.has("type")) {
                            if (areaJson.isNull("type")) {
                              throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
                            }
                            areaBuilding.setType(areaJson.getInt("type"));
                          }
                          if (areaJson.has("building")) {
                            if (areaJson.isNull("building")) {
                              areaBuilding.setBuilding(null);
                            } else {
                              JSONObject buildingJson = areaJson.getJSONObject("building");
                              OsObjectSchemaInfo buildingSchema = b0.k_2;
                              ArrayList<String> buildingExcludeFields = new ArrayList<>(4);
                              if (buildingJson.has("mbr")) {
                                buildingExcludeFields.add("mbr");
                              }
                              if (buildingJson.has("triangulations")) {
                                buildingExcludeFields.add("triangulations");
                              }
                              if (buildingJson.has("wallIdx")) {
                                buildingExcludeFields.add("wallIdx");
                              }
                              if (buildingJson.has("roofLineIdx")) {
                                buildingExcludeFields.add("roofLineIdx");
                              }
                              // The Building is embedded under areaBuilding as its "building" link
                              // before its fields are copied.
                              com.brisavik.knsdk.shape.Building building = realm.createEmbeddedObject(com.brisavik.knsdk.shape.Building.class, areaBuilding, "building");
                              if (buildingJson.has("poly")) {
                                if (buildingJson.isNull("poly")) {
                                  building.setPoly(null);
                                } else {
                                  building.setPoly(JsonUtils.stringToBytes(buildingJson.getString("poly")));
                                }
                              }
                              if (buildingJson.has("mbr")) {
                                if (buildingJson.isNull("mbr")) {
                                  building.setMbr(null);
                                } else {
                                  c.a(realm, building, "mbr", buildingJson.getJSONObject("mbr"), update);
                                }
                              }
                              if (buildingJson.has("triangulations")) {
                                if (buildingJson.isNull("triangulations")) {
                                  building.setTriangulations(null);
                                } else {
                                  building.getTriangulations().clear();
                                  JSONArray triangulationArray = buildingJson.getJSONArray("triangulations");
                                  for (int m = 0; m < triangulationArray.length(); m++) {
                                    i0.a(realm, building, triangulationArray.getJSONObject(m));
                                  }
                                }
                              }
                              if (buildingJson.has("borderIdcList")) {
                                if (buildingJson.isNull("borderIdcList")) {
                                  building.setBorderIdcList(null);
                                } else {
                                  building.setBorderIdcList(JsonUtils.stringToBytes(buildingJson.getString("borderIdcList")));
                                }
                              }
                              // "height" is required, so null throws here, after the fields before
                              // it have already been written.
                              if (buildingJson.has("height")) {
                                if (buildingJson.isNull("height")) {
                                  throw new IllegalArgumentException("Trying to set non-nullable field 'height' to null.");
                                }
                                building.setHeight(buildingJson.getInt("height"));
                              }
                              if (buildingJson.has("wallIdx")) {
                                if (buildingJson.isNull("wallIdx")) {
                                  building.setWallIdx(null);
                                } else {
                                  // A non-null "wallIdx" object is handed to a0.a with the owning
                                  // building and property name; "roofLineIdx" below takes the same
                                  // route.
                                  a0.a(realm, building, "wallIdx", buildingJson.getJSONObject("wallIdx"), update);
                                }
                              }
                              if (buildingJson.has("roofLineIdx")) {
                                if (buildingJson.isNull("roofLineIdx")) {
                                  building.setRoofLineIdx(null);
                                } else {
                                  a0.a(realm, building, "roofLineIdx", buildingJson.getJSONObject("roofLineIdx"), update);
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
              // Both text-layer lists are cleared, then filled by passing each element to z.a with
              // the floor mesh, the list's property name and the update flag.
              if (floorMeshJson.has("overlayTextLayers")) {
                if (floorMeshJson.isNull("overlayTextLayers")) {
                  floorMesh.setOverlayTextLayers(null);
                } else {
                  floorMesh.getOverlayTextLayers().clear();
                  JSONArray textLayerArray = floorMeshJson.getJSONArray("overlayTextLayers");
                  for (int j = 0; j < textLayerArray.length(); j++) {
                    z.a(realm, floorMesh, "overlayTextLayers", textLayerArray.getJSONObject(j), update);
                  }
                }
              }
              if (floorMeshJson.has("noneOverTextLayers")) {
                if (floorMeshJson.isNull("noneOverTextLayers")) {
                  floorMesh.setNoneOverTextLayers(null);
                } else {
                  floorMesh.getNoneOverTextLayers().clear();
                  JSONArray textLayerArray = floorMeshJson.getJSONArray("noneOverTextLayers");
                  for (int j = 0; j < textLayerArray.length(); j++) {
                    z.a(realm, floorMesh, "noneOverTextLayers", textLayerArray.getJSONObject(j), update);
                  }
                }
              }
              // The floor mesh's own "mbr" goes through c.a like the polygon and building ones,
              // here with floorMesh as the owner.
              if (floorMeshJson.has("mbr")) {
                if (floorMeshJson.isNull("mbr")) {
                  floorMesh.setMbr(null);
                } else {
                  c.a(realm, floorMesh, "mbr", floorMeshJson.getJSONObject("mbr"), update);
                }
              }
            }
          }
        }
      }
    }
	// Returns the proxy whose fields were changed in place by the setters above; every write
	// happened on the managed row.
	return obj;
  }
  
  /**
   * Streams one JSON object into a plain FloorMeshGroup graph by assigning fields directly, then
   * stores the whole graph at once with copyToRealmOrUpdate. Unknown keys at every level are
   * skipped, explicit nulls clear nullable fields, and nulls on required ints throw. For
   * {"id":12,"md5":null,"floorMeshInfos":[{"floorReferenceIndex":2}]} the result holds key 12, no
   * md5, and one FloorMeshInfo with index 2 and no floor mesh.
   */
  public static com.brisavik.knsdk.layer.FloorMeshGroup createUsingJsonStream(Realm realm, JsonReader reader) throws IOException 
  {
	// A plain instance of the model class, not a proxy, so its fields can be assigned directly
	// while reading, before anything is written to the Realm.
	com.brisavik.knsdk.layer.FloorMeshGroup obj = new com.brisavik.knsdk.layer.FloorMeshGroup();
	reader.beginObject();
	// Tracks whether "id" was seen; the check waits until the whole object has been read, because
	// keys can come in any order.
	boolean keyFound = false;
    while (reader.hasNext())
	{
		String name = reader.nextName();
		if (name.equals("id"))
		{
			if (reader.peek() == JsonToken.NULL) 
			{
				// The reader is passed along with the message, and the exception returned by
				// JsonSkipUtil.skipAndFail is thrown, which ends the read.
				throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'id' to null.");
            }
            
			// Assigned to the field directly; no setter and no Realm check is involved while
			// reading.
			obj.key = reader.nextInt();
			keyFound = true;
		}
		else if (name.equals("version"))
		{
			if (reader.peek() == JsonToken.NULL)
			{
				throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'version' to null.");
            }
            
			obj.revision = reader.nextInt();
		} 
		else if (name.equals("md5"))
		{
			// Nullable strings and byte arrays follow one pattern: peek first, read the value when
			// it is not NULL, and otherwise use skipValue to step over the null token before
			// storing null.
			if (reader.peek() != JsonToken.NULL)
			{
				obj.md5 = reader.nextString();
			} 
			else
			{
				// skipValue is needed so the reader moves past the null token; without it the next
				// nextName would fail.
				reader.skipValue();
				obj.md5 = null;
            }
        } 
		else if (name.equals("floorMeshInfos"))
		{
			if (reader.peek() == JsonToken.NULL) 
			{
				reader.skipValue();
				obj.floorMeshInfos = null;
			} 
			else
			{
				// A fresh list replaces any earlier one, so a repeated "floorMeshInfos" key keeps
				// only the last array.
				obj.floorMeshInfos = new RealmList<>();
				reader.beginArray();
				while (reader.hasNext())
				{
					OsObjectSchemaInfo floorInfoSchema = n.e;
					// Each array element becomes a new plain FloorMeshInfo, filled between
					// beginObject and endObject and then appended to the list.
					com.brisavik.knsdk.layer.FloorMeshInfo floorMeshInfo = new com.brisavik.knsdk.layer.FloorMeshInfo();
					reader.beginObject();
					while (reader.hasNext())
					{
						String floorInfoField = reader.nextName();
						if (floorInfoField.equals("floorReferenceIndex"))
						{
							if (reader.peek() == JsonToken.NULL)
							{
								throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'floorReferenceIndex' to null.");
							}
							floorMeshInfo.floorReferenceIndex = reader.nextInt();
						}
						else if (floorInfoField.equals("floorMesh"))
						{
							if (reader.peek() == JsonToken.NULL)
							{
								reader.skipValue();
								floorMeshInfo.floorMesh = null;
							}
							else
							{
								OsObjectSchemaInfo floorMeshSchema = o.l;
								// Nested objects are read the same way: a new plain instance, a
								// loop over its names, and each field assigned on match, with the
								// instance linked to its parent only after its closing brace is
								// consumed.
								com.brisavik.knsdk.layer.FloorMesh floorMesh = new com.brisavik.knsdk.layer.FloorMesh();
								reader.beginObject();
								while (reader.hasNext())
								{
									String floorMeshField = reader.nextName();
									if (floorMeshField.equals("parkingLotId"))
									{
										if (reader.peek() == JsonToken.NULL)
										{
											throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'parkingLotId' to null.");
										}
										floorMesh.parkingLotId = reader.nextInt();
									}
									else if (floorMeshField.equals("refIndex"))
									{
										if (reader.peek() == JsonToken.NULL)
										{
											throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'refIndex' to null.");
										}
										floorMesh.refIndex = reader.nextInt();
									}
									else if (floorMeshField.equals("geometryLayers"))
									{
										if (reader.peek() == JsonToken.NULL)
										{
											reader.skipValue();
											floorMesh.geometryLayers = null;
										}
										else
										{
											floorMesh.geometryLayers = new RealmList<>();
											reader.beginArray();
											while (reader.hasNext())
											{
												OsObjectSchemaInfo layerSchema = x.o_2;
												com.brisavik.knsdk.meshlayer.GeometryLayer geometryLayer = new com.brisavik.knsdk.meshlayer.GeometryLayer();
												reader.beginObject();
												while (reader.hasNext())
												{
													String layerField = reader.nextName();
													if (layerField.equals("layerId"))
													{
														if (reader.peek() == JsonToken.NULL)
														{
															throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'layerId' to null.");
														}
														geometryLayer.layerId = reader.nextInt();
													}
													else if (layerField.equals("layerType"))
													{
														if (reader.peek() == JsonToken.NULL)
														{
															throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'layerType' to null.");
														}
														geometryLayer.layerType = reader.nextInt();
													}
													else if (layerField.equals("groundSymbols"))
													{
														if (reader.peek() == JsonToken.NULL)
														{
															reader.skipValue();
															geometryLayer.groundSymbols = null;
														}
														else
														{
															geometryLayer.groundSymbols = new RealmList<>();
															reader.beginArray();
															while (reader.hasNext())
															{
																// Each ground symbol object in the array is read
																// from the stream by c0.a, which must leave the
																// reader just after that object so the loop can go
																// on.
																com.brisavik.knsdk.shape.GroundSymbol groundSymbol = c0.a(reader);
																geometryLayer.groundSymbols.add(groundSymbol);
															}
															reader.endArray();
														}
													}
													else if (layerField.equals("subLayers"))
													{
														if (reader.peek() == JsonToken.NULL)
														{
															reader.skipValue();
															geometryLayer.subLayers = null;
														}
														else
														{
															geometryLayer.subLayers = new RealmList<>();
															reader.beginArray();
															while (reader.hasNext())
															{
																OsObjectSchemaInfo subLayerSchema = y.h;
																com.brisavik.knsdk.meshlayer.SubLayer subLayer = new com.brisavik.knsdk.meshlayer.SubLayer();
																reader.beginObject();
																while (reader.hasNext())
																{
																	String subLayerField = reader.nextName();
																	if (subLayerField.equals("vtxArr"))
																	{
																		if (reader.peek() != JsonToken.NULL)
																		{
																			// Byte fields arrive as strings and are converted
																			// with JsonUtils.stringToBytes.
																			subLayer.vtxArr = JsonUtils.stringToBytes(reader.nextString());
																		}
																		else
																		{
																			reader.skipValue();
																			subLayer.vtxArr = null;
																		}
																	}
																	else if (subLayerField.equals("lineLengthArr"))
																	{
																		if (reader.peek() != JsonToken.NULL)
																		{
																			subLayer.lineLengthArr = JsonUtils.stringToBytes(reader.nextString());
																		}
																		else
																		{
																			reader.skipValue();
																			subLayer.lineLengthArr = null;
																		}
																	}
																	else if (subLayerField.equals("planeIdcArr"))
																	{
																		if (reader.peek() != JsonToken.NULL)
																		{
																			subLayer.planeIdcArr = JsonUtils.stringToBytes(reader.nextString());
																		}
																		else
																		{
																			reader.skipValue();
																			subLayer.planeIdcArr = null;
																		}
																	}
																	else if (subLayerField.equals("lineIdcArr"))
																	{
																		if (reader.peek() != JsonToken.NULL)
																		{
																			subLayer.lineIdcArr = JsonUtils.stringToBytes(reader.nextString());
																		}
																		else
																		{
																			reader.skipValue();
																			subLayer.lineIdcArr = null;
																		}
																	}
																	else if (subLayerField.equals("wallIdcArr"))
																	{
																		if (reader.peek() != JsonToken.NULL)
																		{
																			subLayer.wallIdcArr = JsonUtils.stringToBytes(reader.nextString());
																		}
																		else
																		{
																			reader.skipValue();
																			subLayer.wallIdcArr = null;
																		}
																	}
																	else
																	{
																		// Unknown sub-layer keys are skipped, so extra
																		// fields in the input do not break the read.
																		reader.skipValue();
																	}
																}
																reader.endObject();
																geometryLayer.subLayers.add(subLayer);
															}
															reader.endArray();
														}
													}
													else if (layerField.equals("rectWise"))
													{
														if (reader.peek() != JsonToken.NULL)
														{
															geometryLayer.rectWise = JsonUtils.stringToBytes(reader.nextString());
														}
														else
														{
															reader.skipValue();
															geometryLayer.rectWise = null;
														}
													}
													else if (layerField.equals("floorRefIndex"))
													{
														if (reader.peek() == JsonToken.NULL)
														{
															throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'floorRefIndex' to null.");
														}
														geometryLayer.floorRefIndex = reader.nextInt();
													}
													else if (layerField.equals("parkingAreaPolygons"))
													{
														if (reader.peek() == JsonToken.NULL)
														{
															reader.skipValue();
															geometryLayer.parkingAreaPolygons = null;
														}
														else
														{
															geometryLayer.parkingAreaPolygons = new RealmList<>();
															reader.beginArray();
															while (reader.hasNext())
															{
																OsObjectSchemaInfo areaSchema = h0.f;
																com.brisavik.knsdk.shape.ParkingAreaPolygon areaPolygon = new com.brisavik.knsdk.shape.ParkingAreaPolygon();
																reader.beginObject();
																while (reader.hasNext())
																{
																	String areaField = reader.nextName();
																	if (areaField.equals("id"))
																	{
																		if (reader.peek() != JsonToken.NULL)
																		{
																			areaPolygon.id = reader.nextString();
																		}
																		else
																		{
																			reader.skipValue();
																			areaPolygon.id = null;
																		}
																	}
																	else if (areaField.equals("type"))
																	{
																		if (reader.peek() == JsonToken.NULL)
																		{
																			throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'type' to null.");
																		}
																		areaPolygon.type = reader.nextInt();
																	}
																	else if (areaField.equals("polygon"))
																	{
																		if (reader.peek() == JsonToken.NULL)
																		{
																			reader.skipValue();
																			areaPolygon.polygon = null;
																		}
																		else
																		{
																			OsObjectSchemaInfo polygonSchema = d0.h_2;
																			com.brisavik.knsdk.shape.Polygon polygon = new com.brisavik.knsdk.shape.Polygon();
																			reader.beginObject();
																			while (reader.hasNext())
																			{
																				String polygonField = reader.nextName();
																				if (polygonField.equals("poly"))
																				{
																					if (reader.peek() != JsonToken.NULL)
																					{
																						polygon.poly = JsonUtils.stringToBytes(reader.nextString());
																					}
																					else
																					{
																						reader.skipValue();
																						polygon.poly = null;
																					}
																				}
																				else if (polygonField.equals("mbr"))
																				{
																					if (reader.peek() == JsonToken.NULL)
																					{
																						reader.skipValue();
																						polygon.mbr = null;
																					}
																					else
																					{
																						// A non-null bounding value is read from the stream
																						// by c.a and stored on the polygon.
																						polygon.mbr = c.a(reader);
																					}
																				}
																				else if (polygonField.equals("triangulations"))
																				{
																					if (reader.peek() == JsonToken.NULL)
																					{
																						reader.skipValue();
																						polygon.triangulations = null;
																					}
																					else
																					{
																						polygon.triangulations = new RealmList<>();
																						reader.beginArray();
																						while (reader.hasNext())
																						{
																							com.brisavik.knsdk.shape.Triangulation triangulation = i0.a(reader);
																							polygon.triangulations.add(triangulation);
																						}
																						reader.endArray();
																					}
																				}
																				else if (polygonField.equals("borderIdcList"))
																				{
																					if (reader.peek() != JsonToken.NULL)
																					{
																						polygon.borderIdcList = JsonUtils.stringToBytes(reader.nextString());
																					}
																					else
																					{
																						reader.skipValue();
																						polygon.borderIdcList = null;
																					}
																				}
																				else
																				{
																					reader.skipValue();
																				}
																			}
																			reader.endObject();
																			areaPolygon.polygon = polygon;
																		}
																	}
																	else
																	{
																		reader.skipValue();
																	}
																}
																reader.endObject();
																geometryLayer.parkingAreaPolygons.add(areaPolygon);
															}
															reader.endArray();
														}
													}
													else if (layerField.equals("parkingAreaBuildings"))
													{
														if (reader.peek() == JsonToken.NULL)
														{
															reader.skipValue();
															geometryLayer.parkingAreaBuildings = null;
														}
														else
														{
															geometryLayer.parkingAreaBuildings = new RealmList<>();
															reader.beginArray();
															while (reader.hasNext())
															{
																OsObjectSchemaInfo areaSchema = g0.f;
																com.brisavik.knsdk.shape.ParkingAreaBuilding areaBuilding = new com.brisavik.knsdk.shape.ParkingAreaBuilding();
																reader.beginObject();
																while (reader.hasNext())
																{
																	String areaField = reader.nextName();
																	if (areaField.equals("id"))
																	{
																		if (reader.peek() != JsonToken.NULL)
																		{
																			areaBuilding.id = reader.nextString();
																		}
																		else
																		{
																			reader.skipValue();
																			areaBuilding.id = null;
																		}
																	}
																	else if (areaField.equals("type"))
																	{
																		if (reader.peek() == JsonToken.NULL)
																		{
																			throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'type' to null.");
																		}
																		areaBuilding.type = reader.nextInt();
																	}
																	else if (areaField.equals("building"))
																	{
																		if (reader.peek() == JsonToken.NULL)
																		{
																			reader.skipValue();
																			areaBuilding.building = null;
																		}
																		else
																		{
																			OsObjectSchemaInfo buildingSchema = b0.k_2;
																			com.brisavik.knsdk.shape.Building building = new com.brisavik.knsdk.shape.Building();
																			reader.beginObject();
																			while (reader.hasNext())
																			{
																				String buildingField = reader.nextName();
																				if (buildingField.equals("poly"))
																				{
																					if (reader.peek() != JsonToken.NULL)
																					{
																						building.poly = JsonUtils.stringToBytes(reader.nextString());
																					}
																					else
																					{
																						reader.skipValue();
																						building.poly = null;
																					}
																				}
																				else if (buildingField.equals("mbr"))
																				{
																					if (reader.peek() == JsonToken.NULL)
																					{
																						reader.skipValue();
																						building.mbr = null;
																					}
																					else
																					{
																						building.mbr = c.a(reader);
																					}
																				}
																				else if (buildingField.equals("triangulations"))
																				{
																					if (reader.peek() == JsonToken.NULL)
																					{
																						reader.skipValue();
																						building.triangulations = null;
																					}
																					else
																					{
																						building.triangulations = new RealmList<>();
																						reader.beginArray();
																						while (reader.hasNext())
																						{
																							com.brisavik.knsdk.shape.Triangulation triangulation = i0.a(reader);
																							building.triangulations.add(triangulation);
																						}
																						reader.endArray();
																					}
																				}
																				else if (buildingField.equals("borderIdcList"))
																				{
																					if (reader.peek() != JsonToken.NULL)
																					{
																						building.borderIdcList = JsonUtils.stringToBytes(reader.nextString());
																					}
																					else
																					{
																						reader.skipValue();
																						building.borderIdcList = null;
																					}
																				}
																				else if (buildingField.equals("height"))
																				{
																					if (reader.peek() == JsonToken.NULL)
																					{
																						throw com.brisavik.knsdk.model.JsonSkipUtil.skipAndFail(reader, "Trying to set non-nullable field 'height' to null.");
																					}
																					building.height = reader.nextInt();
																				}
																				else if (buildingField.equals("wallIdx"))
																				{
																					if (reader.peek() == JsonToken.NULL)
																					{
																						reader.skipValue();
																						building.wallIdx = null;
																					}
																					else
																					{
																						building.wallIdx = a0.a(reader);
																					}
																				}
																				else if (buildingField.equals("roofLineIdx"))
																				{
																					if (reader.peek() == JsonToken.NULL)
																					{
																						reader.skipValue();
																						building.roofLineIdx = null;
																					}
																					else
																					{
																						building.roofLineIdx = a0.a(reader);
																					}
																				}
																				else
																				{
																					reader.skipValue();
																				}
																			}
																			reader.endObject();
																			areaBuilding.building = building;
																		}
																	}
																	else
																	{
																		reader.skipValue();
																	}
																}
																reader.endObject();
																geometryLayer.parkingAreaBuildings.add(areaBuilding);
															}
															reader.endArray();
														}
													}
													else
													{
														reader.skipValue();
													}
												}
												reader.endObject();
												floorMesh.geometryLayers.add(geometryLayer);
											}
											reader.endArray();
										}
									}
									else if (floorMeshField.equals("overlayTextLayers"))
									{
										if (reader.peek() == JsonToken.NULL)
										{
											reader.skipValue();
											floorMesh.overlayTextLayers = null;
										}
										else
										{
											floorMesh.overlayTextLayers = new RealmList<>();
											reader.beginArray();
											while (reader.hasNext())
											{
												com.brisavik.knsdk.meshlayer.TextLayer textLayer = z.a(reader);
												floorMesh.overlayTextLayers.add(textLayer);
											}
											reader.endArray();
										}
									}
									else if (floorMeshField.equals("noneOverTextLayers"))
									{
										if (reader.peek() == JsonToken.NULL)
										{
											reader.skipValue();
											floorMesh.noneOverTextLayers = null;
										}
										else
										{
											floorMesh.noneOverTextLayers = new RealmList<>();
											reader.beginArray();
											while (reader.hasNext())
											{
												com.brisavik.knsdk.meshlayer.TextLayer textLayer = z.a(reader);
												floorMesh.noneOverTextLayers.add(textLayer);
											}
											reader.endArray();
										}
									}
									else if (floorMeshField.equals("mbr"))
									{
										if (reader.peek() == JsonToken.NULL)
										{
											reader.skipValue();
											floorMesh.mbr = null;
										}
										else
										{
											floorMesh.mbr = c.a(reader);
										}
									}
									else
									{
										reader.skipValue();
									}
								}
								reader.endObject();
								// The floor mesh is linked to its FloorMeshInfo only after its
								// whole object was read, so a failure inside leaves the link
								// unset.
								floorMeshInfo.floorMesh = floorMesh;
							}
						}
						else
						{
							reader.skipValue();
						}
					}
					reader.endObject();
					// The element is added after its closing brace, so the list order follows the
					// array order.
					obj.floorMeshInfos.add(floorMeshInfo);
				}
				reader.endArray();
			}
		} 
		else
		{
			// Unknown top-level keys are skipped, and so are their nested values.
			reader.skipValue();
		}
	}
	// endObject must run before the key check so the reader ends up just past this object.
	reader.endObject();
	// A missing "id" is rejected only now, after the whole object was read; nothing has been
	// written to the Realm at this point.
	if (keyFound == false)
	{
        throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
    }
	// copyToRealmOrUpdate writes the whole plain graph in one call and returns the managed object
	// for the given key.
	return realm.copyToRealmOrUpdate(obj);
  }
  
  
  /**
   * Turns an object into a managed FloorMeshGroup in this Realm. A live proxy from the same file
   * is returned as is, an object already in the cache returns its proxy, and with update set an
   * existing row with the same key is overwritten; otherwise a new row is created. The embedded
   * floor list is rebuilt item by item, each through n.a with a new n proxy.
   */
  public static com.brisavik.knsdk.layer.FloorMeshGroup copyOrUpdate(Realm realm, a_2 columnInfo, com.brisavik.knsdk.layer.FloorMeshGroup object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    if (object instanceof RealmObjectProxy) {
      RealmObjectProxy proxy = (RealmObjectProxy)object;
      // Frozen objects and objects without a Realm skip these checks, so they are always copied.
      if (!RealmObject.isFrozen(object) && proxy.realmGet$proxyState().getRealm$realm() != null)
      {
        BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
        // A live object from a Realm on another thread is refused instead of read across threads.
        if (otherRealm.threadId != (realm).threadId) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // Same file and same thread means the object is already managed here, so no copy is made.
        if (otherRealm.getPath().equals((realm).getPath())) {
          return object;
        }
      }
    }
    BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
    // The cache maps source objects to the proxies made in this call; a hit returns the earlier
    // proxy instead of copying again.
    RealmObjectProxy objectQueue = cache.get(object);
	if (objectQueue != null) {
          return (com.brisavik.knsdk.layer.FloorMeshGroup) objectQueue;
      }
	p obj = null;
    // With update set, the key decides the path: for example key 7 found gives a proxy bound to
    // that row, while key 9 not found clears update and creates a new row below.
    if (update) {
      Table table = realm.getTable(com.brisavik.knsdk.layer.FloorMeshGroup.class);
      long pkColumnKey = columnInfo.idColumn;
      long rowIndex = table.findFirstLong(pkColumnKey, object.getKey());
      if (rowIndex != -1L) 
	  {
        try {
		  // Binds the new p proxy to the existing row; the context is cleared in finally so no
		  // stale row leaks into the next proxy made on this thread.
		  realmObjectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.emptyList());
          obj = new p();
          // Cached before the fields are written, so any later lookup of the same source object in
          // this call gets this proxy.
          cache.put(object, obj);
        }
		finally
		{
			realmObjectContext.clear();
        }
      }
	  else 	
	  { 
		obj = null;
		// Clearing update sends a missing row down the create path.
		update = false;
      }
    }
    if (update) {
      // the object already exists: overwrite its fields and rebuild its embedded list
      Table table = realm.getTable(com.brisavik.knsdk.layer.FloorMeshGroup.class);
      // The builder collects the scalar columns and writes them in one step with
      // updateExistingTopLevelObject; the flags passed in decide how that write behaves.
      OsObjectBuilder builder = new OsObjectBuilder(table, flags);
      builder.addInteger(columnInfo.idColumn, Integer.valueOf(object.getKey()));
      builder.addInteger(columnInfo.versionColumn, Integer.valueOf(object.getRevision()));
      builder.addString(columnInfo.md5Column, object.getMd5());
      RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> linkedFloorMeshInfosList = object.getFloorMeshInfos();
      // The existing embedded items are deleted first, and then one new embedded row is created
      // for each source item, so the list ends up with exactly the source's items in order.
      if (linkedFloorMeshInfosList != null) {
        RealmList managedFloorMeshInfosList = new RealmList();
        OsList osList = obj.getFloorMeshInfos().getOsList();
        osList.deleteAll();
        
        for (int i = 0; i < linkedFloorMeshInfosList.size(); i++) {
          com.brisavik.knsdk.layer.FloorMeshInfo linkedFloorMeshInfos = linkedFloorMeshInfosList.get(i);
          // An embedded item already in the cache has been copied under another parent, and an
          // embedded object may only have one, so the copy stops with an IllegalArgumentException.
          com.brisavik.knsdk.layer.FloorMeshInfo cachefloorMeshInfos = (com.brisavik.knsdk.layer.FloorMeshInfo) cache.get(linkedFloorMeshInfos);
          if (cachefloorMeshInfos != null) {
            throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachefloorMeshInfos.toString()");
          }
          // createAndAddEmbeddedObject appends a new embedded row and returns its key, which is
          // then looked up in the FloorMeshInfo table to bind the n proxy.
          long index = osList.createAndAddEmbeddedObject();
          UncheckedRow uncheckedRow = realm.getTable(com.brisavik.knsdk.layer.FloorMeshInfo.class).getUncheckedRow(index);
          OsObjectSchemaInfo floorInfoSchema = n.e;
          BaseRealm.RealmObjectContext embeddedContext = BaseRealm.objectContext.get();
          // The context is set only around new n() and cleared straight after, the same pattern
          // used for p.
          embeddedContext.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(com.brisavik.knsdk.layer.FloorMeshInfo.class), false, Collections.emptyList());
          n floorMeshInfoProxy = new n();
          embeddedContext.clear();
          // The source item is cached before n.a runs, so the duplicate-parent check sees it if
          // the same item appears again in this call.
          cache.put(linkedFloorMeshInfos, floorMeshInfoProxy);
          managedFloorMeshInfosList.add(floorMeshInfoProxy);
          // n.a gets its own fresh map and an empty flag set, not this call's cache or flags.
          n.a(realm, linkedFloorMeshInfos, floorMeshInfoProxy, new HashMap(), Collections.EMPTY_SET);
        }
      } else {
        // A null source list is handed to ObjectListUtil.addEmptyList together with the builder
        // and the list column.
        com.brisavik.knsdk.model.ObjectListUtil.addEmptyList(builder, columnInfo.floorMeshInfosColumn);
      }
      
      // Writes the collected id, version and md5 onto the row matched by the primary key.
      builder.updateExistingTopLevelObject();
      
      return obj;
    }
    // Reached only on the create path: either update was false or no row had the key.
    RealmObjectProxy cachedProxy = cache.get(object);
    if (cachedProxy != null) {
      return (com.brisavik.knsdk.layer.FloorMeshGroup) cachedProxy;
    }
    
    Table table = realm.getTable(com.brisavik.knsdk.layer.FloorMeshGroup.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
    builder.addInteger(columnInfo.idColumn, Integer.valueOf(object.getKey()));
    builder.addInteger(columnInfo.versionColumn, Integer.valueOf(object.getRevision()));
    builder.addString(columnInfo.md5Column, object.getMd5());
    // createNewObject inserts a row with the builder's id, version and md5; the list column is
    // filled only after the proxy exists.
    UncheckedRow realObj = builder.createNewObject();
    BaseRealm.RealmObjectContext newObjectContext = BaseRealm.objectContext.get();
    newObjectContext.set(realm, realObj, realm.getSchema().getColumnInfo(com.brisavik.knsdk.layer.FloorMeshGroup.class), false, Collections.emptyList());
    p proxy = new p();
    newObjectContext.clear();
    // Cached before the list is filled, so the embedded items created next can be recognised in
    // this call.
    cache.put(object, proxy);
    RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> linkedFloorMeshInfosList = object.getFloorMeshInfos();
    if (linkedFloorMeshInfosList != null) {
      RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> linkedFloorMeshInfosRealmList = proxy.getFloorMeshInfos();
      // The new row's list is cleared before embedded items are appended to it.
      linkedFloorMeshInfosRealmList.clear();
      
      for (int i = 0; i < linkedFloorMeshInfosList.size(); i++) {
        com.brisavik.knsdk.layer.FloorMeshInfo linkedFloorMeshInfos = linkedFloorMeshInfosList.get(i);
        com.brisavik.knsdk.layer.FloorMeshInfo cachefloorMeshInfos = (com.brisavik.knsdk.layer.FloorMeshInfo) cache.get(linkedFloorMeshInfos);
        if (cachefloorMeshInfos != null) {
          throw new IllegalArgumentException("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: cachefloorMeshInfos.toString()");
        }
        // The new embedded row is appended through the proxy's own list, so it belongs to the row
        // just created.
        long index = linkedFloorMeshInfosRealmList.getOsList().createAndAddEmbeddedObject();
        UncheckedRow uncheckedRow = realm.getTable(com.brisavik.knsdk.layer.FloorMeshInfo.class).getUncheckedRow(index);
        OsObjectSchemaInfo floorInfoSchema = n.e;
        BaseRealm.RealmObjectContext embeddedContext = BaseRealm.objectContext.get();
        embeddedContext.set(realm, uncheckedRow, realm.getSchema().getColumnInfo(com.brisavik.knsdk.layer.FloorMeshInfo.class), false, Collections.emptyList());
        n floorMeshInfoProxy = new n();
        embeddedContext.clear();
        cache.put(linkedFloorMeshInfos, floorMeshInfoProxy);
        // Each item's fields are copied into its new embedded row by n.a, with a fresh map and no
        // flags.
        n.a(realm, linkedFloorMeshInfos, floorMeshInfoProxy, new HashMap(), Collections.EMPTY_SET);
      }
    }
    // The create path returns the new proxy, not the source object.
    return proxy;
  }
 
  /**
   * Writes the object's fields straight to the native table by primary key, reusing the row when
   * the key exists and creating it when not, and returns the row's object key. Every column is
   * rewritten, including a null md5 and the whole embedded list. An object already managed in this
   * file is not written again, and only its key is returned.
   */
  public static long insertOrUpdate(Realm realm, com.brisavik.knsdk.layer.FloorMeshGroup object, Map<RealmModel, Long> cache) {
    if (object instanceof RealmObjectProxy) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      if (!RealmObject.isFrozen(object) && proxy.realmGet$proxyState().getRealm$realm() != null) {
		if (proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath()))
		{
          // For a live object managed in this file, returns what ObjectKeyUtil.getObjectKey2 gives
          // for the proxy, with nothing written.
          return com.brisavik.knsdk.model.ObjectKeyUtil.getObjectKey2(proxy);
        }
      }
    }
    Table table = realm.getTable(com.brisavik.knsdk.layer.FloorMeshGroup.class);
    long nativePtr = table.getNativePtr();
    a_2 columnInfo = (a_2)realm.getSchema().getColumnInfo(com.brisavik.knsdk.layer.FloorMeshGroup.class);
    long pkColumnKey = columnInfo.idColumn;
    long rowIndex = -1;
    Object primaryKeyValue = object.getKey();
    // The key comes from an int getter, so the boxed value is never null and the lookup always
    // runs.
    if (primaryKeyValue != null) {
      rowIndex = Table.nativeFindFirstInt(nativePtr, pkColumnKey, object.getKey());
    }
    // nativeFindFirstInt returns -1 when no row has the key; for example key 4 with no row creates
    // one through createRowWithPrimaryKey and continues with its key.
    if (rowIndex == -1) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getKey());
    }
    // The row key is cached before the embedded items are written, so later lookups of this object
    // in the same call find it.
    cache.put(object, Long.valueOf(rowIndex));
    // The last argument false writes these values as normal values, not defaults.
    Table.nativeSetLong(nativePtr, columnInfo.versionColumn, rowIndex, object.getRevision(), false);
    String md5 = object.getMd5();
    // A null md5 is written as null so that an earlier value on a reused row does not stay behind.
    if (md5 != null) {
      Table.nativeSetString(nativePtr, columnInfo.md5Column, rowIndex, md5, false);
    } else {
      Table.nativeSetNull(nativePtr, columnInfo.md5Column, rowIndex, false);
    }
    OsList osList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.floorMeshInfosColumn);
    RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> floorMeshInfos = object.getFloorMeshInfos();
    // The embedded list is emptied before the items are added, so a reused row gets exactly the
    // object's current items.
    osList.removeAll();
    if (floorMeshInfos != null) {
      for (com.brisavik.knsdk.layer.FloorMeshInfo floorMeshInfosItem : floorMeshInfos) {
        // An item already in the cache has been written under another parent; the error message
        // appends its cached key through LongStringUtil.longToString.
        Long cachefloorMeshInfos = cache.get(floorMeshInfosItem);
        if (cachefloorMeshInfos != null) {
          throw new IllegalArgumentException(com.brisavik.knsdk.model.LongStringUtil.longToString(cachefloorMeshInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
        }
        // Each item is handed to n.b with this table, the list column and the parent row key,
        // together with the shared cache.
        n.b(realm, table, columnInfo.floorMeshInfosColumn, rowIndex, floorMeshInfosItem, cache);
      }
    }
    // The returned value is the row's object key, the same value stored in the cache for this
    // object.
    return rowIndex;
  }
 
 /**
  * Like insertOrUpdate, but for new rows only: if a row with the same primary key already exists,
  * Table.throwDuplicatePrimaryKeyException is called instead of reusing the row.
  */
 public static long insert(Realm realm, com.brisavik.knsdk.layer.FloorMeshGroup object, Map<RealmModel, Long> cache) {
    if (object instanceof RealmObjectProxy) {
      RealmObjectProxy proxy = (RealmObjectProxy) object;
      if (!RealmObject.isFrozen(object) && proxy.realmGet$proxyState().getRealm$realm() != null) {
		if (proxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath()))
		{
          return com.brisavik.knsdk.model.ObjectKeyUtil.getObjectKey2(proxy);
        }
      }
    }
    Table table = realm.getTable(com.brisavik.knsdk.layer.FloorMeshGroup.class);
    long nativePtr = table.getNativePtr();
    a_2 columnInfo = (a_2)realm.getSchema().getColumnInfo(com.brisavik.knsdk.layer.FloorMeshGroup.class);
    long pkColumnKey = columnInfo.idColumn;
    long rowIndex = -1;
    Object primaryKeyValue = object.getKey();
    if (primaryKeyValue != null) {
      rowIndex = Table.nativeFindFirstInt(nativePtr, pkColumnKey, (long)object.getKey());
    }
    // -1 means the key is free and a row is created; any other result means a row already holds
    // this key.
    if (rowIndex == -1) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getKey());
    } else {
      Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
    }
    cache.put(object, Long.valueOf(rowIndex));
    Table.nativeSetLong(nativePtr, columnInfo.versionColumn, rowIndex, object.getRevision(), false);
    String md5 = object.getMd5();
    // md5 is written only when it is non-null; on a null value the column is left as it was when
    // the row was created.
    if (md5 != null) {
      Table.nativeSetString(nativePtr, columnInfo.md5Column, rowIndex, md5, false);
    }
    RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> floorMeshInfos = object.getFloorMeshInfos();
    // With a null list nothing is written; otherwise each item goes through the cache check and
    // then to n.a with this table, the list column and the new row key.
    if (floorMeshInfos != null) {
		UncheckedRow uncheckedRow = table.getUncheckedRow(rowIndex);
		OsList osList = new OsList(uncheckedRow, columnInfo.floorMeshInfosColumn);
        for (com.brisavik.knsdk.layer.FloorMeshInfo floorMeshInfosItem : floorMeshInfos) 
		{
			Long cachefloorMeshInfos = cache.get(floorMeshInfosItem);
			if (cachefloorMeshInfos != null)
			{
				throw new IllegalArgumentException(com.brisavik.knsdk.model.LongStringUtil.longToString(cachefloorMeshInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
			}
			// Here the items go to n.a, while insertOrUpdate and insertList use n.b.
			n.a(realm, table, columnInfo.floorMeshInfosColumn, rowIndex, floorMeshInfosItem, cache);
          
        }
    }
    return rowIndex;
  }
  
  /**
   * Writes each object from the iterator by primary key, reusing or creating the row just as
   * insertOrUpdate does, with all the objects sharing one cache. The table, its native pointer and
   * the column keys are looked up once before the loop and used for every object.
   */
  public static void insertList(Realm realm, Iterator objects, HashMap cache) {
    Table table = realm.getTable(com.brisavik.knsdk.layer.FloorMeshGroup.class);
    long nativePtr = table.getNativePtr();
    a_2 columnInfo = (a_2)realm.getSchema().getColumnInfo(com.brisavik.knsdk.layer.FloorMeshGroup.class);
    long pkColumnKey = columnInfo.idColumn;
    while (objects.hasNext()) {
     com.brisavik.knsdk.layer.FloorMeshGroup object = (com.brisavik.knsdk.layer.FloorMeshGroup) objects.next();
      // An object already in the cache was written earlier in this call, so it is skipped instead
      // of being written twice.
      if (cache.containsKey(object)) {
        continue;
      }
      // A live object managed in this file records its own object key in the cache and gets no
      // writes.
      if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
        if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
          // This branch reads the key from the proxy's row directly, not through
          // ObjectKeyUtil.getObjectKey2.
          cache.put(object, Long.valueOf(((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey()));
          continue;
        }
      }
      long rowIndex = -1;
      
      Object primaryKeyValue = object.getKey();
      
      if (primaryKeyValue != null) {
        rowIndex = Table.nativeFindFirstInt(nativePtr, pkColumnKey, object.getKey());
      }
      // No duplicate check here: an existing row with the key is reused and overwritten.
      if (rowIndex == -1) {
        rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, object.getKey());
      } 
     
      // The raw HashMap holds Long row keys, which is why the cache lookups below cast to Long.
      cache.put(object, Long.valueOf(rowIndex));
      Table.nativeSetLong(nativePtr, columnInfo.versionColumn, rowIndex, object.getRevision(), false);
      String md5 = object.getMd5();
      if (md5 != null) {
        Table.nativeSetString(nativePtr, columnInfo.md5Column, rowIndex, md5, false);
      } else {
        Table.nativeSetNull(nativePtr, columnInfo.md5Column, rowIndex, false);
      }
      UncheckedRow uncheckedRow = table.getUncheckedRow(rowIndex);
      OsList osList = new OsList(uncheckedRow, columnInfo.floorMeshInfosColumn);
	  RealmList<com.brisavik.knsdk.layer.FloorMeshInfo> floorMeshInfos = (object.getFloorMeshInfos());
      
      // The reused or new row's list is emptied first, then refilled from the object's items
      // through n.b after the duplicate-parent check.
      osList.removeAll();
      if (floorMeshInfos != null) 
	  {
        for (com.brisavik.knsdk.layer.FloorMeshInfo floorMeshInfosItem : floorMeshInfos) 
		{
          Long cachefloorMeshInfos = (Long) cache.get(floorMeshInfosItem);
			if (cachefloorMeshInfos != null)
			{
				throw new IllegalArgumentException(com.brisavik.knsdk.model.LongStringUtil.longToString(cachefloorMeshInfos, new StringBuilder("Embedded objects can only have one parent pointing to them. This object was already copied, so another object is pointing to it: ")));
			}
			n.b(realm, table, columnInfo.floorMeshInfosColumn, rowIndex, floorMeshInfosItem, cache);
          
        }
      }
    }
  }
 
  /**
   * Holds the native column key of each of this table's four fields, looked up by name from the
   * schema; the proxy, the copy and the insert methods read them to address columns.
   */
  public static final class a_2 extends ColumnInfo {
    public long idColumn;
    public long versionColumn;
    public long md5Column;
    public long floorMeshInfosColumn;
    
    public a_2(OsSchemaInfo schemaInfo) {
      // 4 matches the number of columns registered below.
      super(4);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("KNRealmMapMeshParking");
      // addColumnDetails takes the field name, the column name and the table schema, and returns
      // the column key; here both names are the same.
      this.idColumn = addColumnDetails("id", "id", objectSchemaInfo);
      this.versionColumn = addColumnDetails("version", "version", objectSchemaInfo);
      this.md5Column = addColumnDetails("md5", "md5", objectSchemaInfo);
      this.floorMeshInfosColumn = addColumnDetails("floorMeshInfos", "floorMeshInfos", objectSchemaInfo);
    }
    
    /**
     * Makes a new a_2 with the same keys through the copy constructor; the mutable flag is handed
     * on to ColumnInfo.
     */
    @Override
    public final ColumnInfo copy(boolean mutable) {
      return new a_2(this, mutable);
    }
    
    /**
     * Copies the four keys from one a_2 to another; both arguments must be a_2 or the casts throw
     * a ClassCastException.
     */
    @Override
    public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      a_2 src = (a_2)rawSrc;
      a_2 dst = (a_2)rawDst;
      dst.idColumn = src.idColumn;
      dst.versionColumn = src.versionColumn;
      dst.md5Column = src.md5Column;
      dst.floorMeshInfosColumn = src.floorMeshInfosColumn;
    }

    /**
     * The base constructor copies the shared ColumnInfo state, and copy then fills in this class's
     * four key fields, which the base class does not know about.
     */
    public a_2(ColumnInfo src, boolean mutable) {
      super(src, mutable);
      copy(src, this);
    }
  }
}
