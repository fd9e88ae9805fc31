/*
 * Keeps a trip-scoped, encrypted TCP session with a server and streams binary location records to
 * it. startWithConnectionType asks the gateway over HTTP for server info, then connect() opens the
 * socket and sendAuth() authenticates. Requests made before authorization wait in a queue and are
 * replayed once res_auth succeeds. Sent requests carry a rising sequence number and stay pending
 * until received() matches a response by type and sequence, or a background thread expires them
 * after 30 seconds; other packets go to listeners registered per message type. GPS callbacks and
 * update() append location records grouped by drkey, which sendLogs() uploads and trims when the
 * server acknowledges them.
 */
package com.brisavik.knsdk.common.knconnection

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.analytix.ResultCodeMessage
import com.brisavik.knsdk.codec.AesCrypto
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.category.toByte
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.gps.KNGPSReceiver
import com.brisavik.knsdk.common.knnetworklinkmanager.KNNetworkLinkMatchingSource
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.network.tcp.KNTCPDelegate
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.connection.ConnectionKeepAliveTimer
import com.brisavik.knsdk.connection.ConnectionListener
import com.brisavik.knsdk.connection.PacketData
import com.brisavik.knsdk.connection.RequestRecord
import com.brisavik.knsdk.connection.ResponseDispatcher
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.download2.runWithConnectionActor
import com.brisavik.knsdk.guidance.knroutecontainer.KNMapMatchingSt
import com.brisavik.knsdk.link.SafetyRouteLink
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.knsdk.netclient.HttpRequests
import com.brisavik.knsdk.tcp.ReadLoop
import com.brisavik.knsdk.tcp.TcpClient
import com.brisavik.knsdk.trip.knrouteconfiguration.KNRouteConfiguration
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteSource
import org.json.JSONObject
import java.net.InetSocketAddress
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.SocketChannel
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.thread

/**
 * Receives TCP events as KNTCPDelegate (received, tcpDisconnected) and GPS fixes as KNGPSReceiver
 * (didReceiveGpsData).
 */
class KNConnection: KNTCPDelegate, KNGPSReceiver {
    /**
     * Set by startWithConnectionType and cleared only by disconnect(). While it is false,
     * sendRequest fails every request at once with C000 and sendAuth does nothing.
     */
    internal var running :Boolean = false
    /**
     * True only after a successful res_auth, and cleared by both teardown paths. Until then every
     * request except req_auth is parked in suspended.
     */
    internal var authorized: Boolean = false
    /**
     * AES key for whole packets in both directions. While it is null, sendObject sends nothing and
     * received() drops every packet.
     */
    internal var aesKey: ByteArray? = null
    internal var host: String? = null
    internal var port: Int = 0
    /**
     * Period in milliseconds of the sendLocationTask schedule. A res_delay packet overwrites it
     * with a value of at least 500.
     */
    internal var locationIntervalMs: Long = 0
    /**
     * Bit n set means road category n is logged by update(). The test is (mask shr category) and
     * 1.
     */
    internal var categoryMask: Int = 0
    internal var tcpClient: TcpClient? = null
    internal var transId: String? = null
    internal var routeConfig: KNRouteConfiguration? = null
    /**
     * One Timer shared by the location task, the reconnect task and the auth retry task. Neither
     * teardown path cancels it, so tasks can be scheduled on it again after a stop.
     */
    internal val timer = Timer()
    internal var sendLocationTask: ConnectionKeepAliveTimer? = null
    internal var reconnectTask: TimerTask? = null
    internal var authRetryTask: TimerTask? = null
    /**
     * Number of user-location uploads the server has acknowledged since the connection last
     * started. sendLogs numbers its batches from this value, and startWithConnectionType resets it
     * to 0.
     */
    internal var updateCount: Int = 0
    /**
     * Each entry maps "drkey" to a String and "logs" to a mutable list of encoded records. New
     * records go only into the last entry, and an entry is removed once an acknowledged upload
     * leaves it empty.
     */
    private val logs: MutableList<Map<String, Any>> = ArrayList()
    /**
     * Requests issued before authorization, with their completions, kept in order until res_auth
     * succeeds.
     */
    private val suspended: MutableList<Pair<RequestRecord, ((KNError?, PacketData?) -> Unit)?>> = ArrayList()
    /**
     * Sent requests waiting for a response, oldest first. An entry leaves when received() matches
     * it or when the timeout thread expires it.
     */
    private val requested: MutableList<Pair<RequestRecord, ((KNError?, PacketData?) -> Unit)?>> = ArrayList()
    /**
     * Next sequence number. sendRequest takes it post-increment, so the first request gets 1 and
     * the second gets 2.
     */
    internal var sequence: Int = 1
    /**
     * Message type mapped to listeners, for packets that answer no pending request. The map keeps
     * insertion order.
     */
    private val msgTypeAndListeners: MutableMap<String, MutableList<ConnectionListener>> = LinkedHashMap()
    /**
     * Timeout thread, started by the first startWithConnectionType and stopped only by
     * disconnect().
     */
    internal var connectionThread: Thread? = null
    internal var connectionType: KNConnectionType = KNConnectionType.KNConnectionType_None
    var delegate: KNConnectionStateDelegate? = null

