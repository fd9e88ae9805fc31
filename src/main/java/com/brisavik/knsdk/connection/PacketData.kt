/*
 * Carries a packet's optional byte payload and can only be constructed inside this module.
 */
package com.brisavik.knsdk.connection

class PacketData internal constructor(request: RequestRecord, val payload: ByteArray?)
