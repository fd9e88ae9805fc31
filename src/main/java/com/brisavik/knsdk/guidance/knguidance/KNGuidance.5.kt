package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.KNCarType
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNSafetyZoneType
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.knguidance.citsguide.KNGuide_Cits
import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.route.GuideEntry
import com.brisavik.knsdk.task.VoiceGuideItem
import com.brisavik.knsdk.task.TurnVoiceGuideItem
import com.brisavik.knsdk.task.SafetyVoiceGuideItem
import com.brisavik.knsdk.task.SoundInfoVoiceGuideItem
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlin.math.max

/**
 * Holds the trip, route and matching state that buildVoiceGuides turns into a distance-ordered
 * list of voice guide items.
 */
open class KNGuidance : KNCitsDataListener {
    var guidanceStatus: DualRouteMatcher? = null
    var routeGuideDelegate: KNGuidance_RouteGuideDelegate? = null
    var trip: KNTrip? = null
    var routes: MutableList<KNRoute> = mutableListOf<KNRoute>()
    var route: KNRoute? = null
    var driveProgress: MatchingResult? = null
    var curGuidePoint: GuideEntry? = null
    /**
     * Output of buildVoiceGuides: sorted ascending by distFromStart, with no negative distances.
     * It stays null until the first build that runs with a matcher.
     */
    var routeSections: MutableList<VoiceGuideItem>? = null
    var safetyGuide: KNGuide_Safety? = null
    var citsGuide: KNGuide_Cits? = null

