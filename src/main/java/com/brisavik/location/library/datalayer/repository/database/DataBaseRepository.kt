/*
 * Gives every subclass one shared pair of SQLite handles and thin helpers over seven tables. The
 * helpers insert rows from ContentValues, list the distinct reqId/transId pairs a table holds,
 * return a table's rows for one reqId as a Cursor in idx order, and delete one row by idx. The id
 * lists supply the keys that the per-reqId readers take, and each row a reader returns carries the
 * idx that the remove methods take. The transDB table is keyed by transId instead. Its insert,
 * update and delete each run in their own transaction, which commits only when a row was actually
 * touched.
 */
package com.brisavik.location.library.datalayer.repository.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.datalayer.repository.Repository
import com.brisavik.location.library.datalayer.repository.database.utils.KMDBHelper

abstract class DataBaseRepository: Repository() {

    /**
     * The handles live in the companion, so every subclass instance shares one pair instead of
     * opening its own.
     */
    companion object {
        val writableDatabase: SQLiteDatabase
        val readableDatabase: SQLiteDatabase

        /**
         * Runs once, the first time the companion is accessed, so LocationSDK.applicationContext
         * must already be usable before any repository method is called.
         */
        init{
            val dbHelper = KMDBHelper(LocationSDK.applicationContext)
            writableDatabase = dbHelper.writableDatabase
            readableDatabase = dbHelper.readableDatabase
        }
    }

    // region read db
    fun readGnssFromDB(reqId: String): Cursor {
        // Returns an open Cursor that the caller must close. Rows for the given reqId come back in
        // ascending idx order, and an unknown reqId gives an empty cursor, not null.
        val projection = arrayOf(
                "idx",
                "reqId",
                "transId",
                "msTime",
                "satelliteCount",
                "lteInfoStr")
        // The reqId is bound as a ? argument, so its text is matched literally and needs no
        // quoting.
        val selection = "reqId = ?"
        val selectionArgs = arrayOf(reqId)
        val sortOrder = "idx ASC"
        return readableDatabase.query("gnssDB", projection, selection, selectionArgs, null, null, sortOrder)
    }

    fun readIndoorRawFromDB(reqId: String): Cursor {
        val projection = arrayOf(
                "idx",
                "reqId",
                "transId",
                "msTime",
                "mobileTime",
                "buildingName",
                "levelName",
                "indoorInfoScc",
                "indoorInfoScr",
                "indoorInfoX",
                "indoorInfoY",
                "indoorInfoAbsoluteHeading",
                "indoorInfoVelocity",
                "indoorInfoPhase",
                "indoorInfoCalculatedTime",
                "indoorInfoMode",
                "indoorInfoIndoor",
                "indoorInfoIndoorValidity",
                "indoorInfoIndoorValidityFlag",
                "validity",
                "report_status")
        val selection = "reqId = ?"
        val selectionArgs = arrayOf(reqId)
        val sortOrder = "idx ASC"
        // Same ordering and cursor ownership as readGnssFromDB. The validity and report_status
        // columns are only returned here, never used as filters.
        return readableDatabase.query("indoorRawDB", projection, selection, selectionArgs, null, null, sortOrder)
    }

    fun readKMLocFromDB(tag: String, reqId: String): Cursor {
        val projection = arrayOf(
                "idx",
                "tag",
                "reqId",
                "transId",
                "msTime",
                "gpsTime",
                "nsTimestamp",
                "latitude",
                "longitude",
                "accuracy",
                "provider",
                "speed",
                "altitude",
                "bearing",
                "speedAccuracy",
                "verticalAccuracy",
                "bearingAccuracy",
                "isCarConnected",
                "isValid",
                "filter",
                "estimatedTimeLag",
                "time",
                "openSkyAccuracy",
                "isBackground",
                "locFrom",
                "indoorInfoScc",
                "indoorInfoScr",
                "indoorInfoX",
                "indoorInfoY",
                "indoorInfoAbsoluteHeading",
                "indoorInfoVelocity",
                "indoorInfoPhase",
                "indoorInfoCalculatedTime",
                "indoorInfoMode",
                "indoorInfoIndoor",
                "indoorInfoFloorDisplayName",
                "indoorInfoParkingLotId",
                "indoorInfoSourceCode",
                "indoorInfoIndoorValidity",
                "indoorInfoIndoorValidityFlag",
                "indoorInfoInOutStatus",
                "indoorInfoParkingZone")
        // Both tag and reqId must match, so the same reqId stored under another tag is not
        // returned.
        val selection = "tag = ? AND reqId = ?"
        val selectionArgs = arrayOf(tag, reqId)
        val sortOrder = "idx ASC"
        return readableDatabase.query("kmLocDB", projection, selection, selectionArgs, null, null, sortOrder)
    }