    init {
        // Registers for GPS fixes as soon as the object is built, so didReceiveGpsData can be
        // called before any connection starts. It ignores fixes until host and transId are set.
        KNSDK.gpsManager?.requestUpdate(this)
    }

    private fun connect() {
        // Does nothing without a host, or when a client already exists. Both teardown paths null
        // tcpClient, which is what allows the next connect.
        if (this.host != null && this.tcpClient == null) {
            KNLogToTag("connection", "===> 커넥션 : 연결시도")
            val tcpClient = TcpClient(this.host!!, this.port)
            tcpClient.delegate = this
            // Open a non-blocking channel and start the read loop when it succeeds
            synchronized(tcpClient) {
                // The timer and selector are created under the client's lock, the same lock the
                // teardown paths take to release them.
                tcpClient._timer = Timer("connectionKeepTimer")
                tcpClient._selector = Selector.open()
                try {
                    // SocketChannel.open with an address connects in blocking mode before the
                    // switch to non-blocking, so this call waits until the connection is made or
                    // fails.
                    val channel = SocketChannel.open(InetSocketAddress(tcpClient.host, tcpClient.port))
                    channel.configureBlocking(false)
                    channel.register(tcpClient._selector, SelectionKey.OP_READ)
                    tcpClient._socketChannel = channel
                } catch (e: Exception) {
                    // On failure the channel stays null and no read thread is started.
                    tcpClient._socketChannel = null
                    tcpClient.disconnect()
                }
                if (tcpClient._socketChannel != null) {
                    // The read thread starts only when the channel opened. received() and
                    // tcpDisconnected() are the delegate callbacks that come from it.
                    tcpClient._thread = thread(name = "tcp_thread", block = ReadLoop(tcpClient))
                }
            }
            this.tcpClient = tcpClient

            // Authenticates right after opening. sendAuth returns early if running is false or the
            // certification has no token.
            sendAuth()
        }
    }

    /**
     * Tears down the socket side and all timer tasks, but keeps running, transId, connectionType
     * and routeConfig, so a later connect() can resume the same trip.
     */
    private fun disConnect() {
        authorized = false
        KNLogToTag("connection", "===> 커넥션 : 연결해제")
        tcpClient?.let { client ->
            synchronized(client) {
                client._thread?.interrupt()
                client._thread = null
                client._receiveBuffer = null
                client._timeoutTask?.cancel()
                client._timeoutTask = null
                client._timer?.cancel()
                client._timer = null
            }
        }
        tcpClient = null

        sendLocationTask?.cancel()
        sendLocationTask = null

        reconnectTask?.cancel()
        reconnectTask = null

        authRetryTask?.cancel()
        authRetryTask = null
    }

    /**
     * Maps the connection type to the status string it posts; for example, Safety gives "safety"
     * and None gives "none". The completion is passed to ResponseDispatcher along with this
     * connection and receives either an error or null.
     */
    private fun reqConnectionInfoWithCompletion(completion: (KNError?) -> Unit) {
        val status = when(connectionType) {
            KNConnectionType.KNConnectionType_Guide -> "route"
            KNConnectionType.KNConnectionType_Safety -> "safety"
            KNConnectionType.KNConnectionType_Trace -> "trace"
            else -> "none"
        }

        val body = JSONObject()
        body.put("status", status)

        val request = HttpRequests.post(
            KNGetUrlForGWServer("api/v1/conn-server-info"),
            body,
            ResponseDispatcher(
                this,
                completion
            )
        )

        KNAbsRetrofitClient.request(request)
    }

    private fun startSendLocation() {
        if (this.sendLocationTask == null) {
            KNLogToTag("connection", "===> 커넥션 : startSendLocation")

            // The task first runs after one interval and then every interval, so 1000 ms gives
            // runs at 1 s, 2 s and 3 s. The null check above keeps two tasks from running side by
            // side, so stop the task first to change its period.
            this.sendLocationTask = ConnectionKeepAliveTimer(this).also { task ->
                timer.schedule(task, locationIntervalMs, locationIntervalMs)
            }
        }
    }

    private fun stopSendLocation() {
        KNLogToTag("connection", "===> 커넥션 : stopSendLocation")
        this.sendLocationTask?.cancel()
        this.sendLocationTask = null
    }

