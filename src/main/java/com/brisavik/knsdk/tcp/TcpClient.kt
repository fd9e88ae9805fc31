/*
 * A TCP client that frames every outgoing message between the bytes 0x02 and 0x03. It rebuilds
 * incoming frames from the same markers and delivers them to the delegate on the Android main
 * thread. The connection fields are public and shared with ReadLoop and HeartbeatTask, and send,
 * sendHeartbeat and disconnect change them while holding the client's monitor. After each write
 * attempt, the pending heartbeat task is replaced by one that fires 15 seconds later.
 */
package com.brisavik.knsdk.tcp

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.common.network.tcp.KNTCPDelegate
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.SocketChannel
import java.util.Timer
import java.util.TimerTask

class TcpClient(val host: String, val port: Int) {
    var _selector: Selector? = null
    var _socketChannel: SocketChannel? = null
    var _thread: Thread? = null
    var _receiveBuffer: ArrayList<Byte>? = null
    var _timer: Timer? = null
    var _timeoutTask: TimerTask? = null

    var delegate: KNTCPDelegate? = null

    /**
     * Interrupting _thread stops a ReadLoop running on it at its next check. The delegate is
     * notified only after the lock is released.
     */
    fun disconnect() {
        synchronized(this) {
            _thread?.interrupt()
            _thread = null

            _receiveBuffer = null

            _timeoutTask?.cancel()
            _timeoutTask = null

            _timer?.cancel()
            _timer = null
        }
        delegate?.tcpDisconnected(this)
    }

    /**
     * Reads up to 1024 bytes per call and parses frames: 0x02 opens a fresh frame and drops any
     * partial one, 0x03 completes it, and other bytes are kept only while a frame is open. Frames
     * can span calls because _receiveBuffer persists. For example, the bytes 41 02 42 43 03 44
     * deliver [42, 43], and 41 and 44 are discarded.
     */
    fun handleRead(key: SelectionKey) {
        val channel = key.channel() as SocketChannel
        val receiveBufferSize = 1_024

        val buffer: ByteBuffer = ByteBuffer.allocate(receiveBufferSize)
        try {
            // -1 means the peer closed the stream.
            if (channel.read(buffer) == -1) {
                disconnect()
                return
            }
            buffer.flip()

            // copyOf(limit) keeps only the bytes actually read in this call.
            for (b in buffer.array().copyOf(buffer.limit())) {
                when (b.toInt()) {
                    0x02 -> _receiveBuffer = arrayListOf()
                    0x03 -> _receiveBuffer?.run {
                        // An empty frame, or a frame that arrives with no delegate, stays open, so
                        // later bytes append to it until the next 0x02.
                        if (isNotEmpty() && delegate != null) {
                            // The bytes are copied and the frame is closed before posting, so the
                            // main-thread callback gets a fixed snapshot.
                            val receivedData = toByteArray()
                            _receiveBuffer = null
                            Handler(Looper.getMainLooper()).post {
                                delegate?.received(this@TcpClient, receivedData)
                            }
                        }
                    }
                    else -> _receiveBuffer?.add(b)
                }
            }
        } catch (ioe: IOException) {
            disconnect()
        } finally {
            buffer.clear()
        }
    }

    fun send(aData: ByteArray) {
        synchronized(this) {
            // Nothing is sent, and no heartbeat is rescheduled, unless the channel is connected.
            if (_socketChannel?.isConnected != true) {
                return
            }
            // The buffer holds the payload plus the two markers; for example, 5 data bytes need a
            // 7-byte buffer.
            val buffer = ByteBuffer.allocate(aData.size + 2)
            try {
                buffer.clear()
                buffer.put(0x02)
                buffer.put(aData)
                buffer.put(0x03)
                buffer.flip()
                _socketChannel?.write(buffer)
            } catch(ioe: IOException) {
                disconnect()
            } finally {
                buffer.clear()
                // Cancelling the old task first keeps at most one heartbeat pending. It fires
                // after 15 seconds, and HeartbeatTask cancels its own 15-second repeat on that
                // first run.
                _timeoutTask?.cancel()
                val timeoutTask = HeartbeatTask(this)
                _timeoutTask = timeoutTask
                _timer?.schedule(timeoutTask, 15_000, 15_000)
            }
        }
    }

    companion object {
        /**
         * Sends a frame with no payload and re-arms the heartbeat, so an idle connection still
         * carries a frame every 15 seconds.
         */
        @JvmStatic
        fun sendHeartbeat(client: TcpClient) {

            // Uses the same monitor as send, so a heartbeat never interleaves its bytes with a
            // message frame.
            synchronized(client) {
                if (client._socketChannel?.isConnected != true) {
                    return
                }

                val buffer = ByteBuffer.allocate(2)
                try {
                    buffer.clear()
                    buffer.put(0x02)
                    buffer.put(0x03)
                    buffer.flip()
                    client._socketChannel?.write(buffer)
                } catch(ioe: IOException) {
                    client.disconnect()
                } finally {
                    buffer.clear()
                    client._timeoutTask?.cancel()
                    val timeoutTask = HeartbeatTask(client)
                    client._timeoutTask = timeoutTask
                    client._timer?.schedule(timeoutTask, 15_000, 15_000)
                }

            }

        }
    }
}
