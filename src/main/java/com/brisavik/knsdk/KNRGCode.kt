/*
 * Route guidance codes, each tied to an integer, with fromValue turning a raw integer back into a
 * constant. The values are grouped. Turn, direction and highway moves use 0 to 49. Ferry, tunnel,
 * roundabout and tollgate moves use 61 to 94. Start and Goal are 100 and 101, indoor moves use 900
 * to 906, and Via is 1000. No two constants share a value.
 */
package com.brisavik.knsdk

enum class KNRGCode(
    val value: Int
) {

    KNRGCode_Start(100),
    KNRGCode_Goal(101),
    /**
     * fromValue treats every value from 1000 upward as Via, so 1000, 1001 and 1005 all return this
     * constant.
     */
    KNRGCode_Via(1000),

    KNRGCode_Straight(0),
    KNRGCode_LeftTurn(1),
    KNRGCode_RightTurn(2),
    KNRGCode_UTurn(3),
    KNRGCode_LeftDirection(5),
    KNRGCode_RightDirection(6),
    KNRGCode_OutHighway(7),
    KNRGCode_LeftOutHighway(8),
    KNRGCode_RightOutHighway(9),
    KNRGCode_InHighway(10),
    KNRGCode_LeftInHighway(11),
    KNRGCode_RightInHighway(12),

    KNRGCode_OverPath(14),
    KNRGCode_UnderPath(15),
    KNRGCode_OverPathSide(16),
    KNRGCode_UnderPathSide(17),

    /**
     * Each numbered set takes a consecutive range, so index n equals the set's base plus n minus
     * 1. Direction starts at 18, RotaryDirection at 30 and RoundaboutDirection at 70. For example,
     * RotaryDirection_5 is 30 + 4 = 34.
     */
    KNRGCode_Direction_1(18),
    KNRGCode_Direction_2(19),
    KNRGCode_Direction_3(20),
    KNRGCode_Direction_4(21),
    KNRGCode_Direction_5(22),
    KNRGCode_Direction_6(23),
    KNRGCode_Direction_7(24),
    KNRGCode_Direction_8(25),
    KNRGCode_Direction_9(26),
    KNRGCode_Direction_10(27),
    KNRGCode_Direction_11(28),
    KNRGCode_Direction_12(29),

    KNRGCode_RotaryDirection_1(30),
    KNRGCode_RotaryDirection_2(31),
    KNRGCode_RotaryDirection_3(32),
    KNRGCode_RotaryDirection_4(33),
    KNRGCode_RotaryDirection_5(34),
    KNRGCode_RotaryDirection_6(35),
    KNRGCode_RotaryDirection_7(36),
    KNRGCode_RotaryDirection_8(37),
    KNRGCode_RotaryDirection_9(38),
    KNRGCode_RotaryDirection_10(39),
    KNRGCode_RotaryDirection_11(40),
    KNRGCode_RotaryDirection_12(41),

    KNRGCode_OutCityway(42),
    KNRGCode_LeftOutCityway(43),
    KNRGCode_RightOutCityway(44),
    KNRGCode_InCityway(45),
    KNRGCode_LeftInCityway(46),
    KNRGCode_RightInCityway(47),

    KNRGCode_ChangeLeftHighway(48),
    KNRGCode_ChangeRightHighway(49),

    KNRGCode_InFerry(61),
    KNRGCode_OutFerry(62),

    KNRGCode_UnprotectedLeftTurn(63),

    KNRGCode_Tunnel(64),
    KNRGCode_TunnelSide(65),
    KNRGCode_LeftTunnel(66),
    KNRGCode_LeftTunnelSide(67),
    KNRGCode_RightTunnel(68),
    KNRGCode_RightTunnelSide(69),

    KNRGCode_RoundaboutDirection_1(70),
    KNRGCode_RoundaboutDirection_2(71),
    KNRGCode_RoundaboutDirection_3(72),
    KNRGCode_RoundaboutDirection_4(73),
    KNRGCode_RoundaboutDirection_5(74),
    KNRGCode_RoundaboutDirection_6(75),
    KNRGCode_RoundaboutDirection_7(76),
    KNRGCode_RoundaboutDirection_8(77),
    KNRGCode_RoundaboutDirection_9(78),
    KNRGCode_RoundaboutDirection_10(79),
    KNRGCode_RoundaboutDirection_11(80),
    KNRGCode_RoundaboutDirection_12(81),

    KNRGCode_LeftStraight(82),
    KNRGCode_RightStraight(83),

    KNRGCode_Tollgate(84),
    KNRGCode_NonstopTollgate(85),

    KNRGCode_JoinAfterBranch(86),

    KNRGCode_LeftOverPath(87),
    KNRGCode_LeftOverPathSide(88),
    KNRGCode_RightOverPath(89),
    KNRGCode_RightOverPathSide(90),

    KNRGCode_LeftUnderPath(91),
    KNRGCode_LeftUnderPathSide(92),
    KNRGCode_RightUnderPath(93),
    KNRGCode_RightUnderPathSide(94),

    /**
     * Indoor codes sit below the Via floor of 1000, so fromValue resolves them by exact match
     * rather than folding them into Via.
     */
    KNRGCode_IndoorEnterance(900),
    KNRGCode_IndoorExit(901),
    KNRGCode_IndoorToUpFloor(902),
    KNRGCode_IndoorToDownFloor(903),
    KNRGCode_IndoorToAdjacentParkingLot(904),
    KNRGCode_IndoorFromAdjacentParkingLot(905),
    KNRGCode_IndoorRotationPoint(906);

    companion object {
        /**
         * Values of 1000 or more return Via at once. Smaller values are found by a linear scan
         * over all constants, and because every value is unique, the first match is the only
         * match.
         */
        fun fromValue(value: Int): KNRGCode {
            if (value >= KNRGCode_Via.value) {
                return KNRGCode_Via
            } else {
                // forEach is inline, so the return inside the lambda leaves fromValue itself with
                // the matched constant.
                KNRGCode.values().forEach {
                    if (it.value == value) {
                        return it
                    }
                }
                // Unmatched values below 1000, such as 4, 13, 50 or any negative, fall back to
                // Straight, which makes them indistinguishable from a real code 0.
                return KNRGCode_Straight
            }
        }
    }
}