    /**
     * Sends one req_userlocation per non-empty drkey entry. Each batch number starts at
     * updateCount and rises by one per batch, so updateCount 5 with two entries sends 5 and 6.
     */
    fun sendLogs() {
        var updateCnt = updateCount
        logs.forEach { log ->
            val key: String = log["drkey"] as String
            // Copy of the entry's current records. Records added while the request is in flight
            // stay out of this batch, and only these instances are removed on success.
            val bufs: MutableList<ByteArray> = (log["logs"] as MutableList<ByteArray>).toMutableList()
            if (bufs.isNotEmpty()) {
                // The batch body is the drkey string, the batch number, the record count and then
                // each record's bytes back to back. It is base64 encoded into the request's data
                // field.
                val writer = BinaryWriter().also { writer ->
                    writer.writeString(key)
                    writer.writeInt(updateCnt)
                    writer.writeInt(bufs.size)
                    bufs.forEach { buf ->
                        writer.writeBytes(buf)
                    }
                }
                val req = Base64Utils.encodeBase64String(writer.toByteArray()!!)

                sendRequest(RequestRecord(
                    11,
                    "req_userlocation",
                    "res_userlocation",
                    req,
                )) { error, res -> sendLogsFunction(log, bufs, error, res) }

                KNLogToTag("connection", "===> 커넥션 : 로그전송(drkey : $key, 로그 ${bufs.size}개, updateCnt : $updateCount)")
                updateCnt += 1
            }
        }
    }

    // Drops the records the server accepted, and the whole entry once it has none left
    private fun sendLogsFunction(log: Map<String, Any>, bufs: List<ByteArray>, error: KNError?, res: PacketData?) =
        synchronized(this@KNConnection) {
            // This is the entry's live list, not the copied batch. removeAll compares ByteArrays
            // by identity, so exactly the sent records go and newer ones remain.
            val list: MutableList<ByteArray> = log["logs"] as MutableList<ByteArray>

            when (error) {
                null -> {
                    val payload = res?.payload
                    // The reply payload is a boolean accepted flag followed by a length-prefixed
                    // message string. A false flag or an error leaves the records in place for the
                    // next sendLogs.
                    if (payload != null) {
                        val reader = BigEndianReader(payload)
                        val result = reader.readBoolean()
                        KNLogToTag(
                            "connection",
                            "===> 커넥션(res_userlocation) : $result, ${reader.readIntLengthString()}"
                        )

                        if (result) {
                            list.removeAll(bufs)
                            updateCount += 1
                        }
                    } else {
                        KNLogToTag(
                            "connection",
                            "===> 커넥션(res_userlocation) : No response"
                        )
                    }
                }
                else -> { }
            }

            // An entry is dropped only when its list is empty.
            if (list.isEmpty()) {
                logs.remove(log)
            }
        }

    /**
     * Full stop. It does everything disConnect does, and also sets running to false, interrupts
     * the timeout thread and closes the current trip.
     */
    fun disconnect() {
        KNLogToTag("connection", "===> 커넥션 종료")
        running = false
        connectionThread?.interrupt()
        connectionThread = null

        authorized = false
        KNLogToTag("connection", "===> 커넥션 : 연결해제")

        tcpClient?.let { client ->
            synchronized(client) {
                client._thread?.interrupt()
                client._thread = null
                client._receiveBuffer = null
                client._timeoutTask?.cancel()
                client._timeoutTask = null
                client._timer?.cancel()
                client._timer = null
            }
        }
        tcpClient = null

        sendLocationTask?.cancel()
        sendLocationTask = null

        reconnectTask?.cancel()
        reconnectTask = null

        authRetryTask?.cancel()
        authRetryTask = null

        // Only an active trip triggers updateTrip(null) and the delegate callback. Type and id are
        // copied first because transId is nulled below, before the posted callback runs on the
        // main thread.
        transId?.let { _ ->
            KNSDK.sharedGpsManager()?.updateTrip(null)

            if (delegate != null) {
                val type = connectionType
                val id = transId
                Handler(Looper.getMainLooper()).post {
                    delegate?.disConnectedWithType(this@KNConnection, type, id!!)
                }
            }
        }
        transId = null
    }

    /**
     * Queues disconnect() on the connection actor instead of running it on the caller's thread.
     */
    internal fun dealloc() {
        runWithConnectionActor {
            disconnect()
        }
    }

