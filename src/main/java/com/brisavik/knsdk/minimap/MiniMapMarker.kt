/*
 * Declares MiniMapMarker, an interface with no members.
 */
package com.brisavik.knsdk.minimap

interface MiniMapMarker
