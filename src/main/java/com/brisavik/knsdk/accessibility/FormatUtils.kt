/*
 * A single helper that hands a prefix of an argument array to String.format.
 */
package com.brisavik.knsdk.accessibility

import java.util.Locale

/**
 * Formats distances and costs for what TalkBack reads: the first count entries of args fill
 * format in locale. call names the formatting for the reader of a stack trace.
 */
internal object FormatUtils {
    /**
     * With three args and a count of 2, only the first two reach the format.
     */
    @Suppress("UNUSED_PARAMETER")
    fun formatLocalized(args: Array<out Any?>, count: Int, locale: Locale, format: String, call: String): String =
        String.format(locale, format, *args.copyOf(count))
}