    /**
     * Guide connections are skipped here, because their records come from update(), which has the
     * route tracker. Only original fixes are taken, and only once host and transId are set.
     */
    override fun didReceiveGpsData(aGpsData: KNGPSData) {
        runWithConnectionActor {
            if (host == null) return@runWithConnectionActor
            if (transId == null) return@runWithConnectionActor
            if (connectionType == KNConnectionType.KNConnectionType_Guide) return@runWithConnectionActor
            if (!aGpsData.isOrigin) return@runWithConnectionActor

            val nlMng = KNSDK.sharedNetworkLinkManager()

            val matchingPair = nlMng?.result
            // The link ids stay -1 unless the network link manager matched from the network source
            // to a SafetyRouteLink.
            var linkId: Long = -1
            var routeLinkId: Long = -1

            if (nlMng != null && matchingPair != null && matchingPair.link != null) {
                if (matchingPair.matchingSource == KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Network) {
                    val linkObject = matchingPair.link
                    if (linkObject is SafetyRouteLink) {
                        linkId = linkObject.linkId
                        routeLinkId = linkObject.routeLinkId
                    }
                }
            }

            // Location record without route matching; route dependent fields are -1
            val bWriter = BinaryWriter()
            bWriter.writeInt(-1)
            bWriter.writeInt(-1)
            bWriter.writeInt(
                aGpsData.pos.x.toInt()
            )
            bWriter.writeInt(
                aGpsData.pos.y.toInt()
            )
            bWriter.writeDouble(
                aGpsData.altitude.toDouble()
            )
            bWriter.writeShort(
                aGpsData.angle.toInt().toShort()
            )
            bWriter.writeShort(
                aGpsData.speed.toInt().toShort()
            )
            bWriter.writeDouble(
                aGpsData.hdop.toDouble()
            )
            bWriter.writeDouble(
                aGpsData.vdop.toDouble()
            )
            bWriter.writeLong(
                aGpsData.timestamp.timeInMillis
            )
            // The fields after the timestamp that need a route are written as -1.
            bWriter.writeLong(-1)
            bWriter.writeByte(-1)
            bWriter.writeLong(-1)
            bWriter.writeInt(-1)
            bWriter.writeInt(-1)

            bWriter.writeByte(KNSDK.inBackground.toByte())
            bWriter.writeByte(KNSDK.carInterface.toByte())
            // Writes 0 in the slot where update() writes its out-of-route flag.
            bWriter.writeByte(0)
            bWriter.writeByte(aGpsData.provider.value.toByte())
            bWriter.writeInt(-1)
            bWriter.writeByte(if (aGpsData.valid) 1.toByte() else 0.toByte())
            bWriter.writeDouble(aGpsData.openSkyAccuracy.toDouble())
            bWriter.writeInt(-1)
            bWriter.writeLong(linkId)
            bWriter.writeLong(routeLinkId)
            bWriter.writeInt(-1)

            var logs = logs
            // Records without a route share a drkey made of transId plus a fixed suffix, so all
            // fixes of one trip land in one entry as long as no other drkey is appended in
            // between.
            val drkey = "$transId-00000000000000"
            val lastLog = if (logs.isEmpty()) null else logs.last()
            var currentLogs: MutableList<ByteArray>? = null
            // Only the last entry is reused. If an entry with a different drkey was appended in
            // between, a new entry with this drkey is started instead of reusing an older one.
            if (lastLog != null && (lastLog["drkey"] as String) == drkey) {
                currentLogs = lastLog["logs"] as MutableList<ByteArray>?
            }
            if (currentLogs == null) {
                currentLogs = ArrayList()
                logs.add(
                    mapOf(
                        "drkey" to drkey,
                        "logs" to currentLogs
                    )
                )
            }

            currentLogs.add(bWriter.toByteArray()!!)

            // Caps each entry at 1800 records by dropping the oldest. Adding the 1801st record
            // leaves records 2 through 1801.
            if (currentLogs.size > 1800) {
                currentLogs.removeAt(0)
            }
        }
    }

