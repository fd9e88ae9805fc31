package com.brisavik.knsdk.map.uicustomsupport.idl

/** Objects drawn on the ground: circles, polygons and polylines. */
interface KNMapGroundObject
