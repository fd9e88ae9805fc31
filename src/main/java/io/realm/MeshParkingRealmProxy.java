/*
 * Realm proxy for the TileCacheRecord model, stored in the table named "KNRealmRawMapMeshParking"
 * with an int primary key id, a required int version, and nullable md5 string and data bytes.
 * Static code builds the table schema, copies unmanaged records into a Realm (copyOrUpdate, JSON
 * import, insert, insertOrUpdate), and creates proxies by filling the thread's
 * BaseRealm.objectContext and then calling the constructor. Each proxy picks that context up in
 * realm$injectObjectContext, so its accessors read and write the bound row. Setters take a
 * different path while proxyState reports the object as under construction.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.brisavik.knsdk.cache.TileCacheRecord;
import com.brisavik.knsdk.model.JsonSkipUtil;
import com.brisavik.knsdk.model.ObjectKeyUtil;
import com.brisavik.knsdk.model.ProxyStateUtil;
import com.brisavik.knsdk.model.StringIntJoinUtil;
import com.brisavik.knsdk.model.StringJoinUtil;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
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
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class MeshParkingRealmProxy extends TileCacheRecord implements RealmObjectProxy {
	
	/**
	 * Holds the column key of each of the four persisted fields, resolved once from the schema so
	 * accessors can index rows without looking names up.
	 */
	public static final class MeshParkingColumnInfo extends ColumnInfo {
		
		public long idIndex;
		public long versionIndex;
		public long md5Index;
		public long dataIndex;
		
		public MeshParkingColumnInfo( OsSchemaInfo stOsSchemaInfo ) {
			// The 4 is the number of columns this info tracks, matching the four addColumnDetails
			// calls below.
			super(4);
			
			final OsObjectSchemaInfo stObjectSchemaInfo = stOsSchemaInfo.getObjectSchemaInfo("KNRealmRawMapMeshParking");
			
			// Each call pairs the Java field name with the column name in the table and returns
			// that column's key.
			this.idIndex = addColumnDetails("id", "id", stObjectSchemaInfo);
			this.versionIndex = addColumnDetails("version", "version", stObjectSchemaInfo );
			this.md5Index = addColumnDetails("md5", "md5", stObjectSchemaInfo );
			this.dataIndex = addColumnDetails("data", "data", stObjectSchemaInfo );
		}
		
		/**
		 * Copy constructor: the base copies shared state and the mutability flag, then copy()
		 * carries over the four column keys.
		 */
		public MeshParkingColumnInfo(ColumnInfo stSource, boolean isMutable) {
			super(stSource, isMutable);
			copy(stSource, this);
		}
		
		@Override
		public final ColumnInfo copy(boolean isMutable) {
			return new MeshParkingColumnInfo( this, isMutable );
		}

		@Override
		public final void copy(ColumnInfo stRawSource, ColumnInfo stRawDest) {
			// Both casts assume the arguments were built for this same table; any other ColumnInfo
			// subclass throws ClassCastException.
			final MeshParkingColumnInfo stSource = (MeshParkingColumnInfo) stRawSource;
			final MeshParkingColumnInfo stDest = (MeshParkingColumnInfo) stRawDest;
			
			stDest.idIndex = stSource.idIndex;
			stDest.versionIndex = stSource.versionIndex;
			stDest.md5Index = stSource.md5Index;
			stDest.dataIndex = stSource.dataIndex;
		}
	}
	
	public static final OsObjectSchemaInfo schemaInfo;
	
	static {
		// Schema for the table: not embedded, with 4 persisted and 0 computed properties.
		final OsObjectSchemaInfo.Builder stBuilder = new OsObjectSchemaInfo.Builder( "", "KNRealmRawMapMeshParking", false, 4, 0 );
		
		// id is the primary key and required; version is required; md5 and data are nullable, so
		// null is stored as a null cell.
		stBuilder.addPersistedProperty( "", "id", RealmFieldType.INTEGER, true, false, true );
		stBuilder.addPersistedProperty( "", "version", RealmFieldType.INTEGER, false, false, true );
		stBuilder.addPersistedProperty( "", "md5", RealmFieldType.STRING, false, false, false );
		stBuilder.addPersistedProperty( "", "data", RealmFieldType.BINARY, false, false, false );
		
		schemaInfo = stBuilder.build();
	}
	
	public MeshParkingColumnInfo columnInfo;
	public ProxyState<TileCacheRecord> proxyState;
	
	public MeshParkingRealmProxy() {
		// Ends the construction phase, so later setter calls take their isUnderConstruction() ==
		// false branch and write straight to the row.
		this.proxyState.setConstructionFinished();
	}
	
	@Override
	public final void realm$injectObjectContext() {
		// Returns early when proxyState is already set, so the thread's context is read only once
		// per proxy.
		if ( proxyState != null )			{ return; }
		
		// Reads the context that copyOrUpdate fills just before it calls the constructor; the
		// realm, row, column info and flags all come from it.
		final BaseRealm.RealmObjectContext stRealmObject = BaseRealm.objectContext.get();
		
		columnInfo = (MeshParkingColumnInfo) stRealmObject.getColumnInfo();
		proxyState = new ProxyState<TileCacheRecord>(this);
		proxyState.setRealm$realm( stRealmObject.getRealm() );
		proxyState.setRow$realm( stRealmObject.getRow() );
		proxyState.setAcceptDefaultValue$realm( stRealmObject.getAcceptDefaultValue() );
		proxyState.setExcludeFields$realm( stRealmObject.getExcludeFields() );
	}
	
	@Override
	public final ProxyState<?> realmGet$proxyState() {
		return this.proxyState;
	}
	
	@Override
	public final boolean equals(Object stObject) {
		if (this == stObject) {
			return true;
		}
		if (stObject == null || getClass() != stObject.getClass()) {
			return false;
		}
		
		final MeshParkingRealmProxy pStObj = (MeshParkingRealmProxy) stObject;
		// Two proxies are equal only if they share the Realm path, frozen state, snapshot version,
		// table name and object key; a frozen and a live view of one row count as different.
		final BaseRealm pRealm = proxyState.getRealm$realm();
		final BaseRealm poRealm = pStObj.proxyState.getRealm$realm();
		String myRealmPath = pRealm.getPath();
		String otherRealmPath = poRealm.getPath();

		if (myRealmPath != null ? !myRealmPath.equals(otherRealmPath) : otherRealmPath != null) {
			return false;
		}
		if (pRealm.isFrozen() != poRealm.isFrozen()) {
			return false;
		}
		if ( !pRealm.sharedRealm.getVersionID().equals( poRealm.sharedRealm.getVersionID() ) ) {
			return false;
		}

		String tableName = ProxyStateUtil.getTableName( proxyState );
		String otherTableName = ProxyStateUtil.getTableName( pStObj.proxyState );

		if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
			return false;
		}

		if ( proxyState.getRow$realm().getObjectKey() != pStObj.proxyState.getRow$realm().getObjectKey() ) {
			return false;
		}

		return true;
	}
	
	@Override
	public final int hashCode() {
		// Uses path, table name and object key but not frozen state or version, so objects that
		// equals() treats as equal always get the same hash.
		String pRealmPath = proxyState.getRealm$realm().getPath();
		String pTableName = ProxyStateUtil.getTableName( proxyState );
		long objKey = proxyState.getRow$realm().getObjectKey();

		int nResult = 17;

		nResult = 31 * nResult + ((pRealmPath != null) ? pRealmPath.hashCode() : 0);
		nResult = 31 * nResult + ((pTableName != null) ? pTableName.hashCode() : 0);
		// Folds the 64-bit key into 32 bits: for key 0x1_0000_0002 the high half 1 XOR the low
		// half 2 gives 3.
		nResult = 31 * nResult + (int) (objKey ^ (objKey >>> 32));

		return nResult;
	}

	
	@Override
	public final String toString() {
		// A deleted object or a closed Realm gives the fixed text, so the getters, which call
		// checkIfValid and would throw, are never reached.
		if ( !RealmObject.isValid( this ) ) {
			return "Invalid object";
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("KNRealmRawMapMeshParking = proxy[");
		sb.append("{id:");
		sb.append( getKey() );
		sb.append("},{version:");
		sb.append( getVersion() );
		sb.append("},{md5:");
		sb.append( (getMd5() == null ? "null" : getMd5()) );
		sb.append("},{data:");
		
		// The data field is shown by its byte count, not its bytes, or as null when the cell holds
		// null.
		return StringJoinUtil.appendTwo( sb, (getData() != null ? StringIntJoinUtil.appendIntAndString( new StringBuilder("binary("),
						getData().length, ")" ) : "null"), "}]" );
	}
	
	@Override
	public final int getKey() {
		proxyState.getRealm$realm().checkIfValid();
		// The column stores a long; the cast keeps its low 32 bits, which holds the value because
		// it is written from an int.
		return (int) proxyState.getRow$realm().getLong( columnInfo.idIndex );
	}
	
	@Override
	public final void setKey(int key) {
		// Writing the primary key is allowed only during construction, where this setter stores
		// nothing; the key instead reaches the row through the builder or createRowWithPrimaryKey.
		if (proxyState.isUnderConstruction() == false) {
			proxyState.getRealm$realm().checkIfValid();
			throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
		}
	}
	
	@Override
	public final int getVersion() {
		proxyState.getRealm$realm().checkIfValid();
		return (int) proxyState.getRow$realm().getLong( columnInfo.versionIndex );
	}
	
	@Override
	public final void setVersion(int version) {
		if (proxyState.isUnderConstruction() == false) {
			proxyState.getRealm$realm().checkIfValid();
			proxyState.getRow$realm().setLong( columnInfo.versionIndex, ( long ) version );
		} else {
			// During construction a value is written only when the context accepts default values;
			// otherwise the call has no effect.
			if ( !proxyState.getAcceptDefaultValue$realm() ) {
				return ;
			}
			Row pRow = proxyState.getRow$realm();
			// The final true marks the write as a default value, set through the table with the
			// row's object key.
			pRow.getTable().setLong(columnInfo.versionIndex, pRow.getObjectKey(), ( long ) version, true);
		}
	}
	
	@Override
	public final String getMd5() {
		proxyState.getRealm$realm().checkIfValid();
		return proxyState.getRow$realm().getString( columnInfo.md5Index );
	}
	
	@Override
	public final void setMd5(String md5) {
		if (proxyState.isUnderConstruction() == false) {
			proxyState.getRealm$realm().checkIfValid();
			// md5 is nullable, so null clears the cell instead of storing a string.
			if (md5 == null) {
				proxyState.getRow$realm().setNull( columnInfo.md5Index );
				return ;
			}
			proxyState.getRow$realm().setString( columnInfo.md5Index, md5 );
		} else {
			if (!proxyState.getAcceptDefaultValue$realm()) {
				return ;
			}
			Row pRow = proxyState.getRow$realm();
			if (md5 == null) {
				pRow.getTable().setNull(columnInfo.md5Index, pRow.getObjectKey(), true );
			} else {
				pRow.getTable().setString(columnInfo.md5Index, pRow.getObjectKey(), md5, true );
			}
		}
		
	}
	
	@Override
	public final byte[] getData() {
		proxyState.getRealm$realm().checkIfValid();
		return proxyState.getRow$realm().getBinaryByteArray( columnInfo.dataIndex );
	}
	
	@Override
	public final void setData(byte[] data) {
		if (proxyState.isUnderConstruction() == false) {
			proxyState.getRealm$realm().checkIfValid();
			// Like md5, a null byte array stores null in the cell rather than an empty array.
			if ( data == null ) {
				proxyState.getRow$realm().setNull( columnInfo.dataIndex );
				return ;
			}
			proxyState.getRow$realm().setBinaryByteArray( columnInfo.dataIndex, data);
		} else {
			if ( !proxyState.getAcceptDefaultValue$realm() ) {
				return ;
			}
			Row pRow = proxyState.getRow$realm();
			if (data == null) {
				pRow.getTable().setNull(columnInfo.dataIndex, pRow.getObjectKey(), true );
			} else {
				pRow.getTable().setBinaryByteArray(columnInfo.dataIndex, pRow.getObjectKey(), data, true );
			}
		}
	}
	
	public static TileCacheRecord copyOrUpdate(Realm pRealm, MeshParkingColumnInfo columnInfo,
			TileCacheRecord object, boolean update, Map<RealmModel, RealmObjectProxy> objMap,
			Set<ImportFlag> importFlags) {
		// An unfrozen object already managed by a Realm at the same path is returned as is; one
		// owned by another thread is rejected before any copying.
		if ( object instanceof RealmObjectProxy && !RealmObject.isFrozen( object )) {
			final RealmObjectProxy poProxyObj = ( RealmObjectProxy ) object;
			if ( poProxyObj.realmGet$proxyState().getRealm$realm() != null ) {
				final BaseRealm poRealm = poProxyObj.realmGet$proxyState().getRealm$realm();
				if ( poRealm.threadId != pRealm.threadId ) {
					throw new IllegalArgumentException( "Objects which belong to Realm instances in other threads cannot be copied into this Realm instance." );
				}
				if ( poRealm.getPath().equals( pRealm.getPath() ) ) {
					return object;
				}
			}
		}

		final BaseRealm.RealmObjectContext objContext = BaseRealm.objectContext.get();

		// objMap maps source objects to the proxies made for them in this copy, so an object met
		// twice yields the same proxy.
		RealmObjectProxy pCachedRealmObject = objMap.get( object );
		if ( pCachedRealmObject != null ) {
			return (TileCacheRecord) pCachedRealmObject;
		}

		MeshParkingRealmProxy pExistingObject = null;

		// 같은 기본 키의 행이 있으면 그 행을 갱신하고, 없으면 새로 만든다.
		if ( update ) {
			final Table stNativeTable = pRealm.getTable( TileCacheRecord.class );
			// Searches the id column for the source key; NO_MATCH turns the call into a plain
			// insert.
			final long pMapIndex = stNativeTable.findFirstLong( columnInfo.idIndex, object.getKey() );
			if ( pMapIndex == Table.NO_MATCH ) {
				update = false;
			} else {
				try {
					// The context must hold the row while the constructor runs, since
					// realm$injectObjectContext reads it; the finally clears it even if
					// construction throws.
					objContext.set( pRealm, stNativeTable.getUncheckedRow( pMapIndex ),
							columnInfo, false, Collections.emptyList() );
					pExistingObject = new MeshParkingRealmProxy();
					objMap.put( object, pExistingObject );
				}
				finally {
					objContext.clear();
				}
			}
		}

		if ( update ) {
			final Table table_1 = pRealm.getTable( TileCacheRecord.class );
			final MeshParkingColumnInfo meshParkingColumnInfo = columnInfo;
			OsObjectBuilder builder = new OsObjectBuilder( table_1, importFlags );
			// Every field is written, null md5 and data included, so the existing row ends up
			// matching the source exactly.
			builder.addInteger( meshParkingColumnInfo.idIndex, (Integer)object.getKey() );
			builder.addInteger( meshParkingColumnInfo.versionIndex, (Integer)object.getVersion() );
			builder.addString( meshParkingColumnInfo.md5Index, object.getMd5() );
			builder.addByteArray( meshParkingColumnInfo.dataIndex, object.getData() );
			builder.updateExistingTopLevelObject();

			return pExistingObject;
		}

		RealmObjectProxy pFoundObject = objMap.get( object );
		if ( pFoundObject != null ) {
			return (TileCacheRecord) pFoundObject;
		}

		final Table pTable = pRealm.getTable(TileCacheRecord.class);
		final MeshParkingColumnInfo stColumnInfo = columnInfo;
		OsObjectBuilder stObjectBuilder = new OsObjectBuilder( pTable, importFlags );
		stObjectBuilder.addInteger( stColumnInfo.idIndex, (Integer)object.getKey() );
		stObjectBuilder.addInteger( stColumnInfo.versionIndex, (Integer)object.getVersion() );
		stObjectBuilder.addString( stColumnInfo.md5Index, object.getMd5() );
		stObjectBuilder.addByteArray( stColumnInfo.dataIndex, object.getData() );

		// The new row carries all four values at creation; the context is then set so the
		// constructor binds the new proxy to that row.
		final UncheckedRow pRow = stObjectBuilder.createNewObject();
		final BaseRealm.RealmObjectContext pContext = BaseRealm.objectContext.get();
		pContext.set( pRealm, pRow, pRealm.getSchema().getColumnInfo( TileCacheRecord.class ), false, Collections.emptyList() );
		final MeshParkingRealmProxy stResult = new MeshParkingRealmProxy();
		// Cleared right after construction so a later proxy on this thread cannot bind to this
		// row.
		pContext.clear();
		objMap.put( object, stResult );

		return stResult;
	}


	
	public static TileCacheRecord createOrUpdateUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
		// Fields are gathered into an unmanaged record first and copied into the Realm only once
		// the whole JSON object has been read.
		TileCacheRecord obj = new TileCacheRecord();
		final TileCacheRecord realmObj = obj;
		boolean isKeySet = false;
		
		reader.beginObject();
		
		while ( reader.hasNext() ) {
			String name = reader.nextName();
			
			if ( name.equals("id")) {
				if (reader.peek() == JsonToken.NULL) {
					// id and version are non-nullable, so a JSON null fails the import; md5 and
					// data accept null.
					throw JsonSkipUtil.skipAndFail( reader, "Trying to set non-nullable field 'id' to null.");
				} else {
					realmObj.setKey( (int) reader.nextInt() );
					isKeySet = true;
				}
			} else if (name.equals("version")) {
				if (reader.peek() == JsonToken.NULL) {
					throw JsonSkipUtil.skipAndFail( reader, "Trying to set non-nullable field 'version' to null.");
				} else {
					realmObj.setVersion( (int) reader.nextInt() );
				}
			} else if (name.equals("md5")) {
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					realmObj.setMd5( (String) null);
				} else {
					realmObj.setMd5( (String) reader.nextString() );
				}
			} else if (name.equals("data")) {
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					realmObj.setData( (byte[]) null);
				} else {
					// data comes as a JSON string converted to bytes by JsonUtils.stringToBytes.
					realmObj.setData( (byte[]) JsonUtils.stringToBytes( reader.nextString() ) );
				}
			} else {
				// Unknown keys are skipped, so extra JSON fields do no harm.
				reader.skipValue();
			}
		}
		reader.endObject();
		
		// Without an id the record cannot be matched or created by key, so the import fails after
		// the whole object has been consumed.
		if (isKeySet) {
			return realm.copyToRealmOrUpdate( obj );
		} else {
			throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
		}
	}
	
	public static long insert(Realm pRealm, TileCacheRecord obj, Map<RealmModel, Long> cache) { 
		// An unfrozen object already managed in a Realm at this path is not copied; its own object
		// key is returned.
		if (obj instanceof RealmObjectProxy && !RealmObject.isFrozen( obj ) && 
				((RealmObjectProxy) obj).realmGet$proxyState().getRealm$realm() != null && 
				((RealmObjectProxy) obj).realmGet$proxyState().getRealm$realm().getPath().equals( pRealm.getPath() )) {
			return ObjectKeyUtil.getObjectKey2( (RealmObjectProxy) obj );
		}
		
		Table pTable = pRealm.getTable(TileCacheRecord.class);
		long pTableNativePtr = pTable.getNativePtr();
		MeshParkingColumnInfo pColumnInfo = (MeshParkingColumnInfo) pRealm.getSchema().getColumnInfo( TileCacheRecord.class );
		
		long rowIndex = Table.NO_MATCH;
		Integer primaryKeyValue = (Integer) obj.getKey();
		if ( primaryKeyValue != null ) {
			// Looks for an existing row with this key; only when none exists is a new row created
			// with it.
			rowIndex = Table.nativeFindFirstInt( pTableNativePtr, pColumnInfo.idIndex, obj.getKey() );
		}
		if ( rowIndex == Table.NO_MATCH ) {
			rowIndex = OsObject.createRowWithPrimaryKey( pTable, pColumnInfo.idIndex, (Integer) obj.getKey() );
		}
		// The cache maps each source object to its row key so callers can reuse it.
		cache.put( obj, Long.valueOf(rowIndex) );
		
		// The final false means these writes are not default values.
		Table.nativeSetLong(pTableNativePtr, pColumnInfo.versionIndex, 
				rowIndex, ( (Integer) obj.getVersion() ).longValue(), false);
		
		String md5 = obj.getMd5();
		if (md5 != null) {
			Table.nativeSetString(pTableNativePtr, pColumnInfo.md5Index, rowIndex, md5, false);
		} else {
			Table.nativeSetNull(pTableNativePtr, pColumnInfo.md5Index, rowIndex, false);
		}
		
		// Null data stores a null cell, the same as for md5 just above.
		byte[] dataMap = obj.getData();
		if ( dataMap != null ) {
			Table.nativeSetByteArray(pTableNativePtr, pColumnInfo.dataIndex, rowIndex, dataMap, false );
		} else {
			Table.nativeSetNull(pTableNativePtr, pColumnInfo.dataIndex, rowIndex, false);
		}
			
		return rowIndex;
	}
	
	/**
	 * Same steps as insert: find the row by key or create it, then write every non-key column.
	 */
	public static long insertOrUpdate(Realm pRealm, TileCacheRecord obj, Map<RealmModel, Long> cache) {
		if (obj instanceof RealmObjectProxy && !RealmObject.isFrozen( obj ) &&
				((RealmObjectProxy) obj).realmGet$proxyState().getRealm$realm() != null &&
				((RealmObjectProxy) obj).realmGet$proxyState().getRealm$realm().getPath().equals( pRealm.getPath() )) {
			return ObjectKeyUtil.getObjectKey2( (RealmObjectProxy) obj );
		}
		Table stTable = pRealm.getTable( TileCacheRecord.class );
		long pTableNativePtr = stTable.getNativePtr();
		MeshParkingColumnInfo columnInfo = (MeshParkingColumnInfo) pRealm.getSchema().getColumnInfo( TileCacheRecord.class );
		
		long pkColumnIndex = columnInfo.idIndex;
		long rowIndex = Table.NO_MATCH;
		Integer primaryKeyValue = (Integer)obj.getKey();
		
		if ( primaryKeyValue != null ) {
			// A match means the existing row is overwritten below rather than a duplicate key
			// being created.
			rowIndex = Table.nativeFindFirstInt(pTableNativePtr, pkColumnIndex, obj.getKey());
		}
		if ( rowIndex == Table.NO_MATCH ) {
			rowIndex = OsObject.createRowWithPrimaryKey( stTable, pkColumnIndex, obj.getKey() );
		}
		cache.put( obj, Long.valueOf( rowIndex ) );
		
		// version is written unconditionally since the column is required and cannot hold null.
		Table.nativeSetLong(pTableNativePtr, columnInfo.versionIndex, 
				rowIndex, (long) obj.getVersion(), false);

		String md5 = obj.getMd5();
		// The row may be an existing one here, so a null md5 or data is written explicitly.
		if (md5 != null) {
			Table.nativeSetString(pTableNativePtr, columnInfo.md5Index, rowIndex, md5, false);
		} else {
			Table.nativeSetNull(pTableNativePtr, columnInfo.md5Index, rowIndex, false);
		}

		byte[] dataMap = obj.getData();
		if ( dataMap != null ) {
			Table.nativeSetByteArray(pTableNativePtr, columnInfo.dataIndex, rowIndex, dataMap, false);  
		} else {
			Table.nativeSetNull(pTableNativePtr, columnInfo.dataIndex, rowIndex, false);
		}

		return rowIndex;
	}
}
