/*
 * Appends the throwable's message to the given builder, which is changed in place, and passes the
 * combined text to the SDK's sendLog$driver.
 */
package com.brisavik.location.sdk.logging;

import com.brisavik.location.library.LocationSDK;

public final class ErrorLogger {
    public static void log(Throwable error, StringBuilder sb, LocationSDK delegate) {
        delegate.sendLog$driver(sb.append(error.getMessage()).toString());
    }
}
