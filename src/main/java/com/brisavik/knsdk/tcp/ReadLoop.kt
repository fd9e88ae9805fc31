/*
 * Serves as the body of the socket thread. It blocks on the client's selector and passes readable
 * keys to handleRead. On an I/O error it clears the client's thread, buffer and timers under the
 * client's lock and notifies the delegate. When the loop ends, by interrupt or by error, it closes
 * a still-open channel and drops the selector.
 */
package com.brisavik.knsdk.tcp

import java.io.IOException

class ReadLoop(private val client: TcpClient) : () -> Unit {
    override fun invoke() {
        while (!Thread.interrupted()) {
            try {
                // With no selector, continue makes the loop spin until the thread is interrupted
                // or a selector is set.
                val select = client._selector?.select() ?: continue
                if (select > 0) {
                    val it = client._selector!!.selectedKeys().iterator()
                    while (it.hasNext()) {
                        val key = it.next()
                        // The key must be removed, or the selector would report it again on the
                        // next select.
                        it.remove()

                        if (!key.isValid)
                            continue

                        when {
                            key.isReadable -> {
                                client._selector!!
                                client.handleRead(key)
                            }
                            key.isWritable -> {
                            }
                        }
                    }
                }

            } catch (ioe: IOException) {
                synchronized(client) {
                    client._thread?.interrupt()
                    client._thread = null
                    client._receiveBuffer = null
                    client._timeoutTask?.cancel()
                    client._timeoutTask = null
                    client._timer?.cancel()
                    client._timer = null
                }
                client.delegate?.tcpDisconnected(client)
                break
            }
        }

        val sc = client._socketChannel
        if (sc != null && sc.isOpen) {
            client._socketChannel?.close()
            client._socketChannel = null
        }
        client._selector = null
    }
}
