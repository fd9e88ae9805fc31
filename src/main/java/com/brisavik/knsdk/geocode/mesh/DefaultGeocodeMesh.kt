/*
 * A GeocodeMesh subtype that adds no state or behaviour to the base class.
 */
package com.brisavik.knsdk.geocode.mesh

class DefaultGeocodeMesh : GeocodeMesh() {

}
