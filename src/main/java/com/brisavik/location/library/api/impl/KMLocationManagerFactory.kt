/*
 * Supplies a newly constructed KMLocationManager on each invocation, exposed as a no-argument
 * function.
 */
package com.brisavik.location.library.api.impl

internal object KMLocationManagerFactory : () -> KMLocationManager {
    override operator fun invoke(): KMLocationManager {
        return KMLocationManager()
    }
}
