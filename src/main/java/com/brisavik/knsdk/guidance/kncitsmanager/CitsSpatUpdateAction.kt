/*
 * Applies a signal-phase update to one traffic signal. It skips the same flag byte and
 * length-prefixed string header used by route matches, then reads a count of category, signal and
 * remaining-time records. It stores those records on the signal, marks the signal as on sight and
 * notifies the manager's listener.
 */
package com.brisavik.knsdk.guidance.kncitsmanager

import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.connection.PacketData
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataState
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_TrafSignal

class CitsSpatUpdateAction(private val data: PacketData?, private val manager: KNCitsManager, private val signal: KNCitsData_TrafSignal): () -> Unit {

    override fun invoke() {

        val byteR = BigEndianReader(data?.payload!!)
        byteR.readByte().toBoolean()
        byteR.readString(byteR.readByte().toInt())

        // A null signal list means no update and no callback.
        this.manager.trafficSignals?.let {

            // A signal that is no longer in the manager's current list, for example after a new
            // route match replaced it, gets no update. Membership is checked with equals.
            if (it.contains(this.signal).not()) {
                return
            }

            val spatInfoCount = byteR.readInt()
            val exInfos = mutableListOf<Triple<String, String, Int>>()
            for (i in 0 until spatInfoCount) {
                val signalCategoryStrLen = byteR.readByte()
                val signalCategory = byteR.readString(signalCategoryStrLen.toInt())

                val signalStrLen = byteR.readByte()
                val signal = byteR.readString(signalStrLen.toInt())

                // Both strings are byte-length-prefixed, while the remaining time is a 4-byte int.
                val remainTime = byteR.readInt()

                exInfos.add(Triple(signalCategory, signal, remainTime))
            }

            this.signal.state = KNCitsDataState.KNCitsDataState_OnSight
            // The new records replace the earlier ones entirely, so a category missing from this
            // update disappears.
            this.signal.spats = exInfos

            this.manager.listener?.citsDataUpdated(this.manager, this.signal)

        }
    }
}
