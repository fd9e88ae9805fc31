/*
 * Represents one guidance point on a route, tied to the RouteLink it sits on and to a guidance
 * code stored as a Short. The primary constructor also takes optional junction view, service-area,
 * discount-schedule and rest-area data, highway-exit and junction flags and a node index, and the
 * short constructor leaves all of these empty. The init block normalizes the code once, and with
 * the setter private, code, rgCode and guideCode always return that normalized value. dirNameType
 * and tollInfo stay mutable for callers to fill in later.
 */
package com.brisavik.knsdk.route

import com.brisavik.knsdk.KNDirNameType
import com.brisavik.knsdk.KNRGCode

/**
 * aLink and aCode are plain parameters: aLink is copied into link, and aCode into code, which init
 * may rewrite before the object is returned.
 */
class GuideEntry(
    aLink: RouteLink,
    aCode: Short,
    val junctionView: JunctionView?,
    val info: ServiceAreaInfo?,
    val signInfo: DiscountSchedule?,
    val isHighwayExit: Boolean,
    val isJunction: Boolean,
    val restArea: RestArea?,
    val nodeIndex: Short
) {
    val link: RouteLink = aLink
    /**
     * Only this class can set it, so the init block is the only place the code changes.
     */
    var code: Short
        private set
    /**
     * Defaults to the direction-name type, and callers may change it after construction.
     */
    var dirNameType: KNDirNameType = KNDirNameType.KNDirNameType_DirName
    /**
     * Same value as code, typed as Short.
     */
    val rgCode get() = code
    /**
     * Starts null and is never assigned in this class; it holds a value only after a caller sets
     * one.
     */
    var tollInfo: TollInfo? = null
    /**
     * code widened to Int, the type the KNRGCode values use.
     */
    val guideCode get() = code.toInt()
    /**
     * Alias for signInfo, so both return the same object or null.
     */
    val discountSchedule get() = signInfo

    /**
     * Builds an entry from only a link and a code, with no junction view, service-area info,
     * discount schedule or rest area, both flags false and nodeIndex set to -1.
     */
    constructor(link: RouteLink, anyCode: Short) : this(link, anyCode, null, null, null, false, false, null, -1)

    /**
     * Property initializers and init blocks run in declaration order, so link, dirNameType and
     * tollInfo are already set here and code gets its first value.
     */
    init {
        code = aCode

        // Codes on this list are kept unchanged. It covers start, goal and via, turns, highway and
        // city-expressway entry and exit, over- and underpasses, the twelve numbered directions,
        // rotaries and roundabouts, tunnels, ferries, tollgates, branch-join and indoor parking
        // guidance. Each test widens code to Int to compare it with the Int value of a KNRGCode
        // entry.
        if (this.code.toInt() == KNRGCode.KNRGCode_Start.value
            || this.code.toInt() == KNRGCode.KNRGCode_Goal.value
            || this.code.toInt() == KNRGCode.KNRGCode_Via.value
            // 직진
            || this.code.toInt() == KNRGCode.KNRGCode_Straight.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftTurn.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightTurn.value
            || this.code.toInt() == KNRGCode.KNRGCode_UTurn.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftDirection.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightDirection.value
            // IC/EC
            || this.code.toInt() == KNRGCode.KNRGCode_OutHighway.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftOutHighway.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightOutHighway.value
            || this.code.toInt() == KNRGCode.KNRGCode_InHighway.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftInHighway.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightInHighway.value
            // OP/UP
            || this.code.toInt() == KNRGCode.KNRGCode_OverPath.value
            || this.code.toInt() == KNRGCode.KNRGCode_UnderPath.value
            || this.code.toInt() == KNRGCode.KNRGCode_OverPathSide.value
            || this.code.toInt() == KNRGCode.KNRGCode_UnderPathSide.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_1.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_2.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_3.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_4.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_5.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_6.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_7.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_8.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_9.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_10.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_11.value
            || this.code.toInt() == KNRGCode.KNRGCode_Direction_12.value
            // 로타리
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_1.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_2.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_3.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_4.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_5.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_6.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_7.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_8.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_9.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_10.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_11.value
            || this.code.toInt() == KNRGCode.KNRGCode_RotaryDirection_12.value
            // LCView 도시고속
            || this.code.toInt() == KNRGCode.KNRGCode_OutCityway.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftOutCityway.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightOutCityway.value
            || this.code.toInt() == KNRGCode.KNRGCode_InCityway.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftInCityway.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightInCityway.value
            // 본선 이동
            || this.code.toInt() == KNRGCode.KNRGCode_ChangeLeftHighway.value
            || this.code.toInt() == KNRGCode.KNRGCode_ChangeRightHighway.value
            // 페리
            || this.code.toInt() == KNRGCode.KNRGCode_InFerry.value
            || this.code.toInt() == KNRGCode.KNRGCode_OutFerry.value
            // 비보호 좌회전
            || this.code.toInt() == KNRGCode.KNRGCode_UnprotectedLeftTurn.value
            || this.code.toInt() == KNRGCode.KNRGCode_Tunnel.value
            || this.code.toInt() == KNRGCode.KNRGCode_TunnelSide.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftTunnel.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftTunnelSide.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightTunnel.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightTunnelSide.value
            // 로타리
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_1.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_2.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_3.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_4.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_5.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_6.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_7.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_8.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_9.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_10.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_11.value
            || this.code.toInt() == KNRGCode.KNRGCode_RoundaboutDirection_12.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftStraight.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightStraight.value
            || this.code.toInt() == KNRGCode.KNRGCode_Tollgate.value
            // 분기 후 합류 안내
            || this.code.toInt() == KNRGCode.KNRGCode_JoinAfterBranch.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftOverPath.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftOverPathSide.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightOverPath.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightOverPathSide.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftUnderPath.value
            || this.code.toInt() == KNRGCode.KNRGCode_LeftUnderPathSide.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightUnderPath.value
            || this.code.toInt() == KNRGCode.KNRGCode_RightUnderPathSide.value
            // 주차 길 안내
            || this.code.toInt() == KNRGCode.KNRGCode_IndoorEnterance.value
            || this.code.toInt() == KNRGCode.KNRGCode_IndoorExit.value
            || this.code.toInt() == KNRGCode.KNRGCode_IndoorToUpFloor.value
            || this.code.toInt() == KNRGCode.KNRGCode_IndoorToDownFloor.value
            || this.code.toInt() == KNRGCode.KNRGCode_IndoorToAdjacentParkingLot.value
            || this.code.toInt() == KNRGCode.KNRGCode_IndoorFromAdjacentParkingLot.value
            || this.code.toInt() == KNRGCode.KNRGCode_IndoorRotationPoint.value
        ) {
            // good
        } else if (this.code.toInt() == KNRGCode.KNRGCode_NonstopTollgate.value) {
            // A nonstop tollgate is not on the list and becomes Direction_12. This test runs
            // before the range check, so it applies whatever the tollgate's value is relative to
            // Via.
            this.code = KNRGCode.KNRGCode_Direction_12.value.toShort()
        } else if (this.code < KNRGCode.KNRGCode_Via.value.toShort()) {
            // Any other unlisted code below Via's value also becomes Direction_12. An unlisted
            // code at or above Via's value passes every branch and is kept as given. For example,
            // a code equal to Via's value matches the list and stays, while an unlisted code one
            // below it becomes Direction_12.
            this.code = KNRGCode.KNRGCode_Direction_12.value.toShort()
        }
    }
}
