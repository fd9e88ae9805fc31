/*
 * Empty open class that LinkHeaderParser and LinkTableParser extend; it adds no state or
 * behaviour.
 */
package com.brisavik.knsdk.link

open class LinkBase
