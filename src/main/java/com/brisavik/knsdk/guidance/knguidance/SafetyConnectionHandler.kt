/*
 * Callback that opens a safety connection using the received string, but only while guidance is in
 * the safety guide state. The error is not examined.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.knconnection.KNConnectionType
import com.brisavik.knsdk.common.objects.KNError
import kotlin.jvm.internal.Lambda

internal class SafetyConnectionHandler(
	private val guidance: KNDriveGuidance
) : Lambda<Unit>(2), Function2<KNError?, String?, Unit> {
	override fun invoke(kNError: KNError?, str: String?) {
		if (guidance.guideState == KNGuideState.KNGuideState_OnSafetyGuide) {
			// The !! makes a null connection throw here.
			KNSDK.connection!!.startWithConnectionType(KNConnectionType.KNConnectionType_Safety, str, null)
		}
	}
}
