package com.brisavik.knsdk.download2

import com.brisavik.knsdk.config.ConfigurationStore

object RedirectUrlParser {
    /**
     * Returns the first non-blank segment made only of digits, so "/a/12/b" gives 12. With none,
     * it returns mapFullVersion, or -1 if the store is null.
     */
    fun parseIndexFromUrl(configurationStore: ConfigurationStore?, reDirectUrl: String): Int {
        var order = configurationStore?.mapFullVersion ?: -1
        val segments = reDirectUrl.split("/")
        for (segment in segments) {
            if (segment.isNotBlank()) {
                // Counts down once per digit; 0 means every character is a digit.
                var index = segment.length
                for (char in segment.toCharArray()) {
                    if (char.isDigit())
                        index -= 1
                }

                if (index == 0) {
                    // A segment of digits beyond Int range makes this throw NumberFormatException.
                    order = segment.toInt()
                    break
                }
            }
        }
        return order
    }
}