    fun readLogFromDB(reqId: String): Cursor {
        val projection = arrayOf(
                "idx",
                "reqId",
                "transId",
                "logContent")
        val selection = "reqId = ?"
        val selectionArgs = arrayOf(reqId)
        val sortOrder = "idx ASC"
        return readableDatabase.query("logDB", projection, selection, selectionArgs, null, null, sortOrder)
    }

    fun readLteFromDB(reqId: String): Cursor {
        val projection = arrayOf(
                "idx",
                "reqId",
                "transId",
                "lteInfoStr")
        val selection = "reqId = ?"
        val selectionArgs = arrayOf(reqId)
        val sortOrder = "idx ASC"
        return readableDatabase.query("lteDB", projection, selection, selectionArgs, null, null, sortOrder)
    }

    fun readReqIdFromGnssTable(): MutableList<IdInfo> {
        val projection = arrayOf(
                "reqId",
                "transId"
        )
        // The leading true makes the query DISTINCT over reqId and transId, so repeated pairs
        // collapse: rows (A,T1), (A,T1), (B,T2) yield [IdInfo(A,T1), IdInfo(B,T2)]. Only reqId is
        // sorted, so entries that share a reqId come in no fixed transId order.
        val cursor = readableDatabase.query(
                true,
                "gnssDB",
                projection,
                null,
                null,
                null,
                null,
                "reqId ASC",
                null
        )
        // The list stays empty when the table has no rows; the method never returns null.
        val dataList: MutableList<IdInfo> = mutableListOf()
        // use closes the cursor even if a lookup throws. getColumnIndexOrThrow throws
        // IllegalArgumentException if a column is missing from the projection.
        cursor.use { with(it) {
            while (moveToNext()) {
                val reqId = getString(getColumnIndexOrThrow("reqId"))
                val transId = getString(getColumnIndexOrThrow("transId"))
                dataList.add(IdInfo(reqId = reqId, transId = transId))
            }
        } }
        return dataList
    }

    fun readReqIdFromIndoorRawTable(): MutableList<IdInfo> {
        val projection = arrayOf(
                "reqId",
                "transId")
        // Same DISTINCT listing as readReqIdFromGnssTable, applied to indoorRawDB.
        val cursor = readableDatabase.query(
                true,
                "indoorRawDB",
                projection,
                null,
                null,
                null,
                null,
                "reqId ASC",
                null
        )
        val dataList: MutableList<IdInfo> = mutableListOf()
        cursor.use { with(it) {
            while (moveToNext()) {
                val reqId = getString(getColumnIndexOrThrow("reqId"))
                val transId = getString(getColumnIndexOrThrow("transId"))
                dataList.add(IdInfo(reqId = reqId, transId = transId))
            }
        } }
        return dataList
    }

    fun readReqIdFromKMLocTable(tag: String): MutableList<IdInfo> {
        val projection = arrayOf(
                "tag",
                "reqId",
                "transId")
        val selection = "tag = ?"
        val selectionArgs = arrayOf(tag)
        // Because tag is in the projection, DISTINCT runs over (tag, reqId, transId). Every row
        // already matches the one tag, so the result still has one entry per reqId/transId pair.
        val cursor = readableDatabase.query(
                true,
                "kmLocDB",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                "reqId ASC",
                null)
        val dataList: MutableList<IdInfo> = mutableListOf()
        cursor.use { with(it) {
            while (moveToNext()) {
                val reqId = getString(getColumnIndexOrThrow("reqId"))
                val transId = getString(getColumnIndexOrThrow("transId"))
                dataList.add(IdInfo(reqId = reqId, transId = transId))
            }
        } }
        return dataList
    }

