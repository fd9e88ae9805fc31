/*
 * Marks the SDK's log stream as subscribed when a subscription arrives; the subscription itself,
 * possibly null, is never read.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.LocationSDK
import org.reactivestreams.Subscription

internal object SubscriptionLogEnabler : (Subscription?) -> Unit {
    override operator fun invoke(subscription: Subscription?) {
        LocationSDK.isLogSubscribed = true
    }
}
