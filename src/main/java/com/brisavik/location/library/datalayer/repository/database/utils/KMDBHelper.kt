/*
 * Defines the on-device SQLite schema for the location library and manages the database file's
 * lifecycle through Android's SQLiteOpenHelper. The companion object holds table names, column
 * names and complete CREATE and DROP statements, all compile-time constants built by joining those
 * names, so queries elsewhere can use the same identifiers the schema does. When the helper first
 * opens a file that has no schema, onCreate runs the eight CREATE statements. When the stored
 * version is lower than DATABASE_VERSION, onUpgrade drops all eight tables and recreates them,
 * discarding every stored row rather than migrating it.
 */
package com.brisavik.location.library.datalayer.repository.database.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The Context goes straight to SQLiteOpenHelper with the fixed file name, the fixed version and a
 * null CursorFactory, which makes SQLite use its default cursors. The file is opened lazily, so
 * onCreate or onUpgrade runs only on the first getWritableDatabase or getReadableDatabase call.
 */
class KMDBHelper(context: Context) : SQLiteOpenHelper(context,
    DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the database file has no schema yet. SQLiteOpenHelper wraps it in a
     * transaction, so if any statement throws, none of the tables are kept and the exception
     * reaches whoever opened the database. The statements use plain CREATE TABLE without IF NOT
     * EXISTS, so running this where one of these tables already exists fails; onUpgrade depends on
     * dropping them first.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        // The safe call skips each statement when db is null. No table references another, so the
        // creation order is free.
        db?.execSQL(SQL_CREATE_LOG_DB)
        db?.execSQL(SQL_CREATE_KM_LOC_DB)
        db?.execSQL(SQL_CREATE_LTE_DB)
        db?.execSQL(SQL_CREATE_GNSS_DB)
        db?.execSQL(SQL_CREATE_SENSOR_DATA_DB)
        db?.execSQL(SQL_CREATE_INDOOR_RAW_DB)
        db?.execSQL(SQL_CREATE_TRANS_DB)
        db?.execSQL(SQL_CREATE_LATEST_DB)
    }

    /**
     * Called when the stored version is below DATABASE_VERSION, for example a file written at
     * version 3 opened with version 4. oldVersion and newVersion are never read, so every step up,
     * however large, takes the same path: drop all eight tables, then recreate them empty.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // IF EXISTS keeps this from failing when a table is absent, such as one that the older
        // schema never had.
        db?.execSQL(SQL_DELETE_LOG_DB)
        db?.execSQL(SQL_DELETE_KM_LOC_DB)
        db?.execSQL(SQL_DELETE_LTE_DB)
        db?.execSQL(SQL_DELETE_GNSS_DB)
        db?.execSQL(SQL_DELETE_SENSOR_DATA_DB)
        db?.execSQL(SQL_DELETE_INDOOR_RAW_DB)
        db?.execSQL(SQL_DELETE_TRANS_DB)
        db?.execSQL(SQL_DELETE_LATEST_DB)
        // Must come after all the drops: onCreate's CREATE TABLE statements have no IF NOT EXISTS,
        // so any table still present would make the upgrade throw and roll back.
        onCreate(db)

    }

    companion object {
        /**
         * Raising this number makes the next open run onUpgrade and empty every table. Lowering it
         * below a file's stored version reaches SQLiteOpenHelper's default onDowngrade, which
         * throws instead of opening.
         */
        const val DATABASE_VERSION = 4
        /**
         * Name of the file in the app's private database directory. Changing it opens a new, empty
         * database and leaves the old file where it is.
         */
        const val DATABASE_NAME = "LocationSDK.db"

        /**
         * Table names are placed unquoted into the SQL below, so they must remain valid bare
         * SQLite identifiers.
         */
        const val LOG_TABLE: String = "logDB"

        const val KM_LOC_TABLE: String = "kmLocDB"

        const val LTE_TABLE: String = "lteDB"

        const val GNSS_TABLE: String = "gnssDB"

        const val SENSOR_TABLE: String = "sensorDB"

        const val INDOOR_RAW_TABLE: String = "indoorRawDB"

        const val TRANS_TABLE: String = "transDB"

        const val LATEST_TABLE: String = "latestDB"

        /**
         * Column names are shared across tables. Renaming one changes that column in every CREATE
         * statement that uses it, but an existing file keeps the old name until DATABASE_VERSION
         * is raised and onUpgrade rebuilds the schema.
         */
        const val COLUMN_IDX: String = "idx"

        /**
         * reqId appears in the log, kmLoc, lte, gnss, sensor and indoorRaw tables; the trans and
         * latest tables carry transId but no reqId.
         */
        const val COLUMN_REQ_ID: String = "reqId"

        const val COLUMN_TRANS_ID: String = "transId"

        const val COLUMN_LOG_CONTENT: String = "logContent"

        const val COLUMN_LATITUDE: String = "latitude"

        const val COLUMN_LONGITUDE: String = "longitude"

        const val COLUMN_MS_TIME: String = "msTime"

        const val COLUMN_LTE_STR: String = "lteInfoStr"

        const val COLUMN_GNSS_STR: String = "lteInfoStr"

        const val COLUMN_SENSOR_STR: String = "sensorStr"

        const val COLUMN_SATELLITE_COUNT: String = "satelliteCount"

        const val COLUMN_TAG: String = "tag"

        const val COLUMN_GPS_TIME: String = "gpsTime"

        const val COLUMN_NS_TIMESTAMP: String = "nsTimestamp"

        const val COLUMN_ACCURACY: String = "accuracy"

        const val COLUMN_PROVIDER: String = "provider"

        const val COLUMN_SPEED: String = "speed"

        const val COLUMN_ALTITUDE: String = "altitude"

        const val COLUMN_BEARING: String = "bearing"

        const val COLUMN_SPEED_ACCURACY: String = "speedAccuracy"

        const val COLUMN_BEARING_ACCURACY: String = "bearingAccuracy"

        /**
         * SQLite has no boolean storage class, so flag-like columns such as this one are declared
         * INTEGER in the CREATE statements.
         */
        const val COLUMN_IS_CAR_CONNECTED: String = "isCarConnected"

        const val COLUMN_IS_VALID: String = "isValid"

        const val COLUMN_FILTER: String = "filter"

        const val COLUMN_TIME: String = "time"

        const val COLUMN_VERTICAL_ACCURACY: String = "verticalAccuracy"

        const val COLUMN_OPEN_SKY_ACCURACY: String = "openSkyAccuracy"

        const val COLUMN_LOC_FROM: String = "locFrom"

        const val COLUMN_IS_BACKGROUND: String = "isBackground"

        const val COLUMN_ESTIMATED_TIME_LAG: String = "estimatedTimeLag"

        const val COLUMN_TYPE: String = "type"

        const val COLUMN_X: String = "x"

        const val COLUMN_Y: String = "y"

        const val COLUMN_Z: String = "z"

        const val COLUMN_PRESSURE: String = "pressure"

        const val COLUMN_INDOOR_INFO_SCC: String = "indoorInfoScc"

        const val COLUMN_INDOOR_INFO_SCR: String = "indoorInfoScr"

        const val COLUMN_INDOOR_INFO_X: String = "indoorInfoX"

        const val COLUMN_INDOOR_INFO_Y: String = "indoorInfoY"

        const val COLUMN_INDOOR_INFO_ABSOLUTE_HEADING: String = "indoorInfoAbsoluteHeading"

        const val COLUMN_INDOOR_INFO_VELOCITY: String = "indoorInfoVelocity"

        const val COLUMN_INDOOR_INFO_PHASE: String = "indoorInfoPhase"

        const val COLUMN_INDOOR_INFO_CALCULATED_TIME: String = "indoorInfoCalculatedTime"

        const val COLUMN_INDOOR_INFO_MODE: String = "indoorInfoMode"

        const val COLUMN_INDOOR_INFO_IS_INDOOR: String = "indoorInfoIndoor"

        const val COLUMN_INDOOR_BUILDING_NAME: String = "buildingName"

        const val COLUMN_INDOOR_LEVEL_NAME: String = "levelName"

        const val COLUMN_INDOOR_MOBILE_TIME: String = "mobileTime"

        const val COLUMN_INDOOR_INFO_FLOOR_DISPLAY_NAME: String = "indoorInfoFloorDisplayName"

        const val COLUMN_INDOOR_INFO_PARKING_LOT_ID: String = "indoorInfoParkingLotId"

        const val COLUMN_INDOOR_INFO_SOURCE_CODE: String = "indoorInfoSourceCode"

        const val COLUMN_INDOOR_INFO_IN_OUT_STATUS: String = "indoorInfoInOutStatus"

        const val COLUMN_INDOOR_INFO_PARKING_ZONE: String = "indoorInfoParkingZone"

        const val COLUMN_INDOOR_INFO_INDOOR_VALIDITY: String = "indoorInfoIndoorValidity"

        const val COLUMN_INDOOR_INFO_INDOOR_VALIDITY_FLAG: String = "indoorInfoIndoorValidityFlag"

        const val COLUMN_INDOOR_VALIDITY: String = "validity"

        const val COLUMN_INDOOR_REPORT_STATUS: String = "report_status"

        const val COLUMN_DRIVE_ID: String = "driveId"

        const val COLUMN_USER_ID: String = "userId"

        const val COLUMN_CONFIG_VERSION: String = "configVersion"

        const val COLUMN_START_TIME: String = "startTime"

        const val COLUMN_SDK_VERSION: String = "sdkVersion"

        const val COLUMN_APP_ID: String = "appId"

        const val COLUMN_DEVICE_MODEL: String = "deviceModel"

        const val COLUMN_TELECOM_CODE: String = "telecomCode"

        const val COLUMN_OS_TYPE: String = "osType"

        const val COLUMN_OS_VERSION: String = "osVersion"

        const val COLUMN_TRIP_START_TIME: String = "tripStartTime"

        const val COLUMN_TRIP_END_TIME: String = "tripEndTime"

        const val COLUMN_TRIP_BACKGROUND_TIME: String = "tripBackgroundTime"

        const val COLUMN_TRIP_ABNORMAL_END: String = "tripAbnormalEnd"

        const val COLUMN_TRIP_UPLOAD_DATA_SIZE: String = "tripUploadDataSize"

        const val COLUMN_TRIP_DOWNLOAD_DATA_SIZE: String = "tripDownloadDataSize"

        const val COLUMN_AUTH_POS: String = "authPos"

        const val COLUMN_AUTH_PHYSICAL: String = "authPhysical"

        const val COLUMN_AUTH_BT_STATUS: String = "authBtStatus"

        const val COLUMN_COUNT_LOC_VALID: String = "countLocValid"

        const val COLUMN_COUNT_LOC_INVALID: String = "countLocInvalid"

        const val COLUMN_COUNT_FLP: String = "countFlp"

        const val COLUMN_COUNT_GPS: String = "countGps"

        const val COLUMN_COUNT_INDOOR: String = "countIndoor"

        const val COLUMN_COUNT_FIN: String = "countFin"

        const val COLUMN_ABNO_GPS_TIME: String = "abnoGpsTime"

        const val COLUMN_ABNO_GPS_VALUE: String = "abnoGpsValue"

        const val COLUMN_ABNO_FOREGROUND_UPDATE: String = "abnoForegroundUpdate"

        const val COLUMN_ABNO_NETWORK_FAILURE: String = "abnoNetworkFailure"

        const val COLUMN_ABNO_SENSOR: String = "abnoSensor"

        const val COLUMN_INDO_TIME_TO_FIRST_CALLBACK: String = "indoTimeToFirstCallback"

        const val COLUMN_INDO_IN_OUT_TRANSITION_COUNT: String = "indoInoutTransitionCount"

        const val COLUMN_INDO_DELT_OVER_1_SEC: String = "indoDeltOver1Sec"

        const val COLUMN_INDO_POS_MODE_CHANGE_COUNT: String = "indoPosModeChangeCount"

        const val COLUMN_INDO_DATA_INVALID_10_SEC: String = "indoDataInvalid10Sec"

        const val COLUMN_FIN_JUMP_COUNT: String = "finJumpCount"

        const val COLUMN_FIN_ROUTE_CHANGE: String = "finRouteChange"

        const val COLUMN_FIN_OUT_OF_SERVICE: String = "finOutOfService"

        const val COLUMN_FIN_NO_RES_COUNT: String = "finNoResCount"

        const val COLUMN_FIN_ABNORMAL_RES: String = "finAbnormalRes"

        const val COLUMN_COUNT_OVER_ESTIMATED_TIME: String = "countOverEstimatedTime"

        const val COLUMN_COUNT_GPS_RESTART: String = "countGpsRestart"

        const val COLUMN_COUNT_GPS_BEFORE_CONFIG: String = "countGpsBeforeConfig"

        const val COLUMN_GPS_TIME_TO_FIRST_CALLBACK: String = "gpsTimeToFirstCallback"

        const val COLUMN_AUTH_POS_DETAIL: String = "authPosDetail"

        const val COLUMN_AUTH_PHYSICAL_DETAIL: String = "authPhysicalDetail"

        const val COLUMN_COUNT_INIT_FAILURE: String = "countInitFailure"

        /**
         * Declared REAL in the latest table, so a numeric value written here is stored as a
         * floating-point number.
         */
        const val COLUMN_LATEST_LOC: String = "latestLoc"

        /**
         * Joining const strings yields another compile-time constant, so this expands to CREATE
         * TABLE logDB(idx INTEGER PRIMARY KEY,reqId TEXT,transId TEXT,logContent TEXT). In SQLite
         * an INTEGER PRIMARY KEY column aliases the rowid, so an insert that omits idx is given
         * the next free integer. Every column piece ends with a comma except the last, which is
         * followed by the closing parenthesis.
         */
        const val SQL_CREATE_LOG_DB =  "CREATE TABLE " + LOG_TABLE + "(" +
                COLUMN_IDX + " INTEGER PRIMARY KEY," +
                COLUMN_REQ_ID + " TEXT," +
                COLUMN_TRANS_ID + " TEXT," +
                COLUMN_LOG_CONTENT + " TEXT" + ")"

        /**
         * The widest table. Each row holds timing, position, accuracy and motion values plus the
         * indoorInfo fields, with times declared INTEGER and measurements REAL. A new column must
         * be inserted before the final closing parenthesis, and a comma must be added to the piece
         * before it.
         */
        const val SQL_CREATE_KM_LOC_DB =  "CREATE TABLE " + KM_LOC_TABLE + "(" +
                COLUMN_IDX + " INTEGER PRIMARY KEY," +
                COLUMN_REQ_ID + " TEXT," +
                COLUMN_TRANS_ID + " TEXT," +
                COLUMN_TAG + " TEXT," +
                COLUMN_MS_TIME + " INTEGER," +
                COLUMN_GPS_TIME + " INTEGER," +
                COLUMN_NS_TIMESTAMP + " INTEGER," +
                COLUMN_LATITUDE + " REAL," +
                COLUMN_LONGITUDE + " REAL," +
                COLUMN_ACCURACY + " REAL," +
                COLUMN_PROVIDER + " TEXT," +
                COLUMN_SPEED + " REAL," +
                COLUMN_ALTITUDE + " REAL," +
                COLUMN_BEARING + " REAL," +
                COLUMN_SPEED_ACCURACY + " REAL," +
                COLUMN_VERTICAL_ACCURACY + " REAL," +
                COLUMN_BEARING_ACCURACY + " REAL," +
                COLUMN_IS_CAR_CONNECTED + " INTEGER," +
                COLUMN_IS_VALID + " INTEGER," +
                COLUMN_FILTER + " TEXT," +
                COLUMN_ESTIMATED_TIME_LAG + " INTEGER," +
                COLUMN_TIME + " INTEGER," +
                COLUMN_OPEN_SKY_ACCURACY + " REAL," +
                COLUMN_IS_BACKGROUND + " INTEGER," +
                COLUMN_LOC_FROM + " TEXT," +
                COLUMN_INDOOR_INFO_SCC + " REAL," +
                COLUMN_INDOOR_INFO_SCR + " REAL," +
                COLUMN_INDOOR_INFO_X + " REAL," +
                COLUMN_INDOOR_INFO_Y + " REAL," +
                COLUMN_INDOOR_INFO_ABSOLUTE_HEADING + " REAL," +
                COLUMN_INDOOR_INFO_VELOCITY + " REAL," +
                COLUMN_INDOOR_INFO_PHASE + " INTEGER," +
                COLUMN_INDOOR_INFO_CALCULATED_TIME + " REAL," +
                COLUMN_INDOOR_INFO_MODE + " TEXT," +
                COLUMN_INDOOR_INFO_IS_INDOOR + " INTEGER," +
                COLUMN_INDOOR_INFO_FLOOR_DISPLAY_NAME + " TEXT," +
                COLUMN_INDOOR_INFO_PARKING_LOT_ID + " INTEGER," +
                COLUMN_INDOOR_INFO_SOURCE_CODE + " TEXT," +
                COLUMN_INDOOR_INFO_INDOOR_VALIDITY + " INTEGER," +
                COLUMN_INDOOR_INFO_INDOOR_VALIDITY_FLAG + " INTEGER," +
                COLUMN_INDOOR_INFO_IN_OUT_STATUS + " INTEGER," +
                COLUMN_INDOOR_INFO_PARKING_ZONE + " TEXT" + ")"

        /**
         * Each row holds one text value in lteInfoStr next to reqId and transId.
         */
        const val SQL_CREATE_LTE_DB =  "CREATE TABLE " + LTE_TABLE + "(" +
                COLUMN_IDX + " INTEGER PRIMARY KEY," +
                COLUMN_REQ_ID + " TEXT," +
                COLUMN_TRANS_ID + " TEXT," +
                COLUMN_LTE_STR + " TEXT" + ")"

        /**
         * Adds msTime and satelliteCount as INTEGER beside the text column named by
         * COLUMN_GNSS_STR.
         */
        const val SQL_CREATE_GNSS_DB =  "CREATE TABLE " + GNSS_TABLE + "(" +
                COLUMN_IDX + " INTEGER PRIMARY KEY," +
                COLUMN_REQ_ID + " TEXT," +
                COLUMN_TRANS_ID + " TEXT," +
                COLUMN_MS_TIME + " INTEGER," +
                COLUMN_SATELLITE_COUNT + " INTEGER," +
                COLUMN_GNSS_STR + " TEXT" + ")"

        /**
         * type is TEXT, so it is stored as a string alongside the sensorStr text.
         */
        const val SQL_CREATE_SENSOR_DATA_DB =  "CREATE TABLE " + SENSOR_TABLE + "(" +
                COLUMN_IDX + " INTEGER PRIMARY KEY," +
                COLUMN_REQ_ID + " TEXT," +
                COLUMN_TRANS_ID + " TEXT," +
                COLUMN_TYPE + " TEXT," +
                COLUMN_SENSOR_STR + " TEXT" + ")"

        /**
         * Reuses the indoorInfo column constants from the kmLoc table, so renaming any of them
         * changes both tables. It adds mobileTime, the building and level names, and INTEGER
         * validity and report_status columns of its own.
         */
        const val SQL_CREATE_INDOOR_RAW_DB =  "CREATE TABLE " + INDOOR_RAW_TABLE + "(" +
                COLUMN_IDX + " INTEGER PRIMARY KEY," +
                COLUMN_REQ_ID + " TEXT," +
                COLUMN_TRANS_ID + " TEXT," +
                COLUMN_MS_TIME + " INTEGER," +
                COLUMN_INDOOR_MOBILE_TIME + " INTEGER," +
                COLUMN_INDOOR_BUILDING_NAME + " TEXT," +
                COLUMN_INDOOR_LEVEL_NAME + " TEXT," +
                COLUMN_INDOOR_INFO_SCC + " REAL," +
                COLUMN_INDOOR_INFO_SCR + " REAL," +
                COLUMN_INDOOR_INFO_X + " REAL," +
                COLUMN_INDOOR_INFO_Y + " REAL," +
                COLUMN_INDOOR_INFO_ABSOLUTE_HEADING + " REAL," +
                COLUMN_INDOOR_INFO_VELOCITY + " REAL," +
                COLUMN_INDOOR_INFO_PHASE + " INTEGER," +
                COLUMN_INDOOR_INFO_CALCULATED_TIME + " REAL," +
                COLUMN_INDOOR_INFO_MODE + " TEXT," +
                COLUMN_INDOOR_INFO_IS_INDOOR + " INTEGER," +
                COLUMN_INDOOR_INFO_INDOOR_VALIDITY + " INTEGER," +
                COLUMN_INDOOR_INFO_INDOOR_VALIDITY_FLAG + " INTEGER," +
                COLUMN_INDOOR_VALIDITY + " INTEGER," +
                COLUMN_INDOOR_REPORT_STATUS + " INTEGER" + ")"

        /**
         * Unlike most tables here it has no reqId column. Every counter and duration is declared
         * INTEGER, and countInitFailure is already its last column.
         */
        const val SQL_CREATE_TRANS_DB =  "CREATE TABLE " + TRANS_TABLE + "(" +
                COLUMN_IDX + " INTEGER PRIMARY KEY," +
                COLUMN_TRANS_ID + " TEXT," +
                COLUMN_DRIVE_ID + " TEXT," +
                COLUMN_USER_ID + " TEXT," +
                COLUMN_CONFIG_VERSION + " INTEGER," +
                COLUMN_START_TIME + " INTEGER," +
                COLUMN_SDK_VERSION + " TEXT," +
                COLUMN_APP_ID + " TEXT," +
                COLUMN_DEVICE_MODEL + " TEXT," +
                COLUMN_TELECOM_CODE + " INTEGER," +
                COLUMN_OS_TYPE + " TEXT," +
                COLUMN_OS_VERSION + " TEXT," +
                COLUMN_TRIP_START_TIME + " INTEGER," +
                COLUMN_TRIP_END_TIME + " INTEGER," +
                COLUMN_TRIP_BACKGROUND_TIME + " INTEGER," +
                COLUMN_TRIP_ABNORMAL_END + " INTEGER," +
                COLUMN_TRIP_UPLOAD_DATA_SIZE + " INTEGER," +
                COLUMN_TRIP_DOWNLOAD_DATA_SIZE + " INTEGER," +
                COLUMN_AUTH_POS + " INTEGER," +
                COLUMN_AUTH_PHYSICAL + " INTEGER," +
                COLUMN_AUTH_BT_STATUS + " INTEGER," +
                COLUMN_COUNT_LOC_VALID + " INTEGER," +
                COLUMN_COUNT_LOC_INVALID + " INTEGER," +
                COLUMN_COUNT_FLP + " INTEGER," +
                COLUMN_COUNT_GPS + " INTEGER," +
                COLUMN_COUNT_INDOOR + " INTEGER," +
                COLUMN_COUNT_FIN + " INTEGER," +
                COLUMN_ABNO_GPS_TIME + " INTEGER," +
                COLUMN_ABNO_GPS_VALUE + " INTEGER," +
                COLUMN_ABNO_FOREGROUND_UPDATE + " INTEGER," +
                COLUMN_ABNO_NETWORK_FAILURE + " INTEGER," +
                COLUMN_ABNO_SENSOR + " INTEGER," +
                COLUMN_INDO_TIME_TO_FIRST_CALLBACK + " INTEGER," +
                COLUMN_INDO_IN_OUT_TRANSITION_COUNT + " INTEGER," +
                COLUMN_INDO_DELT_OVER_1_SEC + " INTEGER," +
                COLUMN_INDO_POS_MODE_CHANGE_COUNT + " INTEGER," +
                COLUMN_INDO_DATA_INVALID_10_SEC + " INTEGER," +
                COLUMN_FIN_JUMP_COUNT + " INTEGER," +
                COLUMN_FIN_ROUTE_CHANGE + " INTEGER," +
                COLUMN_FIN_OUT_OF_SERVICE + " INTEGER," +
                COLUMN_FIN_NO_RES_COUNT + " INTEGER," +
                COLUMN_FIN_ABNORMAL_RES + " INTEGER," +
                COLUMN_COUNT_OVER_ESTIMATED_TIME + " INTEGER," +
                COLUMN_COUNT_GPS_RESTART + " INTEGER," +
                COLUMN_COUNT_GPS_BEFORE_CONFIG + " INTEGER," +
                COLUMN_GPS_TIME_TO_FIRST_CALLBACK + " INTEGER," +
                COLUMN_AUTH_POS_DETAIL + " INTEGER," +
                COLUMN_AUTH_PHYSICAL_DETAIL + " INTEGER," +
                COLUMN_COUNT_INIT_FAILURE + " INTEGER" + ")"

        /**
         * Keyed only by idx. Nothing in the schema makes transId unique, so several rows can share
         * one transId unless the code that writes them prevents it.
         */
        const val SQL_CREATE_LATEST_DB = "CREATE TABLE " + LATEST_TABLE + "(" +
                COLUMN_IDX + " INTEGER PRIMARY KEY," +
                COLUMN_TRANS_ID + " TEXT," +
                COLUMN_MS_TIME + " INTEGER," +
                COLUMN_LATEST_LOC + " REAL" + ")"

        /**
         * Adds countInitFailure, filled with 0 in existing rows, to a trans table that lacks it.
         * SQL_CREATE_TRANS_DB already declares this column, so the statement applies only to a
         * table built without it.
         */
        const val SQL_ALTER_TRANS_DB =
            "ALTER TABLE $TRANS_TABLE ADD COLUMN $COLUMN_COUNT_INIT_FAILURE INTEGER DEFAULT 0"

        /**
         * Each DROP uses IF EXISTS so onUpgrade can run them all in sequence, whatever subset of
         * tables the old file has.
         */
        const val SQL_DELETE_LOG_DB = "DROP TABLE IF EXISTS $LOG_TABLE"

        const val SQL_DELETE_KM_LOC_DB = "DROP TABLE IF EXISTS $KM_LOC_TABLE"

        const val SQL_DELETE_LTE_DB = "DROP TABLE IF EXISTS $LTE_TABLE"

        const val SQL_DELETE_GNSS_DB = "DROP TABLE IF EXISTS $GNSS_TABLE"

        const val SQL_DELETE_SENSOR_DATA_DB = "DROP TABLE IF EXISTS $SENSOR_TABLE"

        const val SQL_DELETE_INDOOR_RAW_DB = "DROP TABLE IF EXISTS $INDOOR_RAW_TABLE"

        const val SQL_DELETE_TRANS_DB = "DROP TABLE IF EXISTS $TRANS_TABLE"

        const val SQL_DELETE_LATEST_DB = "DROP TABLE IF EXISTS $LATEST_TABLE"
    }
}
