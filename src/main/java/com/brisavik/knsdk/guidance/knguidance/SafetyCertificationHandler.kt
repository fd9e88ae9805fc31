/*
 * Safety token authentication callback. It acts only while guidance is still in the safety guide
 * state: it asks the shared GPS manager for updates to the guidance and opens a safety connection
 * using the returned string.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.knconnection.KNConnectionType
import com.brisavik.knsdk.common.objects.KNError
import kotlin.jvm.internal.Lambda

internal class SafetyCertificationHandler(private val driveGuidance: KNDriveGuidance) : Lambda<Unit>(2),
	Function2<KNError?, String?, Unit> {
	override fun invoke(p1: KNError?, p2: String?) {
		// The error argument is not read, so the state check alone decides.
		if (driveGuidance.guideState == KNGuideState.KNGuideState_OnSafetyGuide) {
			val kNSDK = KNSDK
			kNSDK.sharedGpsManager()?.requestUpdate(driveGuidance)
			kNSDK.connection?.startWithConnectionType(KNConnectionType.KNConnectionType_Safety, p2, null)
		}
	}
}