    /**
     * Incoming frames are UTF-8 text holding URL-safe base64 of AES ciphertext, which decrypts to
     * a JSON object. The JSON "data" field holds plain base64 of a binary payload.
     */
    override fun received(aTcp: TcpClient, aData: ByteArray) {
        runWithConnectionActor {
            if (aData == null || aData.isEmpty()) return@runWithConnectionActor

            var packet: JSONObject? = null
            aesKey?.let { key ->
                val base64 = Base64Utils.decodeBase64UrlSafe(String(aData, Charset.forName("UTF-8")))
                val decrypt = AesCrypto.decryptAes(base64, key)
                packet = JsonUtils2.bytesToJSONObject(decrypt)
            }

            KNLogToTag("connection", "===> 커넥션 : $packet")
            // Without aesKey, or when decoding yields no object, the packet is dropped after
            // logging.
            val received = packet ?: return@runWithConnectionActor

            val type = received.optString("type")
            // A missing sequence reads as 0. No pending request holds 0 because numbering starts
            // at 1, so such packets go to listeners.
            val sequence = received.optInt("sequence", 0)
            val version = received.optInt("version")
            val payload = (if (received.isNull("data")) null else received.optString("data"))?.let {
                Base64Utils.decodeBase64(it)
            }

            // res_close and res_delay are handled here and never reach pending requests or
            // listeners.
            when(type) {
                "res_close" -> {
                    KNLogToTag("connection", "===> 커넥션(res_close)")
                    // res_close only tears down the socket side. running and transId stay set, and
                    // no reconnect is scheduled here.
                    disConnect()
                    return@runWithConnectionActor
                }
                "res_delay" -> {
                    payload?.let {
                        var delay: Int = BigEndianReader(it).readInt()
                        // Raises the server's interval to at least 500 ms, so 200 becomes 500 and
                        // 1500 stays 1500. The location task is restarted so the new period takes
                        // effect.
                        delay = Math.max(delay, 500)

                        KNLogToTag("connection", "===> 커넥션(res_delay) : $delay")
                        this.locationIntervalMs = delay.toLong()
                        stopSendLocation()
                        startSendLocation()
                    }
                    return@runWithConnectionActor
                }
            }

            var flag = true
            synchronized(this@KNConnection) {
                (requested.firstOrNull { it.first.resType == type && it.first.statusCode == sequence }?.also {
                    flag = false
                    KNLogToTag("connection", "===> 커넥션 : $type, sequence : $sequence")
                    it.second?.invoke(null, PacketData(it.first, payload))
                    requested.remove(it)
                })

                KNLog("====> Connection 리스너에서 찾기 시작. ${type} ${this@KNConnection.msgTypeAndListeners[type].toString()}")
                // Listeners get the packet only when no request matched and a data payload exists.
                // Every listener registered for the type is called, duplicates included.
                if (flag) {
                    this@KNConnection.msgTypeAndListeners[type]?.forEach { listener ->
                        payload?.let { data ->
                            KNLog("====> Connection 잡았다 요놈. $type, $version, $data")
                            listener.connection(this@KNConnection, type, version, data)
                        }
                    }
                }
                KNLog("====> Connection 리스너에서 찾기 끝..............................")
            }
        }
    }

    /**
     * After teardown, logs host, port and transId to analytics and schedules a reconnect 60 s
     * later.
     */
    override fun tcpDisconnected(aTcp: TcpClient) {
        runWithConnectionActor {
            KNLogToTag("connection", "===> 커넥션(tcpDisconnected)")
            disConnect()

            KNSDK.sharedAnalytixLogManager()?.also { manager ->
                manager.addLog(ResultCodeMessage(
                    "host:${host}, port:${port}",
                    System.currentTimeMillis(),
                    transId ?: ""
                ))
            }

            reconnectTask = object : TimerTask() {
                override fun run() {
                    runWithConnectionActor {
                        connect()
                    }

                    // Calling cancel() inside run stops the 60 s period, so each scheduled task
                    // reconnects only once.
                    cancel()
                }
            }.also { task ->
                timer.schedule(task, 60000, 60000)
            }
        }
    }

