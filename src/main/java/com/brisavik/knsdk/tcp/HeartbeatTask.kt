/*
 * A timer task that stops its own repeats, clears the client's task reference and sends a
 * heartbeat, which schedules the next task.
 */
package com.brisavik.knsdk.tcp

import java.util.TimerTask

class HeartbeatTask(private val client: TcpClient) : TimerTask() {
    override fun run() {
        cancel()
        client._timeoutTask = null
        TcpClient.sendHeartbeat(client)
    }
}
