package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import com.brisavik.knsdk.KNDirNameType
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.route.GuideEntry
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.knresourceloader.KNResourceType
import com.brisavik.knsdk.guidance.knsoundcontainer.KNSoundContainer
import com.brisavik.knsdk.guidance.knsoundcontainer.KNVoiceGenderType
import com.brisavik.knsdk.guidance.knsoundcontainer.KNVoiceLangType
import com.brisavik.knsdk.resource.ResourceCache
import com.brisavik.knsdk.task.IntListUtil
import kotlin.random.Random

open class KNGuidance : KNCitsDataListener {
    lateinit var application: Application

    var soundContainer: KNSoundContainer? = null

    lateinit var resourceLoader: ResourceCache

    /**
     * Builds the spoken sequence for one guide entry by appending to result in playback order. The
     * sequence is an optional prefix, then road names for Korean, then the maneuver sound, then
     * road names for other languages. Elements may be Int sound codes, loaded resource data, or a
     * nested ArrayList. The arguments leftSndCode and rightSndCode are offsets added to the base
     * codes below.
     */
    fun collectGuidanceSounds(result: ArrayList<Any>, guide: GuideEntry, leftSndCode: Int, rightSndCode: Int, playNameSound: Boolean) {
        val code = guide.code.toInt()
        if (code == KNRGCode.KNRGCode_RotaryDirection_1.value
            || code == KNRGCode.KNRGCode_RotaryDirection_2.value
            || code == KNRGCode.KNRGCode_RotaryDirection_3.value
            || code == KNRGCode.KNRGCode_RotaryDirection_4.value
            || code == KNRGCode.KNRGCode_RotaryDirection_5.value
            || code == KNRGCode.KNRGCode_RotaryDirection_6.value
            || code == KNRGCode.KNRGCode_RotaryDirection_7.value
            || code == KNRGCode.KNRGCode_RotaryDirection_8.value
            || code == KNRGCode.KNRGCode_RotaryDirection_9.value
            || code == KNRGCode.KNRGCode_RotaryDirection_10.value
            || code == KNRGCode.KNRGCode_RotaryDirection_11.value
            || code == KNRGCode.KNRGCode_RotaryDirection_12.value) {
            // Random.nextInt(0, 2) yields 0 or 1, so this adds either 204 or 10204, picked at
            // random on each call.
            result.add(Random.nextInt(0, 2) * 10000 + 204)
        }
        else if (code == KNRGCode.KNRGCode_RoundaboutDirection_1.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_2.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_3.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_4.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_5.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_6.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_7.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_8.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_9.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_10.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_11.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_12.value) {
            // Same random pick: either 205 or 10205.
            result.add(Random.nextInt(0, 2) * 10000 + 205)
        }
        else if (code == KNRGCode.KNRGCode_ChangeLeftHighway.value || code == KNRGCode.KNRGCode_ChangeRightHighway.value) {
            // Either 203 or 10203. These change-highway codes also get their own maneuver sound
            // further down.
            result.add(Random.nextInt(0, 2) * 10000 + 203)
        }

        // Throws if soundContainer is still null; every branch below dereferences it the same way.
        // For Korean, names go before the maneuver sound.
        if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean && playNameSound && guide.link.nodes != null) {
            val dirNameType = guide.dirNameType
            if ((dirNameType == KNDirNameType.KNDirNameType_DirName) || (dirNameType == KNDirNameType.KNDirNameType_RoadName) || (dirNameType == KNDirNameType.KNDirNameType_NodeName)) {

                // The when has no else branch, so it must cover every gender type. Man and Woman
                // map to separate sound resource sets.
                val resourceType = when (soundContainer!!.genderType) {
                    KNVoiceGenderType.KNVoiceGenderType_Man -> KNResourceType.KNResourceType_RGSoundMan
                    KNVoiceGenderType.KNVoiceGenderType_Woman -> KNResourceType.KNResourceType_RGSoundWoman
                }

                var hasAny = false
                var idx = 0
                // At most the first two nodes of the link are voiced, even if more exist.
                while (idx < guide.link.nodes!!.size && idx < 2) {
                    val node = guide.link.nodes!![idx]
                    val data = resourceLoader.loadResourceFromUrl(
                        resourceType, node.name, if (resourceType == KNResourceType.KNResourceType_RGSoundMan) node.sequence else node.type
                    )
                    // A node whose resource fails to load is skipped silently. If both loads fail,
                    // no connector code is added either.
                    if (data != null) {
                        result.add(data)
                        hasAny = true
                    }
                    ++idx
                }

                if (hasAny) {
                    // This reads the raw guide.code, so a code of 1000 or above is checked before
                    // it is remapped to Via below.
                    val code2 = guide.code.toInt()
                    if ((code2 == KNRGCode.KNRGCode_Straight.value) || (code2 == KNRGCode.KNRGCode_LeftTurn.value) || (code2 == KNRGCode.KNRGCode_RightTurn.value) || (code2 == KNRGCode.KNRGCode_UTurn.value) || (code2 == KNRGCode.KNRGCode_UnprotectedLeftTurn.value)) {
                        // 502 follows names before straight, turn, U-turn and unprotected-left
                        // maneuvers; every other maneuver gets 501.
                        result.add(502)
                    } else {
                        result.add(501)
                    }
                }

            }
        }

