/*
 * Route request callback passed by StartGuideTask to routeWithPriority. It wraps the error and
 * routes, along with the guidance and trip, in a GuideStartTask and hands that to
 * GuidanceActorLauncher.runWithGuidanceActor.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.GuidanceActorLauncher
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlin.jvm.internal.Lambda

internal class RouteResultHandler(
	private val guidance: KNDriveGuidance,
	private val trip: KNTrip?
) : Lambda<Unit>(2), Function2<KNError?, List<KNRoute>?, Unit> {
	override fun invoke(error: KNError?, routes: List<KNRoute>?) {
		GuidanceActorLauncher.runWithGuidanceActor(
			GuideStartTask(
				guidance,
				trip,
				error,
				routes
			)
		)
	}
}
