/*
 * Tracks whether the vehicle is inside a camera-enforced section, in one of two modes. update()
 * works from a planned route's checkpoints and the matched route distance. updateSafeties() works
 * from matched safety points, road-cache searches around the GPS position, and SafetyTracker
 * catch/release transitions. Each of them switches mode, resets status to ready when the mode
 * changes, opens a SafetySection into currentSection when an entry is passed, and calls reset()
 * when an exit of that section is passed or the section is older than timeoutSeconds. The open
 * section is mirrored into the session holder and saved encrypted in shared preferences by save().
 * restore() reloads it at construction, and findSectionUpdate() turns the matched link into a
 * distance travelled along the section.
 */
package com.brisavik.knsdk.safety

import android.content.Context
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.codec.AesCrypto
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.KeyHelper
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_SectionSegment
import com.brisavik.knsdk.guidance.knroutecontainer.KNMapMatchingSt
import com.brisavik.knsdk.guidance.knsafetyguidance.KNSCSafetyState
import com.brisavik.knsdk.guidance.knsafetyguidance.KNSectionCameraObserverMode
import com.brisavik.knsdk.guidance.knsafetyguidance.KNSectionCameraObserverStatus
import com.brisavik.knsdk.link.SafetyRouteLink
import com.brisavik.knsdk.link.SafetySectionUpdate
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.route.RouteCheckpoint
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.task.SessionHolder
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.Base64
import java.util.Calendar
import java.util.Locale

/**
 * Holds at most one open section in currentSection, plus one doubtful candidate waiting for
 * confirmation. The constructor reloads any saved section through restore() before either update
 * method runs.
 */
