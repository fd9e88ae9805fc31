package com.brisavik.knsdk.common.objects

enum class KNPOILinkFilterType(
    val value: Int
) {
    KNPOILinkFilterType_None(0);
}
