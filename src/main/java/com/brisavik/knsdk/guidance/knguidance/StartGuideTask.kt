/*
 * Starts guidance for a trip, or safety mode when the trip is null. Unless the same trip is
 * already set, it first tears down any current trip. It then either binds the new trip and
 * requests its route through RouteResultHandler, or enters the safety guide state and requests
 * token authentication. Finally it enables GPS logging if the configuration asks for it.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.certification.KNCertificationStatus
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.mapmatching.MatchingCache
import com.brisavik.knsdk.trip.kntrip.KNTrip
import kotlin.jvm.internal.Lambda

internal class StartGuideTask(
	private val trip: KNTrip?,
	private val driveGuidance: KNDriveGuidance,
	private val priority: KNRoutePriority,
	private val option: Int
) : Lambda<Unit>(0), Function0<Unit> {
	override fun invoke() {
		startGuidance()
	}

	private fun startGuidance() {
		// 안내 중복 시작 요청에 대한 예외 처리
		if (trip == null || driveGuidance.trip != trip) {
			KNLog("[Guidance] ==> 안내시작(${trip?.goal?.name}, ${trip?.transId})")
			MatchingCache.clearRoute()
			driveGuidance.isOutOfRouteNotified = false
			driveGuidance.configManager.reset()
			if (driveGuidance.sndContainer == null) {
				driveGuidance.sndContainer = null
			}
			// A missing GPS manager counts as having no valid fix.
			driveGuidance.isGpsConnectedNotified = (KNSDK.sharedGpsManager()?.hasValidFix() == true)
			if (driveGuidance.trip != null) {
				if (driveGuidance.locationState != null) {
					driveGuidance.logRouteCancel()
				}
				driveGuidance.initGuideWithRouteContainer(null, false)
				driveGuidance.trip = null
				try {
					KNSoundPlayer.stopAllSound()
				} catch (e: Exception) {
				}
				val sharedKNSDK = KNSDK
				if (sharedKNSDK.routeSimul) {
					sharedKNSDK.sharedGpsManager()?.startRouteSimulation(null)
				}
				driveGuidance.isOutOfRouteNotified = false
			}
			if (trip != null) {
				driveGuidance.trip = trip
				// The trip gets a back reference to this guidance before its route is requested.
				driveGuidance.trip!!.guidance = driveGuidance
				driveGuidance.setGuideStateWithRemoveSimulGuidance(KNGuideState.KNGuideState_OnRouteGuide)
				driveGuidance.isRouteChecking = false
				driveGuidance.trip!!.routeWithPriority(priority, option, RouteResultHandler(driveGuidance, trip))
			} else if (driveGuidance.guideState != KNGuideState.KNGuideState_OnSafetyGuide) {
				driveGuidance.initSafetyMode()
				driveGuidance.setGuideStateWithRemoveSimulGuidance(KNGuideState.KNGuideState_OnSafetyGuide)
				KNSDK.certification?.requestTokenAuth(KNCertificationStatus.KNCertificationStatus_Safety, SafetyCertificationHandler(driveGuidance))
			}
			val sharedKner2 = KNSDK
			if (sharedKner2.configuration?.gpsLogEnabled == true) {
				// The log name is the goal name for a trip and a fixed label for safety mode.
				if (trip != null) {
					sharedKner2.sharedGpsManager()?.setGpsLogging(trip.goal.name, true)
				} else {
					sharedKner2.sharedGpsManager()?.setGpsLogging("안전운행", true)
				}
			}
		}
	}
}
