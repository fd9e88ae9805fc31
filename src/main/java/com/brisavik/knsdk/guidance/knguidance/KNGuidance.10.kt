package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataType
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_Accident
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_Emergency
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_TrafSignal
import com.brisavik.knsdk.guidance.knguidance.citsguide.KNGuide_Cits
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCitsType
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Accident
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Emergency
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_TrafSignal
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

open class KNGuidance(aApplication: Application) : KNCitsDataListener {
    var safetyGuideDelegate: KNGuidance_SafetyGuideDelegate? = null
    var citsGuideDelegate: KNGuidance_CitsGuideDelegate? = null
    var voiceGuideDelegate: KNGuidance_VoiceGuideDelegate? = null

    var citsGuide: KNGuide_Cits? = null

    val application: Application = aApplication

    var safeties: List<KNSafety> = mutableListOf()
    var citsDataList: List<KNCitsData>? = null
    var route: KNRoute? = null

    companion object {
        @JvmStatic
        fun forEachCompactDeduplFromTop(list: ArrayList<Any>, aFromDistance: Int, aToDistance: Int, aValue: Int) {
            addGuideCodes(list, aFromDistance, aToDistance, aValue, false)
        }
    }

    private fun notifyAroundSafetiesUpdated() {
        safetyGuideDelegate?.guidanceDidUpdateAroundSafeties(this, safeties)
    }

    private fun notifySafetyGuideUpdated(tempSafetyGuide: KNGuide_Safety) {
        safetyGuideDelegate?.guidanceDidUpdateSafetyGuide(this, tempSafetyGuide)
    }

