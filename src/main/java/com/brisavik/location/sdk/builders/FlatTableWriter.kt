/*
 * Starts a table of numFields slots, then adds an offset at slotOffset; the builder omits it when
 * value equals default, unless forcing defaults.
 */
package com.brisavik.location.sdk.builders

import com.google.flatbuffers.FlatBufferBuilder

object FlatTableWriter {
    @JvmStatic
    fun writeOffsetField(
        builder: FlatBufferBuilder,
        builderParamName: String,
        numFields: Int,
        otherBuilder: FlatBufferBuilder,
        otherBuilderParamName: String,
        slotOffset: Int,
        value: Int,
        default: Int
    ) {
        builder.startTable(numFields)
        builder.addOffset(slotOffset, value, default)
    }
}
