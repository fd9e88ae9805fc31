/*
 * Declares the contract for feature repositories: each one supplies a Flowable stream of KMFeature
 * values.
 */
package com.brisavik.location.library.datalayer.repository.feature

import com.brisavik.location.library.api.KMFeature
import com.brisavik.location.library.datalayer.repository.Repository

import io.reactivex.Flowable

abstract class FeatureRepository : Repository() {
    abstract fun getKMFeatureFlowable(): Flowable<KMFeature>
}
