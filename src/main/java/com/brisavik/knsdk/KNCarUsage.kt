/*
 * Vehicle usage kinds; only the default, numbered 0, exists.
 */
package com.brisavik.knsdk

enum class KNCarUsage(
    val value: Int
) {
    KNCarUsage_Default(0);
}