    fun updateCitsGuide(aNotifyAnyway: Boolean) {
        // aNotifyAnyway forces a new guide and a delegate call even when nothing changed.
        var citsChanged = aNotifyAnyway
        // Without a cits delegate nothing is rebuilt, and citsGuide keeps its old value.
        if (citsGuideDelegate != null) {
            val dataList = citsDataList
            if (dataList != null) {
                var citsList: List<KNCits>? = null

                // The lock is taken on the list read into dataList. Any other code that changes
                // the same list must lock on that list object as well.
                synchronized(dataList) {
                    if (citsDataList!!.isNotEmpty()) {
                        val newCitsList = ArrayList<KNCits>()
                        var itemChanged = false

                        for (data in citsDataList!!) {
                            // look up an already known item with the same hash key
                            var cits: KNCits? = null
                            // With no previous guide, or an empty one, every data item is built as
                            // a new item.
                            if (!citsGuide?.citsList.isNullOrEmpty()) {
                                val size = citsGuide!!.citsList.size
                                for (j in 0 until size) {
                                    if (citsGuide!!.citsList[j].hashKey == data.hashKey) {
                                        cits = citsGuide!!.citsList[j]
                                        break
                                    }
                                }
                            }

                            if (cits == null) {
                                when (data.dataType()) {
                                    KNCitsDataType.KNCitsDataType_TrafSignal -> {
                                        val trafSignal: KNCitsData_TrafSignal = data as KNCitsData_TrafSignal

                                        val location: KNLocation = KNLocation(trafSignal.pos, route, trafSignal.distFromS, trafSignal.linkIdx, trafSignal.polyIdx)
                                        val trafSignalCits = KNCits_TrafSignal(location, trafSignal.hashKey)
                                        trafSignalCits.updateTrafSignal(trafSignal)
                                        newCitsList.add(trafSignalCits)

                                        KNLog("====> 신규 신호등 $trafSignalCits")
                                    }
                                    KNCitsDataType.KNCitsDataType_Accident -> {
                                        val accident: KNCitsData_Accident = data as KNCitsData_Accident

                                        val location: KNLocation = KNLocation(accident.pos, route, accident.distFromS, accident.linkIdx, accident.polyIdx)
                                        val accidentCits = KNCits_Accident(location, accident.hashKey)
                                        accidentCits.updateAccident(accident)
                                        newCitsList.add(accidentCits)

                                        KNLog("====> 신규 사고 $accidentCits")
                                    }
                                    KNCitsDataType.KNCitsDataType_Emergency -> {
                                        val emergency: KNCitsData_Emergency = data as KNCitsData_Emergency

                                        val location: KNLocation = KNLocation(emergency.pos, route, emergency.distFromS, emergency.linkIdx, emergency.polyIdx)
                                        val emergencyCits = KNCits_Emergency(location, emergency.hashKey)
                                        emergencyCits.updateEmergency(emergency)
                                        newCitsList.add(emergencyCits)

                                        KNLog("====> 신규 구난차량 $emergencyCits")
                                    }
                                    else -> continue
                                }
                                // A newly created item always counts as a change, even if all
                                // other items are unchanged.
                                itemChanged = true
                                continue
                            }

                            when (cits.citsType()) {
                                KNCitsType.KNCitsType_TrafSignal -> {
                                    val trafSignal: KNCits_TrafSignal = cits as KNCits_TrafSignal

                                    // The cast assumes that data with the same hashKey is the same
                                    // kind as the stored item. If the kinds differ, this throws
                                    // ClassCastException.
                                    itemChanged = trafSignal.updateTrafSignal(data as KNCitsData_TrafSignal)
                                    newCitsList.add(cits)

                                    KNLog("====> 기존 업데이트 신호등 ($itemChanged) $cits")
                                }
                                KNCitsType.KNCitsType_Accident -> {
                                    val accident: KNCits_Accident = cits as KNCits_Accident

                                    itemChanged = accident.updateAccident(data as KNCitsData_Accident)
                                    newCitsList.add(cits)

                                    KNLog("====> 기존 업데이트 사고 ($itemChanged) $cits")
                                }
                                KNCitsType.KNCitsType_Emergency -> {
                                    val emergency: KNCits_Emergency = cits as KNCits_Emergency

                                    itemChanged = emergency.updateEmergency(data as KNCitsData_Emergency)
                                    newCitsList.add(cits)

                                    KNLog("====> 기존 업데이트 구난차량 ($itemChanged) $cits")
                                }
                                else -> continue
                            }
                        }

                        // If no item reports a change but the new list is shorter, some old items
                        // had no matching data. The shorter list is then published. If the size is
                        // unchanged, the previous list object is kept. Example: 3 known items and
                        // data for 2 of them gives a new list of 2, so citsChanged is set.
                        if (!itemChanged) {
                            if (newCitsList.size == (citsGuide?.citsList?.size ?: 0)) {
                                citsList = citsGuide?.citsList
                            } else {
                                citsList = newCitsList.toList()
                                citsChanged = true
                            }
                        } else {
                            citsList = newCitsList.toList()
                            citsChanged = true
                        }
                    } else {
                        // Data arrived empty while the guide still holds items. citsList stays
                        // null, so the guide is rebuilt with an empty list and the delegate learns
                        // that everything was cleared.
                        if (!citsGuide?.citsList.isNullOrEmpty()) {
                            citsChanged = true
                        }
                    }
                }

                if (citsChanged) {
                    // The new guide is stored on the calling thread, but the delegate is called on
                    // the main thread. The lambda captures newCitsGuide, not the field, so a later
                    // update cannot change what this post delivers.
                    val newCitsGuide = KNGuide_Cits(citsList ?: emptyList())
                    citsGuide = newCitsGuide
                    Handler(Looper.getMainLooper()).post {
                        citsGuideDelegate?.didUpdateCitsGuide(this, newCitsGuide)
                    }
                }
            }
        }

        KNLog("=============================================")
    }

    fun playVoiceGuide(aVoiceGuide: KNGuide_Voice, replaceCurrent: Boolean) {
        // Posting to the main looper means the delegate and sound player callbacks always run on
        // the main thread, whatever thread calls this.
        Handler(Looper.getMainLooper()).post {
            doPlayVoiceGuide(aVoiceGuide, replaceCurrent)
        }
    }

    fun doPlayVoiceGuide(aVoiceGuide: KNGuide_Voice, replaceCurrent: Boolean) {
        val delegate = voiceGuideDelegate
        if (delegate != null) {
            val todo = ArrayList<Any>()

            if (delegate.shouldPlayVoiceGuide(this, aVoiceGuide, todo)) {
                if (todo.isNotEmpty() || aVoiceGuide.isChangedAudioAttributes) {
                    aVoiceGuide.data = todo.toList()
                }
                KNSoundPlayer.play(aVoiceGuide.player, replaceCurrent, {
                    delegate.didPlayVoiceGuide(this, aVoiceGuide)
                }, {
                    // The guide is released only after playback finishes. It must not be released
                    // earlier.
                    delegate.didFinishVoiceGuide(this, aVoiceGuide)
                    aVoiceGuide.release()
                })
                return
            }
            // The delegate declined, so the guide is released at once without playing.
            aVoiceGuide.release()
        }
    }

    internal open fun inBackground(aInBackground: Boolean) {
    }

    open fun startWithTrip(aTrip: KNTrip?, aPriority: KNRoutePriority, aAvoidOptions: Int) {
    }

    open fun stop() {
    }
}
