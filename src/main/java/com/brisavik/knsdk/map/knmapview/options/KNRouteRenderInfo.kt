/*
 * Holds a route's color and the widths and borders for the main and alternate route lines, with -1
 * standing for an unset value. getRouteWidthInfo turns these into one or two (width, border)
 * pairs, filling unset parts from a default pair. Equality and hashing compare all five fields.
 */
package com.brisavik.knsdk.map.knmapview.options

data class KNRouteRenderInfo(
    var knRouteColor: KNRouteColor? = null,
    var width: Float = -1.0f,
    var border: Float = -1.0f,
    var alterWidth: Float = width,
    var alterBorder: Float = border
) {
    // A value of -1 means the corresponding entry of the first default pair is used.
    internal fun getRouteWidthInfo(defaultValue: List<Pair<Float, Float>>): List<Pair<Float, Float>> {
        // When nothing is set the result is empty. Otherwise defaultValue must be non-empty
        // whenever any entry is -1, since first() throws on an empty list.
        if (width == -1.0f && border == -1.0f && alterWidth == -1.0f && alterBorder == -1.0f) {
            return emptyList()
        }

        val routeWidthInfo = when {
            width == -1.0f && border != -1.0f -> Pair(defaultValue.first().first, border)
            width != -1.0f && border == -1.0f -> Pair(width, defaultValue.first().second)
            width == -1.0f && border == -1.0f -> Pair(defaultValue.first().first, defaultValue.first().second)
            else -> Pair(width, border)
        }

        // alterWidth and alterBorder default to the width and border given at construction, so
        // when only those two are set, both pairs come out equal.
        val alterWidthInfo = when {
            alterWidth == -1.0f && alterBorder != -1.0f -> Pair(defaultValue.first().first, alterBorder)
            alterWidth != -1.0f && alterBorder == -1.0f -> Pair(alterWidth, defaultValue.first().second)
            alterWidth == -1.0f && alterBorder == -1.0f -> Pair(defaultValue.first().first, defaultValue.first().second)
            else -> Pair(alterWidth, alterBorder)
        }

        // Identical pairs collapse to one entry. For example, width=5 and border=-1 with default
        // (8, 2), and the alter fields left at their defaults, gives [(5, 2)].
        return when {
            routeWidthInfo.first == alterWidthInfo.first && routeWidthInfo.second == alterWidthInfo.second -> listOf(routeWidthInfo)
            else -> listOf(routeWidthInfo, alterWidthInfo)
        }
    }

    override fun hashCode(): Int {
        var result = knRouteColor?.hashCode() ?: 0
        result = result * 31 + width.hashCode()
        result = result * 31 + border.hashCode()
        result = result * 31 + alterWidth.hashCode()
        result = result * 31 + alterBorder.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is KNRouteRenderInfo -> return false

            knRouteColor != other.knRouteColor -> return false
            // compareTo treats NaN as equal to itself and 0.0f as different from -0.0f, which
            // matches the Float.hashCode used in hashCode.
            width.compareTo(other.width) != 0 -> return false
            border.compareTo(other.border) != 0 -> return false
            alterWidth.compareTo(other.alterWidth) != 0 -> return false
            alterBorder.compareTo(other.alterBorder) != 0 -> return false
        }

        return true
    }
}
