/*
 * A byte-valued filter whose only entry, None, is 0.
 */
package com.brisavik.knsdk.common.objects

enum class KNPOILinkFilterType(
    val value: Byte
) {
    KNPOILinkFilterType_None(0);
}