internal class SectionCameraObserver(
    guidanceDriveData: SessionHolder
) {
    // Session
    internal var currentSection: SafetySection? = null
    /**
     * Set when pendingTracker goes from Catched to Released. It is promoted to currentSection only
     * when the matched link id equals its sectionSafety.linkId.
     */
    private var doubtfulSection: SafetySection? = null // Section waiting for confirmation on the matched link
    /**
     * Follows an exit point of the current section, found by the box search while outOfSection. It
     * is kept across calls while the safetyId stays the same, so its catch/release state carries
     * over.
     */
    private var safetyTracker: SafetyTracker? = null
    /**
     * Follows an entry point reported ahead within 500 by the guides or the matched safeties. The
     * section opens once that entry's distance drops to zero or below.
     */
    private var routePassTracker: SafetyTracker? = null
    /**
     * Follows the nearest entry found by an area search when no entry is reported. Creating either
     * this tracker or routePassTracker clears the other one.
     */
    private var pendingTracker: SafetyTracker? = null
    /**
     * Route mode only: the first entry checkpoint captured in the window is kept until it is
     * passed, and it is cleared once no entry checkpoint is in the window.
     */
    private var pendingCheckpoint: RouteCheckpoint? = null // Entry point waiting to be passed
    /**
     * Last successful findSectionUpdate result. It is returned as a fallback when isUpdate is
     * true, and cleared by reset().
     */
    private var lastUpdate: SafetySectionLocationUpdate? = null

    // State
    private val timeoutSeconds = 3600.0
    /**
     * May be null. Every use goes through a safe call or a null check, so a missing manager just
     * yields no matches and no searches.
     */
    private val locationMatcher = KNSDK.sharedNetworkLinkManager()
    /**
     * Starts as none. updateSafeties() treats none like routeMode when deciding whether to keep an
     * inherited section.
     */
    private var mode = KNSectionCameraObserverMode.none
    private var status = KNSectionCameraObserverStatus.ready

    // Cached link length and end point by link id
    private val linkCache = mutableMapOf<Long, Pair<Int, IntPoint>>()

    /**
     * Its session mirrors currentSection: save() and restore() set it, and reset() clears it.
     */
    private val driveData: SessionHolder = guidanceDriveData

    // -------------------------------------------------------------------------------------
    
    init {
        // Runs during construction, so an expired saved section is already removed from
        // preferences and session before the first update.
        restore()
    }
    
    // -------------------------------------------------------------------------------------
    
    fun update(matchingResult: MatchingResult?, route: KNRoute?) {
        // Without both inputs the call changes nothing, not even the mode.
        if (matchingResult == null || route == null) return
        
        route.drkey
        
        // Update mode
        if (mode != KNSectionCameraObserverMode.routeMode) {
            // Entering route mode forgets the previous status but keeps currentSection, the
            // trackers and any doubtful section.
            mode = KNSectionCameraObserverMode.routeMode
            status = KNSectionCameraObserverStatus.ready
        }
        
        // Route data
        val links = route.links
        val checkpoints = route.checkpoints
        // The mode switch above has already happened when this early return is taken.
        if (links == null || checkpoints == null) return
        
        // Find if inside an entry section range
        val entryCheckPoints = checkpoints.filter { val code = it.type.toInt(); code == 96 || code == 696 }
        // Both ends of the range are inclusive. Example: a checkpoint with from 1000 and to 2000
        // contains an electDistFromS of 1500 and also one of exactly 2000.
        val currentEntryCheckPoint = entryCheckPoints.firstOrNull { it.section.from <= matchingResult.electDistFromS && matchingResult.electDistFromS <= it.section.to }
        var isInSection = false
        
        if (currentEntryCheckPoint != null) {
            // We are in the section
            status = KNSectionCameraObserverStatus.inSection
            val section = currentSection
            if (section != null) {
                // links is indexed by electRouteDist. If the matched link lies on one of the open
                // section's routes, the section is kept whatever its age; otherwise its age is
                // checked against timeoutSeconds.
                val linkId = links[matchingResult.electRouteDist].linkId
                if (!passedLinkIds().contains(linkId)) {
                    // Cancel section if timeout to live
                    val diffSeconds = CalendarUtils.diffSeconds(Calendar.getInstance(Locale.getDefault()), section.caughtTime)
                    // Example: a section caught 3700 seconds ago exceeds 3600, so it is dropped
                    // and this call counts as outside the section.
                    if (diffSeconds > timeoutSeconds) {
                        reset()
                        status = KNSectionCameraObserverStatus.ready
                        isInSection = false
                    } else {
                        isInSection = true
                    }
                } else {
                    isInSection = true
                }
            } else {
                // Inside an entry range with no open section, the call still counts as inside, and
                // status stays inSection.
                isInSection = true
            }
        }
        
        // Exit point
        if (currentSection != null) {
            // The window is to − electDistFromS in [−100, 500). Example: with to at 5000, a
            // distance of 5050 gives −50 and qualifies, while a distance of 4400 gives 600 and
            // does not. The first match in checkpoint order is used.
            val exitCheckPoint = checkpoints
                .filter { val code = it.type.toInt(); code == 93 || code == 96 || code == 693 || code == 696 || code == 106 || code == 706 }
                .firstOrNull { it.section.to - matchingResult.electDistFromS < 500 && it.section.to - matchingResult.electDistFromS >= -100 }
            
            // Only an exit already passed (negative remainder) ends the section, and only if it
            // pairs with one of the section's groups through pairSafetyId equal to the checkpoint
            // index.
            if (exitCheckPoint != null && exitCheckPoint.section.to - matchingResult.electDistFromS < 0) {
                val groups = currentSection?.sectionSafety?.groups
                
                if (groups != null) {
                    val firstOrNull = groups.firstOrNull { it.pairSafetyId == exitCheckPoint.index }
                    
                    if (firstOrNull != null) {
                        // Reset every thing
                        reset()
                        status = KNSectionCameraObserverStatus.ready
                    }
                }
            }
        }
        
        // Entry point
        val entryPoint = checkpoints
            .filter { val code = it.type.toInt(); code == 92 || code == 692 || code == 105 || code == 705 }
            .firstOrNull { it.section.to - matchingResult.electDistFromS < 500 && it.section.to - matchingResult.electDistFromS > -100 }
        
        // The entry window excludes −100, unlike the exit window above, which includes it.
        if (entryPoint != null) {
            // An entry is captured only while it is still ahead and nothing is pending, so the
            // first captured entry wins until it is passed or leaves the window.
            if (entryPoint.section.to - matchingResult.electDistFromS > 0 && pendingCheckpoint == null) {
                pendingCheckpoint = entryPoint
            }
        } else {
            pendingCheckpoint = null
        }
        
        val checkpoint = pendingCheckpoint
        if (checkpoint != null) {
            val remainDist = checkpoint.section.to - matchingResult.electDistFromS
            // Once the pending entry is behind the vehicle, the section is built. If any
            // road-cache lookup below fails, pendingCheckpoint stays set and the build is retried
            // on the next call while the entry is still in the window.
            if (remainDist < 0) {
                // checkpoint.dist is used as an index into the route's links.
                val checkLink = links[checkpoint.dist]
                
                val roadCache = locationMatcher?.roadCache
                // The connected-links lookup requires a ready road cache, while the second lookup
                // does not. Both results must be non-null to continue.
                val linksOwnSection = if (roadCache != null && roadCache.ready) {
                    roadCache.getAttributeAt(checkLink.linkId, checkpoint.pos)?.connectedLinks
                } else {
                    null
                }
                val linksNotOwnSection =
                    locationMatcher?.roadCache?.getAttributeAt(
                        checkLink.linkId,
                        checkpoint.pos
                    )
                
                if (linksOwnSection != null && linksNotOwnSection != null) {
                    // Only connected entries that are SafetySectionGroup instances are section
                    // candidates.
                    val sections = linksOwnSection.filterIsInstance<SafetySectionGroup>()
                    
                    if (sections.isNotEmpty()) {
                        // Find section safety
                        var checkSection: SafetySectionGroup? = null
                        // The first group whose safetyId equals the checkpoint index is chosen.
                        // Because the test sits inside the loop over its groups, a candidate with
                        // an empty group list is never chosen.
                        for (section in sections) {
                            for (group in section.groups) {
                                if (section.safetyId == checkpoint.index) {
                                    checkSection = section
                                    break
                                }
                            }
                            if (checkSection != null) {
                                break
                            }
                        }
                        
                        if (checkSection != null) {
                            // Calculate section start offset
                            val startOffset: Int
                            val polyline = route.polyline
                            
                            // Example: with to at 1200 and polylineDist[cost] at 1000,
                            // firstSectionDist is 200. With totalDistance 300 and
                            // polylineDist[width] 250, fragmentDist is 50, so startOffset is 250.
                            // When the width entry is not below totalDistance, only the 200 is
                            // used.
                            if (polyline != null && polyline.polylineDist[checkLink.width] < linksNotOwnSection.totalDistance) {
                                val firstSectionDist = checkpoint.section.to - polyline.polylineDist[checkLink.cost]
                                val fragmentDist = linksNotOwnSection.totalDistance - polyline.polylineDist[checkLink.width]
                                startOffset = fragmentDist + firstSectionDist
                            } else {
                                startOffset = checkpoint.section.to - route.polyline!!.polylineDist[checkLink.cost]
                            }
                            
                            // Begin section
                            val speed = matchingResult.gpsMatched.speed.toDouble()
                            val time = Calendar.getInstance(Locale.getDefault())
                            time.timeInMillis = time.timeInMillis + (remainDist / (speed * 1000 / 3600) * 1000).toLong()
                            currentSection = SafetySection(checkSection, time, checkpoint, startOffset)
                            // Clearing the pending entry keeps the section from being built again.
                            // The save that follows persists it and mirrors it into the session.
                            pendingCheckpoint = null
                            
                            // Update session
                            save()
                        }
                    }
                }
            }
        }
        
        // Keep section if a doubtful entry of the current section is still ahead
        if (!isInSection) {
            // Only the first 693/706 checkpoint at or ahead of the current distance is examined.
            // If it pairs with the open section, status is set back to inSection while the section
            // is within timeoutSeconds; otherwise the section is reset.
            val section = currentSection
            if (section != null) {
                val entryDoubtPoint = checkpoints.filter { val code = it.type.toInt(); (code == 693 || code == 706) && matchingResult.electDistFromS <= it.section.to }
                
                if (entryDoubtPoint.size > 0) {
                    val doubtPoint = entryDoubtPoint.firstOrNull()
                    if (doubtPoint != null) {
                        route.links?.get(doubtPoint.dist)
                        val doubtIndex = doubtPoint.index
                        val currentCheckSections = currentSection?.sectionSafety?.groups
                        
                        if (currentCheckSections != null && currentCheckSections.any { it.pairSafetyId == doubtIndex }) {
                            val currentTime = Calendar.getInstance(Locale.getDefault())
                            val diffSeconds = CalendarUtils.diffSeconds(currentTime, section.caughtTime)
                            // Keep update if not timeout to live
                            if (diffSeconds <= timeoutSeconds) {
                                status = KNSectionCameraObserverStatus.inSection
                            } else {
                                reset()
                            }
                        }
                    }
                }
            }
        }
        
        // Out of section unless an upcoming section point belongs to the current section
        if (!isInSection) {
            // If any upcoming 93/106/693/706 checkpoint pairs with a group of the open section,
            // the method returns and keeps whatever status was set above. With no open section,
            // none can pair, so status becomes outOfSection.
            val otherPoints = checkpoints.filter { val code = it.type.toInt(); (code == 93 || code == 106 || code == 693 || code == 706) && matchingResult.electDistFromS <= it.section.to }
            if (otherPoints.size > 0) {
                var isFoundOtherExit = false
                
                for (checkPoint in otherPoints) {
                    val groups = currentSection?.sectionSafety?.groups
                    if (groups != null && groups.any { checkPoint.index == it.pairSafetyId }) {
                        isFoundOtherExit = true
                    }
                    if (isFoundOtherExit) {
                        break
                    }
                }
                
                if (!isFoundOtherExit) {
                    status = KNSectionCameraObserverStatus.outOfSection
                    return
                }
                // A paired point ahead leaves the status unchanged.
                return
            }
            // With no such point ahead at all, the call counts as out of section.
            status = KNSectionCameraObserverStatus.outOfSection
        }
    }
    
    /**
     * Clears the section, the session, the saved preference, the last update and the link cache.
     * It never assigns status, mode, trackers, pendingCheckpoint or doubtfulSection, so callers
     * set status themselves.
     */
    fun reset() {
        lastUpdate = null
        currentSection = null
        driveData.session = null
        
        // Uses the same preference file and key as save() and restore().
        val editor = KNSDK.appContext.getSharedPreferences("KNSectionCameraObserver", Context.MODE_PRIVATE).edit()
        editor.remove("KNSDK_caughtStartPoint")
        editor.apply()
        
        // Remove all cached links
        linkCache.clear()
    }
    
    /**
     * Collects every link id of every route in every group of the open section. Duplicates are
     * kept, and the result is empty when no section is open.
     */
    fun passedLinkIds(): List<Long> {
        val results = ArrayList<Long>()
        
        val groups = currentSection?.sectionSafety?.groups
        if (groups != null) {
            for (checkGroup in groups) {
                for (route in checkGroup.routeList) {
                    (route.routeLinkIdList as? MutableList<Long>)?.let { ids ->
                        results.addAll(ids)
                    }
                }
            }
        }
        
        // Returns a copy, so callers cannot change the internal list.
        return results.toList()
    }
    
    /**
     * Does nothing when no section is open. The session is assigned before the try block, so it is
     * updated even if serializing or encrypting fails.
     */
    fun save() {
        val section = currentSection
        if (section != null) {
            driveData.session = section
            try {
                val writer = BinaryWriter()
                section.serialize(writer)
                val result = writer.toByteArray()
                // When serialization yields no bytes, nothing is stored and the link cache is left
                // as it is.
                if (result != null) {
                    // The key is derived from the user id, and restore() decrypts with the same
                    // key and IV. Data saved under another id is not restored.
                    val keyHelper = KeyHelper(KNSDK.certification?.appUserId)
                    val encrypted = AesCrypto.encryptAes(result, keyHelper.deriveKey())
                    val base64String = Base64.getEncoder().encodeToString(encrypted)
                    KNSDK.appContext.getSharedPreferences("KNSectionCameraObserver", Context.MODE_PRIVATE).edit()
                        .putString("KNSDK_caughtStartPoint", base64String)
                        .apply()
                    
                    // Clear cached links
                    linkCache.clear()
                }
            } catch (exception: Exception) {
                // Saving is best effort
            }
        }
    }
    
    /**
     * Safety-mode counterpart of update(). It ends or keeps the open section using exits, opens
     * sections from entries, confirms doubtful sections by link id, and demotes or restores
     * inSection by whether the matched link is on the section. It returns a half-section speed
     * segment only while inSection with a positive passed distance; otherwise it returns null.
     */
    fun updateSafeties(matchedSafeties: ArrayList<SafetySectionUpdate>): KNSafety_SectionSegment? {
        // The candidate and its link are read once here. Every later link test in this call uses
        // this snapshot.
        val currentCandidate = locationMatcher?.result?.originCandidate
        val currentLink = currentCandidate?.link as? SafetyRouteLink
        
        // Captured before the mode switch. The final timeout block needs two consecutive
        // outOfSection results, and the route-mode carry-over needs the earlier mode.
        val previousStatus = status
        val previousMode = mode
        
        // Update mode
        if (mode != KNSectionCameraObserverMode.safetyMode) {
            // When coming from route mode, status becomes ready, so neither exit branch below runs
            // on this first call. An inherited section is restored to inSection only by the
            // carry-over block further down.
            mode = KNSectionCameraObserverMode.safetyMode
            status = KNSectionCameraObserverStatus.ready
        }
        
        if (currentSection != null) {
            val currentStatus = status
            if (currentStatus == KNSectionCameraObserverStatus.inSection) {
                // If in section, check for exit point.
                val currentExitSafety = matchedSafeties.filter { it.safety.index == 93 || it.safety.index == 106 }.filter { it.location.distance < 500 }
                val currentSafeties = currentSection?.sectionSafety?.groups?.map { it.pairSafetyId } ?: emptyList()
                var validExit: SafetySectionUpdate? = null
                
                for (id in currentSafeties) {
                    for (exit in currentExitSafety) {
                        if (id == exit.safety.safetyId) {
                            validExit = exit
                            break
                        }
                    }
                    
                    if (validExit != null) {
                        break
                    }
                }
                
                if (validExit != null) {
                    // Reset tracked points
                    safetyTracker = null
                    
                    // A matched exit still ahead only drops the tracker. Once its distance turns
                    // negative, the section ends.
                    if (validExit.location.distance < 0) {
                        status = KNSectionCameraObserverStatus.ready
                        reset()
                    }
                }
            } else if (currentStatus == KNSectionCameraObserverStatus.outOfSection) {
                val matchedGPS = locationMatcher?.result?.gpsMatched
                
                if (matchedGPS != null) {
                    // The search box spans 250 each way around the rounded matched position, 500
                    // per side.
                    val x = matchedGPS.pos.x.toInt()
                    val y = matchedGPS.pos.y.toInt()
                    
                    // Search area around current location
                    val minPoint = IntPoint(x - 250, y - 250)
                    val maxPoint = IntPoint(x + 250, y + 250)
                    val mbr = MBR(minPoint, maxPoint)
                    
                    val codeFilters = mutableListOf(93, 106)
                    
                    val exitPoints = locationMatcher?.roadCache?.findSafeties(mbr, codeFilters) ?: ArrayList<SafetyPoint>()
                    
                    // Find an exit of the current section
                    val currentSafeties = currentSection?.sectionSafety?.groups?.map { it.pairSafetyId } ?: emptyList()
                    var validExit: SafetyPoint? = null
                    
                    for (id in currentSafeties) {
                        for (pt in exitPoints) {
                            if (id == pt.safetyId) {
                                validExit = pt
                                break
                            }
                        }
                        if (validExit != null) break
                    }
                    
                    // Only an exit that is a SafetySectionGroup gets a tracker. A new tracker is
                    // created only when the exit id changes, so an unchanged exit keeps its
                    // accumulated state.
                    val validExitGroup = validExit as? SafetySectionGroup
                    if (validExitGroup != null) {
                        val currentExit = safetyTracker?.safety
                        if (currentExit == null || validExitGroup.safetyId != currentExit.safetyId) {
                            safetyTracker = SafetyTracker(validExitGroup)
                        }
                    } else {
                        safetyTracker = null
                    }

                    // Update safety tracker and detect passing the exit
                    val tracker = safetyTracker
                    if (tracker != null) {
                        val previousExitState = tracker.state
                        val currentExitState = tracker.update(matchedGPS)
                        
                        // Section has ended
                        if (previousExitState == KNSCSafetyState.KNSCSafetyState_Catched && currentExitState == KNSCSafetyState.KNSCSafetyState_Released) {
                            status = KNSectionCameraObserverStatus.ready
                            reset()
                        }
                    }
                }
            }
            
            // Only guide points with index 93 are checked here, not 106. Any such point pairing
            // with the open section cancels it.
            val availableRouteSections = locationMatcher?.matchState?.guides?.map { SafetySectionUpdate(it) }?.filter { it.safety.index == 93 } ?: ArrayList()
            
            // Cancel the section if an exit of it is matched on the route
            if (availableRouteSections.size > 0) {
                val currentSafeties = currentSection?.sectionSafety?.groups?.map { it.pairSafetyId } ?: emptyList()
                
                for (id in currentSafeties) {
                    for (route in availableRouteSections) {
                        if (id == route.safety.safetyId) {
                            reset()
                            status = KNSectionCameraObserverStatus.ready
                            break
                        }
                    }
                    
                    // Stops the outer loop once a reset has cleared the section.
                    if (currentSection == null) {
                        break
                    }
                }
            }
        }

        val routePoints = locationMatcher?.matchState?.guides?.map { SafetySectionUpdate(it) } ?: ArrayList()
        val allPoints = routePoints + matchedSafeties // Tracked point
        // Entries (92 or 105) from both the guides and the matched safeties are considered, guides
        // first. The first one below 500 is taken, even if it is already behind.
        val currentPoints = allPoints.filter { it.safety.index == 92 || it.safety.index == 105 }
        val pass = currentPoints.firstOrNull { it.location.distance < 500 } // Matters only points within 500 meters
        val passGroup = pass?.safety as? SafetySectionGroup

        if (pass != null && passGroup != null) {
            // Only an entry still ahead starts or replaces routePassTracker. An entry at zero or
            // behind leaves both trackers as they are.
            if (pass.location.distance > 0) {
                val currentPoint = routePassTracker?.safety
                if (currentPoint == null || currentPoint.safetyId != passGroup.safetyId) {
                    routePassTracker = SafetyTracker(passGroup)
                    pendingTracker = null
                }
            }
        } else {
            val matchedGPS = locationMatcher?.result?.gpsMatched

            // Detect an entry point nearby
            if (matchedGPS != null) {
                val x = matchedGPS.pos.x.toInt()
                val y = matchedGPS.pos.y.toInt()
                val angle = matchedGPS.angle
                // Builds a heading window of 30 degrees on each side, modulo 360. Example: angle
                // 10 gives min 340 and max 40, which wraps, so an idx outside (40, 340) is
                // accepted. Angle 90 gives 60 to 120 with no wrap.
                val minAngle = (angle + 330) % 360
                val maxAngle = (angle + 390) % 360
                
                val minPoint = IntPoint(x - 250, y - 250)
                val maxPoint = IntPoint(x + 250, y + 250)
                
                val mbr = MBR(minPoint, maxPoint)
                val codeFilters = mutableListOf(92, 105)
                
                val entryPoints = locationMatcher?.roadCache?.findSafeties(mbr, codeFilters)
                
                if (entryPoints != null && !entryPoints.isEmpty()) {
                    var possiblePoint: SafetyPoint? = null
                    
                    for (entryPoint in entryPoints) {
                        val isOutOfRange = if (minAngle < maxAngle) {
                            entryPoint.location.idx < minAngle || entryPoint.location.idx > maxAngle
                        } else {
                            entryPoint.location.idx > maxAngle && entryPoint.location.idx < minAngle
                        }
                        
                        if (isOutOfRange) {
                            continue
                        }
                        
                        // Keep the closest point
                        val closestPoint = possiblePoint
                        // The candidate is replaced only when the new point is strictly closer to
                        // the rounded position, so on a tie the earlier point stays.
                        if (closestPoint != null &&
                            !(GeometryUtil.distanceOfIntPoints(IntPoint(x, y), closestPoint.location.pos) > GeometryUtil.distanceOfIntPoints(IntPoint(x, y), entryPoint.location.pos))) {
                            continue
                        }
                        
                        possiblePoint = entryPoint
                    }
                    
                    val possibleGroup = possiblePoint as? SafetySectionGroup
                    if (possibleGroup != null) {
                        // Check if already tracked
                        val currentPossible = pendingTracker?.safety
                        // An unchanged pending point keeps its tracker and state; a new one
                        // replaces it and drops the route tracker.
                        if (currentPossible == null || currentPossible.safetyId != possibleGroup.safetyId) {
                            routePassTracker = null
                            pendingTracker = SafetyTracker(possibleGroup)
                        }
                    }
                } else {
                    // No sections nearby
                    routePassTracker = null
                    pendingTracker = null
                }
            }
        }
        
        // Detect a pass point
        if (routePassTracker != null) {
            val currentRouteSections = ArrayList(locationMatcher?.matchState?.guides?.map { SafetySectionUpdate(it) } ?: ArrayList())
            currentRouteSections.addAll(matchedSafeties)
            
            // Looks for the tracked entry again among the current guides and matched safeties
            // within 500.
            val currentEntrySafety = currentRouteSections.filter { it.safety.index == 92 || it.safety.index == 105 }.filter { it.location.distance < 500 }
            var validEntry: SafetySectionUpdate? = null
            
            for (entry in currentEntrySafety) {
                val trackedSafety = routePassTracker?.safety
                if (trackedSafety != null && entry.safety.safetyId == trackedSafety.safetyId) {
                    validEntry = entry
                    break
                }
            }
            
            if (validEntry != null) {
                // Begin section
                if (validEntry.location.distance <= 0) {
                    val validEntrySection = validEntry.safety as? SafetySectionGroup
                    
                    if (validEntrySection != null) {
                        val speed = locationMatcher?.result?.gpsMatched?.speed ?: 0
                        val passTime = validEntry.location.distance / (speed * 1000.0 / 3600)
                        val time = Calendar.getInstance(Locale.getDefault())
                        time.timeInMillis = time.timeInMillis + (passTime * 1000).toLong()
                        
                        currentSection = SafetySection(validEntrySection, time, null, validEntry.endPointSafetyId)
                        status = KNSectionCameraObserverStatus.inSection
                         
                        // Update session
                        save()
                        
                        // Cancel all trackers
                        routePassTracker = null
                        pendingTracker = null
                    }
                }
            } else {
                // When the tracked entry is no longer reported, the tracker is dropped.
                routePassTracker = null
            }
        } else {
            val tracker = pendingTracker
            if (tracker != null) {
                val matchedGPS = locationMatcher?.result?.gpsMatched
                
                if (matchedGPS != null) {
                    // Update for section start point
                    val previousPossibleState = tracker.state
                    val currentPossibleState = tracker.update(matchedGPS)
                    // For an entry found only by the area search, passing it makes the section
                    // doubtful instead of opening it. projectDistance of the point along its link
                    // is stored in the section's fourth slot.
                    if (previousPossibleState == KNSCSafetyState.KNSCSafetyState_Catched && currentPossibleState == KNSCSafetyState.KNSCSafetyState_Released) {
                        val possibleTracker = pendingTracker
                        val possibleGroup = possibleTracker?.safety as? SafetySectionGroup
                        
                        if (possibleTracker != null && possibleGroup != null) {
                            val geometry = locationMatcher?.roadCache?.getAttributeAt(possibleGroup.linkId, possibleGroup.location.pos)
                            
                            if (geometry != null) {
                                // Start doubtful section
                                val currentTime = Calendar.getInstance(Locale.getDefault())
                                val cost = geometry.projectDistance(possibleGroup.location.pos)
                                doubtfulSection = SafetySection(possibleGroup, currentTime, null, cost)
                                status = KNSectionCameraObserverStatus.inSectionDoubtful
                            }
                        }
                    }
                }
            }
        }
        
        // If doubtful, confirm the section when the matched link is the section's link
        if (status == KNSectionCameraObserverStatus.inSectionDoubtful) {
            val result = locationMatcher?.result
            
            if (result != null && result.valid) {
                val doubtID = currentLink?.linkId
                val checkID = doubtfulSection?.sectionSafety?.linkId
                
                // The current link must match the doubtful section's linkId, and the match result
                // must be valid. On success the doubtful section becomes the open section and is
                // saved.
                if (doubtID == checkID) {
                    currentSection = doubtfulSection
                    save()
                    status = KNSectionCameraObserverStatus.inSection
                    doubtfulSection = null
                }
            }
        }
        
        // Coming from route mode, keep the section when on one of its links
        if ((previousMode == KNSectionCameraObserverMode.routeMode || previousMode == KNSectionCameraObserverMode.none) && currentSection != null) {
            val passedLinkIds = passedLinkIds()
            
            if (currentCandidate != null && passedLinkIds.contains(currentCandidate.link.linkId)) {
                status = KNSectionCameraObserverStatus.inSection
            }
        }
        
        // Out of section when the matched link is not one of the section's links
        if (status == KNSectionCameraObserverStatus.inSection) {
            val passedLinkIds = passedLinkIds()
            
            // A missing candidate also counts as off the section.
            if (currentCandidate == null || !passedLinkIds.contains(currentCandidate.link.linkId)) {
                status = KNSectionCameraObserverStatus.outOfSection
            }
        }
        
        // Computed after all resets above, so it reflects the section as it stands at this point.
        val passedLinkIds = passedLinkIds()
        
        if (status == KNSectionCameraObserverStatus.inSection && currentCandidate != null) {
            val sectionUpdate = findSectionUpdate(false, null, null, null)
            
            // findSectionUpdate is called with isUpdate false, so only a fresh computation is used
            // here, never lastUpdate.
            if (sectionUpdate != null && sectionUpdate.passedDist > 0) {
                val section = currentSection
                if (section != null) {
                    return KNSafety_SectionSegment(
                        section.caughtTime,
                        KNSafetyCode.KNSafetyCode_SpeedViolationSectionHalf,
                        sectionUpdate.endPointSafetyId,
                        section.sectionSafety.code,
                        sectionUpdate.totalDist,
                        sectionUpdate.passedDist
                    )
                }
            }
        }
        
        // If out of section for long time, reset the section
        if (status == KNSectionCameraObserverStatus.outOfSection &&
            previousStatus == KNSectionCameraObserverStatus.outOfSection) {
            val section = currentSection
            if (section != null) {
                val currentTime = Calendar.getInstance(Locale.getDefault())
                val diffSeconds = CalendarUtils.diffSeconds(currentTime, section.caughtTime)
                
                if (diffSeconds <= timeoutSeconds) {
                    val candidate = locationMatcher?.result?.originCandidate
                    if (candidate != null && passedLinkIds.contains(candidate.link.linkId)) {
                        status = KNSectionCameraObserverStatus.inSection
                    }
                } else {
                    // Once the section is older than timeoutSeconds, it is dropped while still out
                    // of section.
                    reset()
                }
            }
        }
        
        return null
    }
    
    /**
     * Finds how far along the open section the matched link lies. It picks the shortest section
     * route that contains the link, then sums link lengths from the road cache up to the matched
     * link. It returns null, or lastUpdate when isUpdate is true, if the link is not on the
     * section, a lookup fails, or the sum is not positive.
     */
    fun findSectionUpdate(
        isUpdate: Boolean,
        route: KNRoute?,
        replaceRouteLink: RouteLink?,
        replaceRouteDelta: MatchingResult?
    ): SafetySectionLocationUpdate? {
        val currentMatchingPair = locationMatcher?.result
        var matchedCandidate = currentMatchingPair?.originCandidate
        
        // A replacement link overrides the matched candidate only when the matcher lists a
        // candidate on that link; otherwise the original candidate stays.
        if (replaceRouteLink != null && matchedCandidate?.link?.linkId != replaceRouteLink.linkId && locationMatcher != null) {
            val candidates = locationMatcher.result?.candidates
            
            if (candidates != null) {
                val replaceCandidate = candidates.firstOrNull { it.link.linkId == replaceRouteLink.linkId }
                if (replaceCandidate != null) {
                    matchedCandidate = replaceCandidate
                }
            }
        }
        
        // Get current matched link region
        val passedLinkIds = passedLinkIds()
        
        var link: MatchedLinkInfo? = null
        if (matchedCandidate != null) {
            link = MatchedLinkInfo(matchedCandidate.link.linkId, matchedCandidate.distFromS)
        }
        
        // For simulated matching, the offset on the replacement link is the route distance minus
        // polylineDist at the link's cost index, and this takes precedence over the candidate.
        if (route != null && replaceRouteDelta != null && replaceRouteLink != null && replaceRouteDelta.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Simulated) {
            link = MatchedLinkInfo(
                replaceRouteLink.linkId,
                replaceRouteDelta.electDistFromS - route.polyline!!.polylineDist[replaceRouteLink.cost]
            )
        }
        
        if (link != null && passedLinkIds.contains(link.linkId)) {
            // Find the shortest section route containing the link
            var nodeId: Int? = null
            var matchedRoute: SafetySectionRoute? = null
            
            val groups = currentSection?.sectionSafety?.groups
            if (groups != null) {
                for (group in groups) {
                    for (sectionRoute in group.routeList) {
                        if (sectionRoute.routeLinkIdList.contains(link.linkId)) {
                            val selectedRoute = matchedRoute
                            // Keeps the route with the smallest length. A route of equal length
                            // does not replace the one already chosen, so the first shortest route
                            // wins.
                            if (selectedRoute != null && selectedRoute.length <= sectionRoute.length) {
                                continue
                            }
                            nodeId = group.pairSafetyId
                            matchedRoute = sectionRoute
                        }
                    }
                }
            }
            
            val section = currentSection
            val selectedRoute = matchedRoute
            val pairSafetyId = nodeId
            if (selectedRoute != null && section != null && pairSafetyId != null) {
                val totalSectionLength = selectedRoute.length
                val distFromS = link.distFromS
                val size = selectedRoute.routeLinkIdList.size
                var currentLength = 0
                var isUnmatched = false
                
                // Sum link lengths up to the matched link
                for (matchedRouteIndex in 0 until size) {
                    val linkId = selectedRoute.routeLinkIdList[matchedRouteIndex]
                    
                    if (matchedRouteIndex == 0) {
                        if (linkCache[linkId] == null) {
                            val startPoint = section.sectionSafety.location.pos
                            val endLocation = locationMatcher?.roadCache?.getAttributeAt(linkId, startPoint)
                            
                            if (endLocation == null) {
                                isUnmatched = true
                                break
                            }
                            
                            val linkLength = endLocation.totalDistance
                            val endPoint = endLocation.endPoint
                            // The cache key is the id returned by the road cache, while later
                            // reads use the route's id, so a mismatch shows up as a missing entry.
                            linkCache[endLocation.linkId] = Pair(linkLength, endPoint)
                            
                            if (link.linkId != endLocation.linkId) {
                                currentLength += linkLength - section.safetyId
                                continue
                            }
                            currentLength = distFromS - section.safetyId
                        } else {
                            // A cached entry without a length skips this link entirely, and the
                            // link adds nothing to the sum.
                            val linkLength = linkCache[linkId]?.first ?: continue
                            
                            if (link.linkId != linkId) {
                                currentLength += linkLength - section.safetyId
                                continue
                            }
                            currentLength = distFromS - section.safetyId
                        }
                    } else if (linkCache[linkId] == null) {
                        val previousLinkId = selectedRoute.routeLinkIdList[matchedRouteIndex - 1]
                        val endPoint = linkCache[previousLinkId]?.second
                        
                        // Without the previous link's end point, the chain cannot continue and the
                        // result is discarded.
                        if (endPoint == null) {
                            isUnmatched = true
                            break
                        }
                        
                        val endLocation = locationMatcher?.roadCache?.getAttributeAt(linkId, endPoint)
                        
                        if (endLocation == null) {
                            isUnmatched = true
                            break
                        }
                        
                        val linkLength = endLocation.totalDistance
                        val linkEndPoint = endLocation.endPoint
                        linkCache[endLocation.linkId] = Pair(linkLength, linkEndPoint)
                        
                        if (link.linkId != endLocation.linkId) {
                            currentLength += linkLength
                            continue
                        }
                        currentLength += distFromS
                    } else {
                        val linkLength = linkCache[linkId]?.first ?: continue
                        
                        if (link.linkId != linkId) {
                            currentLength += linkLength
                            continue
                        }
                        currentLength += distFromS
                    }
                    
                    // Reached the matched link
                    break
                }
                
                // A failed lookup or a total of zero or less gives no fresh update. Example:
                // matched on the first link at distFromS 20 with safetyId 30 gives −10, which is
                // rejected.
                if (!isUnmatched && currentLength > 0) {
                    val update = SafetySectionLocationUpdate(
                        currentLength,
                        totalSectionLength,
                        section.caughtTime,
                        pairSafetyId
                    )
                    lastUpdate = update
                    return update
                }
            }
        }
        
        if (isUpdate) {
            // Lets callers keep showing the last known progress when the current match cannot be
            // placed on the section.
            return lastUpdate
        }
        return null
    }
    
    /**
     * Loads the section written by save(), accepts it only if deserializing succeeds, and keeps it
     * only within timeoutSeconds of caughtTime. If decryption returns null, the stored value is
     * left in place; any exception leaves the observer empty.
     */
    fun restore() {
        try {
            val preferences = KNSDK.appContext.getSharedPreferences("KNSectionCameraObserver", Context.MODE_PRIVATE)
            var readedStartPoint: SafetySection? = null
            val saveData = preferences.getString("KNSDK_caughtStartPoint", null)
            
            if (saveData != null) {
                val keyHelper = KeyHelper(KNSDK.certification?.appUserId)
                val base64DecodedBytes = Base64.getDecoder().decode(saveData)
                val decryptedBytes = AesCrypto.decryptAes(base64DecodedBytes, keyHelper.deriveKey())
                
                if (decryptedBytes != null) {
                    val reader = BigEndianReader(decryptedBytes)
                    // The placeholder group, time, null checkpoint and −1 are filled in by
                    // deSerialize when it succeeds.
                    val candidate = SafetySection(
                        SafetySectionGroup(),
                        Calendar.getInstance(),
                        null,
                        -1
                    )
                    
                    if (candidate.deSerialize(reader)) {
                        readedStartPoint = candidate
                    }
                }
                
                val restored = readedStartPoint
                if (restored != null) {
                    // Cancel after 1 hour of start time
                    val currentTime = Calendar.getInstance(Locale.getDefault())
                    val diffSeconds = CalendarUtils.diffSeconds(currentTime, restored.caughtTime)
                    
                    // Example: a section caught 1800 seconds ago is restored into both
                    // currentSection and the session; one caught 4000 seconds ago is reset and
                    // removed from preferences.
                    if (diffSeconds <= timeoutSeconds) {
                        currentSection = restored
                        driveData.session = restored
                    } else {
                        reset()
                    }
                }
            }
        } catch (exception: Exception) {
            // A broken saved section is ignored
        }
    }
    
    /**
     * Value holder for the link being placed on the section, with the link id and the offset
     * distFromS on it. Two instances are equal only when both fields match.
     */
    class MatchedLinkInfo(
        val linkId: Long,
        val distFromS: Int
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MatchedLinkInfo) return false
            if (linkId != other.linkId) return false
            if (distFromS != other.distFromS) return false
            return true
        }
        
        override fun hashCode(): Int {
            var result = linkId.hashCode()
            // Combines the two fields with the usual multiply-by-31 scheme, consistent with
            // equals.
            result = 31 * result + distFromS
            return result
        }
        
        override fun toString(): String {
            return "MatchedLinkInfo(linkId=$linkId, distFromS=$distFromS)"
        }
    }
}