    /**
     * Builds the voice guides of the current route from the current guide point on,
     * sorts them and keeps those at a non-negative distance in [routeSections].
     */
    fun buildVoiceGuides() {
        // Without a matcher nothing is rebuilt and routeSections keeps its previous contents. Past
        // this point route, route.guides, route.links and driveProgress must be non-null, and trip
        // must be too for tollgates, or the !! operators throw.
        if (guidanceStatus == null)
            return

        val voiceList: MutableList<VoiceGuideItem> = mutableListOf<VoiceGuideItem>()

        // The current guide point itself is included in the loop.
        var guidePointIdx: Int = route!!.indexOfGuide(curGuidePoint)
        // Starts as the distance already driven, so the first gpDiff is the gap from the vehicle
        // to the guide. Driven 1000 with a guide at 3500 gives gpDiff 2500.
        var lastDistance: Int = driveProgress!!.electDistFromS

        for (idx in guidePointIdx..< route!!.guides!!.size) {
            val guidePoint: GuideEntry = route!!.guides!![idx]
            val guidePointDist: Int = route!!.distOfGuide(guidePoint)
            val gpDiff: Int = guidePointDist - lastDistance

            // Direction_12 entries produce only DetailDir items, and only when their junction view
            // has a positive detailDirCode.
            if (guidePoint.code == KNRGCode.KNRGCode_Direction_12.value.toShort()) {
                guidePoint.junctionView?.let {
                    if (it.detailDirCode > 0) {
                        // The two DetailDir steps at 550 and 350 before the guide are used only
                        // when the gap covers the full 550 lead.
                        if (gpDiff >= 550) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_DetailDir,
                                    guidePointDist - 550,
                                    0xFFFF.toShort(),
                                    guidePoint,
                                    null,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )

                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_DetailDir,
                                    guidePointDist - 350,
                                    0xFFFF.toShort(),
                                    guidePoint,
                                    null,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                        } else {
                            // A gap shorter than the standard lead fires at guidePointDist -
                            // gpDiff, which equals lastDistance, so the item triggers right at the
                            // previous reference point; later tiers repeat this. Example: gpDiff
                            // 500 with the guide at 2000 gives Middle at 1500 and AtPos at 1650.
                            // gpDiff 400 gives only a Middle at 1600.
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_DetailDir,
                                    guidePointDist - gpDiff,
                                    0xFFFF.toShort(),
                                    guidePoint,
                                    null,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                            if (gpDiff >= 450) {
                                voiceList.add(
                                    TurnVoiceGuideItem(
                                        KNVoiceCode.KNVoiceCode_DetailDir,
                                        guidePointDist - 350,
                                        0xFFFF.toShort(),
                                        guidePoint,
                                        null,
                                        KNVoiceDist.KNVoiceDist_AtPos
                                    )
                                )
                            }
                        }
                    }
                }
            } else if (guidePoint.code != KNRGCode.KNRGCode_Start.value.toShort()) {
                // Looks past any run of Direction_12 entries to the next real guide, which is
                // passed along as the follow-up guide of this announcement. The loop stops at the
                // first entry that is not Direction_12, or when guideAt yields null.
                var nextGP: GuideEntry? = route!!.guideAt(idx + 1)
                var dirCode12Index: Int = idx + 1
                while (nextGP != null && nextGP.code == KNRGCode.KNRGCode_Direction_12.value.toShort()) {
                    nextGP = route!!.guideAt(++dirCode12Index)
                }
                val fromIdx: Int = route!!.indexOfLink(guidePoint.link)
                // Road type comes from the link before the guide's link, the one leading into it.
                // max(0, ...) keeps the index valid when fromIdx is 0 or below.
                val roadType = route!!.links!![max(0, fromIdx - 1)].roadType
                // A roadType below 2 selects the expressway table, with leads of 2100, 1100, 650
                // and 250. Otherwise the ordinary-road table applies, with leads of 1100, 550, 350
                // and 150.
                if (roadType < 2) {
                    // 고속도로
                    if (nextGP != null) {
                        val nextGpDist: Int = route!!.distOfGuide(nextGP!!) - guidePointDist
                        if (nextGpDist >= 450) nextGP = null
                    }
                    else nextGP = null
                    // For gaps of 4100 or more, a straight-on item is queued just past the
                    // previous reference point, at lastDistance + 50. This only happens once this
                    // pass has already queued something, so the first guide ahead never gets one.
                    if (gpDiff >= 4100 && voiceList.size > 0) {
                        voiceList.add(
                            TurnVoiceGuideItem(
                                KNVoiceCode.KNVoiceCode_StrateToNext,
                                lastDistance + 50,
                                0xFFFF.toShort(),
                                guidePoint,
                                nextGP
                            )
                        )
                    }

                    if (guidePoint.code == KNRGCode.KNRGCode_Tollgate.value.toShort()) {
                        if (gpDiff >= 1100) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 1100,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle,
                                )
                            )
                        }
                        else if (gpDiff >= 910) {
                            // Gaps of 910 to 1099 still get the Middle item, moved back to
                            // lastDistance; below 910 there is none. gpDiff 1000 with the tollgate
                            // at 5000 puts it at 4000.
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle,
                                )
                            )
                        }

                        // Every gap produces exactly one AtPos item. Gaps of 450 or more get 0x65
                        // at 250 before the guide, gaps of 250 to 449 get 0x6F at 250 before, and
                        // shorter gaps get 0x6F at lastDistance.
                        if (gpDiff >= 450) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 250,
                                    0x65.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else if (gpDiff >= 250) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 250,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }

                        // Tollgate guides must carry signInfo; a null here throws.
                        val signInfo = guidePoint.signInfo!!
                        if (signInfo.discounts != null) {
                            // The Hipass item is placed 550 before the tollgate whatever gpDiff
                            // is, so it can land before lastDistance. Bikes never get it.
                            if (trip!!.getRouteConfig().getCarType() != KNCarType.KNCarType_Bike) {
                                voiceList.add(
                                    TurnVoiceGuideItem(
                                        KNVoiceCode.KNVoiceCode_Hipass,
                                        guidePointDist - 550,
                                        0x68.toShort(),
                                        guidePoint,
                                        null,
                                    )
                                )
                            }
                        }
                    }
                    else {
                        // Expressway non-tollgate tiers are Far 2100, Middle 1100, Near 650 and
                        // AtPos 250. Each of the first three falls back to lastDistance within a
                        // window (1900, 910, 550) and is dropped below it. AtPos is always
                        // emitted.
                        if (gpDiff >= 2100) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 2100,
                                    0x6E.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Far
                                )
                            )
                        }
                        else if (gpDiff >= 1900) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6E.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Far
                                )
                            )
                        }
                        if (gpDiff >= 1100) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 1100,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                        }
                        else if (gpDiff >= 910) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                        }
                        if (gpDiff >= 650) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 650,
                                    0x69.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Near
                                )
                            )
                        }
                        else if (gpDiff >= 550) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x69.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Near,
                                )
                            )
                        }
                        // Non-tollgate expressway guides need a gap of 550, not 450, before the
                        // 0x65 variant is used.
                        if (gpDiff >= 550) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 250,
                                    0x65.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else if (gpDiff >= 250) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 250,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                        }
                        else {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                        }
                    }
                }
                else {
                    // 일반도로
                    if (nextGP != null) {
                        val nextGpDist: Int = route!!.distOfGuide(nextGP!!) - guidePointDist
                        // Same follow-up rule on ordinary roads, with a limit of 250.
                        if (nextGpDist >= 250) {
                            nextGP = null
                        }
                    }
                    else {
                        nextGP = null
                    }
                    // Ordinary-road straight-on item, for gaps of 2100 or more.
                    if (gpDiff >= 2100 && voiceList.size > 0) {
                        voiceList.add(
                            TurnVoiceGuideItem(
                                KNVoiceCode.KNVoiceCode_StrateToNext,
                                lastDistance+50,
                                0xFFFF.toShort(),
                                guidePoint,
                                nextGP
                            )
                        )
                    }

                    if (guidePoint.code == KNRGCode.KNRGCode_Tollgate.value.toShort()) {
                        if (gpDiff >= 1100) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 1100,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle,
                                )
                            )
                        }
                        else if (gpDiff >= 910) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                        }

                        // Ordinary-road tollgate AtPos sits 150 before the guide, with gap
                        // cut-offs of 250 and 150.
                        if (gpDiff >= 250) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 150,
                                    0x65.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else if (gpDiff >= 150) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 150,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                        }

                        val signInfo = guidePoint.signInfo!!
                        if (signInfo.discounts != null) {
                            if (trip!!.getRouteConfig().getCarType() != KNCarType.KNCarType_Bike) {
                                voiceList.add(
                                    TurnVoiceGuideItem(
                                        KNVoiceCode.KNVoiceCode_Hipass,
                                        guidePointDist - 550,
                                        0x68.toShort(),
                                        guidePoint,
                                        null
                                    )
                                )
                            }
                        }
                    }
                    else {
                        // Ordinary-road tiers are Far 1100, Middle 550, Near 350 and AtPos 150,
                        // with fallback windows of 910, 450 and 250. AtPos is always emitted.
                        if (gpDiff >= 1100) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 1100,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Far,
                                )
                            )
                        }
                        else if (gpDiff >= 910) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Far
                                )
                            )
                        }

                        if (gpDiff >= 550) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 550,
                                    0x68.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                        }
                        else if (gpDiff >= 450) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x68.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle,
                                )
                            )
                        }

                        if (gpDiff >= 350) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 350,
                                    0x66.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Near,
                                )
                            )
                        }
                        else if (gpDiff >= 250) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x66.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Near
                                )
                            )
                        }

                        if (gpDiff >= 250) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 150,
                                    0x65.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else if (gpDiff >= 150) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 150,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                        }
                    }
                }

                // Relies on the numeric order of guide codes. Every code at or above Via's value
                // gets an extra Alram item exactly at the guide point, on top of its turn items.
                if (guidePoint.code >= KNRGCode.KNRGCode_Via.value.toShort()) {
                    voiceList.add(
                        TurnVoiceGuideItem(
                            KNVoiceCode.KNVoiceCode_Alram,
                            guidePointDist,
                            0xFFFF.toShort(),
                            guidePoint,
                            null,
                        )
                    )
                }
                // lastDistance only advances past guide points handled in this branch, so
                // Direction_12 and Start entries never become the reference. The next gpDiff is
                // measured from the last turn-type guide, or from the driven distance for the
                // first one.
                lastDistance = guidePointDist
            }
        }

        // Despite the name, this is the expressway lead for the multi-route item; ordinary roads
        // use 1100.
        val schoolZoneDiff = 2100
        // Runs only when the matcher reports a primaryRange. Road type again comes from the link
        // before it.from, clamped at 0.
        guidanceStatus?.primaryRange?.let {
            val pos = route!!.links!![it.from]
            val onExpressway = route!!.links!![max(0, it.from - 1)].roadType < 2
            val guidePointDist = route!!.distOfLink(pos)
            // guideAtDist must find a guide for this link's distance or the !! throws.
            voiceList.add(
                TurnVoiceGuideItem(
                    KNVoiceCode.KNVoiceCode_MultiRoute,
                    guidePointDist - if (onExpressway) schoolZoneDiff else 1100,
                    if (onExpressway) 0x6E.toShort() else 0x6D.toShort(),
                    route!!.guideAtDist(guidePointDist)!!,
                    null,
                )
            )
        }
        route?.safetyZones?.let {
            for (szInfo in it) {
                if (szInfo.safetyZoneType == KNSafetyZoneType.KNSafetyZoneType_SchoolZone) {
                    // linkAt must resolve the zone start or pos!! throws.
                    val pos = route!!.linkAt(szInfo.section.from)
                    val guidePointDist = route!!.distOfLink(pos!!)
                    // A school-zone item is added only if its trigger point, 150 before the zone's
                    // first link, is still ahead of the driven distance. A zone at 3000 with 2900
                    // driven gives none.
                    if (driveProgress!!.electDistFromS < (guidePointDist - 150)) {
                        voiceList.add(TurnVoiceGuideItem(
                            KNVoiceCode.KNVoiceCode_SchoolZone,
                            guidePointDist - 150,
                            0xFFFF.toShort(),
                            route!!.guideAtDist(guidePointDist)!!,
                            null
                        ))
                    }
                }
            }
        }
        route?.linkSounds?.let {
            for (sound in it) {
                // sound.status is used as the trigger distance; sounds at or behind the driven
                // distance are skipped.
                if (driveProgress!!.electDistFromS < sound.status) {
                    voiceList.add(SoundInfoVoiceGuideItem(KNVoiceCode.KNVoiceCode_LinkSound, sound.status, sound))
                }
            }
        }

        if (route!!.safetyInfos != null) {
            var lastSafetyEvent = 0
            for (idx in 0 until route!!.safetyInfos!!.size) {
                val sfInfo = route!!.safetyInfos!![idx]

                // An entry is used while its section end is still ahead, even if its start is
                // already behind. Items placed at or near the start may then sit behind the driven
                // distance, and they survive the final filter if non-negative.
                val posDist:Int = sfInfo.section.to
                if (posDist > driveProgress!!.electDistFromS) {
                    // sfInfo.dist is used as an index into links to get the road type. That road
                    // type shortens the AtPos lead to 250 on expressways and 150 elsewhere.
                    val roadType = route!!.links!![sfInfo.dist].roadType
                    val onExpressway = roadType < 2
                    // voice guides by safety info type code; unlisted codes get none
                    when (sfInfo.type.toInt()) {
                        // These types get a single item at the section start, with no lead.
                        0, 1, 3, 10, 11, 14, 21, 22, 23, 24, 26, 28, 29, 31, 32, 40, 87 -> {
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.from,
                                    0xFFFF.toShort(),
                                    sfInfo
                                )
                            )
                        }

                        // Four steps keyed to the section end: 1100, 550, and 250 or 150 before
                        // it, then an Alram at the end itself. No gap check applies, so steps can
                        // fall before the driven distance.
                        15 -> {
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 1100,
                                    0x6D.toShort(),
                                    sfInfo
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 550,
                                    0x68.toShort(),
                                    sfInfo
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - (if (onExpressway) 250 else 150),
                                    0x65.toShort(),
                                    sfInfo
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Alram,
                                    sfInfo.section.to,
                                    0xFFFF.toShort(),
                                    sfInfo
                                )
                            )
                        }

                        6 ->{
                            // Thins out type 6 entries: one is voiced only when its section end is
                            // at least 100 past the end of the last voiced type 6. lastSafetyEvent
                            // starts at 0 and only type 6 updates it, so a type 6 ending below 100
                            // is skipped. Ends at 1000, 1050 and 1120 voice 1000 and 1120.
                            if (posDist - lastSafetyEvent >= 100) {
                                lastSafetyEvent = posDist
                                voiceList.add(
                                    SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.from,
                                    0xC8.toShort(),
                                    sfInfo
                                ))

                            }
                        }

                        // Like type 15, but the sequence starts at 550 and adds a 350 step, each
                        // item tagged with its KNVoiceDist.
                        20, 83, 84, 85, 88, 90, 94, 95, 97, 98, 99, 101, 104 -> {
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 550,
                                    0x68.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 350,
                                    0x66.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_Near
                                )
                            )

                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - (if (onExpressway) 250 else 150),
                                    0x65.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Alram,
                                    sfInfo.section.to,
                                    0xFFFF.toShort(),
                                    sfInfo
                                )
                            )
                        }

                        // Full five-step sequence, from 1100 before the section end down to an
                        // Alram at the end.
                        81, 82, 86, 89, 92, 93, 100, 102, 103, 105, 106, 692, 693, 705, 706 -> {
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 1100,
                                    0x6D.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_Far
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 550,
                                    0x68.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 350,
                                    0x66.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_Near
                                )
                            )

                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - (if (onExpressway) 250 else 150),
                                    0x65.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )

                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Alram,
                                    sfInfo.section.to,
                                    0xFFFF.toShort(),
                                    sfInfo
                                )
                            )
                        }
                    }
                }
            }
        }
        // Items are appended source by source (guides, multi-route, school zones, link sounds,
        // safety infos), so this sort is what puts them in trigger order. sortWith on a
        // MutableList is stable, so items with equal distFromStart keep the order they were added
        // in.
        voiceList.sortWith(compareBy { it.distFromStart })
        // Leads such as guidePointDist - 2100 go negative for guides near the route start, and
        // those items are dropped here. Items that fall behind the driven distance but are still
        // non-negative stay. The list is replaced, not merged.
        routeSections = voiceList.filter { it.distFromStart >= 0 }.toMutableList()
    }
}
