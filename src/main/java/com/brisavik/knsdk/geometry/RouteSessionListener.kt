/*
 * Declares a two-method callback contract with no arguments or results; implementations decide
 * what each does.
 */
package com.brisavik.knsdk.geometry

interface RouteSessionListener {
    fun onPrepared()
    fun finish()
}
