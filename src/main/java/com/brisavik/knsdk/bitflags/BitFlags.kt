/*
 * Tracks flags in a BitSet, setting a position when flag and mask share any bit and clearing it
 * otherwise.
 */
package com.brisavik.knsdk.bitflags

import java.util.BitSet

internal class BitFlags {
  internal val bits = BitSet()

  fun setBitIfMasked(position: Int, flag: Int, masked: Int) {
    if (flag and masked != 0) bits.set(position)
    else bits.clear(position)
  }

  fun toBytes(): ByteArray {
    return bits.toByteArray()
  }
}
