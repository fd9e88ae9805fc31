package com.brisavik.knsdk.map.uicustomsupport.idl

/** Markers and the user location, kept in one map of the renderer and ordered by priority. */
interface KNMapMarkerSeal : Comparable<KNMapMarkerSeal>
