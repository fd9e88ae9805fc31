/*
 * String predicate that ignores its argument and returns KMLocationManager.useSandbox as read at
 * call time.
 */
package com.brisavik.location.library.datalayer.repository.database.impl

import com.brisavik.location.library.api.impl.KMLocationManager

object SandboxFlagProvider : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        return KMLocationManager.useSandbox
    }
}
