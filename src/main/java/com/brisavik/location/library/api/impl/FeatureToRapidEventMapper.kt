/*
 * Converts a KMFeature into a KMRapidChangedEvent; the when has only an else branch, so every
 * feature yields UNKNOWN and null is never returned.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.api.KMFeature
import com.brisavik.location.library.api.KMRapidChangedEvent

internal object FeatureToRapidEventMapper : (KMFeature) -> KMRapidChangedEvent? {
    override operator fun invoke(feature: KMFeature): KMRapidChangedEvent? {
        return when (feature) {
            else -> KMRapidChangedEvent.UNKNOWN
        }
    }
}
