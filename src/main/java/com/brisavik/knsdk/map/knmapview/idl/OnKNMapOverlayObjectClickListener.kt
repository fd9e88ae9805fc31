package com.brisavik.knsdk.map.knmapview.idl

/** Set on the renderer and on custom objects to hear about overlay object clicks. */
interface OnKNMapOverlayObjectClickListener
