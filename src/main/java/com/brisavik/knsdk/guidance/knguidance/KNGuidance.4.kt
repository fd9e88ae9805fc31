package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.category.toInt
import com.brisavik.knsdk.common.knnetworklinkmanager.objects.KNNLSafetyVoiceStatus
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.knguidance.citsguide.KNGuide_Cits
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNDirection
import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.safetyWithNetworkLinkSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.safetyWithRouteSafety
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.guidance.knresourceloader.KNResourceType
import com.brisavik.knsdk.guidance.knroutecontainer.KNMapMatchingSt
import com.brisavik.knsdk.guidance.knsoundcontainer.KNSoundContainer
import com.brisavik.knsdk.guidance.knsoundcontainer.KNVoiceLangType
import com.brisavik.knsdk.link.SafetyVoiceTracker
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.resource.ResourceLoader
import com.brisavik.knsdk.route.GuideEntry
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.task.IntListUtil
import com.brisavik.knsdk.task.SafetyVoiceGuideItem
import com.brisavik.knsdk.task.SoundInfoVoiceGuideItem
import com.brisavik.knsdk.task.TurnVoiceGuideItem
import com.brisavik.knsdk.task.VoiceGuideItem
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.Calendar
import java.util.Locale
import kotlin.math.max
import kotlin.random.Random

/**
 * Drives the voice guidance queue from map-matching progress, or from network-link safety trackers
 * when there is no route match. It also receives CITS data as a KNCitsDataListener.
 */
open class KNGuidance(val application: Application, val resourceLoader: ResourceLoader) : KNCitsDataListener {

    //델리게이트
    var routeGuideDelegate : KNGuidance_RouteGuideDelegate?=null
    var voiceGuideDelegate: KNGuidance_VoiceGuideDelegate? = null

    //내부 객체들
    var safetyGuide: KNGuide_Safety? = null
    var citsGuide: KNGuide_Cits? = null

    //가이드 정보
    var routes: List<KNRoute>? = null
    var safeties: List<KNSafety>? = null
    var route: KNRoute? = null
    var driveProgress: MatchingResult? = null
    var curGuidePoint: GuideEntry? = null
    var curLink: RouteLink? = null

    /**
     * Pending route voice guides, consumed from the front by processVoiceQueue.
     */
    var routeSections: MutableList<VoiceGuideItem>? = null
    var networkLinkItems: ArrayList<SafetyVoiceTracker>? = null
    var linkKeyMap : MutableMap<String, String>? =null
    var soundContainer : KNSoundContainer? = null

    var guidanceStatus : DualRouteMatcher? = null

    var useDirSound = false

    /**
     * Frequency modes are chosen per road class. roadType below 2 reads the HighWay fields, and
     * anything else reads the NormalWay fields.
     */
    var directionFreqModeNormalWay: KNGuideFrequencyMode? = null
    var directionFreqModeHighWay: KNGuideFrequencyMode? = null
    var safetyFreqModeNormalWay: KNGuideFrequencyMode? = null
    var safetyFreqModeHighWay: KNGuideFrequencyMode? = null

