/*
 * Job kinds for the guidance actor; the only kind is a plain runnable.
 */
package com.brisavik.knsdk.common.util

enum class KNGuidanceActorJob {
    KNGuidanceActorJob_Runnable;
}
