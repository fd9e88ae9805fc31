/*
 * Pairs an IntPoint with a mutable integer index.
 */
package com.brisavik.knsdk.common.util

data class IndexedIntPoint(var idx: Int, var pos: IntPoint)
