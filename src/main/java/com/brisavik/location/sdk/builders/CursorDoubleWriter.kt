/*
 * Reads a double from the named column of the cursor's current row and adds it at slotOffset;
 * getColumnIndexOrThrow throws if the column is absent.
 */
package com.brisavik.location.sdk.builders

import android.database.Cursor

import com.google.flatbuffers.FlatBufferBuilder

object CursorDoubleWriter {
    @JvmStatic
    fun copyDoubleColumn(
        cursor: Cursor,
        columnName: String,
        builder: FlatBufferBuilder,
        builderParamName: String,
        slotOffset: Int,
        default: Double
    ) {
        val value = cursor.getDouble(cursor.getColumnIndexOrThrow(columnName))
        builder.addDouble(slotOffset, value, default)
    }
}
