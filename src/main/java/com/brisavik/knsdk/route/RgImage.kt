/*
 * Wraps a guidance image id; equals, hashCode and toString all use only imgId.
 */
package com.brisavik.knsdk.route

class RgImage(
    val imgId: String
) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is RgImage) return false
        if (imgId != o.imgId) return false
        return true
    }

    override fun hashCode(): Int {
        return imgId.hashCode()
    }

    override fun toString(): String {
        return "KNRoute_RGImage(imgId=$imgId)"
    }
}