    fun readReqIdFromLogTable(): MutableList<IdInfo> {
        val projection = arrayOf(
                "reqId",
                "transId")
        // Scans the whole of logDB with no filter, keeping one entry per distinct reqId/transId
        // pair.
        val cursor = readableDatabase.query(
                true,
                "logDB",
                projection,
                null,
                null,
                null,
                null,
                "reqId ASC",
                null
        )
        val dataList: MutableList<IdInfo> = mutableListOf()
        cursor.use { with(it) {
            while (moveToNext()) {
                val reqId = getString(getColumnIndexOrThrow("reqId"))
                val transId = getString(getColumnIndexOrThrow("transId"))
                dataList.add(IdInfo(reqId = reqId, transId = transId))
            }
        } }
        return dataList
    }

    fun readReqIdFromLteTable(): MutableList<IdInfo> {
        val projection = arrayOf(
                "reqId",
                "transId")
        // Same whole-table DISTINCT listing, applied to lteDB.
        val cursor = readableDatabase.query(
                true,
                "lteDB",
                projection,
                null,
                null,
                null,
                null,
                "reqId ASC",
                null)
        val dataList: MutableList<IdInfo> = mutableListOf()
        cursor.use { with(it) {
            while (moveToNext()) {
                val reqId = getString(getColumnIndexOrThrow("reqId"))
                val transId = getString(getColumnIndexOrThrow("transId"))
                dataList.add(IdInfo(reqId = reqId, transId = transId))
            }
        } }
        return dataList
    }

    fun readReqIdFromSensorTable(type: String): MutableList<IdInfo> {
        val projection = arrayOf(
                "type",
                "reqId",
                "transId")
        val selection = "type = ?"
        val selectionArgs = arrayOf(type)
        // Filtered to one sensor type, with type included in the DISTINCT key, the same way tag is
        // in readReqIdFromKMLocTable.
        val cursor = readableDatabase.query(
                true,
                "sensorDB",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                "reqId ASC",
                null
        )
        val dataList: MutableList<IdInfo> = mutableListOf()
        cursor.use { with(it) {
            while (moveToNext()) {
                val reqId = getString(getColumnIndexOrThrow("reqId"))
                val transId = getString(getColumnIndexOrThrow("transId"))
                dataList.add(IdInfo(reqId = reqId, transId = transId))
            }
        } }
        return dataList
    }

    fun readSensorFromDB(reqId: String, type: String): Cursor {
        val projection = arrayOf(
                "idx",
                "reqId",
                "transId",
                "sensorStr")
        // Both reqId and type must match, so rows of other sensor types under the same reqId are
        // left out.
        val selection = "reqId = ? AND type = ?"
        val selectionArgs = arrayOf(reqId, type)
        val sortOrder = "idx ASC"
        return readableDatabase.query("sensorDB", projection, selection, selectionArgs, null, null, sortOrder)
    }

    fun readTransFromDB(): Cursor {
        val projection = arrayOf(
                "idx",
                "transId",
                "driveId",
                "userId",
                "configVersion",
                "startTime",
                "sdkVersion",
                "appId",
                "deviceModel",
                "telecomCode",
                "osType",
                "osVersion",
                "tripStartTime",
                "tripEndTime",
                "tripBackgroundTime",
                "tripAbnormalEnd",
                "tripUploadDataSize",
                "tripDownloadDataSize",
                "authPos",
                "authPhysical",
                "authBtStatus",
                "countLocValid",
                "countLocInvalid",
                "countFlp",
                "countGps",
                "countIndoor",
                "countFin",
                "abnoGpsTime",
                "abnoGpsValue",
                "abnoForegroundUpdate",
                "abnoNetworkFailure",
                "abnoSensor",
                "indoTimeToFirstCallback",
                "indoInoutTransitionCount",
                "indoDeltOver1Sec",
                "indoPosModeChangeCount",
                "indoDataInvalid10Sec",
                "finJumpCount",
                "finRouteChange",
                "finOutOfService",
                "finNoResCount",
                "finAbnormalRes",
                "countOverEstimatedTime",
                "countGpsRestart",
                "countGpsBeforeConfig",
                "gpsTimeToFirstCallback",
                "authPosDetail",
                "authPhysicalDetail",
                "countInitFailure")
        val sortOrder = "idx ASC"
        // With no selection, every transDB row is returned in idx order, and the caller must close
        // the cursor.
        return readableDatabase.query(true, "transDB", projection, null, null, null, null, sortOrder, null)
    }
    // endregion

