/*
 * A single read-write timer is all that code driving the fade can see.
 */
package com.brisavik.knsdk.map.knmapglrammanager

/** An image that fades in or out on the map, timed from its start time in milliseconds. */
interface IKNImageFader {
    var timer: Long
}
