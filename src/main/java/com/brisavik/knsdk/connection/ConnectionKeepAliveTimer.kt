/*
 * A TimerTask that, each time it fires, has the connection send its logs inside the connection
 * actor.
 */
package com.brisavik.knsdk.connection

import com.brisavik.knsdk.common.knconnection.KNConnection
import com.brisavik.knsdk.download2.ConnectionActorLauncher
import java.util.TimerTask

class ConnectionKeepAliveTimer(val connection: KNConnection) : TimerTask() {
    override fun run() {
        ConnectionActorLauncher.runWithConnectionActor {
            connection.sendLogs()
        }
    }
}
