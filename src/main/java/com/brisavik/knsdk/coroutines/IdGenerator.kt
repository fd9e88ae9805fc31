/*
 * A singleton holding an atomic counter that starts at one, exposed to Java as a static field by
 * @JvmField.
 */
package com.brisavik.knsdk.coroutines

import java.util.concurrent.atomic.AtomicInteger

object IdGenerator {

    @JvmField
    val counter = AtomicInteger(1)
}