    // region remove db
    fun removeGNSSFromDB(idx: Int) {
        // LIKE with no % or _ in the pattern compares whole values. So idx 42 is bound as "42" and
        // matches only the row whose idx is 42. An idx that is not present deletes nothing and
        // raises no error.
        val selection = "idx LIKE ?"
        val selectionArgs = arrayOf("$idx")
        // Runs outside any transaction, and the count of deleted rows is not checked.
        writableDatabase.delete("gnssDB", selection, selectionArgs)
    }

    fun removeIndoorRawFromDB(idx: Int) {
        val selection = "idx LIKE ?"
        val selectionArgs = arrayOf("$idx")
        writableDatabase.delete("indoorRawDB", selection, selectionArgs)
    }

    fun removeKMLocFromDB(idx: Int) {
        val selection = "idx LIKE ?"
        val selectionArgs = arrayOf("$idx")
        writableDatabase.delete("kmLocDB", selection, selectionArgs)
    }

    fun removeLogFromDB(idx: Int) {
        val selection = "idx LIKE ?"
        val selectionArgs = arrayOf("$idx")
        writableDatabase.delete("logDB", selection, selectionArgs)
    }

    fun removeLteFromDB(idx: Int) {
        val selection = "idx LIKE ?"
        val selectionArgs = arrayOf("$idx")
        writableDatabase.delete("lteDB", selection, selectionArgs)
    }

    fun removeSensorFromDB(idx: Int) {
        val selection = "idx LIKE ?"
        val selectionArgs = arrayOf("$idx")
        writableDatabase.delete("sensorDB", selection, selectionArgs)
    }

    fun removeTransFromDB(transId: String) {
        try {
            // The transaction commits only when count is above zero; otherwise endTransaction in
            // finally rolls it back.
            writableDatabase.beginTransaction()
            // LIKE treats % and _ inside transId as wildcards and matches ASCII letters without
            // regard to case, so one call can match more than one row.
            val selection = "transId LIKE ?"
            val selectionArgs = arrayOf("$transId")
            val count = writableDatabase.delete("transDB", selection, selectionArgs)
            if (count > 0) {
                writableDatabase.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            // Exceptions are printed and swallowed, so the caller gets no indication that the
            // delete failed.
            e.printStackTrace()
        } finally {
            // endTransaction runs on every path; without it the shared connection would stay
            // inside an open transaction.
            writableDatabase.endTransaction()
        }
    }
    // endregion

    // region update db
    fun updateTrans(values: ContentValues, transId: String) {
        // Follows the same pattern as removeTransFromDB. Only the columns present in values
        // change, only for rows whose transId matches, and the transaction commits only if at
        // least one row was updated.
        try {
            writableDatabase.beginTransaction()
            val selection = "transId LIKE ?"
            val selectionArgs = arrayOf("$transId")
            val count = writableDatabase.update("transDB", values, selection, selectionArgs)
            if(count > 0) {
                writableDatabase.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            writableDatabase.endTransaction()
        }
    }
    // endregion

    // region Write db
    fun writeGNSSToDB(values: ContentValues) {
        // SQLiteDatabase.insert returns -1 instead of throwing on a constraint error. The result
        // is dropped here, as it is in the other five plain writers, so callers get no failure
        // indication.
        writableDatabase.insert("gnssDB", null, values)
    }

    fun writeIndoorRawToDB(values: ContentValues) {
        writableDatabase.insert("indoorRawDB", null, values)
    }

    fun writeKMLocToDB(values: ContentValues) {
        writableDatabase.insert("kmLocDB", null, values)
    }

    fun writeLogToDB(values: ContentValues) {
        writableDatabase.insert("logDB", null, values)
    }

    fun writeLteToDB(values: ContentValues) {
        writableDatabase.insert("lteDB", null, values)
    }

    fun writeSensorToDB(values: ContentValues) {
        writableDatabase.insert("sensorDB", null, values)
    }

    fun writeTransToDB(values: ContentValues) {
        try {
            writableDatabase.beginTransaction()
            // rowId is -1 when the insert fails. Only a real row id marks the transaction
            // successful, so a failed insert is rolled back by endTransaction in finally.
            val rowId = writableDatabase.insert("transDB", null, values)
            if(rowId != -1L) {
                writableDatabase.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            writableDatabase.endTransaction()
        }
    }
    // endregion

    // region data class
    data class IdInfo(
            val reqId: String = "",
            val transId: String = "",
            var lastFlag: Boolean = false,
            var remainFlag: Boolean = false
    )
    // endregion
}
