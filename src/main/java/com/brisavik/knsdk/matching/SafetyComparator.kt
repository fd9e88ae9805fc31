/*
 * Orders entries in ascending order by the section index of their safety tracker.
 */
package com.brisavik.knsdk.matching

internal class SafetyComparator<T> : Comparator<SafetyOnNode> {
    override fun compare(t1: SafetyOnNode, t2: SafetyOnNode): Int {
        return compareValues(t1.safety.sectionIndex, t2.safety.sectionIndex)
    }
}
