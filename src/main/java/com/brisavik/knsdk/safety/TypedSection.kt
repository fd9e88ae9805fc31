/*
 * Exposes an Int type code by which a section reports its kind.
 */
package com.brisavik.knsdk.safety

interface TypedSection {
    val type: Int
}