    /**
     * Encodes one route-aware location record from the tracker's last match and appends it under
     * the route's drkey; nlmDist goes into the last field as given. It does nothing unless running
     * is true, a tracker with a last segment exists and that segment's GPS data is an original
     * fix.
     */
    internal fun update(tracker: RouteTracker?, nlmDist: Int) {
        runWithConnectionActor {
            if (!running) return@runWithConnectionActor
            if (tracker == null) return@runWithConnectionActor
            val matchResult = tracker.lastSegment ?: return@runWithConnectionActor
            val gpsData = matchResult.gpsOrigin ?: return@runWithConnectionActor
            if (!gpsData.isOrigin) return@runWithConnectionActor

            val routeLink = tracker.route.links!![matchResult.electRouteDist]
            // Example for the mask test below: category 3 with mask 8 (binary 1000) gives 8 shr 3
            // = 1 and 1 and 1 = 1, so the record is kept. With mask 4, 4 shr 3 = 0 and the record
            // is skipped.
            val category = routeLink.roadType
            // Outside indoor routes, only road categories set in the mask are logged
            if (tracker.route.routeSource != KNRouteSource.KNRouteSource_Indoor
                && (categoryMask shr category.toInt() and 1) != 1) {
                KNLogToTag("connection", "===> 커넥션 : 로그 업데이트(도로종별 컬링 : ${category.toInt()})")
                return@runWithConnectionActor
            }

            val nlMng = KNSDK.sharedNetworkLinkManager()
            val matchingPair = nlMng?.result
            var linkId: Long = -1
            var routeLinkId: Long = -1

            if (nlMng != null && matchingPair != null && matchingPair.link != null) {
                if (matchingPair.matchingSource == KNNetworkLinkMatchingSource.KNNetworkLinkMatchingSource_Network) {
                    val linkObject = matchingPair.link
                    if (linkObject is SafetyRouteLink) {
                        linkId = linkObject.linkId
                        routeLinkId = linkObject.routeLinkId
                    }
                }
            }

            KNLogToTag("connection", "===> 커넥션 : 로그 업데이트(${matchResult.gpsMatched.intPos.x}, ${matchResult.gpsMatched.intPos.y}, ${gpsData.timestamp})")
            val bWriter = BinaryWriter()

            bWriter.writeInt(matchResult.gpsMatched.pos.x.toInt())
            bWriter.writeInt(matchResult.gpsMatched.pos.y.toInt())
            bWriter.writeInt(gpsData.pos.x.toInt())
            bWriter.writeInt(gpsData.pos.y.toInt())
            bWriter.writeDouble(gpsData.altitude.toDouble())
            bWriter.writeShort(gpsData.angle.toInt().toShort())
            bWriter.writeShort(gpsData.speed.toInt().toShort())
            bWriter.writeDouble(gpsData.hdop.toDouble())
            bWriter.writeDouble(gpsData.vdop.toDouble())
            bWriter.writeLong(gpsData.timestamp.timeInMillis)

            // The road type is written twice, first as an int and then as the byte category. Both
            // come from the same link, the one at index electRouteDist.
            val roadType = tracker.route.links!![matchResult.electRouteDist].roadType.toInt()
            bWriter.writeInt(roadType)
            bWriter.writeByte(category)
            // A road name that parses as an integer is sent as that number, otherwise -1. For
            // example, "12" gives 12.
            val curRoadName = tracker.route.links!![matchResult.electRouteDist].roadName?.name?.toIntOrNull() ?: -1
            bWriter.writeInt(curRoadName.toInt())
            // Remaining distance is the total distance minus the distance from the start, for
            // example 10000 - 2500 = 7500.
            bWriter.writeDouble((tracker.route.totalDist - matchResult.electDistFromS).toDouble())
            // Remaining time from the current link and offset up to the last link index, which is
            // size - 1.
            bWriter.writeDouble(
                tracker.route.remainTime(
                    matchResult.electRouteDist, matchResult.electDistFromS,
                    tracker.route.links!!.size - 1, tracker.route.totalDist
                ).toDouble()
            )
            bWriter.writeByte(KNSDK.inBackground.toByte())
            bWriter.writeByte(KNSDK.carInterface.toByte())
            bWriter.writeByte(if (matchResult.matchingSt == KNMapMatchingSt.KNMapMatchingSt_OutOfRoute) 1.toByte() else 0.toByte())
            bWriter.writeByte(gpsData.provider.value.toByte())
            // Offset into the current link: the distance from the start minus the polyline point
            // distance at the link's cost index, for example 2500 - 2300 = 200.
            bWriter.writeInt(matchResult.electDistFromS - tracker.route.polyline!!.pointDists()[tracker.route.links!![matchResult.electRouteDist].cost])
            bWriter.writeByte(if (gpsData.valid) 1.toByte() else 0.toByte())
            bWriter.writeDouble(gpsData.openSkyAccuracy.toDouble())
            // Link index relative to the route's start link index.
            bWriter.writeInt(matchResult.electRouteDist - tracker.route.startLinkIndex())
            bWriter.writeLong(linkId)
            bWriter.writeLong(routeLinkId)
            bWriter.writeInt(nlmDist)

            var logs = logs
            val lastLog = if (logs.isEmpty()) null else logs.last()
            var currentLogs: MutableList<ByteArray>? = null
            // Records join the last entry only when its drkey equals the route's. Otherwise a new
            // entry starts, and the route's drkey must then be non-null.
            if (lastLog != null && (lastLog["drkey"] as String) == tracker.route.drkey) {
                currentLogs = lastLog["logs"] as MutableList<ByteArray>
            }
            if (currentLogs == null) {
                currentLogs = ArrayList()
                logs.add(mapOf("drkey" to tracker.route.drkey!!, "logs" to currentLogs))
            }

            currentLogs.add(bWriter.toByteArray()!!)

            // The same 1800-record cap as for GPS-only records, plus a log when the oldest record
            // is dropped.
            if (currentLogs.size > 1800) {
                currentLogs.removeAt(0)
                KNLogToTag("connection", "===> 커넥션 : 로그 한도 초과")
            }
        }
    }

    /**
     * The certification this connection authenticates with: null when certification left its
     * token, otherwise C103.
     */
    fun checkCertification(): KNError? =
        if (KNSDK.certification?.sdkAuthToken != null) null else errorWithCode("C103", "SDK Certification Failed")

