/*
 * Lists the two sources a network link match can come from, each with an int code.
 */
package com.brisavik.knsdk.common.knnetworklinkmanager

enum class KNNetworkLinkMatchingSource(val value: Int) {
    KNNetworkLinkMatchingSource_Network(0),
    KNNetworkLinkMatchingSource_Indoor(1);
}
