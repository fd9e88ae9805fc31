package com.brisavik.knsdk.analytix

import com.brisavik.knsdk.download2.BinaryWriter

/**
 * Base record. write emits only code and version; subclasses add the timestamp and their own
 * fields.
 */
open internal class AnalytixLog internal constructor(
    internal val code: String,
    internal val version: String,
    internal var timestamp: Long,
) {
    /**
     * The timestamp is the creation time in epoch milliseconds.
     */
    internal constructor(
        code: String,
        version: String,
    ) : this(
        code = code,
        version = version,
        timestamp = System.currentTimeMillis(),
    )

    internal open fun write(writer: BinaryWriter) {
        writer.writeString(code)
        writer.writeString(version)
    }
}
