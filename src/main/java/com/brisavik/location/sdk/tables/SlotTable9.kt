/*
 * Empty FlatBuffers Table subclass whose companion holds slotOffset zero.
 */
package com.brisavik.location.sdk.tables

import com.google.flatbuffers.Table

class SlotTable9 : Table() {

  companion object { const val slotOffset: Int = 0 }
}
