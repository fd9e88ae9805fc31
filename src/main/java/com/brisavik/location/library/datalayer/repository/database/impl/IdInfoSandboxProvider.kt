/*
 * Predicate over an IdInfo record that ignores the record and returns
 * KMLocationManager.useSandbox, read again on every call.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.repository.database.DataBaseRepository

object IdInfoSandboxProvider : (DataBaseRepository.IdInfo) -> Boolean {
    override fun invoke(it: DataBaseRepository.IdInfo): Boolean {
        return KMLocationManager.useSandbox
    }
}