    /**
     * This runs in one of two modes. With guidanceStatus set, it prunes the route voice queue and
     * speaks at most one queued guide per call. Otherwise it walks every network-link tracker, and
     * several can play in one call. Nothing happens without a voice delegate.
     */
    fun processVoiceQueue() {
        if (this.voiceGuideDelegate == null) {
            return
        }

        if (guidanceStatus != null) {
            // driveProgress, route and routeSections are dereferenced with !! throughout, so they
            // must be set whenever guidanceStatus is. In the Init matching state, nothing is
            // evaluated and the queue is left untouched.
            if (this.driveProgress!!.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Init) {
                return
            }

            if (routeSections == null || routeSections!!.isEmpty()) {
                return
            }

            // Drop queued guides that are already passed or filtered out by the frequency mode
            var nearestItem: VoiceGuideItem? = null
            // Only the head of routeSections is ever examined. The queue must be in playback
            // order: a head that is kept but not yet reached blocks every item behind it until a
            // later call.
            while (nearestItem == null) {
                if (this.routeSections!!.size <= 0) {
                    return
                }
                val item = this.routeSections!!.first()
                var removeItem = false
                when (item.rgType) {
                    KNVoiceRGType.KNVoiceRGType_Safety -> {
                        // A safety item survives only until 100 m past its distFromStart. For
                        // example, at distFromStart 5,000 it is dropped once electDistFromS
                        // reaches 5,100.
                        if (this.driveProgress!!.electDistFromS < item.distFromStart + 100) {
                            val safetyItem = item as SafetyVoiceGuideItem
                            val edges = this.route!!.links!!
                            // roadType below 2 selects the highway safety mode. The link looked up
                            // is the one at safetyRg.linkIndex.
                            val fND = if (edges[safetyItem.safetyRg.linkIndex].roadType < 2) safetyFreqModeHighWay else safetyFreqModeNormalWay
                            // Safety frequency filter: Always keeps Far, Middle, AtPos and None,
                            // so it drops Near. Often also drops Far. Rare keeps only Near and
                            // None. With any other or null mode, the item is kept whatever its
                            // voiceDist.
                            if (fND == KNGuideFrequencyMode.KNGuideFrequencyMode_Always) {
                                removeItem = !(item.voiceDist == KNVoiceDist.KNVoiceDist_Far
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_Middle
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_AtPos
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_None)
                            } else if (fND == KNGuideFrequencyMode.KNGuideFrequencyMode_Often) {
                                removeItem = !(item.voiceDist == KNVoiceDist.KNVoiceDist_Middle
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_AtPos
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_None)
                            } else if (fND == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                removeItem = !(item.voiceDist == KNVoiceDist.KNVoiceDist_Near
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_None)
                            }
                        } else {
                            removeItem = true
                        }
                    }
                    KNVoiceRGType.KNVoiceRGType_Turn -> {
                        val turnItem = item as TurnVoiceGuideItem
                        val edges = this.route!!.links!!
                        // The mode comes from the link before the turn's link. The index is
                        // clamped to 0, so a turn on the first link uses that link itself.
                        val fND = if (edges[max(0, this.route!!.indexOfLink(turnItem.rg.link) - 1)].roadType < 2) directionFreqModeHighWay else directionFreqModeNormalWay
                        // Alarm turn items skip the passed checks. Other turns are dropped once
                        // the current guide point is past the turn's guide, or once the position
                        // is 200 m or more past distFromStart.
                        if (turnItem.voiceCode != KNVoiceCode.KNVoiceCode_Alram) {
                            if (this.route!!.indexOfGuide(this.curGuidePoint) > this.route!!.indexOfGuide(turnItem.rg)) {
                                removeItem = true
                            } else if (this.driveProgress!!.electDistFromS >= item.distFromStart + 200) {
                                removeItem = true
                            }
                        }
                        if (!removeItem) {
                            // Turn frequency filter: Always has no branch, so it keeps every
                            // distance. Often drops Near. Rare drops Far and Near. These rules are
                            // shifted one step compared with the safety filter above.
                            if (fND == KNGuideFrequencyMode.KNGuideFrequencyMode_Often) {
                                removeItem = !(item.voiceDist == KNVoiceDist.KNVoiceDist_Far
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_Middle
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_AtPos
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_None)
                            } else if (fND == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                removeItem = !(item.voiceDist == KNVoiceDist.KNVoiceDist_Middle
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_AtPos
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_None)
                            }
                        }
                    }
                    KNVoiceRGType.KNVoiceRGType_SoundInfo -> {
                        val soundItem = item as SoundInfoVoiceGuideItem
                        // Kept only while in range and inside its time window
                        removeItem = true
                        if (this.driveProgress!!.electDistFromS < soundItem.soundInfo.distFromStart + 500) {
                            val now = Calendar.getInstance(Locale.getDefault())
                            if (CalendarUtils.diffSeconds(now, soundItem.soundInfo.startTime) >= 0f) {
                                val now2 = Calendar.getInstance(Locale.getDefault())
                                if (CalendarUtils.diffSeconds(now2, soundItem.soundInfo.endTime) < 0f) {
                                    removeItem = false
                                }
                            }
                        }
                    }
                    else -> {
                        // Any other rgType is always discarded.
                        removeItem = true
                    }
                }
                if (removeItem) {
                    this.routeSections!!.remove(item)
                    continue
                }
                // A reached safety alarm plays sound code 0 at once and is removed even when no
                // sound is found. The loop then continues, so one call can play several alarms
                // before the spoken guide. Alarms pass false to playVoiceGuide, whereas spoken
                // guides pass true.
                if (item.rgType == KNVoiceRGType.KNVoiceRGType_Safety
                    && item.voiceCode == KNVoiceCode.KNVoiceCode_Alram
                    && this.driveProgress!!.electDistFromS >= item.distFromStart
                ) {
                    val sound = this.soundContainer?.sndDataWithCode(0)
                    val safetyItem = item as SafetyVoiceGuideItem
                    if (sound != null) {
                        val curSafety = safetyWithRouteSafety(safetyItem.safetyRg, this.route!!, 0)
                        this.playVoiceGuide(KNGuide_Voice(
                            safetyItem.voiceCode, KNVoiceDist.KNVoiceDist_AtPos, curSafety, sound), false)
                    }
                    this.routeSections!!.remove(item)
                    continue
                }
                nearestItem = item
            }

            // The head is not reached yet. It stays queued, so nothing behind it can play during
            // this call.
            if (this.driveProgress!!.electDistFromS < nearestItem.distFromStart) {
                return
            }
            // A synced playback in progress defers the reached item without removing it, so it is
            // tried again on the next call.
            if (KNSoundPlayer.onSyncPlaying) {
                return
            }
            val guideCodes = ArrayList<Any>()
            when(nearestItem.rgType){
                KNVoiceRGType.KNVoiceRGType_Safety -> {
                    val safetyItem = nearestItem as SafetyVoiceGuideItem
                    if (safetyItem.voiceCode == KNVoiceCode.KNVoiceCode_Safety) {
                        // Returning here leaves the item at the head of the queue. A code 87 guide
                        // is retried on each call until the matched speed is 30 or less, or until
                        // it falls 100 m behind and is pruned.
                        if (safetyItem.safetyRg.code.toInt() == 87
                            && this.driveProgress!!.gpsMatched.speed > 30) {
                            return
                        }

                        // flag chooses a sound variant and is passed to addGuideCodes as flag *
                        // 10000. For code 6, nextInt(0,4) == 0 gives variant 1 about one time in
                        // four. Elsewhere, nextInt(0,2) gives variant 0 or 1 evenly.
                        var flag = 0
                        when(safetyItem.safetyRg.code.toInt()) {
                            0, 1, 3, 10, 11, 14, 21, 22, 23, 24, 25, 26, 28, 29, 31, 32, 40, 87 -> {
                                flag = Random.nextInt(0,2)
                            }
                            6 -> {
                                if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                    guideCodes.add(200 + 10000 * Random.nextInt(0,2))
                                }
                                flag = (Random.nextInt(0,4)==0).toInt()
                            }
                            15, 81, 82, 86, 89, 92, 93, 100, 102, 103, 105, 106, 692, 693, 705, 706 -> {
                                when(safetyItem.distCode.toInt()) {
                                    101 -> {
                                        if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                            guideCodes.add(101)
                                        }
                                    }
                                    102 -> {
                                        guideCodes.add(102)
                                        flag = Random.nextInt(0,2)
                                    }
                                    104 -> {
                                        guideCodes.add(104)
                                        flag = Random.nextInt(0,2)
                                    }
                                    109 -> {
                                        // 800 + 10000 * nextInt(0,4) yields 800, 10800, 20800 or
                                        // 30800, which is one of four variants of the same base
                                        // code.
                                        guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                        guideCodes.add(109)
                                    }
                                    else -> {}
                                }
                            }
                            20, 83, 84, 85, 88, 90, 94, 95, 98, 99, 101, 104 -> {
                                when(safetyItem.distCode.toInt()) {
                                    101 -> {
                                        if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                            guideCodes.add(101)
                                        }
                                    }
                                    102 -> {
                                        guideCodes.add(102)
                                        flag = Random.nextInt(0,2)
                                    }
                                    104 -> {
                                        guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                        guideCodes.add(104)
                                        flag = Random.nextInt(0,2)
                                    }
                                    else -> {}
                                }
                            }
                            else -> {}
                        }
                        // The final argument is true only when the safety has no sectionInfo.
                        addGuideCodes(guideCodes, safetyItem.safetyRg.code.toInt(), safetyItem.safetyRg.guideValue, flag*10000, (safetyItem.safetyRg.sectionInfo == null))
                    }
                }
                KNVoiceRGType.KNVoiceRGType_SoundInfo -> {
                    val soundItem = nearestItem as SoundInfoVoiceGuideItem
                    when(soundItem.voiceCode) {
                        KNVoiceCode.KNVoiceCode_LinkSound -> {
                            // If the resource cannot be loaded, guideCodes stays empty. The item
                            // is still removed below and nothing plays.
                            val sound = this.resourceLoader.loadResourceFromUrl(KNResourceType.KNResourceType_SoundInfo, soundItem.soundInfo.resourceName, soundItem.soundInfo.resourceVersion)
                            if(sound != null) {
                                guideCodes.add(sound)
                            }
                        }
                        else -> {}
                    }
                }
                KNVoiceRGType.KNVoiceRGType_Turn -> {
                    val turnItem = nearestItem as TurnVoiceGuideItem
                    when(turnItem.voiceCode) {
                        KNVoiceCode.KNVoiceCode_Alram -> {
                            guideCodes.add(0)
                        }
                        KNVoiceCode.KNVoiceCode_Turn -> {
                            // Code 5 is put before all other turn codes for distCode 101 and 111.
                            if(turnItem.distCode == 101.toShort() || turnItem.distCode == 111.toShort()) {
                                guideCodes.add(5)
                            }
                            val edges = this.route!!.links!!
                            var firstVariant = 0
                            var secondVariant = 0
                            // This uses the same previous-link roadType test as the filter above.
                            // The highway table handles distCodes 105, 109 and 110, and the other
                            // table handles 102, 104 and 109. firstVariant and secondVariant are
                            // passed on to collectGuidanceSounds.
                            if (edges[max(0, this.route!!.indexOfLink(turnItem.rg.link) - 1)].roadType < 2) {
                                when(turnItem.distCode.toInt()) {
                                    101, 111 -> {
                                        if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                            guideCodes.add(101)
                                        }
                                        firstVariant = 10000
                                        secondVariant = 10000
                                    }
                                    105 -> {
                                        guideCodes.add(10105)
                                        firstVariant = 10000
                                        secondVariant = 20000
                                    }
                                    109 -> {
                                        guideCodes.add(109)
                                        secondVariant = 30000
                                    }
                                    110 -> {
                                        guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                        guideCodes.add(110)
                                    }
                                    else -> {}
                                }
                            } else {
                                when(turnItem.distCode.toInt()) {
                                    101, 111 -> {
                                        if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                            guideCodes.add(101)
                                        }
                                        firstVariant = 10000
                                        secondVariant = 10000
                                    }
                                    102 -> {
                                        guideCodes.add(10102)
                                        firstVariant = 10000
                                        secondVariant = 20000
                                    }
                                    104 -> {
                                        guideCodes.add(104)
                                        secondVariant = 30000
                                    }
                                    109 -> {
                                        guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                        guideCodes.add(109)
                                    }
                                    else -> {}
                                }
                            }
                            var detailSound = false
                            // Tollgate and join-after-branch guides never get the detail direction
                            // sound, even when useDirSound is set.
                            if(turnItem.rg.rgCode != KNRGCode.KNRGCode_Tollgate.value.toShort() && turnItem.rg.rgCode != KNRGCode.KNRGCode_JoinAfterBranch.value.toShort()) {
                                detailSound = this.useDirSound
                            }
                            this.collectGuidanceSounds(guideCodes, turnItem.rg, firstVariant, secondVariant, detailSound)

                            // Toll fee is read out digit by digit
                            if (turnItem.rg.tollInfo != null && turnItem.rg.rgCode == KNRGCode.KNRGCode_Tollgate.value.toShort() && turnItem.rg.tollInfo!!.cost > 0) {
                                // The cost is divided by 10 and read only when 1 to 999,999
                                // remains. A cost from 1 to 9 gives 0, so no toll codes are added.
                                // Example: a cost of 12,340 gives 1,234, split into tenThousands
                                // 0, thousands 1, hundreds 2, tens 3 and ones 4.
                                val totalCost = turnItem.rg.tollInfo!!.cost / 10
                                if(1 <= totalCost && totalCost < 1_000_000) {
                                    guideCodes.add(401)
                                    val tenThousands = totalCost / 10_000
                                    val thousands = totalCost / 1_000 % 10
                                    val hundreds = totalCost / 100 % 10
                                    val tens = totalCost / 10 % 10
                                    val ones = totalCost % 10
                                    // For 1,234 the Korean branch yields 401, 441, 432, 423, 414,
                                    // 402. The thousands code is still added when only
                                    // tenThousands is non-zero, giving 440 for a zero thousands
                                    // digit.
                                    if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                        if(tenThousands > 0 || thousands > 0) {
                                            if(tenThousands > 0) {
                                                guideCodes.add(410 + tenThousands)
                                            }
                                            guideCodes.add(440 + thousands)
                                        }
                                        if(hundreds > 0) {
                                            guideCodes.add(430 + hundreds)
                                        }
                                        if(tens > 0) {
                                            guideCodes.add(420 + tens)
                                        }
                                        if(ones > 0) {
                                            guideCodes.add(410 + ones)
                                        }
                                    } else {
                                        // For 1,234 this branch yields 401, 422, 451, 413, 441,
                                        // 434, 402. A thousands digit of exactly 1 is folded
                                        // together with the hundreds digit into one 420-based
                                        // code, or into 431 when the hundreds digit is 0.
                                        if(hundreds > 0 || thousands > 0 || tenThousands > 0) {
                                            if(tenThousands > 0) {
                                                guideCodes.add(410 + tenThousands)
                                                guideCodes.add(441)
                                            }
                                            if(thousands == 1) {
                                                if(hundreds == 0) {
                                                    guideCodes.add(431)
                                                } else {
                                                    guideCodes.add(420 + hundreds)
                                                }
                                            } else {
                                                if(thousands > 0) {
                                                    guideCodes.add(430 + thousands)
                                                }
                                                if(hundreds > 0) {
                                                    guideCodes.add(410 + hundreds)
                                                }
                                            }
                                            guideCodes.add(451)
                                        }
                                        if(tens > 0) {
                                            guideCodes.add(410 + tens)
                                            guideCodes.add(441)
                                        }
                                        if(ones > 0) {
                                            guideCodes.add(430 + ones)
                                        }
                                    }
                                    guideCodes.add(402)
                                }
                            }
                            // For distCode 101 or 111, no direction or junction code is added. The
                            // continuous guide below is also read without the detail sound.
                            val station = (turnItem.distCode == 101.toShort() || turnItem.distCode == 111.toShort())
                            if (!station) {
                                if(turnItem.rg.dirCode.toInt() != -1) {
                                    // A dirCode of -1 means there is none. In that case the
                                    // junction image is used, and a missing rgImage yields type
                                    // -1, so nothing is added. Example: dirCode 5 gives 2305 or
                                    // 12305.
                                    guideCodes.add(2300 + turnItem.rg.dirCode + 10000 * Random.nextInt(0,2))
                                } else {
                                    val junctionType: Byte = turnItem.rg.rgImage?.type ?: (-1).toByte()
                                    if(junctionType > 0) {
                                        // Example: junction type 2 with image code 7 gives 2207.
                                        guideCodes.add(2000 + 100*junctionType + turnItem.rg.rgImage!!.code)
                                    }
                                }
                            }

