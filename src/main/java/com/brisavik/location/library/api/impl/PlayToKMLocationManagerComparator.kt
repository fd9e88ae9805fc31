/*
 * Orders AlgoEntity and GNSSEntity records by ascending msTime, the key setSimulation sorts on.
 * Any object of neither type throws ClassCastException, and the type parameter T is never used.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.datalayer.repository.remote.model.AlgoEntity
import com.brisavik.location.library.datalayer.repository.remote.model.GNSSEntity

internal class PlayToKMLocationManagerComparator<T> : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val comparePlayingToAt = if (a is AlgoEntity) {
            (a as AlgoEntity).msTime
        } else {
            (a as GNSSEntity).msTime
        }
        val toPlayingAt = if (b is AlgoEntity) {
            (b as AlgoEntity).msTime
        } else {
            (b as GNSSEntity).msTime
        }

        return compareValues(comparePlayingToAt, toPlayingAt)
    }
}
