/*
 * Route priority options with integer codes, plus conversion to and from the string names used for
 * them.
 */
package com.brisavik.knsdk

enum class KNRoutePriority(
        val value: Int
) {

    KNRoutePriority_Recommand(0),
    KNRoutePriority_Time(1),
    KNRoutePriority_Distance(2),
    KNRoutePriority_HighWay(3),
    KNRoutePriority_WideWay(4),
    KNRoutePriority_Preferred(5);
    companion object {

        /**
         * Matching is exact and case-sensitive, so an unlisted string such as "time" or "SHORTEST"
         * falls back to Recommand.
         */
        fun fromName(value: String): KNRoutePriority {
            when (value) {
                "RECOMMEND" -> return KNRoutePriority_Recommand
                "TIME" -> return KNRoutePriority_Time
                "DISTANCE" -> return KNRoutePriority_Distance
                "HIGHWAY" -> return KNRoutePriority_HighWay
                "WIDEWAY" -> return KNRoutePriority_WideWay
                "PREFERRED_ROUTE" -> return KNRoutePriority_Preferred

            }

            return KNRoutePriority_Recommand
        }

        // KNRoutePriority -> String
        fun toName(value: KNRoutePriority): String {
            // For all six constants, toName and fromName undo each other; for example, HighWay
            // gives "HIGHWAY", and "HIGHWAY" gives HighWay back.
            when (value) {
                KNRoutePriority_Recommand -> return "RECOMMEND"
                KNRoutePriority_Time -> return "TIME"
                KNRoutePriority_Distance -> return "DISTANCE"
                KNRoutePriority_HighWay -> return "HIGHWAY"
                KNRoutePriority_WideWay -> return "WIDEWAY"
                KNRoutePriority_Preferred -> return "PREFERRED_ROUTE"
            }

            // A when used as a statement does not end the function, so this final return is needed
            // even though all six cases return earlier.
            return "RECOMMEND"
        }

    }
}