    /**
     * The auth body holds the token, transId (empty if null), the connection type byte, the car
     * type value plus one, the hipass flag, then weight, length, width and height. Each route
     * value is -1 when routeConfig or that value is missing.
     */
    fun sendAuth() {
        if (!running) return

        KNLogToTag("connection", "===> 커넥션 : sendAuth")
        KNSDK.certification?.let { certification ->
            certification.sdkAuthToken?.let { token ->
                val writer = BinaryWriter().also { writer ->
                    writer.writeString(token)
                    writer.writeString(transId ?: "")
                    writer.buffer.write(connectionType.value.toByte().toInt())

                    writer.buffer.write(((routeConfig?.carType?.value?.plus(1)) ?: -1).toByte().toInt())
                    val useHipass: Byte = routeConfig?.useHipass?.toByte() ?: -1
                    writer.buffer.write(useHipass.toInt())
                    writer.writeInt(routeConfig?.carWeight ?: -1)
                    writer.writeInt(routeConfig?.carLength ?: -1)
                    writer.writeInt(routeConfig?.carWidth ?: -1)
                    writer.writeInt(routeConfig?.carHeight ?: -1)
                }

                val req = Base64Utils.encodeBase64String(writer.toByteArray()!!)

                // req_auth is the one request type that sendRequest sends before authorization.
                sendRequest(RequestRecord(
                    4,
                    "req_auth",
                    "res_auth",
                    req,
                ), ::sendAuthFunction)
            }
        }
    }

    /**
     * On error, sendAuth is retried once after 30 s. A payload with a true flag authorizes the
     * session, starts the location task and resends the parked requests; a false flag stops the
     * whole connection through disconnect().
     */
    private fun sendAuthFunction(error: KNError?, res: PacketData?) {
        error?.let {
            authRetryTask = object : TimerTask() {
                override fun run() {
                    runWithConnectionActor {
                        sendAuth()
                    }

                    cancel()
                }
            }.also { task ->
                timer.schedule(task, 30000, 30000)
            }
        } ?: run {
            res?.payload?.let { payload ->
                val reader = BigEndianReader(payload)
                val result = reader.readBoolean()
                KNLogToTag(
                    "connection",
                    "===> 커넥션(res_auth) : $result, ${reader.readIntLengthString()}"
                )
                if (result) {
                    authorized = true

                    startSendLocation()
                    // authorized is already true, so each resent request goes straight out with a
                    // new sequence number instead of being parked again.
                    suspended.forEach { (req, completion) ->
                        KNLog("===> 커넥션 : suspended send")
                        sendRequest(req, completion)
                    }
                    runWithConnectionActor {
                        suspended.clear()
                    }
                } else {
                    disconnect()
                }
            }
        }
    }

    /**
     * Serializes the object, encrypts it with aesKey, encodes it as URL-safe base64 and hands the
     * text to the TCP client. The object is silently dropped when either the key or the client is
     * missing.
     */
    fun sendObject(obj: JSONObject) {
        KNLogToTag("connection", "===> SEND : ${obj.optString("type")}, sequence : ${obj.optInt("sequence")}")

        aesKey?.let { key ->
            this.tcpClient?.let { tcpClient ->
                val json = JsonUtils2.jsonToBytes(obj)

                val encrypt = AesCrypto.encryptAes(json, key)
                val base64 = Base64Utils.encodeBase64UrlSafe(encrypt)

                tcpClient.send(base64!!)
            }
        }
    }

    /**
     * Listeners are kept per type in registration order. Registering the same listener twice makes
     * it receive each packet twice.
     */
    fun addMsgListener(aListener: ConnectionListener, aType: String) {
        synchronized(this) {
            var listeners = msgTypeAndListeners[aType]

            if (listeners == null) {
                listeners = ArrayList()
                msgTypeAndListeners[aType] = listeners
            }

            listeners.add(aListener)
            KNLog("==> 리스너 추가 : $aType, $aListener")
        }
    }

    /**
     * With a type, removes the first occurrence of the listener for that type. With null, empties
     * every type's list whichever listener is passed, and keeps the keys.
     */
    fun removeMsgListener(aListener: ConnectionListener, aType: String?) {
        synchronized(this) {

            aType?.let { aType ->
                val listeners = this@KNConnection.msgTypeAndListeners[aType]
                listeners?.remove(aListener)
                KNLog("==> 리스너 제거 : $aType, $aListener")
            }?: run {
                for ((key, value) in msgTypeAndListeners) {
                    value.clear()
                    KNLog("==> 모든 리스너 제거 : $key, $aListener")
                }
            }
        }
    }

    /**
     * There are three outcomes. If not running, the completion gets C000 at once; if running but
     * not authorized, non-auth requests are parked in suspended; otherwise the request gets the
     * next sequence number and a send time for the timeout check, and goes out as JSON with type,
     * version, sequence and data.
     */
    internal fun sendRequest(aRequest: RequestRecord, completion: ((KNError?, PacketData?) -> Unit)?) {
        runWithConnectionActor {
            if (running)
                if (!authorized && aRequest.reqType != "req_auth") {
                    suspended.add(Pair(aRequest, completion))
                } else {
                    aRequest.statusCode = sequence++

                    requested.add(Pair(aRequest, completion));

                    aRequest.time = Calendar.getInstance(Locale.getDefault())

                    val obj = JSONObject()
                    obj.put("type", aRequest.reqType)
                    obj.put("version", aRequest.messageType)
                    obj.put("sequence", aRequest.statusCode)
                    obj.put("data", aRequest.data)

                    sendObject(obj)
                }
            else completion?.invoke(KNError("C000", "Unknown Error"), null);
        }
    }


