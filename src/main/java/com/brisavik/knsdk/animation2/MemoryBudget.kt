/*
 * Exposes the runtime's maximum heap size divided by 0x19000, computed once on first access.
 */
package com.brisavik.knsdk.animation2

object MemoryBudget {
    val zero: Int = 0
    val maxMemoryUnits: Long = Runtime.getRuntime().maxMemory() / 0x19000
}
