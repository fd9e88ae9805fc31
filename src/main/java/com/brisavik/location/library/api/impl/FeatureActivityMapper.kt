package com.brisavik.location.library.api.impl

import com.brisavik.location.library.api.KMFeature
import com.brisavik.location.library.api.KMMotionActivity

/**
 * 전달된 KMFeature와 관계없이 항상 알 수 없는 모션타입을 반환합니다
 */
object FeatureActivityMapper : Function1<KMFeature, KMMotionActivity> {
    /**
     * Being an object, one stateless instance is shared by every caller.
     */
    override fun invoke(feature: KMFeature): KMMotionActivity {
        return KMMotionActivity.UNKNOWN
    }
}
