/*
 * Empty open class that the map object classes extend as a shared base type.
 */
package com.brisavik.knsdk.mapgeometry

open class MapObjectBase()
