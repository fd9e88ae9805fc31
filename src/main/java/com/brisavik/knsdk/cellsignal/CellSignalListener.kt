/*
 * Callback contract for cell info batches, or onDisconnected when no cellular data network is
 * active.
 */
package com.brisavik.knsdk.cellsignal

import android.telephony.CellInfo

interface CellSignalListener {
    fun onCellInfoUpdated(cellInfoList: List<CellInfo>)
    fun onDisconnected()
}