    /**
     * Starts or switches the trip connection. If a trip is already active and the type or id
     * changes, the delegate hears of its end on the main thread. The socket side is then torn down
     * and the new type, id and configuration are stored; when an id is given, the gateway is asked
     * for server info before connect().
     */
    internal fun startWithConnectionType(
        aType: KNConnectionType,
        aTransId: String?,
        aConfiguration: KNRouteConfiguration?) {
        runWithConnectionActor {
            running = true

            if(connectionThread == null) {
                connectionThread = thread(name = "connection") {
                    KNLogToTag("connection", "===>커넥션 : 타임아웃 스레드 시작")
                    var errorTime = 0L
                    try {
                        // The loop sweeps once per second. An interrupt during sleep ends it with
                        // an InterruptedException and an analytics log, while an interrupt seen by
                        // Thread.interrupted() ends it without the log.
                        while (!Thread.interrupted()) {
                            runWithConnectionActor {
                                val curDate = Calendar.getInstance(Locale.getDefault())
                                // Requests are answered in order, so only the oldest ones can have expired
                                while (requested.size > 0) {
                                    val (req) = requested.first()
                                    val regDate = req.time!!

                                    // A request expires when CalendarUtils.diffMillis between now
                                    // and its send time exceeds 30 seconds. Its completion gets
                                    // C000 and it is removed.
                                    if (CalendarUtils.diffMillis(curDate, regDate) > 30000.0f) {
                                        KNLogToTag("connection", "===> 커넥션 : 타임아웃(${req.reqType}, ${req.statusCode})")

                                        val completion = requested.first().second
                                        completion?.invoke(
                                            KNError("C000", "Unknown Error"),
                                            null
                                        )
                                        // The entry is removed after its completion runs, and the
                                        // loop then checks the next oldest.
                                        requested.removeAt(0)
                                    } else {
                                        break
                                    }
                                }
                            }

                            Thread.sleep(1000);

                        }
                    } catch (e: InterruptedException) {
                        KNLogToTag("connection", "===> 커넥션 : 타임아웃 스레드 interruptException 발생")
                        errorTime = System.currentTimeMillis()
                    } finally {
                        KNLogToTag("connection", "===>커넥션 : 타임아웃 스레드 종료")
                    }

                    // errorTime is set only on InterruptedException, which happens when
                    // disconnect() interrupts this thread during its sleep.
                    if(errorTime > 0) {
                        KNSDK.sharedAnalytixLogManager()?.also { manager ->
                            manager.addLog(ResultCodeMessage(
                                "host:${host}, port:${port}",
                                errorTime,
                                transId ?: ""
                            ))
                        }
                    }
                }
            }

            // Starting again with the same trip and type does not notify the delegate, but the
            // socket side is still torn down and reconnected below.
            if (transId != null && (connectionType != aType || transId != aTransId)) {
                KNSDK.sharedGpsManager()?.updateTrip(null)

                if (delegate != null) {
                    val type: KNConnectionType = connectionType
                    val id = transId
                    Handler(Looper.getMainLooper()).post {
                        delegate?.disConnectedWithType(this@KNConnection, type, id!!)
                    }
                }
            }

            disConnect()

            connectionType = aType
            transId = aTransId
            routeConfig = aConfiguration

            // A null transId leaves the connection running with no socket, and nothing is
            // requested.
            transId?.let { _ ->
                reqConnectionInfoWithCompletion { e ->
                    KNLogToTag(
                        "connection",
                        "커넥션(${connectionType}) 시작! : ${aesKey}, ${host}, ${port}, ${locationIntervalMs}, ${categoryMask}"
                    )

                    e?.let {
                        // On failure the whole start is retried once after 60 s with the same
                        // arguments. The retry repeats the delegate check and the teardown.
                        reconnectTask = object : TimerTask() {
                            override fun run() {
                                startWithConnectionType(
                                    aType,
                                    aTransId,
                                    aConfiguration
                                )
                                cancel()
                            }
                        }.also { task ->
                            timer.schedule(task, 60000, 60000)
                        }

                        return@reqConnectionInfoWithCompletion
                    }
                    // Checked again because disconnect() may have cleared transId while the
                    // gateway request was in flight.
                    if (transId != null) {
                        connect()

                        KNSDK.sharedGpsManager()?.updateTrip(transId)

                        // Restarts the acknowledged-upload count for the new session.
                        updateCount = 0

                        if (delegate != null) {
                            val type = connectionType
                            val id = transId
                            Handler(Looper.getMainLooper()).post {
                                delegate?.connectionWithType(
                                    this@KNConnection,
                                    type,
                                    id!!
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
