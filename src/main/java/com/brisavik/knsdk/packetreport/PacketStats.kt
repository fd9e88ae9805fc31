/*
 * Process-wide byte counters for sent and received traffic, kept both in total and per API.
 */
package com.brisavik.knsdk.packetreport

internal object PacketStats {
  var sentBytes: Long = 0
  val sentPerApi = mutableMapOf<String, Long>()
  var receivedBytes: Long = 0
  val receivedPerApi = mutableMapOf<String, Long>()

  fun getTotalBytes() = sentBytes + receivedBytes
}