        var guidanceCode = guide.code.toInt()

        // Codes of 1000 and above are guided as a via point.
        if (guidanceCode >= 1000) {
            guidanceCode = KNRGCode.KNRGCode_Via.value
        }

        // Single-sound maneuvers hand rightSndCode and a base code to IntListUtil.addSumTo. Paired
        // maneuvers add their two sums directly. A code that matches no branch adds no maneuver
        // sound.
        if (guidanceCode == KNRGCode.KNRGCode_Straight.value) {
            IntListUtil.addSumTo(rightSndCode, 338, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftTurn.value) {
            IntListUtil.addSumTo(rightSndCode, 300, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightTurn.value) {
            IntListUtil.addSumTo(rightSndCode, 301, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_UTurn.value) {
            IntListUtil.addSumTo(rightSndCode, 302, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftDirection.value) {
            IntListUtil.addSumTo(rightSndCode, 303, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightDirection.value) {
            IntListUtil.addSumTo(rightSndCode, 304, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_OutHighway.value) {
            IntListUtil.addSumTo(rightSndCode, 306, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftOutHighway.value) {
            // Word order depends on language. With leftSndCode = 0 and rightSndCode = 0, Korean
            // gives [201, 306] (side first) and other languages give [306, 201]. The side sound is
            // 201 for left and 202 for right, offset by leftSndCode.
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 201)
                result.add(rightSndCode + 306)
            } else {
                result.add(rightSndCode + 306)
                result.add(leftSndCode + 201)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_RightOutHighway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 202)
                result.add(rightSndCode + 306)
            } else {
                result.add(rightSndCode + 306)
                result.add(leftSndCode + 202)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_InHighway.value) {
            IntListUtil.addSumTo(rightSndCode, 305, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftInHighway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 201)
                result.add(rightSndCode + 305)
            } else {
                result.add(rightSndCode + 305)
                result.add(leftSndCode + 201)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_RightInHighway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 202)
                result.add(rightSndCode + 305)
            } else {
                result.add(rightSndCode + 305)
                result.add(leftSndCode + 202)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_OverPath.value) {
            IntListUtil.addSumTo(rightSndCode, 310, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_UnderPath.value) {
            IntListUtil.addSumTo(rightSndCode, 312, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_OverPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 309, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_UnderPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 311, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_1.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_1.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_1.value) {
            IntListUtil.addSumTo(rightSndCode, 321, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_2.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_2.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_2.value) {
            IntListUtil.addSumTo(rightSndCode, 322, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_3.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_3.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_3.value) {
            IntListUtil.addSumTo(rightSndCode, 323, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_4.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_4.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_4.value) {
            IntListUtil.addSumTo(rightSndCode, 324, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_5.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_5.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_5.value) {
            IntListUtil.addSumTo(rightSndCode, 325, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_6.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_6.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_6.value) {
            IntListUtil.addSumTo(rightSndCode, 326, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_7.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_7.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_7.value) {
            IntListUtil.addSumTo(rightSndCode, 327, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_8.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_8.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_8.value) {
            IntListUtil.addSumTo(rightSndCode, 328, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_9.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_9.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_9.value) {
            IntListUtil.addSumTo(rightSndCode, 329, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_10.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_10.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_10.value) {
            IntListUtil.addSumTo(rightSndCode, 330, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_11.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_11.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_11.value) {
            IntListUtil.addSumTo(rightSndCode, 331, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_12.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_12.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_12.value) {
            IntListUtil.addSumTo(rightSndCode, 332, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_OutCityway.value) {
            IntListUtil.addSumTo(rightSndCode, 308, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftOutCityway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 201)
                result.add(rightSndCode + 308)
            } else {
                result.add(rightSndCode + 308)
                result.add(leftSndCode + 201)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_RightOutCityway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 202)
                result.add(rightSndCode + 308)
            } else {
                result.add(rightSndCode + 308)
                result.add(leftSndCode + 202)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_InCityway.value) {
            IntListUtil.addSumTo(rightSndCode, 307, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftInCityway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 201)
                result.add(rightSndCode + 307)
            } else {
                result.add(rightSndCode + 307)
                result.add(leftSndCode + 201)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_RightInCityway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 202)
                result.add(rightSndCode + 307)
            } else {
                result.add(rightSndCode + 307)
                result.add(leftSndCode + 202)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_ChangeLeftHighway.value) {
            IntListUtil.addSumTo(rightSndCode, 303, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_ChangeRightHighway.value) {
            IntListUtil.addSumTo(rightSndCode, 304, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Tollgate.value) {
            IntListUtil.addSumTo(rightSndCode, 400, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_InFerry.value) {
            IntListUtil.addSumTo(rightSndCode, 335, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_OutFerry.value) {
            IntListUtil.addSumTo(rightSndCode, 336, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_JoinAfterBranch.value) {
            IntListUtil.addSumTo(rightSndCode, 337, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftStraight.value) {
            IntListUtil.addSumTo(rightSndCode, 333, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightStraight.value) {
            IntListUtil.addSumTo(rightSndCode, 334, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Goal.value) {
            IntListUtil.addSumTo(rightSndCode, 314, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Via.value) {
            IntListUtil.addSumTo(rightSndCode, 316, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_UnprotectedLeftTurn.value) {
            IntListUtil.addSumTo(rightSndCode, 339, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Tunnel.value) {
            IntListUtil.addSumTo(rightSndCode, 340, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_TunnelSide.value) {
            IntListUtil.addSumTo(rightSndCode, 341, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftTunnel.value) {
            IntListUtil.addSumTo(rightSndCode, 342, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftTunnelSide.value) {
            IntListUtil.addSumTo(rightSndCode, 343, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightTunnel.value) {
            IntListUtil.addSumTo(rightSndCode, 344, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightTunnelSide.value) {
            IntListUtil.addSumTo(rightSndCode, 345, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftOverPath.value) {
            IntListUtil.addSumTo(rightSndCode, 346, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftOverPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 347, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightOverPath.value) {
            IntListUtil.addSumTo(rightSndCode, 348, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightOverPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 349, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftUnderPath.value) {
            IntListUtil.addSumTo(rightSndCode, 350, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftUnderPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 351, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightUnderPath.value) {
            IntListUtil.addSumTo(rightSndCode, 352, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightUnderPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 353, result)
        }

        // For non-Korean voices, names follow the maneuver sound. They are gathered into their own
        // list instead of being appended one by one.
        if ((soundContainer!!.langType != KNVoiceLangType.KNVoiceLangType_Korean) && playNameSound && guide.link.nodes != null) {
            val dirNameType = guide.dirNameType
            if ((dirNameType == KNDirNameType.KNDirNameType_DirName) || (dirNameType == KNDirNameType.KNDirNameType_RoadName) || (dirNameType == KNDirNameType.KNDirNameType_NodeName)) {

                val resourceType = when (soundContainer!!.genderType) {
                    KNVoiceGenderType.KNVoiceGenderType_Man -> KNResourceType.KNResourceType_RGSoundMan
                    KNVoiceGenderType.KNVoiceGenderType_Woman -> KNResourceType.KNResourceType_RGSoundWoman
                }

                val guidanceNames = ArrayList<Any>()
                var idx = 0
                while (idx < guide.link.nodes!!.size && idx < 2) {
                    val node = guide.link.nodes!![idx]
                    val data = resourceLoader.loadResourceFromUrl(
                        resourceType, node.name, if (resourceType == KNResourceType.KNResourceType_RGSoundMan) node.sequence else node.type
                    )
                    if (data != null) {
                        guidanceNames.add(data)
                    }
                    ++idx
                }

                // The connector (502 or 501) is still placed before the names, using the same
                // raw-code test as in the Korean branch.
                if (guidanceNames.isNotEmpty()) {
                    val code2 = guide.code.toInt()
                    if ((code2 == KNRGCode.KNRGCode_Straight.value) || (code2 == KNRGCode.KNRGCode_LeftTurn.value) || (code2 == KNRGCode.KNRGCode_RightTurn.value) || (code2 == KNRGCode.KNRGCode_UTurn.value) || (code2 == KNRGCode.KNRGCode_UnprotectedLeftTurn.value)) {
                        result.add(502)
                    } else {
                        result.add(501)
                    }

                    // Added as a single nested ArrayList element, unlike the Korean branch, which
                    // appends each loaded resource directly to result. Consumers of result must
                    // handle both shapes.
                    result.add(guidanceNames)
                }

            }
        }
    }
}
