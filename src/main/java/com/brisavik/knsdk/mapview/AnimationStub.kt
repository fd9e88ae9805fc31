/*
 * Declares an empty class with no members or behavior.
 */
package com.brisavik.knsdk.mapview

class AnimationStub
