/*
 * Job kinds for the connection actor; the only kind is a plain runnable.
 */
package com.brisavik.knsdk.common.util

enum class KNConnectionActorJob {
    KNConnectionActorJob_Runnable;
}
