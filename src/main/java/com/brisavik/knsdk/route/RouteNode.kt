/*
 * Pairs a node's sequence and type, exposed as plain Java fields, with its name.
 */
package com.brisavik.knsdk.route

class RouteNode(
    @JvmField val sequence: Int,
    @JvmField val type: Int,
    nameString: String
) {
    val name: String = nameString
}
