/*
 * Stores a Float's raw bits in an AtomicInteger, so threads can read and update the value
 * atomically.
 */
package com.brisavik.knsdk.concurrent

import java.util.concurrent.atomic.AtomicInteger

/**
 * Holds a Float's bits in an AtomicInteger; read it back with Float.fromBits(value.get()).
 */
class AtomicIntBox(initial: Float) {
    val value = AtomicInteger(initial.toRawBits())
}
