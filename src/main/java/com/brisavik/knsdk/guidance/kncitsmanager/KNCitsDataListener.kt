/*
 * Callback that hands a KNCitsManager's updated CITS item to a listener.
 */
package com.brisavik.knsdk.guidance.kncitsmanager

import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData

interface KNCitsDataListener {
    fun citsDataUpdated(aCitsManager: KNCitsManager, aCitsData: KNCitsData)
}
