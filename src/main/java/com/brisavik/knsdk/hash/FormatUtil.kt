package com.brisavik.knsdk.hash

import kotlin.jvm.internal.Intrinsics

internal object FormatUtil {
    // Formats with the first `count` arguments; `expression` names the call in the null-check message.
    fun format(args: Array<Any?>, count: Int, format: String, expression: String): String {
        // copyOf pads with nulls when count exceeds args.size and drops extra arguments when
        // smaller.
        val result = java.lang.String.format(format, *args.copyOf(count))
        Intrinsics.checkNotNullExpressionValue(result, expression)
        return result
    }
}
