/*
 * Declares an empty internal class with no fields or methods.
 */
package com.brisavik.knsdk.callback

internal class NoOpStub
