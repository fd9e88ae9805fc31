/*
 * Holds an immutable rectangle given by four integer edges.
 */
package com.brisavik.knsdk.bitflags

internal class IntRect(val left: Int, val top: Int, val right: Int, val bottom: Int)
