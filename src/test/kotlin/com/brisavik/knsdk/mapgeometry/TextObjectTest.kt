/*
 * Builds labels from their lines with a small helper. One test sorts two labels; the other calls
 * buildCacheKey alternately in the two modes at two zooms, which shows that each mode notices a
 * zoom change the other mode met first.
 */
package com.brisavik.knsdk.mapgeometry

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Map labels: text objects sort by their first line, and a label's cached key follows the zoom in each mode. */
@RunWith(RobolectricTestRunner::class)
class TextObjectTest {
    /**
     * The given lines, nulls included, are spread into the label's lines array as they are.
     */
    private fun label(vararg lines: String?) = TextObject().apply { this.lines = arrayOf(*lines) }

    @Test
    fun labelsWhoseFirstLineIsMissingSortAsAnEmptyFirstLine() {
        val second = label(null, "B")
        val first = label("A")
        // Sorting [first, second] puts second ahead: its null first line compares as empty, and
        // the empty string sorts before "A".
        assertEquals(listOf(second, first), listOf(first, second).sorted())
    }

    @Test
    fun eachModesKeyFollowsAZoomChangeSeenFirstByTheOtherMode() {
        val text = label("A")
        // The key reads zoom, first line and mode, then a last part that is null here; the third
        // call must give 13.0 although only the false mode asked at 13 before.
        assertEquals("12.0_A_true_null", text.buildCacheKey(12f, true))
        assertEquals("13.0_A_false_null", text.buildCacheKey(13f, false))
        assertEquals("13.0_A_true_null", text.buildCacheKey(13f, true))
    }
}
