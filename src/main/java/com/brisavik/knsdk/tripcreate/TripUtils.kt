/*
 * Declares an empty TripUtils class with no members or state.
 */
package com.brisavik.knsdk.tripcreate

class TripUtils
