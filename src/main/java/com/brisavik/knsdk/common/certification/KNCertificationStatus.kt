/*
 * Four kinds declared in the same order as KNConnectionType; any code that relies on ordinal
 * depends on this declaration order.
 */
package com.brisavik.knsdk.common.certification

/**
 * What a token auth is asked for: the last path segment of "api/v3/token-auth".
 */
enum class KNCertificationStatus {
    KNCertificationStatus_None,
    KNCertificationStatus_Guide,
    KNCertificationStatus_Safety,
    KNCertificationStatus_Trace;
}
