/*
 * Packs rows stored by reqId (log lines, location fixes, LTE and GNSS strings, sensor samples,
 * indoor results) into FlatBuffers batches, encrypts each batch into a file and requests a signed
 * URL through the gateway so the file can be uploaded. Requests come in through two
 * PublishSubjects, one carrying a given IdInfo and one asking for leftover request IDs. Both are
 * drained in arrival order on LocationSDK.uploadDataExecutor. Each upload method reads one table
 * for idInfo.reqId and encodes rows until its batch cap, unless lastFlag lifts the cap. It then
 * passes the bytes, the row idx values and the last row time to saveAndUpload, which writes the
 * encrypted file and hands it to TenthUrlUploader once the URL request emits.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import com.google.flatbuffers.FlatBufferBuilder
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.repository.database.DataBaseRepository
import io.reactivex.BackpressureStrategy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.FileOutputStream

/**
 * gatewayDataSource is only touched in saveAndUpload; while its gatewayApi is null, files are
 * still written but no upload is requested.
 */
class UploadRepository(val gatewayDataSource : GatewayDataSource) :
  DataBaseRepository() {

  /**
   * Base row cap per batch. Each table's cap is this value times its multiplier below, and
   * uploadGps and uploadFlp use it unmultiplied, so they stop at 500 rows.
   */
  private val maxBatchSize = 500
  /**
   * Queue of split-upload requests drained by subscribeSplitUploads; a PublishSubject replays
   * nothing, so only requests emitted after that subscription exists are handled.
   */
  private val idInfoSubject: PublishSubject<IdInfo> = PublishSubject.create()
  /**
   * Queue of transIds that trigger the leftover-upload pass in subscribeRemainUploads.
   */
  private val remainTransIdSubject: PublishSubject<String> = PublishSubject.create()

  /**
   * Per-table cap multipliers. For example, logs stop at 500 × 10 = 5000 rows, algorithm rows at
   * 500 × 5 = 2500, position rows at 500 × 2 = 1000, and LTE and GNSS rows at 500 × 1 = 500. The
   * sensor and indoor caps are 2500 rows each.
   */
  private val logMultiplier = 10
  private val algorithmMultiplier = 5
  private val positionMultiplier = 2
  private val lteMultiplier = 1
  private val gnssMultiplier = 1
  private val sensorMultiplier = 5
  private val indoorMultiplier = 5

  /**
   * Subscribing here in the constructor means both subjects have a subscriber before any caller
   * can reach uploadSplitData or uploadRemainSplitData, so no early request is dropped.
   */
  init {
    subscribeSplitUploads()
    subscribeRemainUploads()
  }

  /**
   * Split upload (transId 마지막 자리) 요청을 구독하여 처리하는 함수
   */
  private fun subscribeSplitUploads() {
    // BUFFER keeps every pending request in memory while an earlier one is still being processed.
    // observeOn moves the work off the caller's thread, so uploadSplitData returns at once and
    // requests are handled one after another in the order emitted. The filter drops a request only
    // when sandbox mode is on and the transId's last character equals LocationSDK.sandboxFlag.
    idInfoSubject
      .toFlowable(BackpressureStrategy.BUFFER)
      .subscribeOn(Schedulers.from(LocationSDK.uploadDataExecutor))
      .observeOn(Schedulers.from(LocationSDK.uploadDataExecutor))
      .filter { targetIdInfo ->
        !(targetIdInfo.transId.last() == LocationSDK.sandboxFlag && LocationSDK.isSandbox)
      }.subscribe({ targetIdInfo ->
        // A failure is caught per request, so the later requests are still served.
        try {
          // The eleven uploads run in this fixed order on the executor thread. A throw in one
          // skips every later upload for the same request, but the catch below keeps the stream
          // alive for the next one.
          uploadLog(targetIdInfo)
          uploadAlgorithm(targetIdInfo)
          uploadGps(targetIdInfo)
          uploadFlp(targetIdInfo)
          uploadPosition(targetIdInfo)
          uploadGnss(targetIdInfo)
          uploadLte(targetIdInfo)
          uploadAcc(targetIdInfo)
          uploadGyro(targetIdInfo)
          uploadPressure(targetIdInfo)
          uploadIndoorRaw(targetIdInfo)
        } catch (e: Exception) {
          LocationLog.error("split upload failure : $e")
        }
      }, {
        // Reached only if the stream itself signals an error; by RxJava rules the subscription
        // then ends and later requests on idInfoSubject go unhandled.
        LocationLog.error("split upload failure : $it")
      })
  }

  /**
   * Remain upload (transId last flag) 요청을 구독하여 처리하는 함수
   */
  private fun subscribeRemainUploads() {
    // The first filter uses lastOrNull so an empty transId passes it without throwing, and the
    // second filter then drops that empty transId.
    remainTransIdSubject
      .toFlowable(BackpressureStrategy.BUFFER)
      .subscribeOn(Schedulers.from(LocationSDK.uploadDataExecutor))
      .observeOn(Schedulers.from(LocationSDK.uploadDataExecutor))
      .filter { !(it.lastOrNull() == LocationSDK.sandboxFlag && LocationSDK.isSandbox) }
      .filter { it.isNotEmpty() }
      .subscribe({ transId ->
        // A failure is caught per request, so the later requests are still served.
        try {
          // For each table the same pattern runs: take the request IDs stored there, discard those
          // whose transId equals the current SharedRepository.transId, and pick the first one
          // returned. Setting lastFlag on it makes the upload method drain every row for that
          // reqId with no cap, and upload even when none remain. When all IDs belong to the
          // current transId, run yields null and the upload is skipped.
          readReqIdFromLogTable()
            .filter { it.transId != SharedRepository.transId }
            .run {
              if (isNotEmpty()) {
                // also mutates the IdInfo object itself, so the flag travels into uploadLog and on
                // to saveAndUpload.
                return@run first().also { it.lastFlag = true }
              }
              return@run null
            }
            ?.run { uploadLog(this) }


          // The same selection as for the log table, here for algorithm rows stored under
          // ALGORITHM_FILE_TAG.
          readReqIdFromKMLocTable(LogRepository.ALGORITHM_FILE_TAG).filter {
            it.transId != SharedRepository.transId
          }.run {
            if (isNotEmpty()) {
              return@run first().also { it.lastFlag = true }
            }
            return@run null
          }?.run { uploadAlgorithm(this) }


          readReqIdFromKMLocTable(LogRepository.GPS_FILE_TAG).filter {
            it.transId != SharedRepository.transId
          }.run {
            if (isNotEmpty()) {
              return@run first().also { it.lastFlag = true }
            }
            return@run null
          }?.run { uploadGps(this) }


          readReqIdFromKMLocTable(LogRepository.FLP_FILE_TAG).filter {
            it.transId != SharedRepository.transId
          }.run {
            if (isNotEmpty()) {
              return@run first().also { it.lastFlag = true }
            }
            return@run null
          }?.run { uploadFlp(this) }


          readReqIdFromKMLocTable(LogRepository.POSITION_FILE_TAG).filter {
            it.transId != SharedRepository.transId
          }.run {
            if (isNotEmpty()) {
              return@run first().also { it.lastFlag = true }
            }
            return@run null
          }?.run { uploadPosition(this) }


          // GNSS and LTE have their own request-ID readers instead of readReqIdFromKMLocTable.
          readReqIdFromGnssTable().filter {
            it.transId != SharedRepository.transId
          }.run {
            if (isNotEmpty()) {
              return@run first().also { it.lastFlag = true }
            }
            return@run null
          }?.run { uploadGnss(this) }


          readReqIdFromLteTable().filter {
            it.transId != SharedRepository.transId
          }.run {
            if (isNotEmpty()) {
              return@run first().also { it.lastFlag = true }
            }
            return@run null
          }?.run { uploadLte(this) }


          // The code passed here must match the one uploadAcc passes to readSensorFromDB ("1");
          // likewise "4" pairs with uploadGyro and "6" with uploadPressure.
          readReqIdFromSensorTable("1").filter {
            it.transId != SharedRepository.transId
          }.run {
            if (isNotEmpty()) {
              return@run first().also { it.lastFlag = true }
            }
            return@run null
          }?.run { uploadAcc(this) }

          readReqIdFromSensorTable("4").filter {
            it.transId != SharedRepository.transId
          }.run {
            if (isNotEmpty()) {
              return@run first().also { it.lastFlag = true }
            }
            return@run null
          }?.run { uploadGyro(this) }


          readReqIdFromSensorTable("6").filter {
            it.transId != SharedRepository.transId
          }.run {
            if (isNotEmpty()) {
              return@run first().also { it.lastFlag = true }
            }
            return@run null
          }?.run { uploadPressure(this) }


          // Indoor raw rows are the last table handled, so an exception in any earlier block skips
          // them for this pass.
          readReqIdFromIndoorRawTable().filter {
            it.transId != SharedRepository.transId
          }.run {
            if (isNotEmpty()) {
              return@run first().also { it.lastFlag = true }
            }
            return@run null
          }?.run { uploadIndoorRaw(this) }
        } catch (e: Exception) {
          // Catching here keeps remainTransIdSubject subscribed, so the next uploadRemainSplitData
          // call still runs a full pass.
          LocationLog.error("remain transId upload failure : $e")
        }
      }, {
        LocationLog.error("remain transId upload failure : $it")
      })
  }

  /**
   * Unlike the other uploads, this sends the caller's bytes as they are, with no FlatBuffers step.
   * It runs synchronously on the caller's thread and skips the subjects and their sandbox filter.
   * The reqId number is used in place of a time in the file name, no row idx values are passed on,
   * and reqId must parse as a Long or toLong throws.
   */
  fun uploadMetaData(idInfo: IdInfo, byteArray: ByteArray) {
    saveAndUpload(byteArray, idInfo, listOf(), idInfo.reqId.toLong(), LogRepository.META_FILE_TAG)
  }

  /**
   * Only queues the transId; the pass itself runs later on the upload executor, and an empty
   * string is filtered out there.
   */
  fun uploadRemainSplitData(currentTransId: String) {
    remainTransIdSubject.onNext(currentTransId)
  }

  /**
   * Queues the request; the sandbox filter and all eleven uploads run later on the upload
   * executor.
   */
  fun uploadSplitData(idInfo: IdInfo) {
    idInfoSubject.onNext(idInfo)
  }

  /**
   * Encodes position rows for idInfo.reqId as a vector of 28-slot tables under a single-field root
   * table. Rows are taken in the order the cursor returns them.
   */
  private fun uploadPosition(idInfo: IdInfo) {
    val cursor = readKMLocFromDB(LogRepository.POSITION_FILE_TAG, idInfo.reqId)
    // With lastFlag set, a file is produced even for an empty cursor; it then holds a root table
    // with an empty vector and lastMsTime 0.
    if (cursor.count > 0 || idInfo.lastFlag) {
      // 1024 is only the starting buffer size; FlatBufferBuilder grows the buffer as rows are
      // added.
      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val itemOffsetList = mutableListOf<Int>()
      // idx of every row read into this batch, handed to TenthUrlUploader with the file.
      val usedIndices = ArrayList<Int>()

      // Ends as the msTime of the last row read, which becomes part of the file name; it stays 0
      // when no row is read.
      var lastMsTime: Long = 0
      while (cursor.moveToNext()) {
        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)

        //********************************************************************
        // String 타입 필드 설정
        //********************************************************************

        // reqId 필드
        val reqIdStr = cursor.getString(cursor.getColumnIndexOrThrow("reqId"))
        val reqIdOffset = builder.createString(reqIdStr)

        // provider 필드
        val providerStr = cursor.getString(cursor.getColumnIndexOrThrow("provider"))
        val providerOffset = builder.createString(providerStr)

        // filter 필드
        val filterStr = cursor.getString(cursor.getColumnIndexOrThrow("filter"))
        // A null filter yields a null offset, and field 20 is then left out of that row's table.
        val filterOffset = filterStr?.run {
          builder.createString(this)
        }


        // indoor info String 필드
        // 값이 null일 수 있는 문자열 필드
        val indoorInfoFloorDisplayNameStr =
          cursor.getString(cursor.getColumnIndexOrThrow("indoorInfoFloorDisplayName"))
        // The three indoor strings are created for every row whatever the provider, because
        // strings can't be created once startTable has begun. Only indoor rows reference them.
        val indoorInfoFloorDisplayNameOffset = indoorInfoFloorDisplayNameStr?.run {
          builder.createString(this)
        }

        val indoorInfoSourceCodeStr =
          cursor.getString(cursor.getColumnIndexOrThrow("indoorInfoSourceCode"))
        val indoorInfoSourceCodeOffset = indoorInfoSourceCodeStr?.run {
          builder.createString(this)
        }

        val indoorInfoParkingZoneStr =
          cursor.getString(cursor.getColumnIndexOrThrow("indoorInfoParkingZone"))
        val indoorInfoParkingZoneOffset = indoorInfoParkingZoneStr?.run {
          builder.createString(this)
        }

        lastMsTime = cursor.getLong(cursor.getColumnIndexOrThrow("msTime"))

        // The slot count must exceed the highest field id added, which here is 27.
        builder.startTable(28)
        builder.addOffset(0, reqIdOffset, 0)
        // FlatBuffers omits a scalar equal to its default unless forceDefaults is on, so a 0 time
        // or 0.0 coordinate is not stored and readers see the default.
        builder.addLong(1, lastMsTime, 0L)
        builder.addOffset(8, providerOffset, 0)
        filterOffset?.let { builder.addOffset(20, it, 0) }
        builder.addLong(2, cursor.getLong(cursor.getColumnIndexOrThrow("gpsTime")), 0L)
        builder.addLong(3, cursor.getLong(cursor.getColumnIndexOrThrow("nsTimestamp")), 0L)
        builder.addDouble(4, cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")), 0.0)
        builder.addDouble(5, cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")), 0.0)
        builder.addDouble(6, cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")), 0.0)
        builder.addDouble(7, cursor.getDouble(cursor.getColumnIndexOrThrow("accuracy")), 0.0)
        builder.addDouble(9, cursor.getDouble(cursor.getColumnIndexOrThrow("speed")), 0.0)
        builder.addDouble(10, cursor.getDouble(cursor.getColumnIndexOrThrow("bearing")), 0.0)
        builder.addDouble(11, cursor.getDouble(cursor.getColumnIndexOrThrow("speedAccuracy")), 0.0)
        builder.addDouble(12, cursor.getDouble(cursor.getColumnIndexOrThrow("verticalAccuracy")), 0.0)
        builder.addDouble(13, cursor.getDouble(cursor.getColumnIndexOrThrow("bearingAccuracy")), 0.0)
        // The integer column becomes true only when it holds exactly 1; any other value is written
        // as false, which equals the default and is omitted.
        builder.addBoolean(19, cursor.getInt(cursor.getColumnIndexOrThrow("isValid")) == 1, false)
        builder.addLong(21, cursor.getLong(cursor.getColumnIndexOrThrow("estimatedTimeLag")), 0L)
        builder.addLong(22, cursor.getLong(cursor.getColumnIndexOrThrow("time")), 0L)
        builder.addDouble(23, cursor.getDouble(cursor.getColumnIndexOrThrow("openSkyAccuracy")), 0.0)
        builder.addBoolean(24, cursor.getInt(cursor.getColumnIndexOrThrow("isBackground")) == 1, false)
        builder.addBoolean(25, cursor.getInt(cursor.getColumnIndexOrThrow("isCarConnected")) == 1, false)

        // indoor 측위일 때만 indoor info 필드를 기록
        if (providerStr == "indoor") {
          builder.addLong(15, cursor.getLong(cursor.getColumnIndexOrThrow("indoorInfoParkingLotId")), 0L)
          indoorInfoFloorDisplayNameOffset?.let { builder.addOffset(14, it, 0) }
          indoorInfoSourceCodeOffset?.let { builder.addOffset(16, it, 0) }
          builder.addBoolean(26, cursor.getInt(cursor.getColumnIndexOrThrow("indoorInfoIndoorValidity")) == 1, false)
          builder.addLong(27, cursor.getLong(cursor.getColumnIndexOrThrow("indoorInfoIndoorValidityFlag")), 0L)
          indoorInfoParkingZoneOffset?.let { builder.addOffset(18, it, 0) }
          builder.addLong(17, cursor.getLong(cursor.getColumnIndexOrThrow("indoorInfoInOutStatus")), 0L)
        }
        itemOffsetList.add(builder.endTable())

        // The check runs after the row is encoded, so a capped batch holds exactly 500 × 2 = 1000
        // rows. Any remaining rows stay in the table for a later request.
        if (usedIndices.size >= (maxBatchSize * positionMultiplier)
          && !idInfo.lastFlag
        ) {
          break
        }
      }

      // FlatBuffers writes a vector back to front, so pushing offsets from the last to the first
      // keeps the cursor's row order in the finished vector.
      val resultOffsetArray: IntArray = itemOffsetList.toIntArray()

      // The element size 4 and alignment 4 are those of a table offset, one per row.
      builder.startVector(4, resultOffsetArray.size, 4)
      for (index in resultOffsetArray.size - 1 downTo 0) {
        builder.addOffset(resultOffsetArray[index])
      }
      val resultVectorOffset = builder.endVector()

      // The root is a one-field table whose field 0 points at the row vector; every upload method
      // except uploadLog ends with this shape.
      builder.startTable(1)
      builder.addOffset(0, resultVectorOffset, 0)
      val rootOffset = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(rootOffset)

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.POSITION_FILE_TAG
      )
    }
    cursor.close()
  }

  /**
   * Encodes indoor raw rows as 20-slot tables. The cap is 500 × 5 = 2500 rows unless lastFlag is
   * set, and the file name uses INDOOR_RAW_FILE_TAG.
   */
  private fun uploadIndoorRaw(idInfo: IdInfo) {
    val cursor = readIndoorRawFromDB(idInfo.reqId)
    if (cursor.count > 0 || idInfo.lastFlag) {
      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val itemOffsetList = mutableListOf<Int>()
      val usedIndices = ArrayList<Int>()

      var lastMsTime: Long = 0
      while (cursor.moveToNext()) {
        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)

        //********************************************************************
        // String 타입 필드 설정
        //********************************************************************

        // reqId 필드
        val reqIdStr = cursor.getString(cursor.getColumnIndexOrThrow("reqId"))
        val reqIdOffset = builder.createString(reqIdStr)

        // buildingName 설정
        val buildingNameStr =
          cursor.getString(cursor.getColumnIndexOrThrow("buildingName"))
        // A null buildingName, levelName or mode leaves the matching field out of the row table
        // instead of writing an empty string.
        val buildingNameOffset = buildingNameStr?.run {
          builder.createString(this)
        }

        val levelNameStr =
          cursor.getString(cursor.getColumnIndexOrThrow("levelName"))
        val levelNameOffset = levelNameStr?.run {
          builder.createString(this)
        }

        val indoorInfoModeStr =
          cursor.getString(cursor.getColumnIndexOrThrow("indoorInfoMode"))
        val indoorInfoModeOffset = indoorInfoModeStr?.run {
          builder.createString(this)
        }

        lastMsTime = cursor.getLong(cursor.getColumnIndexOrThrow("msTime"))

        // The highest field id used here is 19, so 20 slots are reserved.
        builder.startTable(20)
        builder.addOffset(0, reqIdOffset, 0)
        builder.addLong(1, lastMsTime, 0L)
        builder.addLong(2, cursor.getLong(cursor.getColumnIndexOrThrow("mobileTime")), 0L)
        buildingNameOffset?.let { builder.addOffset(3, it, 0) }
        levelNameOffset?.let { builder.addOffset(4, it, 0) }
        builder.addBoolean(15, cursor.getInt(cursor.getColumnIndexOrThrow("indoorInfoIndoorValidity")) == 1, false)
        builder.addLong(16, cursor.getLong(cursor.getColumnIndexOrThrow("indoorInfoIndoorValidityFlag")), 0L)
        builder.addDouble(5, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoScc")), 0.0)
        builder.addDouble(6, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoScr")), 0.0)
        builder.addDouble(7, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoX")), 0.0)
        builder.addDouble(8, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoY")), 0.0)
        builder.addDouble(9, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoAbsoluteHeading")), 0.0)
        builder.addDouble(10, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoVelocity")), 0.0)
        builder.addLong(11, cursor.getLong(cursor.getColumnIndexOrThrow("indoorInfoPhase")), 0L)
        builder.addDouble(12, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoCalculatedTime")), 0.0)
        indoorInfoModeOffset?.let { builder.addOffset(13, it, 0) }
        builder.addBoolean(19, cursor.getInt(cursor.getColumnIndexOrThrow("indoorInfoIndoor")) == 1, false)
        builder.addBoolean(15, cursor.getInt(cursor.getColumnIndexOrThrow("indoorInfoIndoorValidity")) == 1, false)
        builder.addLong(16, cursor.getLong(cursor.getColumnIndexOrThrow("indoorInfoIndoorValidityFlag")), 0L)
        builder.addBoolean(14, cursor.getInt(cursor.getColumnIndexOrThrow("validity")) == 1, false)
        builder.addLong(18, cursor.getLong(cursor.getColumnIndexOrThrow("report_status")), 0L)
        itemOffsetList.add(builder.endTable())

        if (usedIndices.size >= (maxBatchSize * indoorMultiplier)
          && !idInfo.lastFlag
        ) {
          break
        }
      }

      val resultOffsetArray: IntArray = itemOffsetList.toIntArray()

      builder.startVector(4, resultOffsetArray.size, 4)
      for (index in resultOffsetArray.size - 1 downTo 0) {
        builder.addOffset(resultOffsetArray[index])
      }
      val resultVectorOffset = builder.endVector()

      builder.startTable(1)
      builder.addOffset(0, resultVectorOffset, 0)
      val rootOffset = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(rootOffset)

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.INDOOR_RAW_FILE_TAG
      )
    }
    cursor.close()
  }

  /**
   * Reads the same location table as uploadPosition under ALGORITHM_FILE_TAG but writes a 30-slot
   * layout. Here the indoor fields start at id 14 and include the Scc, Scr, X, Y, heading,
   * velocity, phase and calculated-time values. The cap is 500 × 5 = 2500 rows.
   */
  private fun uploadAlgorithm(idInfo: IdInfo) {
    val cursor = readKMLocFromDB(LogRepository.ALGORITHM_FILE_TAG, idInfo.reqId)
    if (cursor.count > 0 || idInfo.lastFlag) {

      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val itemOffsetList = mutableListOf<Int>()
      val usedIndices = ArrayList<Int>()

      var lastMsTime: Long = 0
      while (cursor.moveToNext()) {
        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)


        //********************************************************************
        // String 타입 필드 설정
        //********************************************************************
        // reqId 필드
        val reqIdStr = cursor.getString(cursor.getColumnIndexOrThrow("reqId"))
        val reqIdOffset = builder.createString(reqIdStr)

        // provider 필드
        val providerStr = cursor.getString(cursor.getColumnIndexOrThrow("provider"))
        val providerOffset = builder.createString(providerStr)


        // indoor info String 필드
        // 값이 null일 수 있는 문자열 필드
        val indoorInfoFloorDisplayNameStr =
          cursor.getString(cursor.getColumnIndexOrThrow("indoorInfoFloorDisplayName"))
        val indoorInfoFloorDisplayNameOffset = indoorInfoFloorDisplayNameStr?.run {
          builder.createString(this)
        }

        val indoorInfoSourceCodeStr =
          cursor.getString(cursor.getColumnIndexOrThrow("indoorInfoSourceCode"))
        val indoorInfoSourceCodeOffset = indoorInfoSourceCodeStr?.run {
          builder.createString(this)
        }

        val indoorInfoModeStr =
          cursor.getString(cursor.getColumnIndexOrThrow("indoorInfoMode"))
        val indoorInfoModeOffset = indoorInfoModeStr?.run {
          builder.createString(this)
        }

        lastMsTime = cursor.getLong(cursor.getColumnIndexOrThrow("msTime"))

        // The highest field id used is 29 (indoorInfoIndoorValidityFlag), so 30 slots are
        // reserved.
        builder.startTable(30)
        builder.addOffset(0, reqIdOffset, 0)
        builder.addLong(1, lastMsTime, 0L)
        builder.addOffset(8, providerOffset, 0)
        builder.addLong(2, cursor.getLong(cursor.getColumnIndexOrThrow("gpsTime")), 0L)
        builder.addLong(3, cursor.getLong(cursor.getColumnIndexOrThrow("nsTimestamp")), 0L)
        builder.addDouble(4, cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")), 0.0)
        builder.addDouble(5, cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")), 0.0)
        builder.addDouble(6, cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")), 0.0)
        builder.addDouble(7, cursor.getDouble(cursor.getColumnIndexOrThrow("accuracy")), 0.0)
        builder.addDouble(9, cursor.getDouble(cursor.getColumnIndexOrThrow("speed")), 0.0)
        builder.addDouble(10, cursor.getDouble(cursor.getColumnIndexOrThrow("bearing")), 0.0)
        builder.addDouble(11, cursor.getDouble(cursor.getColumnIndexOrThrow("speedAccuracy")), 0.0)
        builder.addDouble(12, cursor.getDouble(cursor.getColumnIndexOrThrow("verticalAccuracy")), 0.0)
        builder.addDouble(13, cursor.getDouble(cursor.getColumnIndexOrThrow("bearingAccuracy")), 0.0)
        // isCarConnected is written for every provider; everything from id 14 to 29 is written
        // only for rows whose provider is "indoor".
        builder.addBoolean(27, cursor.getInt(cursor.getColumnIndexOrThrow("isCarConnected")) == 1, false)

        // indoor 측위일 때만 indoor info 필드를 기록
        if (providerStr == "indoor") {
          indoorInfoFloorDisplayNameOffset?.let { builder.addOffset(14, it, 0) }
          builder.addLong(15, cursor.getLong(cursor.getColumnIndexOrThrow("indoorInfoParkingLotId")), 0L)
          indoorInfoSourceCodeOffset?.let { builder.addOffset(16, it, 0) }
          builder.addBoolean(28, cursor.getInt(cursor.getColumnIndexOrThrow("indoorInfoIndoorValidity")) == 1, false)
          builder.addLong(29, cursor.getLong(cursor.getColumnIndexOrThrow("indoorInfoIndoorValidityFlag")), 0L)
          builder.addDouble(17, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoScc")), 0.0)
          builder.addDouble(18, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoScr")), 0.0)
          builder.addDouble(19, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoX")), 0.0)
          builder.addDouble(20, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoY")), 0.0)
          builder.addDouble(21, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoAbsoluteHeading")), 0.0)
          builder.addDouble(22, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoVelocity")), 0.0)
          builder.addLong(23, cursor.getLong(cursor.getColumnIndexOrThrow("indoorInfoPhase")), 0L)
          builder.addDouble(24, cursor.getDouble(cursor.getColumnIndexOrThrow("indoorInfoCalculatedTime")), 0.0)
          indoorInfoModeOffset?.let { builder.addOffset(25, it, 0) }
          builder.addBoolean(26, cursor.getInt(cursor.getColumnIndexOrThrow("indoorInfoIndoor")) == 1, false)
        }

        itemOffsetList.add(builder.endTable())

        // Checked after each row, so a capped batch holds exactly 2500 rows.
        if (usedIndices.size >= (maxBatchSize * algorithmMultiplier)
          && !idInfo.lastFlag
        ) {
          break
        }
      }

      val resultOffsetArray: IntArray = itemOffsetList.toIntArray()
      builder.startVector(4, resultOffsetArray.size, 4)
      for (index in resultOffsetArray.size - 1 downTo 0) {
        builder.addOffset(resultOffsetArray[index])
      }
      val resultVectorOffset = builder.endVector()

      builder.startTable(1)
      builder.addOffset(0, resultVectorOffset, 0)
      val rootOffset = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(rootOffset)

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.ALGORITHM_FILE_TAG
      )
    }
    cursor.close()
  }

  /**
   * Each cursor row holds one lteInfoStr made of '/'-separated records with six comma fields each.
   * Every record becomes a 6-slot table, the records of a row are gathered into a vector inside a
   * one-field wrapper table, and the wrappers form the root vector.
   */
  private fun uploadLte(idInfo: IdInfo) {
    val cursor = readLteFromDB(idInfo.reqId)
    if (cursor.count > 0 || idInfo.lastFlag) {
      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val itemOffsetList = mutableListOf<Int>()
      val usedIndices = ArrayList<Int>()

      var lastMsTime: Long = 0
      while (cursor.moveToNext()) {
        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)

        //********************************************************************
        // String 타입 필드 설정
        //********************************************************************

        // lteInfoStr 필드
        val lteInfoStr = cursor.getString(cursor.getColumnIndexOrThrow("lteInfoStr"))
        // A row with a null lteInfoStr still counts toward usedIndices and the cap, but adds no
        // wrapper table.
        if (lteInfoStr != null) {
          val lteStringSplitList = lteInfoStr.split('/')

          // 호출할 때 사용할 배열을 담는 리스트 선언
          val lteOffsetList = mutableListOf<Int>()

          // 반복문을 통해 lteOffsetList에 계산된 결과 저장
          for (index in 0 until (lteStringSplitList.lastIndex)) {
            builder.startTable(6)
            val targetLteInfo = lteStringSplitList[index]
            val splitLteInfo = targetLteInfo.split(',')
            // The first field of each record is taken as its time, so lastMsTime ends as the time
            // of the last record encoded across all rows.
            lastMsTime = splitLteInfo[0].toLong()

            builder.addLong(0, splitLteInfo[0].toLong(), 0L)
            builder.addLong(1, splitLteInfo[1].toLong(), 0L)
            builder.addLong(2, splitLteInfo[2].toLong(), 0L)
            builder.addLong(3, splitLteInfo[3].toLong(), 0L)
            // A record with fewer than six fields throws IndexOutOfBounds, and a non-numeric field
            // throws NumberFormatException; either aborts this upload and the uploads after it in
            // the same pass.
            builder.addDouble(4, splitLteInfo[4].toDouble(), 0.0)
            builder.addLong(5, splitLteInfo[5].toLong(), 0L)
            lteOffsetList.add(builder.endTable())
          }

          val lteStringSplitOffsetArray: IntArray = lteOffsetList.toIntArray()

          builder.startVector(4, lteStringSplitOffsetArray.size, 4)
          for (index in lteStringSplitOffsetArray.size - 1 downTo 0) {
            builder.addOffset(lteStringSplitOffsetArray[index])
          }
          val lteVectorOffset = builder.endVector()

          // The record vector must be finished before this wrapper table starts, since FlatBuffers
          // allows no nested building.
          builder.startTable(1)
          builder.addOffset(0, lteVectorOffset, 0)
          itemOffsetList.add(builder.endTable())
        }

        // The cap counts cursor rows, not records: 500 rows may carry many more records.
        if (usedIndices.size >= (maxBatchSize * lteMultiplier)
          && !idInfo.lastFlag
        ) {
          break
        }

      }

      val resultOffsetArray: IntArray = itemOffsetList.toIntArray()

      builder.startVector(4, resultOffsetArray.size, 4)
      for (index in resultOffsetArray.size - 1 downTo 0) {
        builder.addOffset(resultOffsetArray[index])
      }
      val resultVectorOffset = builder.endVector()

      builder.startTable(1)
      builder.addOffset(0, resultVectorOffset, 0)
      val rootOffset = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(rootOffset)

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.LTE_FILE_TAG
      )
    }
    cursor.close()
  }

  /**
   * Each row's lteInfoStr holds '/'-separated records of eight comma fields, encoded as 8-slot
   * tables. The row's msTime and satelliteCount go into a 3-slot table whose field 2 points at
   * that row's record vector.
   */
  private fun uploadGnss(idInfo: IdInfo) {

    val cursor = readGnssFromDB(idInfo.reqId)
    if (cursor.count > 0 || idInfo.lastFlag) {
      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val itemOffsetList = mutableListOf<Int>()
      val usedIndices = ArrayList<Int>()

      var lastMsTime: Long = 0
      while (cursor.moveToNext()) {
        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)

        //********************************************************************
        // String 타입 필드 설정
        //********************************************************************
        // lteInfoStr 필드
        val lteInfoStr = cursor.getString(cursor.getColumnIndexOrThrow("lteInfoStr"))
        if (lteInfoStr != null) {
          val lteStringSplitList = lteInfoStr.split('/')

          // 호출할 때 사용할 배열을 담는 리스트 선언
          val lteOffsetList = mutableListOf<Int>()

          // 반복문을 통해 lteOffsetList에 계산된 결과 저장
          for (index in 0 until (lteStringSplitList.lastIndex)) {
            // Fields 0, 1, 3, 4 and 6 are parsed as Double and 2 and 5 as Long, so a record needs
            // at least eight fields or the index access throws.
            builder.startTable(8)
            val targetLteInfo = lteStringSplitList[index]
            val splitLteInfo = targetLteInfo.split(',')

            builder.addDouble(0, splitLteInfo[0].toDouble(), 0.0)
            builder.addDouble(1, splitLteInfo[1].toDouble(), 0.0)
            builder.addLong(2, splitLteInfo[2].toLong(), 0L)
            builder.addDouble(3, splitLteInfo[3].toDouble(), 0.0)
            builder.addDouble(4, splitLteInfo[4].toDouble(), 0.0)
            builder.addLong(5, splitLteInfo[5].toLong(), 0L)
            builder.addDouble(6, splitLteInfo[6].toDouble(), 0.0)
            // Kotlin's toBoolean yields true only for "true" in any letter case; every other text
            // becomes false and is omitted as the default.
            builder.addBoolean(7, splitLteInfo[7].toBoolean(), false)
            lteOffsetList.add(builder.endTable())
          }

          val lteStringSplitOffsetArray: IntArray = lteOffsetList.toIntArray()

          builder.startVector(4, lteStringSplitOffsetArray.size, 4)
          for (index in lteStringSplitOffsetArray.size - 1 downTo 0) {
            builder.addOffset(lteStringSplitOffsetArray[index])
          }
          val lteVectorOffset = builder.endVector()

          // msTime and satelliteCount are read only for rows whose string is non-null, so
          // lastMsTime tracks the last row that produced a table.
          lastMsTime = cursor.getLong(cursor.getColumnIndexOrThrow("msTime"))
          val satelliteCount = cursor.getLong(cursor.getColumnIndexOrThrow("satelliteCount"))

          builder.startTable(3)
          builder.addLong(0, lastMsTime, 0L)
          builder.addLong(1, satelliteCount, 0L)
          builder.addOffset(2, lteVectorOffset, 0)
          itemOffsetList.add(builder.endTable())
        }

        // The cap is 500 × 1 = 500 rows, counted whether or not a row produced a table.
        if (usedIndices.size >= (maxBatchSize * gnssMultiplier)
          && !idInfo.lastFlag
        ) {
          break
        }

      }

      val resultOffsetArray: IntArray = itemOffsetList.toIntArray()

      builder.startVector(4, resultOffsetArray.size, 4)
      for (index in resultOffsetArray.size - 1 downTo 0) {
        builder.addOffset(resultOffsetArray[index])
      }
      val resultVectorOffset = builder.endVector()

      builder.startTable(1)
      builder.addOffset(0, resultVectorOffset, 0)
      val rootOffset = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(rootOffset)

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.GNSS_FILE_TAG
      )
    }
    cursor.close()
  }

  /**
   * Joins the logContent of each row into one newline-terminated string stored as field 0 of a
   * single root table, with no vector. The cap is 500 × 10 = 5000 rows.
   */
  private fun uploadLog(idInfo: IdInfo) {
    val cursor = readLogFromDB(idInfo.reqId)
    if (cursor.count > 0 || idInfo.lastFlag) {
      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val usedIndices = ArrayList<Int>()


      var lastMsTime: Long = 0
      val itemBuilder = StringBuilder()
      // 마지막으로 읽은 로그 내용 (시간 추출에 사용)
      var logContent = ""

      while (cursor.moveToNext()) {
        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)
        // Overwritten on every row, so after the loop it holds the last line read, which supplies
        // the batch time.
        logContent = cursor.getString(cursor.getColumnIndexOrThrow("logContent"))
        itemBuilder.append(logContent + "\n")
        if (usedIndices.size >= (maxBatchSize * logMultiplier)
          && !idInfo.lastFlag
        ) {
          break
        }

      }
      // createString accepts the StringBuilder directly, so the joined text is encoded without
      // building an extra String first.
      val stringOffset = builder.createString(itemBuilder)
      builder.startTable(1)
      builder.addOffset(0, stringOffset, 0)
      val logStringBuilder = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(logStringBuilder)

      // The time comes from the first element of the last line's split, passed to
      // LocationSDK.convertDateTimeToMs. With no rows read, logContent is still the initial empty
      // string.
      lastMsTime = lastMsTime.takeIf { logContent.split(*charArrayOf()).isNotEmpty() }?.run {
        LocationSDK.convertDateTimeToMs(logContent.split(*charArrayOf()).first())
      } ?: 0L

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.LOG_FILE_TAG
      )

    }
    cursor.close()
  }


  /**
   * Reads location rows stored under FLP_FILE_TAG and writes the 14-slot layout with ids 0 to 13
   * and no indoor or flag fields. The cap is plain maxBatchSize, 500 rows.
   */
  private fun uploadFlp(idInfo: IdInfo) {
    val cursor = readKMLocFromDB(LogRepository.FLP_FILE_TAG, idInfo.reqId)
    if (cursor.count > 0 || idInfo.lastFlag) {
      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val itemOffsetList = mutableListOf<Int>()
      val usedIndices = ArrayList<Int>()

      var lastMsTime: Long = 0
      while (cursor.moveToNext()) {
        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)

        //********************************************************************
        // String 타입 필드 설정
        //********************************************************************

        // reqId 필드
        val reqIdStr = cursor.getString(cursor.getColumnIndexOrThrow("reqId"))
        val reqIdOffset = builder.createString(reqIdStr)

        // provider 필드
        val providerStr = cursor.getString(cursor.getColumnIndexOrThrow("provider"))
        val providerOffset = builder.createString(providerStr)


        lastMsTime = cursor.getLong(cursor.getColumnIndexOrThrow("msTime"))

        // The highest field id here is 13, so 14 slots are reserved.
        builder.startTable(14)
        builder.addOffset(0, reqIdOffset, 0)
        builder.addLong(1, lastMsTime, 0L)
        builder.addOffset(8, providerOffset, 0)
        builder.addLong(2, cursor.getLong(cursor.getColumnIndexOrThrow("gpsTime")), 0L)
        builder.addLong(3, cursor.getLong(cursor.getColumnIndexOrThrow("nsTimestamp")), 0L)
        builder.addDouble(4, cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")), 0.0)
        builder.addDouble(5, cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")), 0.0)
        builder.addDouble(6, cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")), 0.0)
        builder.addDouble(7, cursor.getDouble(cursor.getColumnIndexOrThrow("accuracy")), 0.0)
        builder.addDouble(9, cursor.getDouble(cursor.getColumnIndexOrThrow("speed")), 0.0)
        builder.addDouble(10, cursor.getDouble(cursor.getColumnIndexOrThrow("bearing")), 0.0)
        builder.addDouble(11, cursor.getDouble(cursor.getColumnIndexOrThrow("speedAccuracy")), 0.0)
        builder.addDouble(12, cursor.getDouble(cursor.getColumnIndexOrThrow("verticalAccuracy")), 0.0)
        builder.addDouble(13, cursor.getDouble(cursor.getColumnIndexOrThrow("bearingAccuracy")), 0.0)
        itemOffsetList.add(builder.endTable())

        if (usedIndices.size >= maxBatchSize
          && !idInfo.lastFlag
        ) {
          break
        }

      }

      val resultOffsetArray: IntArray = itemOffsetList.toIntArray()

      builder.startVector(4, resultOffsetArray.size, 4)
      for (index in resultOffsetArray.size - 1 downTo 0) {
        builder.addOffset(resultOffsetArray[index])
      }
      val resultVectorOffset = builder.endVector()

      builder.startTable(1)
      builder.addOffset(0, resultVectorOffset, 0)
      val rootOffset = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(rootOffset)

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.FLP_FILE_TAG
      )
    }
    cursor.close()
  }

  /**
   * Same layout and 500-row cap as uploadFlp, but reads rows stored under GPS_FILE_TAG and names
   * the file with GPS_FILE_TAG.
   */
  private fun uploadGps(idInfo: IdInfo) {
    val cursor = readKMLocFromDB(LogRepository.GPS_FILE_TAG, idInfo.reqId)
    if (cursor.count > 0 || idInfo.lastFlag) {

      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val itemOffsetList = mutableListOf<Int>()
      val usedIndices = ArrayList<Int>()

      var lastMsTime: Long = 0
      while (cursor.moveToNext()) {
        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)

        //********************************************************************
        // String 타입 필드 설정
        //********************************************************************

        // reqId 필드
        val reqIdStr = cursor.getString(cursor.getColumnIndexOrThrow("reqId"))
        val reqIdOffset = builder.createString(reqIdStr)

        // provider 필드
        val providerStr = cursor.getString(cursor.getColumnIndexOrThrow("provider"))
        val providerOffset = builder.createString(providerStr)


        lastMsTime = cursor.getLong(cursor.getColumnIndexOrThrow("msTime"))

        builder.startTable(14)
        builder.addOffset(0, reqIdOffset, 0)
        builder.addLong(1, lastMsTime, 0L)
        builder.addOffset(8, providerOffset, 0)
        builder.addLong(2, cursor.getLong(cursor.getColumnIndexOrThrow("gpsTime")), 0L)
        builder.addLong(3, cursor.getLong(cursor.getColumnIndexOrThrow("nsTimestamp")), 0L)
        builder.addDouble(4, cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")), 0.0)
        builder.addDouble(5, cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")), 0.0)
        builder.addDouble(6, cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")), 0.0)
        builder.addDouble(7, cursor.getDouble(cursor.getColumnIndexOrThrow("accuracy")), 0.0)
        builder.addDouble(9, cursor.getDouble(cursor.getColumnIndexOrThrow("speed")), 0.0)
        builder.addDouble(10, cursor.getDouble(cursor.getColumnIndexOrThrow("bearing")), 0.0)
        builder.addDouble(11, cursor.getDouble(cursor.getColumnIndexOrThrow("speedAccuracy")), 0.0)
        builder.addDouble(12, cursor.getDouble(cursor.getColumnIndexOrThrow("verticalAccuracy")), 0.0)
        builder.addDouble(13, cursor.getDouble(cursor.getColumnIndexOrThrow("bearingAccuracy")), 0.0)
        itemOffsetList.add(builder.endTable())

        if (usedIndices.size >= maxBatchSize
          && !idInfo.lastFlag
        ) {
          break
        }

      }

      val resultOffsetArray: IntArray = itemOffsetList.toIntArray()
      builder.startVector(4, resultOffsetArray.size, 4)
      for (index in resultOffsetArray.size - 1 downTo 0) {
        builder.addOffset(resultOffsetArray[index])
      }
      val resultVectorOffset = builder.endVector()

      builder.startTable(1)
      builder.addOffset(0, resultVectorOffset, 0)
      val rootOffset = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(rootOffset)

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.GPS_FILE_TAG
      )
    }
    cursor.close()
  }

  /**
   * Each row's sensorStr holds '/'-separated samples of five comma fields; each sample becomes a
   * 6-slot table, and all samples of all rows go straight into one root vector. The rows are read
   * with code "1", which readReqIdFromSensorTable("1") matches in the leftover pass.
   */
  private fun uploadAcc(idInfo: IdInfo) {
    val cursor = readSensorFromDB(idInfo.reqId, "1")
    if (cursor.count > 0 || idInfo.lastFlag) {
      val usedIndices = ArrayList<Int>()
      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val itemOffsetList = mutableListOf<Int>()


      var lastMsTime: Long = 0
      while (cursor.moveToNext()) {

        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)

        val reqId = cursor.getString(cursor.getColumnIndexOrThrow("reqId"))
        // One reqId string is created per row and its offset is shared by every sample table from
        // that row, which FlatBuffers allows since the string is already finished.
        val reqIdOffset = builder.createString(reqId)

        val sensorStr = cursor.getString(cursor.getColumnIndexOrThrow("sensorStr"))
        sensorStr?.split('/')?.let { splitList ->
          for (index in 0 until (splitList.lastIndex)) {
            val targetAcc = splitList[index]
            val splitAcc = targetAcc.split(',')
            lastMsTime = splitAcc[0].toLong()

            builder.startTable(6)
            builder.addOffset(0, reqIdOffset, 0)
            builder.addLong(1, splitAcc[0].toLong(), 0L)
            builder.addLong(2, splitAcc[1].toLong(), 0L)
            builder.addDouble(3, splitAcc[2].toDouble(), 0.0)
            builder.addDouble(4, splitAcc[3].toDouble(), 0.0)
            builder.addDouble(5, splitAcc[4].toDouble(), 0.0)
            itemOffsetList.add(builder.endTable())
          }
        }
        // The 500 × 5 = 2500 cap counts rows; the number of sample tables in the batch can be far
        // larger.
        if (usedIndices.size >= (maxBatchSize * sensorMultiplier)
          && !idInfo.lastFlag
        ) {
          break
        }
      }

      val resultOffsetArray: IntArray = itemOffsetList.toIntArray()

      builder.startVector(4, resultOffsetArray.size, 4)
      for (index in resultOffsetArray.size - 1 downTo 0) {
        builder.addOffset(resultOffsetArray[index])
      }
      val resultVectorOffset = builder.endVector()

      builder.startTable(1)
      builder.addOffset(0, resultVectorOffset, 0)
      val rootOffset = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(rootOffset)

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.ACC_FILE_TAG
      )
    }
    cursor.close()
  }

  /**
   * Identical to uploadAcc except that it reads sensor code "4" and names the file with
   * GYRO_FILE_TAG.
   */
  private fun uploadGyro(idInfo: IdInfo) {
    val cursor = readSensorFromDB(idInfo.reqId, "4")
    if (cursor.count > 0 || idInfo.lastFlag) {
      val usedIndices = ArrayList<Int>()
      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val itemOffsetList = mutableListOf<Int>()

      var lastMsTime: Long = 0
      while (cursor.moveToNext()) {
        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)

        val reqId = cursor.getString(cursor.getColumnIndexOrThrow("reqId"))
        val reqIdOffset = builder.createString(reqId)

        val sensorStr = cursor.getString(cursor.getColumnIndexOrThrow("sensorStr"))
        sensorStr?.split('/')?.let { splitList ->
          for (index in 0 until (splitList.lastIndex)) {
            val targetAcc = splitList[index]
            val splitAcc = targetAcc.split(',')
            lastMsTime = splitAcc[0].toLong()

            builder.startTable(6)
            builder.addOffset(0, reqIdOffset, 0)
            builder.addLong(1, splitAcc[0].toLong(), 0L)
            builder.addLong(2, splitAcc[1].toLong(), 0L)
            builder.addDouble(3, splitAcc[2].toDouble(), 0.0)
            builder.addDouble(4, splitAcc[3].toDouble(), 0.0)
            builder.addDouble(5, splitAcc[4].toDouble(), 0.0)
            itemOffsetList.add(builder.endTable())

          }
        }
        if (usedIndices.size >= (maxBatchSize * sensorMultiplier)
          && !idInfo.lastFlag
        ) {
          break
        }
      }

      val resultOffsetArray: IntArray = itemOffsetList.toIntArray()

      builder.startVector(4, resultOffsetArray.size, 4)
      for (index in resultOffsetArray.size - 1 downTo 0) {
        builder.addOffset(resultOffsetArray[index])
      }
      val resultVectorOffset = builder.endVector()

      builder.startTable(1)
      builder.addOffset(0, resultVectorOffset, 0)
      val rootOffset = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(rootOffset)

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.GYRO_FILE_TAG
      )
    }
    cursor.close()
  }

  /**
   * Reads sensor code "6". Each sample has three comma fields and becomes a 4-slot table: reqId,
   * two Long values and a Float at id 3.
   */
  private fun uploadPressure(idInfo: IdInfo) {
    val cursor = readSensorFromDB(idInfo.reqId, "6")
    if (cursor.count > 0 || idInfo.lastFlag) {
      val usedIndices = ArrayList<Int>()
      val builder = FlatBufferBuilder(1024)
      // table에 들어가는 아이들은 FlatBufferBuilder에 넣어서 createString 등을 추가하고 나중에 endTable() 해야 한다.
      // 즉 parent table을 빌드하는 시점은 그 앞에 table에 들어가는 string, table 등은 미리 빌드가 끝나 있어야 한다.
      val itemOffsetList = mutableListOf<Int>()

      var lastMsTime: Long = 0
      while (cursor.moveToNext()) {
        val idx = cursor.getInt(cursor.getColumnIndexOrThrow("idx"))
        usedIndices.add(idx)

        val reqId = cursor.getString(cursor.getColumnIndexOrThrow("reqId"))
        val reqIdOffset = builder.createString(reqId)

        val sensorStr = cursor.getString(cursor.getColumnIndexOrThrow("sensorStr"))
        sensorStr?.split('/')?.let { splitList ->
          for (index in 0 until (splitList.lastIndex)) {
            val targetAcc = splitList[index]
            // A sample with fewer than three fields makes splitAcc[2] throw, which aborts this
            // upload and any that follow in the same pass.
            val splitAcc = targetAcc.split(',')
            lastMsTime = splitAcc[0].toLong()

            builder.startTable(4)
            builder.addOffset(0, reqIdOffset, 0)
            builder.addLong(1, splitAcc[0].toLong(), 0L)
            builder.addLong(2, splitAcc[1].toLong(), 0L)
            builder.addFloat(3, splitAcc[2].toFloat(), 0.0)
            itemOffsetList.add(builder.endTable())

          }
        }
        if (usedIndices.size >= (maxBatchSize * sensorMultiplier)
          && !idInfo.lastFlag
        ) {
          break
        }
      }

      val resultOffsetArray: IntArray = itemOffsetList.toIntArray()

      builder.startVector(4, resultOffsetArray.size, 4)
      for (index in resultOffsetArray.size - 1 downTo 0) {
        builder.addOffset(resultOffsetArray[index])
      }
      val resultVectorOffset = builder.endVector()

      builder.startTable(1)
      builder.addOffset(0, resultVectorOffset, 0)
      val rootOffset = builder.endTable()

      // finish the buffer (사실상 builder 종료)
      builder.finish(rootOffset)

      // convert builder.dataBuffer to ByteArray
      saveAndUpload(
        builder.sizedByteArray(),
        idInfo,
        usedIndices,
        lastMsTime,
        LogRepository.PRESSURE_FILE_TAG
      )
    }
    cursor.close()
  }

  /**
   * Encrypts the payload, writes it under the app's files directory and requests a signed URL for
   * it. The uploader receives the file, its name, this repository, the tag and the idx list; a
   * null idx list is sent as an empty list.
   */
  private fun saveAndUpload(
    payload: ByteArray,
    idInfo: IdInfo,
    usedIdx: List<Int>?,
    lastMsTime: Long,
    fileTag: String
  ) {
    val transId = idInfo.transId
    val reqId = idInfo.reqId

    // The key is the second half of transId and the IV the first half; integer division gives the
    // extra character of an odd length to the key. For length 32 the IV is characters 0–15 and the
    // key 16–31. A null result from encrypt makes the !! on the next statement throw.
    val encSeedStr = transId.substring(transId.length / 2, transId.length)
    val encNonceStr = transId.substring(0, transId.length / 2)

    // 암호화가 완료된 로그 데이터
    val encBin: ByteArray = LocationSDK.encrypt(
      input = payload,
      key = encSeedStr.toByteArray(),
      iv = encNonceStr.toByteArray(),
    )!!

    // The file is named transId-reqId-tag_lastMsTime.bin, so two batches of one table and reqId
    // with the same last time share a name.
    val file = File(
      LocationSDK.applicationContext.filesDir, "$transId-$reqId-${fileTag}_${lastMsTime}.bin"
    )
    // Any existing file of that name is deleted first and then replaced by this batch.
    if (file.exists()) {
      file.delete()
    }
    val encFos = FileOutputStream(file).apply { write(encBin) }

    // 파일 닫기
    encFos.close()

    // reqId must be numeric, or toLong throws after the file has already been written.
    val reqIdLong = reqId.toLong()
    // Taking the last '/' segment of the absolute path gives back just the name built above.
    val fileName = file.absolutePath.split('/').last()

    // When gatewayApi is null the chain short-circuits and no request is made, leaving the file on
    // disk. Otherwise the URL request subscribes on the IO scheduler, its result is delivered on
    // the upload executor, and errors go to SignedUrlErrorLogger.
    gatewayDataSource.gatewayApi?.run {
      getSignedTenthURL(
        SharedRepository.userId,
        transId,
        fileName,
        reqIdLong,
        LocationSDK.deviceInfo.appId,
        LocationSDK.deviceInfo.telecomCode,
        split = true
      )
    }?.subscribeOn(Schedulers.io())
      ?.observeOn(Schedulers.from(LocationSDK.uploadDataExecutor))?.subscribe(
        TenthUrlUploader(file, fileName, this, fileTag, usedIdx.orEmpty()),
        SignedUrlErrorLogger
      )
  }
}
