/*
 * Wraps an optional byte array for the resource cache, where null marks an entry whose data has
 * not arrived; equality, hashing and text all use the array contents.
 */
package com.brisavik.knsdk.resource

/**
 * resource cache data
 */
data class ResourceDataHolder(val data: ByteArray?) {

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ResourceDataHolder

        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false

        return true
    }

    override fun hashCode(): Int {
        // A null array hashes to 0, consistent with two empty holders being equal.
        return data?.contentHashCode() ?: 0
    }

    override fun toString(): String {
        return "KNResourceDataHolder(data=" + data.contentToString() + ")"
    }
}
