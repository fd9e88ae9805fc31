/*
 * Tracks one safety point on a route and converts its remaining distance into two signals: a
 * one-time voice cue and an enforcement state. Both methods branch on groups of safetyData.index
 * values and read section.to as the distance left. Neither method changes section, so results only
 * change when section is replaced or updated between calls. computeVoiceStatus stores its last cue
 * in voiceStatus to suppress repeats. updateStatus writes safeyStatus and uses its return value to
 * tell the caller whether to act. The two methods group indexes and size windows differently, so
 * editing one leaves the other unchanged.
 */
package com.brisavik.knsdk.link

import com.brisavik.knsdk.common.knnetworklinkmanager.objects.KNNLSafetyVoiceStatus
import com.brisavik.knsdk.common.knnetworklinkmanager.objects.KNNLSafeyStatus
import com.brisavik.knsdk.download2.IntSection
import com.brisavik.knsdk.safety.SafetyPoint

/**
 * safeyStatus and voiceStatus may start null. computeVoiceStatus treats a null voiceStatus as
 * different from every cue, so the first matching cue is always issued.
 */
class SafetyVoiceTracker(
    val safetyData: SafetyPoint,
    val sectionIndex: Int,
    var section: IntSection,
    val startOffset: Int,
    val endOffset: Int,
    val roadType: Int,
    var safeyStatus: KNNLSafeyStatus?,
    var voiceStatus: KNNLSafetyVoiceStatus?
) {

    var active: Boolean = false


    /**
     * Returns the cue due at the current distance, or None. A cue is issued only when its window
     * matches and it differs from the cue stored in voiceStatus, which it then overwrites.
     * Repeated calls inside one window therefore yield the cue once, then None. Indexes outside
     * every group return None without touching voiceStatus.
     */
    fun computeVoiceStatus(): KNNLSafetyVoiceStatus {

        // Road types 1 and below get a 250 Soon window; all others get 150. For example, with
        // section.to at 200 the first group gives Soon for roadType 1 but None for roadType 3.
        val voiceCheckDistance = if (this.roadType <= 1) 250 else 150 // 도로 등급에 따른 안내 거리

        when (this.safetyData.index) {
            0, 1, 3, 10, 11, 14, 40, 21, 22, 23, 24, 25, 26, 28, 29, 31, 32, 87 -> {
                // The lower bound of 1 stops a passed point (to <= 0) from announcing Soon. This
                // group never produces Released.
                if (this.section.to in 1..voiceCheckDistance && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                }
                return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_None
            }

            6 -> {
                // Index 6 ignores roadType and always uses a 110 window.
                if (this.section.to in 1..110 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                }
                return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_None
            }

            // Checks run from farthest to nearest. The windows are disjoint, so at most one
            // matches per call. Approaching with samples inside each window gives 1000M, then
            // 500M, then Soon, then Released at 0 or below. A sample sequence that jumps over a
            // narrow window, such as 1101 straight to 999, never produces that cue.
            15 -> {
                if (this.section.to in 1000..1100 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_1000M) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_1000M
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_1000M
                }
                if (this.section.to in 500..550 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M
                }
                if (this.section.to in 1..voiceCheckDistance && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                }
                // Released is produced only for index 15 and the 81, 82, 86 group. It is issued
                // again only if another cue was stored in between.
                if (this.section.to <= 0 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Released) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Released
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Released
                }
                return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_None
            }

            // Index 20 has no 1000M or Released cue.
            20 -> {
                if (this.section.to in 500..550 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M
                }
                if (this.section.to in 1..voiceCheckDistance && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                }
                return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_None
            }

            // The 300..350 window adds a middle cue. Because voiceCheckDistance is at most 250,
            // all the windows stay disjoint.
            83, 84, 85, 88, 90, 94, 95, 98, 99, 101, 104 -> {
                if (this.section.to in 500..550 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M
                }
                if (this.section.to in 300..350 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_300M) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_300M
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_300M
                }
                if (this.section.to in 1..voiceCheckDistance && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                }
                return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_None
            }

            81, 82, 86, 89, 92, 93, 100, 102, 103, 105, 106 -> {
                if (this.section.to in 1000..1100 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_1000M) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_1000M
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_1000M
                }
                if (this.section.to in 500..550 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M
                }
                if (this.section.to in 300..350 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_300M) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_300M
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_300M
                }
                if (this.section.to in 1..voiceCheckDistance && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon
                }
                if (this.section.to <= 0 && this.voiceStatus != KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Released) {
                    this.voiceStatus = KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Released
                    return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Released
                }
                return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_None
            }
        }
        // Reached only for indexes that match no branch.
        return KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_None
    }


    // 남은 거리에 따라 단속 상태를 갱신
    fun updateStatus(firstTime: Boolean): Boolean {

        // Inside a group's catch window, every call sets Catched and returns true. At or below the
        // release threshold, each call sets Released but returns true only when firstTime is true.
        // Between the window top and anything farther, nothing changes and the call returns false;
        // for example, to at 600 for index 20 leaves safeyStatus as it was.
        when (this.safetyData.index) {
            0, 1, 3, 10, 11, 14, 40, 21, 22, 23, 24, 25, 26, 28, 29, 31, 32, 87 -> {
                // For Int values, roadType < 2 matches the <= 1 test in computeVoiceStatus. The
                // catch window tops, 249 and 149, are one below the voice windows' 250 and 150.
                if (this.roadType < 2) {
                    if (this.section.to in 1..249) {
                        this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Catched
                        return true
                    } else if (section.to <= 0) {
                        this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Released
                        if (firstTime == true) {
                            return true
                        }
                    }
                } else {
                    if (this.section.to in 1..149) {
                        this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Catched
                        return true
                    } else if (section.to <= 0) {
                        this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Released
                        if (firstTime == true) {
                            return true
                        }
                    }
                }
                return false
            }

            6 -> {
                if (this.section.to in 1..99) {
                    this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Catched
                    return true
                } else if (section.to <= 0) {
                    this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Released
                    if (firstTime == true) {
                        return true
                    }
                }
                return false
            }

            // Unlike in computeVoiceStatus, index 20 shares the 549 window with the 83, 84, 85
            // group here.
            20, 83, 84, 85, 88, 90, 94, 95, 98, 99, 101, 104 -> {
                if (this.section.to in 1..549) {
                    this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Catched
                    return true
                } else if (section.to <= 0) {
                    this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Released
                    if (firstTime == true) {
                        return true
                    }
                }
                return false
            }

            // Index 15 is grouped with 81, 82, 86 here, while 102, 103, 105 and 106 are handled
            // separately below.
            15, 81, 82, 86, 89, 92, 93, 100 -> {
                if (this.section.to in 1..1099) {
                    this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Catched
                    return true
                } else if (section.to <= 0) {
                    this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Released
                    if (firstTime == true) {
                        return true
                    }
                }
                return false
            }

            // The window extends past the point. A to of -50 still gives Catched and returns true.
            // Released applies only at -100 or below; for example, -150 returns true only when
            // firstTime is true. computeVoiceStatus still issues Released for these indexes at to
            // <= 0.
            102, 103, 105, 106 -> {
                // 100보정
                if (this.section.to in -99..1099) {
                    this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Catched
                    return true
                } else if (section.to <= -100) {
                    this.safeyStatus = KNNLSafeyStatus.KNNLSafeyStatus_Released
                    if (firstTime == true) {
                        return true
                    }
                }
                return false
            }
        }
        // Unmatched indexes leave safeyStatus unchanged.
        return false
    }
}