                            // A following guide adds a linking code 100 (or its 10100 variant).
                            // Its sounds are then collected with zero variants.
                            if(turnItem.continuousRg != null) {
                                guideCodes.add(100 + 10000 * Random.nextInt(0,2))
                                this.collectGuidanceSounds(guideCodes, turnItem.continuousRg!!, 0, 0, if(station) false else useDirSound)
                            }
                        }
                        KNVoiceCode.KNVoiceCode_DetailDir -> {
                            val junctionType: Byte = turnItem.rg.rgImage?.type ?: (-1).toByte()
                            if(junctionType > 0) {
                                guideCodes.add(2000 + 100*junctionType + turnItem.rg.rgImage!!.code)
                            }
                        }
                        KNVoiceCode.KNVoiceCode_StrateToNext -> {
                            guideCodes.add(313)
                        }
                        KNVoiceCode.KNVoiceCode_SchoolZone -> {
                            guideCodes.add(1025)
                        }
                        KNVoiceCode.KNVoiceCode_MultiRoute -> {
                            // distCode itself is used as a sound code here, followed by 700.
                            guideCodes.add(turnItem.distCode.toInt())
                            guideCodes.add(700)
                        }
                        KNVoiceCode.KNVoiceCode_Hipass -> {
                            // Without laneFlags, no codes are added and the item is consumed
                            // silently. Otherwise the set lanes are listed between 1900/1901-based
                            // entries and 1999, one entry per set flag through
                            // IntListUtil.addSumTo.
                            if(turnItem.rg.tollInfo?.laneFlags != null) {
                                guideCodes.add(104)
                                guideCodes.add(1900)
                                val size = turnItem.rg.tollInfo!!.laneFlags!!.size
                                for(i in 0 until size){
                                    if(turnItem.rg.tollInfo!!.laneFlags!![i].toBoolean()) {
                                        IntListUtil.addSumTo(i, 1901, guideCodes)
                                    }
                                }
                                guideCodes.add(1999)
                            }
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
            // The item is removed before the sound lookup. A guide that yields no codes or no
            // sound data is consumed silently and is never retried.
            this.routeSections!!.remove(nearestItem)
            if(guideCodes.size > 0) {
                var guideObject: Any? = null
                // Only Turn and Safety voice codes carry a guide object. Every other voice code
                // plays with a null object.
                if(nearestItem.voiceCode == KNVoiceCode.KNVoiceCode_Turn) {
                    val rg = (nearestItem as TurnVoiceGuideItem).rg
                    val curRoute = this.route!!
                    // The location combines the guide's position, its distance from the start, and
                    // its link index and linkId on the current route.
                    val location = KNLocation(curRoute.positionOfGuide(rg), curRoute, curRoute.distFromStartOfGuide(rg), curRoute.indexOfLink(rg.link), rg.link.linkId)
                    guideObject = KNDirection(curRoute.indexOfGuide(rg), location, KNRGCode.fromValue(rg.rgCode), rg.link.roadName?.name,
                        rg.link.dirNames, rg.dirNameType, curRoute.distFromStartOfLink(curRoute.indexOfLink(rg.link)), rg.dirCode)
                } else if(nearestItem.voiceCode == KNVoiceCode.KNVoiceCode_Safety) {
                    val safetyItem = nearestItem as SafetyVoiceGuideItem
                    guideObject = safetyWithRouteSafety(safetyItem.safetyRg, this.route!!, 0)
                }
                val sound = this.soundContainer?.sndDataWithList(guideCodes)
                if (sound != null) {
                    this.playVoiceGuide(KNGuide_Voice(
                        nearestItem.voiceCode, nearestItem.voiceDist, guideObject, sound), true)
                }
            }
        } else if (KNSDK.sharedNetworkLinkManager() != null && this.networkLinkItems != null) {
            // linkKeyMap is created lazily so that it is non-null even when no tracker qualifies
            // during this pass.
            if (this.linkKeyMap == null) {
                this.linkKeyMap = LinkedHashMap()
            }

            // Once cleared, stays cleared for the rest of the list
            var addInfo = true
            // The first tracker that passes both checks replaces linkKeyMap with a fresh map.
            // After that, the map holds only entries from this pass. If no tracker qualifies, the
            // previous map is kept.
            var mapReset = false
            for (safetyVoiceTracker in this.networkLinkItems!!) {
                var voiceDist = KNVoiceDist.KNVoiceDist_None
                val guideCodes = ArrayList<Any>()
                var variant = 0
                var addSafety = false

                when (safetyVoiceTracker.networkLinkSafety.code) {
                    0, 1, 3, 10, 11, 14, 21, 22, 23, 24, 25, 26, 28, 29, 31, 32, 40, 87 -> {
                        // These codes speak only in the Soon state, as an AtPos guide with a
                        // random variant of 0 or 10000.
                        if (safetyVoiceTracker.voiceStatus == KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon) {
                            variant = Random.nextInt(0,2) * 10000
                            voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                            addSafety = true
                        }
                    }
                    6 -> {
                        if (safetyVoiceTracker.voiceStatus == KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon) {
                            if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                guideCodes.add(200 + 10000 * Random.nextInt(0,2))
                            }
                            // Variant 10000 is chosen about one time in four, matching code 6 in
                            // route mode.
                            variant = (Random.nextInt(0,4) == 0).toInt() * 10000
                            voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                            addSafety = true
                        }
                    }
                    // Code 15 ignores the frequency modes. Every listed state speaks regardless of
                    // the road type.
                    15 -> {
                        when (safetyVoiceTracker.voiceStatus) {
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_1000M -> {
                                guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                guideCodes.add(109)
                                voiceDist = KNVoiceDist.KNVoiceDist_Far
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M -> {
                                guideCodes.add(104)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Middle
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon -> {
                                if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                    guideCodes.add(101)
                                }
                                voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                                addSafety = true
                            }
                            // Released plays sound code 0 immediately and leaves addSafety false,
                            // so no spoken guide follows. It does not depend on addInfo.
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Released -> {
                                val sound = this.soundContainer?.sndDataWithCode(0)
                                if (sound != null) {
                                    val curSafety = safetyWithNetworkLinkSafety(safetyVoiceTracker)
                                    curSafety?.setOnStraightWay(safetyVoiceTracker.onStraightWay)
                                    this.playVoiceGuide(KNGuide_Voice(
                                        KNVoiceCode.KNVoiceCode_Alram,
                                        KNVoiceDist.KNVoiceDist_AtPos,
                                        curSafety,
                                        sound), false)
                                }
                            }
                            else -> {}
                        }
                    }
                    81, 82, 86, 89, 92, 93, 100, 102, 103, 105, 106, 692, 693, 705, 706 -> {
                        // roadType below 2 selects the highway safety mode, matching the
                        // route-mode filter.
                        val frequency = if(safetyVoiceTracker.roadType < 2) {
                            this.safetyFreqModeHighWay
                        } else {
                            this.safetyFreqModeNormalWay
                        }
                        when (safetyVoiceTracker.voiceStatus) {
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_300M -> {
                                guideCodes.add(102)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Near
                                // Network-link frequency rules: 300M is dropped under Always and
                                // Often, 1000M under Often and Rare, and 500M and Soon under Rare.
                                // Because addInfo never turns back on, one dropped tracker also
                                // silences every later tracker in the list. A null frequency mode
                                // drops nothing.
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Always || frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Often) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_1000M -> {
                                guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                guideCodes.add(109)
                                voiceDist = KNVoiceDist.KNVoiceDist_Far
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Often || frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M -> {
                                guideCodes.add(104)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Middle
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon -> {
                                if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                    guideCodes.add(101)
                                }
                                voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            // Same release handling as code 15: an immediate alarm and no spoken
                            // guide. It plays even after addInfo has been cleared.
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Released -> {
                                val sound = this.soundContainer?.sndDataWithCode(0)
                                if (sound != null) {
                                    val curSafety = safetyWithNetworkLinkSafety(safetyVoiceTracker)
                                    curSafety?.setOnStraightWay(safetyVoiceTracker.onStraightWay)
                                    this.playVoiceGuide(KNGuide_Voice(
                                        KNVoiceCode.KNVoiceCode_Alram,
                                        KNVoiceDist.KNVoiceDist_AtPos,
                                        curSafety,
                                        sound), false)
                                }
                            }
                            else -> {}
                        }
                    }
                    // Code 20 has no frequency filter and speaks only in the 500M and Soon states.
                    20 -> {
                        when (safetyVoiceTracker.voiceStatus) {
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M -> {
                                guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                guideCodes.add(104)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Middle
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon -> {
                                if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                    guideCodes.add(101)
                                }
                                voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                                addSafety = true
                            }
                            else -> {}
                        }
                    }
                    // Same frequency rules as the group above. However, there is no 1000M guide
                    // here, and an 800-based prefix is added to the 300M and 500M guides.
                    83, 84, 85, 88, 90, 94, 95, 98, 99, 101, 104 -> {
                        val frequency = if(safetyVoiceTracker.roadType < 2) {
                            this.safetyFreqModeHighWay
                        } else {
                            this.safetyFreqModeNormalWay
                        }
                        when (safetyVoiceTracker.voiceStatus) {
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_300M -> {
                                guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                guideCodes.add(102)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Near
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Always || frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Often) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M -> {
                                guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                guideCodes.add(104)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Middle
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon -> {
                                if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                    guideCodes.add(101)
                                }
                                voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }

                // addGuideCodes appends the safety's own codes after the prefix codes collected
                // above. This call passes no fifth argument, unlike route mode.
                if (addSafety && addInfo) {
                    if (!mapReset) {
                        // A qualifying tracker clears the map even if its sound turns out to be
                        // null below.
                        this.linkKeyMap = LinkedHashMap()
                        mapReset = true
                    }
                    addGuideCodes(
                        guideCodes,
                        safetyVoiceTracker.networkLinkSafety.code,
                        safetyVoiceTracker.guideValue,
                        variant
                    )
                    val sound = this.soundContainer?.sndDataWithList(guideCodes)
                    if (sound != null) {
                        val curSafety = safetyWithNetworkLinkSafety(safetyVoiceTracker)
                        curSafety?.setOnStraightWay(safetyVoiceTracker.onStraightWay)
                        val voice = KNGuide_Voice(
                            KNVoiceCode.KNVoiceCode_Safety,
                            voiceDist,
                            curSafety,
                            sound
                        )
                        // Each safety id, in decimal, is mapped to the decimal hashCode of the
                        // player voicing it. A repeated id overwrites the earlier entry.
                        val linkKey = String.format("%d", safetyVoiceTracker.networkLinkSafety.id)
                        val playerKey = String.format("%d", voice.player.hashCode())
                        this.linkKeyMap?.put(linkKey, playerKey)
                        this.playVoiceGuide(voice, true)
                    }
                }
            }
        }
    }
}
