/*
 * Callback that takes an error and a sid and ignores the error. While guidance is still in its
 * Init state, it starts the shared SDK connection with type None and that sid.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.knconnection.KNConnectionType
import com.brisavik.knsdk.common.objects.KNError

/**
 * @suppress
 */
internal class ConnectionStartTask(private val guidance: KNDriveGuidance) : (KNError?, String?) -> Unit {
    override fun invoke(error: KNError?, sid: String?) {
        if (guidance.guideState == KNGuideState.KNGuideState_Init) {
            KNSDK.connection?.startWithConnectionType(KNConnectionType.KNConnectionType_None, sid, null)
        }
    }
}
